/*
 * Runs a GET for one audio item of a text block, passing the reply to an AudioResponseCallback
 * that keeps this task, and records the request in the session's runningTasks.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.requests.HttpMethod;

class AudioRequestTask implements Runnable {

	final ChatSession manager;
	final TextBlock2 block;
	final int itemId;
	
	AudioRequestTask(ChatSession mgr,TextBlock2 tb,int id)
	{
	  this.manager = mgr;
	  this.block = tb;
	  this.itemId = id;
	}
	@Override
	public void run() {
		int blockId = block.blockId;
		String call = "Client/Text/Audio/" + String.valueOf(itemId);
	    ApiRequestTask requestTask = new ApiRequestTask(manager.context, manager.activity, new AudioResponseCallback(this), HttpMethod.GET, call, false);
	    // executeOnExecutor exists only from API 11; the shared thread pool lets these requests
	    // run in parallel instead of one at a time.
	    if (Build.VERSION.SDK_INT >= 11)
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			new String[0]);
		else
			requestTask.execute(new String[0]);
		manager.runningTasks.add(requestTask);
	}

}
