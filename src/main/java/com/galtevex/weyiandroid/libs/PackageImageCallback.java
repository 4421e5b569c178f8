/*
 * Handles the reply to the request that registers a new block with the server. A non-200 reply
 * removes the block from manager.blocks, resets manager.blockId to -1 and reports onRequestFailed;
 * a 200 with a body containing TextBlockId gives the block its server id, announces it with
 * onTextBlockAdded, caches it and starts polling through fetchBlockData. A 200 with a null body
 * only reports onRequestFailed, and a body without TextBlockId changes nothing.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class PackageImageCallback implements ResponseListener {

    final MtManager manager;
    final TextBlock block;

    PackageImageCallback(MtManager mgr, TextBlock textBlock) {
        this.manager = mgr;
        this.block = textBlock;
    }

    @Override
    public void onResponseCode(int statusCode) {
        // do nothing
    }

    @Override
    public void onResponse(int statusCode, String response) {
        if (statusCode != 200) {
            // The null and contains checks let a missing list or an already removed block fall
            // through to the reset and failure report.
            if (this.manager.blocks != null && this.manager.blocks.contains(this.block)) {
                this.manager.blocks.remove(this.block);
            }
            this.manager.blockId = -1;
            if (this.manager.listener != null) {
                this.manager.listener.onRequestFailed();
            }
        } else {
            if (response != null) {
                JsonBuilder builder = new JsonBuilder(this.manager.context);
                JSONObject jsonObject = (JSONObject) builder.parseJson(response);

                if (!jsonObject.isNull("TextBlockId")) {
                    try {
                        // manager.blockId and block.textBlockId are both set before onBlockCreated,
                        // so the listener sees the new id on the block.
                        this.manager.blockId = jsonObject.getInt("TextBlockId");
                        this.block.textBlockId = this.manager.blockId;
                        if (this.manager.listener != null) {
                            this.manager.listener.onTextBlockAdded(this.block);
                        }

                        // Saved after textBlockId is assigned, so the cached JSON carries the
                        // server id under TextBlockId rather than the id the block was created
                        // with.
                        this.manager.cache.saveBlock(this.block.toJson());

                        // start polling block data
                        this.manager.fetchBlockData(this.manager.blockId);

                    } catch (JSONException e) {
                        // A bad TextBlockId value is only printed: the block keeps its old id,
                        // nothing is cached and no polling starts.
                        e.printStackTrace();
                    }
                }
            } else {
                if (this.manager.listener != null) {
                    this.manager.listener.onRequestFailed();
                }
            }
        }
    }

    /**
     * On error blockId is reset to -1; the onResponse(0, null) that ApiRequestTask delivers next
     * removes the block and tells the listener.
     */
    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("packageAndpostInputOnlyImage onError: " + error, 'e', "Weyi-WeyiMTManager..", true);
        this.manager.blockId = -1;
    }
}
