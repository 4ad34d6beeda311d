package com.weltetec.tz;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the game's page (SysApiManager.mWxUrl) in a WebView.
 */
public class WebBrowser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = (WebView) getLayoutInflater().inflate(R.layout.webbrowser, null);
		// Links open in this WebView rather than in another browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(SysApiManager.mWxUrl);
	}
}
