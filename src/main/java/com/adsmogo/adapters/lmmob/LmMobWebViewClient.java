/*
 * Attaches to the ad WebView so that the first finished page load reports success with that
 * WebView as the ad view. Taps on links open the URL in an in-app browser activity, or in the
 * system viewer if that fails. shouldOverrideUrlLoading always returns true, so the banner itself
 * never navigates away.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.util.L;

final class LmMobWebViewClient extends WebViewClient {

	private LmMobAdapter adapter;

	LmMobWebViewClient(LmMobAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Success is reported here rather than when the HTML was built, so the listener only hears
		// about a rendered page.
		adapter.notifyResult(true, view);
	}

	/**
	 * 
	 * @Title: shouldOverrideUrlLoading
	 * @Description: 点击事件 adsmogo
	 * @return boolean 返回类型
	 */
	// shouldOverrideUrlLoading 拦截Url请求
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdsMogoLayout adsMogoLayout = adapter.adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			L.d("AdsMOGO SDK", "LmMob click error adMogoLayout is null");
		} else {
			Context context = adsMogoLayout.activityReference.get();
			if (context == null) {
				// Returning true even when there is no context still stops the click URL from
				// loading inside the banner.
				return true;
			}
			Intent i;
			try {
				i = new Intent(context, AdsMogoWebView.class);
				Bundle b = new Bundle();
				// The target activity receives the clicked URL under the "link" extra.
				b.putString("link", url);
				i.putExtras(b);
				context.startActivity(i);
			} catch (Exception e) {
				// If starting the in-app activity throws, the URL is handed to any app that
				// handles ACTION_VIEW.
				i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				i.setData(content_url);
				context.startActivity(i);
			}
		}
		return true;
	}
}
