/*
 * Runs on the layout's handler after a successful ad request and shows the ad by loading its URL
 * into a new web view. It reports failure when there is no ad or no URL. If the layout or activity
 * is gone, it does nothing and no result is reported.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.adsmogo.util.L;

/**Load ad to the webview*/
final class LoadAdRunnable implements Runnable {
	/**adwo Adapter object,call the outside function*/
	AdwoAdapter adapter;
	/**constructor*/
	LoadAdRunnable(AdwoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (adapter.adLayout != null) {
			final Activity activity = adapter.adLayout.activityReference.get();
			if (activity != null) {
				if (adapter.adInfo == null){
					L.e("AdsMOGO SDK", "adwo fail : adwo is null");
					adapter.notifyResult(false,null);
				}else{
					String adurl =adapter.adInfo.getAdUrl();
					if (TextUtils.isEmpty(adurl)) {
						L.e("AdsMOGO SDK", "adwo fail : Adurl is null");
						adapter.notifyResult(false,null);
					}else{
						adapter.adWebView = new WebView(activity);
						// The client is set before loading, so its onPageFinished reaches the
						// adapter, which reports success and starts the show beacons.
						adapter.adWebView.setWebViewClient(new AdwoWebViewClient(adapter));
						adapter.adWebView.getSettings().setJavaScriptEnabled(true);
						adapter.adWebView.loadUrl(adurl);
						adapter.adWebView.getSettings().setDefaultTextEncodingName("UTF-8");
						adapter.adWebView.setHorizontalScrollBarEnabled(false);
						adapter.adWebView.setVerticalScrollBarEnabled(false);
						// The touch listener reaches the adapter through this runnable to handle
						// clicks.
						adapter.adWebView.setOnTouchListener(new AdTouchListener(this));
					}
				}
			}
		}	
	}	
}
