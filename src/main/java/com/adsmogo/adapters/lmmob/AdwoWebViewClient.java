/*
 * Reports a loaded ad when its page finishes and then sends the show beacons for that ad on a
 * background thread.
 */
package com.adsmogo.adapters.lmmob;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdwoWebViewClient extends WebViewClient {
	/**adwo adapter object, to call the function of adapter*/
	AdwoAdapter adapter;
	/**constructor*/
	AdwoWebViewClient(AdwoAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		// After the first report notifyResult does nothing, but each further page-finished call
		// starts the show beacons again.
		adapter.notifyResult(true, view);
		if(adapter.adInfo != null){
			new BeaconThread(this).start();
		}
		super.onPageFinished(view, url);
	}
}
