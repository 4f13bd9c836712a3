/*
 * Gets a banner from Aduu in three steps. handle() converts the 320 by 50 size by screen density
 * and queues KeyLoader on the scheduler. onKeysLoaded posts a form request and parses the answer
 * into adInfo and countUrl, then posts "show" back through the layout's handler. handleEvent then
 * builds a WebView around the ad's image and link. Results reach the core through sendResult,
 * which stays silent once finish() has cleared the listener.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.hash.Md5Utils;
import com.adsmogo.model.obj.AduuAd;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Aduu adapter: the keys come from the ration's JSON key (KeyLoader), the ad from Aduu's
 * server, shown in a WebView (ClickWebViewClient) whose show and clicks are posted to countUrl.
 */
public final class AduuAdapter extends AdsMogoAdapter {
	/**
	 * A POST endpoint; buildParams supplies its form fields.
	 */
	static String requestUrl = "http://api.aduu.cn/ad/get";
	AdsMogoLayout adMogoLayout;
	/** appid and appsecret */
	String[] keys;
	/**
	 * Null until an answer is parsed; buildParams then sends empty reqid and adid.
	 */
	AduuAd adInfo;
	/** Where show and click events go, as the ad's answer gives it. */
	String countUrl;
	private WebView webView;
	private double bannerWidth, bannerHeight;

	public AduuAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);
	}

	@Override
	public final void handle() {
		// Stored in a field because buildParams and handleEvent read it later. handle() must
		// therefore run before either of them.
		adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}
		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		double density = AdsMogoScreenCalc.getDensity(activity);
		bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		// The keys and the HTTP request are handled on the scheduler thread, off the UI thread.
		// keys must be set before onKeysLoaded runs, since buildParams reads keys[0] and keys[1].
		adMogoLayout.scheduler.execute(new KeyLoader(this));
	}

	/**
	 * 取得keys之后请求广告
	 */
	static void onKeysLoaded(AduuAdapter adapter) {
		BasicHttpParams params = new BasicHttpParams();
		// 30 second limits for both the connection and each read. A stalled server ends in an
		// exception and then a failed result.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpClient httpClient = new DefaultHttpClient(params);
		try {
			HttpPost httpPost = new HttpPost(requestUrl);
			// Event "0" is the request itself. On the first request adInfo is still null, so reqid
			// and adid go out as empty strings.
			httpPost.setEntity(new UrlEncodedFormEntity(buildParams(adapter, "0"), HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				L.e("AdsMOGO SDK", "aduu request not 200");
				adapter.sendResult(false, null);
				return;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
			// Only a result of "0" counts as success. A missing "result" reads as "", which fails
			// too.
			if (!json.optString("result").equals("0")) {
				L.e("AdsMOGO SDK", "aduu request result:" + json.optString("result"));
				adapter.sendResult(false, null);
				return;
			}
			adapter.countUrl = json.optString("counturl");
			// getJSONObject throws when "ad" is absent; the catch below turns that into a failed
			// result.
			adapter.adInfo = new AduuAd(json.getJSONObject("ad"));
			// The WebView must be built on the UI thread, so the show step is posted through the
			// layout's handler.
			adapter.adMogoLayout.handler.post(new StringCallTask(adapter, "show"));
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "aduu request err:" + e);
			adapter.sendResult(false, null);
		} finally {
			// Runs on every path, including the early returns above, so each request's connections
			// are closed.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 请求和汇报的参数: 0 请求, 1 展示, 2 点击; 签名是 appid, 事件, reqid, adid 和 appsecret 的 MD5
	 */
	static ArrayList<BasicNameValuePair> buildParams(AduuAdapter adapter, String eventType) {
		String reqid = adapter.adInfo == null ? "" : adapter.adInfo.getRequestId();
		String adid = adapter.adInfo == null ? "" : adapter.adInfo.getAdId();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("appid", adapter.keys[0]));
		params.add(new BasicNameValuePair("event", eventType));
		params.add(new BasicNameValuePair("reqid", reqid));
		params.add(new BasicNameValuePair("adid", adid));
		Activity activity = adapter.adMogoLayout.activityReference.get();
		// Sends an empty uuid when the activity has been collected.
		params.add(new BasicNameValuePair("uuid", activity == null ? "" : GetUserInfo.getDeviceID(activity)));
		// Example: appid "a", event "1", reqid "r", adid "d" and secret "s" give the MD5 of
		// "a1rds".
		params.add(new BasicNameValuePair("sign", Md5Utils.md5(adapter.keys[0] + eventType + reqid + adid + adapter.keys[1])));
		return params;
	}

	/**
	 * UI线程上的回调: "show" 展示广告
	 */
	final void handleEvent(String eventType) {
		Activity activity = adMogoLayout.activityReference.get();
		// Any event other than "show" is ignored here.
		if (activity == null || !eventType.equals("show")) {
			return;
		}
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new ClickWebViewClient(this, (byte) 0));
		// Both URLs are HTML-encoded, so a quote in them cannot end the href or src attribute
		// early.
		String html = String.format("<style type='text/css'>*{padding:0px;margin:0px;}</style><a href='%s'><img width='320' height='50' src='%s'></img></a>",
				TextUtils.htmlEncode(adInfo.getLink()), TextUtils.htmlEncode(adInfo.getImage()));
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	final void sendResult(boolean success, ViewGroup view) {
		AdsMogoLayout layout = adMogoLayoutReference.get();
		if (layout == null) {
			return;
		}
		Activity activity = layout.activityReference.get();
		// Reports are dropped when the layout or activity is gone, when the activity is finishing,
		// or after finish().
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			// The casts drop any fractional pixel.
			adsMogoCoreListener.requestAdSuccess(view, AdsMogoCore.ADUU, (int) bannerWidth, (int) bannerHeight);
		}
	}

	@Override
	public final void finish() {
		L.d("AdsMOGO SDK", "Aduu Finished");
		// Clearing the listener makes every later sendResult return early.
		adsMogoCoreListener = null;
	}

	@Override
	public final void clearCache() {
		if (webView != null) {
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public final Ration click() {
		// Every touch on the shown ad returns the ration, so the core counts each one as a click.
		return getRation();
	}
}
