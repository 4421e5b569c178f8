/*
 * Handles the reply to one image request made by an ImageFetchTask, reading the manager and block
 * through the owner field. Only a 200 reply whose JSON has a TextImageId does anything: the
 * ImageObject is stored on rImage when the ids match, else on mImage, both flags are set, the
 * listener is told and the block is cached. Any other status, and onError, end the fetch with no
 * retry.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class ImageFetchCallback implements ResponseListener {

    final ImageFetchTask owner;

    ImageFetchCallback(ImageFetchTask task) {
        owner = task;
    }

    @Override
    public void onResponseCode(int statusCode) {
        // do nothing
    }

    @Override
    public void onResponse(int statusCode, String response) {
        if (statusCode == 200) {
            JsonBuilder builder = new JsonBuilder(this.owner.manager.context);
            Object parsed = builder.parseJson(response);
            // Non-object bodies become an empty object, so TextImageId reads as null and the reply
            // is ignored.
            JSONObject jsonObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();

            if (!jsonObject.isNull("TextImageId")) {
                try {
                    // A block no longer found by its id drops the reply with no listener call and
                    // no cache save.
                    TextBlock block = owner.manager.findBlock(owner.block.textBlockId);
                    if (block != null) {
                        // Example: rImage.imageId 7 and TextImageId 7 fills rImage; TextImageId 8,
                        // or a null rImage, fills mImage instead. A missing ImageObject throws
                        // JSONException, logged below, before any flag is set.
                        if (owner.block.rImage != null && owner.block.rImage.imageId == jsonObject.getInt("TextImageId")) {
                            owner.block.rImage.imageObject = jsonObject.getJSONObject("ImageObject");
                            owner.block.rImage.finishDownload = true;
                            owner.block.rImage.needUpdate = true;
                        } else {
                            owner.block.mImage.imageObject = jsonObject.getJSONObject("ImageObject");
                            owner.block.mImage.finishDownload = true;
                            owner.block.mImage.needUpdate = true;
                        }

                        // Image completion is reported through onTextBlockUpdated, the same as audio.
                        if (owner.manager.listener != null) {
                            owner.manager.listener.onTextBlockUpdated(owner.block);
                        }

                        // cache the data
                        this.owner.manager.cache.saveBlock(owner.block.toJson());
                    }
                } catch (JSONException e) {
                    owner.manager.logError(e, null, false, false);
                }
            }

        }
    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("getImage onError: " + error, 'e', "Weyi-WeyiMTManager..", true);
    }
}
