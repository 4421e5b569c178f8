package com.galtevex.weyiandroid.libs;

/**
 * Called through manager.listener by the response callbacks. onAudioReady also fires when an image
 * finishes.
 */
public interface TextBlockListener {
    void onTextBlockDone(TextBlock textBlock);

    void onPartialResponse(TextBlock textBlock);
    void onBlockCreated(TextBlock textBlock);
    void onAudioReady(TextBlock textBlock);

    void onFailed();
    void onSendFailed(TextBlock textBlock, int textID);
    void onNetworkError(TextBlock textBlock);

    void onRetry();
    void onReset();
    void onCancelled();
    void onStopped();
}
