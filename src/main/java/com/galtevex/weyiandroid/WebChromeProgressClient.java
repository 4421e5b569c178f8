/*
 * Drives the web view activity's progress bar from page loading progress. Any value below 100
 * shows a hidden bar, each value becomes the bar's progress, and 100 hides the bar. For example,
 * 40 shows the bar at 40, then 100 fills it and hides it.
 */
package com.galtevex.weyiandroid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

//Client that shows the page loading progress
class WebChromeProgressClient extends WebChromeClient {
	final WebViewActivity webViewInstance;
	
	WebChromeProgressClient(WebViewActivity instance) {
		this.webViewInstance = instance;
	}
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress < 100 && webViewInstance.progressBar.getVisibility() == ProgressBar.GONE) {
			webViewInstance.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		
		webViewInstance.progressBar.setProgress(progress);
		//When progress = 100, progress bar will be invisible
		if (progress == 100) {
			webViewInstance.progressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
