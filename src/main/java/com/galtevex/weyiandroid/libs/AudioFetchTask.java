/*
 * Runnable that, when run, starts a GET request for one block's audio, answers it through an
 * AudioFetchCallback wrapping this task, and records the request in the owner's task list.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.requests.HttpMethod;

class AudioFetchTask implements Runnable {

    final MtManager owner;

    final TextBlock block;
    final int blockId;

    AudioFetchTask(MtManager owner, TextBlock block, int blockId) {
        this.owner = owner;
        this.block = block;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        int textBlockId = block.textBlockId;
        // The path uses the constructor's blockId, not the block's own textBlockId.
        String endPoint = "Client/Text/Audio/" + String.valueOf(blockId);
        ApiRequestTask apiRequestTask = new ApiRequestTask(owner.context,
                owner.activity, new AudioFetchCallback(this), HttpMethod.GET, endPoint, false);
        // On API 11 and later, the thread pool executor lets this request run in parallel with
        // other AsyncTasks.
        if(Build.VERSION.SDK_INT >= 11) {
            apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            apiRequestTask.execute(new String[0]);
        }
        owner.tasks.add(apiRequestTask);
    }

}
