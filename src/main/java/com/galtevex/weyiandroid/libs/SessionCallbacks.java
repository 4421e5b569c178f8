/*
 * Lists every callback MtSessionManager and its helper listeners can send to a screen. The callers
 * pass the TextBlock3 they are handling, or an id where no block object is at hand. The
 * implementing screen must cope with each call arriving after any network reply.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONObject;

/**
 * What a machine-translation session (MtSessionManager) tells its screen about the session and
 * its blocks.
 */
public interface SessionCallbacks {
    void onBlockAdded(TextBlock3 block);
    void onBlockUpdated(TextBlock3 block);
    /**
     * AudioFetchTask2 passes its audio id as the second argument.
     */
    void onRetryNeeded(TextBlock3 block, int sequence);
    void onSessionStarted();
    void onSessionError();
    void onSessionEnded();
    void onSessionPaused();
    void onSessionRefreshed();
    void onBlockCompleted(TextBlock3 block);
    void onBlockResumed(TextBlock3 block);
    void onBlockPolled(TextBlock3 block);
    void onBlockCancelled(TextBlock3 block);
    void onBlockSent(TextBlock3 block);
    void onBlockReceived(TextBlock3 block);
    void onBlockStatusChanged(TextBlock3 block);
    /**
     * PromptListener passes the text block id as index, along with the parsed prompt object.
     */
    void onPromptReceived(JSONObject prompts, int index);
    void onPromptTimeout();
    void onBlockAudioChanged(TextBlock3 block);
    void onBlockImageChanged(TextBlock3 block);
    /**
     * BlockSendListener calls this with networkError true after a failed hand-off.
     */
    void onBlockFailed(TextBlock3 block, String message, boolean networkError);
}
