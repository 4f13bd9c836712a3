/*
 * Builds the ad request from device details and sends it as an HTTP GET with 30-second connect and
 * read timeouts. It parses the JSON reply into the adapter's adData and turns it into a small HTML
 * banner. The banner is posted as a ShowBannerTask to the layout's handler. Every failure (missing
 * reply, bad JSON, non-200 status, any exception) is reported through notifyResult(false, null).
 * Success is not reported here: it comes later, from the WebView client.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.LmMobAdInfo;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 请求广告 
 *  
 */
final class RequestAdTask implements Runnable {
	/**
	 * target receives adData and the result reports, while adapter supplies the layout reference.
	 * handle() passes the same instance for both.
	 */
	private LmMobAdapter target;
	private LmMobAdapter adapter;
	private Ration ration;

	public RequestAdTask(LmMobAdapter parent, LmMobAdapter lmMobAdapter, Ration ration) {
		this.target = parent;
		this.adapter = lmMobAdapter;
		this.ration = ration;
	}

	@Override
	public void run() {
		AdsMogoLayout adsMogoLayout = adapter.adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			L.e("AdsMOGO SDK", "Request LmMob adMogoLayout=null");
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity==null) {
			L.e("AdsMOGO SDK", "Request LmMob activity=null");
			return;
		}
		String ip = null;
		String ua = null;
		String uid = null;
		String requestUrl = null;

		try {
			ip = GetUserInfo.getIpAddress();
			String vendor = Build.MANUFACTURER + "/";
			String model = Build.MODEL + "/";
			String os = "android/";
			String osVersion = Build.VERSION.RELEASE;
			// For example, manufacturer "abc", model "x1" and release "4.4" give
			// "abc/x1/android/4.4", which encodes to "abc%2Fx1%2Fandroid%2F4.4".
			ua = vendor + model + os + osVersion;
			ua = LmMobAdapter.urlEncode(ua);
			uid = GetUserInfo.getLmMobUID(activity);
			// Only the user agent is URL-encoded. ip and uid go into the URL as they are.
			requestUrl = String.format(LmMobAdapter.adUrlFormat, ration.key, uid, ua, ip);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "LmMob parse JSON or Stringformat err :" + e);
			// After this failure, requestUrl is still null, so the emptiness check below skips the
			// request. The client is still shut down in finally.
			target.notifyResult(false, null);
		}

		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		try {
			if (!TextUtils.isEmpty(requestUrl)) {
				HttpUriRequest request = new HttpGet(requestUrl);
				HttpResponse response = httpclient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// 解析json
					String json = EntityUtils.toString(response.getEntity());
					if (TextUtils.isEmpty(json)) {
						L.w("AdsMOGO SDK", "LmMob request Fail at json is null");
						target.notifyResult(false, null);
						return;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json);
							target.adData = new LmMobAdInfo();
							target.adData.setType(jsonObject.getString("type"));
							// Type "1" needs showText and type "3" needs showImg. A missing key
							// makes getString throw, which is reported as a failure. Other types
							// only read type and clickUrl.
							if (target.adData.getType().equals("1")) {
								target.adData.setShowText(jsonObject.getString("showText"));
							} else if (target.adData.getType().equals("3")) {
								target.adData.setShowImg(jsonObject.getString("showImg"));
							}
							// clickUrl is required for every type.
							target.adData.setClickUrl(jsonObject.getString("clickUrl"));

						} catch (JSONException e) {
							L.w("AdsMOGO SDK", "LmMob analysis json Fail :" + e);
							target.notifyResult(false, null);
							return;
						}
					}
					if (target.adData != null) {
						String adHtml="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
						// Values are HTML-encoded so that quotes or angle brackets in the JSON
						// cannot break out of the href or src attributes. For a type other than
						// "1" or "3", only the meta/style header is posted.
						if (target.adData.getType().equals("1")) {
							adHtml += String.format(
									"<a href='%s'><div style='width:320px;height:50px;'><p style='line-height:50px;text-align:center'>%s</p></div></a>",
									TextUtils.htmlEncode(target.adData.getClickUrl()),
									TextUtils.htmlEncode(target.adData.getShowText()));
						} else if (target.adData.getType().equals("3")) {
							adHtml += String.format(
									"<a href='%s'><img width='320' height='50' src='%s'></img></a>"
									, TextUtils.htmlEncode(target.adData.getClickUrl()),
									TextUtils.htmlEncode(target.adData.getShowImg()));
						}
						if (adsMogoLayout != null) {
							Handler handler = adsMogoLayout.handler;
							// Creating and loading the WebView is left to the handler's thread.
							// This task stays on the background thread.
							handler.post(new ShowBannerTask(target, adHtml));
						}
					}

				} else {
					L.e("AdsMOGO SDK", "LmMob request StatusCode:" + response.getStatusLine().getStatusCode());
					target.notifyResult(false, null);
				}
			}
		} catch (Exception e) {
			target.notifyResult(false, null);
			L.e("AdsMOGO SDK", "LmMob request err:" + e);
		} finally {
			// Runs on every path, including the early returns, so the client's connections are
			// always released.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
