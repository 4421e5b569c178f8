/*
 * Runs a GET for one full-size image of a text block, asking with Thumb=N, and passes the reply to
 * an ImageResponseCallback that keeps this task.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.requests.HttpMethod;

class ImageRequestTask implements Runnable {

	final ChatSession manager;
	final TextBlock2 block;
	final int imageId;
	
	ImageRequestTask(ChatSession mgr,TextBlock2 tb,int id)
	{
	  this.manager = mgr;
	  this.block = tb;
	  this.imageId = id;
	}
	
	@Override
	public void run() {
		int blockId = block.blockId;
		String call = "Client/Text/Image/" + String.valueOf(imageId) + "?Thumb=N";
	    ApiRequestTask requestTask = new ApiRequestTask(manager.context, manager.activity, new ImageResponseCallback(this), HttpMethod.GET, call, false);
	    // executeOnExecutor exists only from API 11; there the pool runs requests in parallel, and
	    // only the older path adds the task to runningTasks.
	    if (Build.VERSION.SDK_INT >= 11)
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			new String[0]);
		else{
			requestTask.execute(new String[0]);
		    manager.runningTasks.add(requestTask);
		}
	}

}
