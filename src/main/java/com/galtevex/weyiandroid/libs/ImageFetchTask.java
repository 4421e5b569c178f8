/*
 * Runnable that starts one GET for an image by id and wires the reply to an ImageFetchCallback,
 * which writes the result back into the block.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.requests.HttpMethod;

class ImageFetchTask implements Runnable {

    final MtManager manager;
    final TextBlock block;
    final int imageId;

    ImageFetchTask(MtManager man, TextBlock tb, int imageId) {
        this.manager = man;
        this.block = tb;
        this.imageId = imageId;
    }

    @Override
    public void run() {
        int blockId = this.block.textBlockId;
        // For imageId 42 the request path becomes Client/Text/Image/42?Thumb=N.
        String params = "Client/Text/Image/";
        params += String.valueOf(this.imageId);
        params += "?Thumb=N";

        ApiRequestTask asyncTask = new ApiRequestTask(this.manager.context, this.manager.activity, new ImageFetchCallback(this), HttpMethod.GET, params, false);
        // From API 11 the task runs on AsyncTask.THREAD_POOL_EXECUTOR, so several image fetches
        // can run at once.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            asyncTask.execute(new String[0]);
            manager.tasks.add(asyncTask);
        }
    }
}
