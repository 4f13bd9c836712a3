/*
 * Runs on the layout handler's thread to create a fresh WebView for the activity. It enables
 * JavaScript, loads the banner HTML, and installs LmMobWebViewClient so that load completion
 * reports success and taps are intercepted. It replaces adapter.webView. If the layout or activity
 * is already gone, nothing is shown and no result is reported.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.L;

/**
 * 展示广告
 * 
 */
final class ShowBannerTask implements Runnable {

	private String html;
	private LmMobAdapter adapter;

	/**
	 * 
	 * @param lmMobAdapter
	 * @param html
	 *            广告 html
	 */
	public ShowBannerTask(LmMobAdapter lmMobAdapter, String html) {
		this.adapter = lmMobAdapter;
		this.html = html;
	}

	@Override
	public void run() {
		AdsMogoLayout adsMogoLayout = adapter.adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference.get();
			if (activity != null) {
				L.d("AdsMOGO SDK", "Serving LmMob type: banner");
				adapter.webView = new WebView(activity);
				adapter.webView.getSettings().setJavaScriptEnabled(true);
				adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				adapter.webView.setHorizontalScrollBarEnabled(false);
				adapter.webView.setVerticalScrollBarEnabled(false);
				// A null base URL leaves relative links unresolved. The UTF-8 encoding matches the
				// meta tag at the start of the HTML.
				adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				adapter.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				adapter.webView.setWebViewClient(new LmMobWebViewClient(adapter));
			}
		}
	}

}
