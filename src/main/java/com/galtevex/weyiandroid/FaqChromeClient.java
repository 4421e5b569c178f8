/*
 * Drives the FAQ activity's progress bar from the WebView's load progress, which runs from 0 to
 * 100.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Progress bar for webview to show loading.
 */
class FaqChromeClient extends WebChromeClient {

    final FAQWebViewActivity FAQWebViewActivity;

    FaqChromeClient(FAQWebViewActivity faqWebViewActivity) {
        FAQWebViewActivity = faqWebViewActivity;
    }

    /**
     * Below 100, a bar that is GONE is shown again; the value is always set; at exactly 100 the
     * bar is hidden. For example, 40 shows the bar at 40, and 100 sets it to 100 and then hides
     * it.
     */
    public void onProgressChanged(WebView view, int progress) {
        if (progress < 100 && FAQWebViewActivity.progressBar.getVisibility() == View.GONE) {
            FAQWebViewActivity.progressBar.setVisibility(View.VISIBLE);
        }

        FAQWebViewActivity.progressBar.setProgress(progress);
        if (progress == 100) {
            FAQWebViewActivity.progressBar.setVisibility(View.GONE);
        }
    }
}
