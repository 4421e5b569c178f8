package com.galtevex.weyiandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link clicks inside the FAQ webview instead of handing them to an external browser.
 */
class FaqWebViewClient extends WebViewClient {
    FaqWebViewClient(FAQWebViewActivity FAQWebViewActivity) {
        super();
        this.FAQWebViewActivity = FAQWebViewActivity;
    }

    final FAQWebViewActivity FAQWebViewActivity;
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        //-- Keep navigation within the webview
        FAQWebViewActivity.webView.loadUrl(url);
        return false;
    }

}
