package com.galtevex.weyiandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

//Client used to control any links within the WebView content.
class WebLinkClient extends WebViewClient {
	final WebViewActivity webViewInstance;
	
	WebLinkClient(WebViewActivity instance) {
		this.webViewInstance = instance;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		//Opens URL within WebView rather than device's browser
		webViewInstance.webView.loadUrl(url);
		// Returning false keeps the navigation inside this WebView instead of handing it to
		// another app.
		return false;
	}
}
