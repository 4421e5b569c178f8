package com.galtevex.weyiandroid.libs;

/**
 * Called through manager.listener by MtManager and its response callbacks; ChatCallbackHandler
 * mirrors each event into the chat rows. onTextBlockUpdated also fires when an image finishes.
 */
public interface TextBlockListener {
    void onTextBlockAdded(TextBlock textBlock);
    void onTextBlockUpdated(TextBlock textBlock);
    void onFileRemoved(TextBlock textBlock, int fileIndex);
    void onTextBlocksLoaded();

    void onSessionError();
    void onLanguagesChanged();
    void onSessionWarning();
    void onRequestFailed();

    void onTextBlockRefreshed(TextBlock textBlock);
    void onTextBlockFinished(TextBlock textBlock);
    void onTextBlockRestored(TextBlock textBlock);
}
