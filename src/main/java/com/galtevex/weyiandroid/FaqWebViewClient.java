package com.galtevex.weyiandroid;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link clicks inside the FAQ webview instead of handing them to an external browser, and
 * hides the progress bar when a page is done.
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

    /**
     * Hides the bar when the page finishes, whether or not progress has reported 100. Only a
     * VISIBLE bar is hidden.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (FAQWebViewActivity.progressBar.getVisibility() == View.VISIBLE) {
            FAQWebViewActivity.progressBar.setVisibility(View.GONE);
        }
    }

}
