/*
 * Serves one banner ad from a JSON ad service through a WebView and reports its display and
 * clicks. handle computes the banner size, posts a WebView setup task and schedules the ad
 * request. parseResponse fills adInfo from the reply, showBanner builds the WebView from ad HTML,
 * and notifyResult passes the outcome to the core listener. reportImpression counts once per
 * adapter and queues a count task on a single-thread scheduler shared by every instance. click,
 * openLink and reportImpression read adInfo, so parseResponse must have run first.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiAdapter extends AdsMogoAdapter {
	/**
	 * One worker thread for all instances, so count tasks queued by reportImpression and click run
	 * one after another.
	 */
	public final static ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	/**
	 * Static, so one WebView is shared by all instances; getUserAgent reads it and finish clears
	 * it.
	 */
	static WebView sharedWebView;
	/**
	 * Set on the first counted report so later calls from page completion or the browser fallback
	 * count nothing more.
	 */
	private boolean requested = false;
	private AdsMogoLayout adLayout;
	com.adsmogo.model.obj.ApiAd adInfo;
	private double bannerHeight;
	private double bannerWidth;
	private double density;
	WebView bannerView;
	String appId;
	String sdkVersion = "1.0.0";
	static String adUrlFormat = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&device=%s&os=%s&screen_w=%s&screen_h=%s&la=%s&ua=%s";
	static String eventUrlFormat = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";
	static String userAgent = "";

	public ApiAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);
	}

	/**
	 * Returns an empty string for a null context; otherwise it reads sharedWebView, which must
	 * already be set.
	 */
	static String getUserAgent(Context context) {
		return context == null ? "" : sharedWebView.getSettings().getUserAgentString();
	}

	/**
	 * Returns 0 when the key is absent or unreadable as an int, e.g. a reply without link_type
	 * leaves linkType at 0.
	 */
	static int getJsonInt(JSONObject jsonRoot, String name) {
		int result = 0;
		try {
			if (jsonRoot.has(name))
				result = jsonRoot.getInt(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A missing or unreadable key gives an empty string instead of an exception.
	 */
	private static String getJsonString(JSONObject jsonRoot, String name) {
		String result = "";
		try {
			if (jsonRoot.has(name))
				result = jsonRoot.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打开广告链接，内置浏览器失败时改用系统浏览器
	 */
	void openLink(Context context, String link) {
		try {
			// Published on the static field before the activity starts; the catch clears it when
			// that start fails.
			AdsMogoWebView.apiAdapter = this;
			Intent intent = new Intent(context, AdsMogoWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", link);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			AdsMogoWebView.apiAdapter = null;
			// Fallback hands the link to whatever app handles a VIEW intent for the URI, and the
			// impression is reported here directly.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			reportImpression();
		}
	}

	/**
	 * 解析服务器返回的广告json
	 */
	void parseResponse(String json) {
		// Empty or null input is a failure; a successful parse fills adInfo but reports nothing to
		// the listener here.
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			notifyResult(false, null);
		} else {
			try {
				JSONObject jsonRoot = new JSONObject(json);
				// A fresh ApiAd replaces any earlier one; the lenient helpers turn absent fields
				// into empty strings or 0, so only malformed JSON reaches the catch.
				adInfo = new com.adsmogo.model.obj.ApiAd();
				adInfo.sid = getJsonString(jsonRoot, "sid");
				adInfo.adText = getJsonString(jsonRoot, "ad_text");
				adInfo.adImage = getJsonString(jsonRoot, "ad_img");
				adInfo.linkUrl = getJsonString(jsonRoot, "link_url");
				getJsonString(jsonRoot, "apk");
				adInfo.adType = getJsonInt(jsonRoot, "ad_type");
				adInfo.linkType = getJsonInt(jsonRoot, "link_type");
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				notifyResult(false, null);
			}
		}
	}

	/**
	 * Drops the result silently if the layout or activity is gone, the activity is finishing, or
	 * finish cleared the listener.
	 */
	void notifyResult(boolean success, ViewGroup view) {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference
				.get();
		if (adMogoLayout == null)
			return;
		Activity activity = adMogoLayout.activityReference
				.get();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}

		if (!success) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			adsMogoCoreListener.requestAdSuccess(view,
					66, (int) bannerWidth,
					(int) bannerHeight);
		}
	}

	/**
	 * 用广告html创建横幅WebView
	 */
	void showBanner(String html) {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference
				.get();
		if (adMogoLayout == null)
			return;
		Activity activity = adMogoLayout.activityReference
				.get();
		if (activity == null)
			return;
		L.d("AdsMOGO SDK", "Serving API type: banner");
		// A live activity is needed because it is the WebView's context.
		bannerView = new WebView(activity);
		bannerView.getSettings().setJavaScriptEnabled(true);
		bannerView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bannerView.setHorizontalScrollBarEnabled(false);
		bannerView.setVerticalScrollBarEnabled(false);
		bannerView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		bannerView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		bannerView.setWebViewClient(new ApiWebViewClient(this));
	}

	public final void reportImpression() {
		if (!requested) {
			AdsMogoCore adsMogoCore = adsMogoCoreReference
					.get();
			if (adsMogoCore == null)
				return;
			// The flag is set before counting so a repeat call returns at once; if the core is
			// gone the flag stays false and a later call may still count.
			requested = true;
			adsMogoCore.countClick(getRation());
			scheduler.schedule(new ApiCountTask(this, "2",
					appId, adInfo.sid), 0,
					TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public final void onPageComplete() {
		super.onPageComplete();
		// Finishing the page load triggers the one-time impression report.
		reportImpression();
	}

	@Override
	public final void handle() {
		adLayout = adMogoLayoutReference.get();
		if (adLayout == null)
			return;
		Activity activity = adLayout.activityReference.get();
		density = AdsMogoScreenCalc.getDensity(activity);
		// Banner size is 320 by 50 units scaled by screen density; notifyResult passes these
		// truncated to int.
		bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		adLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();

		// WebView setup is posted to the layout's handler, while the ad request is scheduled on
		// the layout's scheduler with no delay.
		adLayout.handler.post(new ApiWebViewInitTask(this, activity));

		adLayout.scheduler.schedule(
				new ApiRequestTask(this, this,
						getRation()), 0,
				TimeUnit.SECONDS);
	}

	@Override
	public final Ration click() {
		Ration ration = null;
		// Only link types 3 through 8 queue a count task and return the ration; any other value,
		// including 0 from a missing field, returns null.
		switch (adInfo.linkType) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			scheduler.schedule(new ApiCountTask(
					this, "2", appId, adInfo.sid), 0, TimeUnit.MILLISECONDS);
			ration = getRation();
		}
		return ration;
	}

	@Override
	public final void finish() {
		L.d("AdsMOGO SDK", "API Finished");
		// Releases the static WebView, which affects every instance, and clears the listener so
		// later notifyResult calls do nothing.
		if (sharedWebView != null) {
			sharedWebView.clearCache(true);
			sharedWebView.clearView();
			sharedWebView = null;
		}
		adsMogoCoreListener = null;
	}

	@Override
	public final void clearCache() {
		// Only this instance's banner is dropped; the shared WebView stays until finish.
		if (bannerView != null) {
			bannerView.clearView();
			bannerView = null;
		}
	}

}
