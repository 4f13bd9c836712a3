/*
 * Backs a Fractal banner's WebView. Each finished page load queues adapter.requestAd on the
 * layout's single scheduler thread. Each link the page tries to open runs the ad's own click URL
 * and type through ActionHandler instead.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.ActionHandler;
import com.adsmogo.adview.AdsMogoLayout;

/**
 * 分析平台广告的WebViewClient: 加载完成时请求信标并通知成功, 点击时执行广告的动作<br>
 * page finished: beacon and success; click: the ad's action
 */
final class AdWebViewClient extends WebViewClient {
	private FractalAdapter adapter;

	/**
	 * The byte argument is ignored.
	 */
	AdWebViewClient(FractalAdapter adapter, byte unused) {
		this.adapter = adapter;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			// the beacon is a request: off the UI thread
			adMogoLayout.scheduler.execute(adapter::requestAd);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
		if (adMogoLayout != null && adapter.fractalAd != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				// A null adapter tells ActionHandler this is a click on a banner, so it does not
				// queue a further requestAd.
				new ActionHandler(activity).handleAction(adapter.fractalAd.getClickUrl1(),
						adapter.fractalAd.getClickType(), null);
			}
		}
		// Returning true stops the WebView from loading the link itself. When the layout, the ad
		// or the activity is gone, the touch is simply swallowed.
		return true;
	}
}
