package com.adsmogo.adview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adapters.lmmob.FractalAdapter;
import com.adsmogo.util.L;

/**
 * Carries out a Fractal ad's action by its click type: 2 downloads the url, 3 dials it,
 * 4 sends it a message, any other opens it in AdsMogoWebView.
 */
public final class ActionHandler {
	private final Activity activity;

	public ActionHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param adapter the action ad (view type 4), which has no banner: carrying it out is its
	 *            show, reported through the adapter; null for a click on a banner
	 */
	public void handleAction(String url, String clickType, FractalAdapter adapter) {
		try {
			// clickType is compared as a string; null or any other value opens AdsMogoWebView.
			if ("2".equals(clickType)) {
				ApiSignatureUtil.startDownload(url, "APK", activity);
			} else if ("3".equals(clickType)) {
				// url is the bare number here; "tel:" and "smsto:" are prepended.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
			} else if ("4".equals(clickType)) {
				activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url)));
			} else {
				Intent intent = new Intent(activity, AdsMogoWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("link", url);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			// A failed start is only logged; the report below still runs.
			L.w("AdsMOGO SDK", "fractal action err:" + e);
		}
		// Only action ads pass an adapter: their action is their show, so requestAd is sent off
		// the UI thread.
		AdsMogoLayout adMogoLayout = adapter == null ? null : adapter.adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			adMogoLayout.scheduler.execute(adapter::requestAd);
		}
	}
}
