package com.adsmogo.adview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adapters.AdsMogoAdapter;

/**
 * The in-app browser: shows the link extra. When the page has loaded, the adapter parked in
 * apiAdapter and the one in customAdapter hear onPageComplete() once.
 */
public class AdsMogoWebView extends Activity {
	/**
	 * Static: set before this activity starts, read and cleared by the first finished load.
	 */
	public static AdsMogoAdapter apiAdapter;
	public static AdsMogoAdapter customAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				AdsMogoAdapter api = apiAdapter, custom = customAdapter;
				// Cleared before the calls, so redirects and later loads never call onPageComplete
				// again.
				apiAdapter = null;
				customAdapter = null;
				if (api != null) {
					api.onPageComplete();
				}
				if (custom != null) {
					custom.onPageComplete();
				}
			}
		});
		setContentView(webView);
		// The link extra must be present.
		webView.loadUrl(getIntent().getStringExtra("link"));
	}
}
