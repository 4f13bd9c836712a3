/*
 * Fetches a banner ad from an HTTP ad server in two steps, shows its HTML in a WebView and reports
 * display and clicks. handle sets the activity, a fresh response object and the banner size, then
 * schedules a report task. requestAd sends a signed request, then a body request for the returned
 * ad id, and starts an impression thread. Every call goes through sendRequest, which posts to the
 * static requestUrl, so each caller sets requestUrl just before sending. A Timer started in the
 * constructor reports a timeout through TimeoutTask and TimeoutHandler unless notifyResult or a
 * failed handle cancels it first.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.hash.Md5Utils;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * suizong广告实现
 */
public final class SuizongAdapter extends AdsMogoAdapter {
	private WebView bannerView; // web广告显示控制
	AdsMogoLayout adLayout; // 广告容器引用
	com.adsmogo.model.obj.SuizongAdInfo response; // 广告服务器返回的消息
	Activity activity; // activity引用
	private double bannerWidth, bannerHeight; // 获取的当前广告宽度高度
	/**
	 * Appended to each pcheck before MD5 hashing to form icheck.
	 */
	String suizongKey = "SUIZONG_SECRET_KEY_PLACEHOLDER"; // suizong提供的key
	double density; // 当前屏幕的密度
	AdSizeCalc adSize; // 请求的广告尺寸
	/**
	 * Static and shared by all instances; sendRequest reads it at call time instead of taking a
	 * URL.
	 */
	static String requestUrl = ""; // suizong 服务器地址请求地址
	/**
	 * Cached across instances once requestAd finds a non-empty address.
	 */
	static String localIp; // 本机ip

	public SuizongAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);
		L.i("AdsMOGO SDK", "Create SuizongAPIAdapter");
		// Instance field initializers have already run here, so timer and timeoutHandler exist
		// before the task is scheduled.
		timeoutTask = new TimeoutTask(this); // 超时控制
		timer.schedule(timeoutTask, 40000); // 超时时间约40秒
	}

	/**
	 * 向Suizong服务器请求广告，成功后获取广告内容并上报展示
	 */
	void requestAd(AdsMogoLayout layout, String appKey) {
		// activity is set by handle, so calling this before handle returns without any report.
		if (layout == null || activity == null) {
			return;
		}
		try {
			// An empty cached value, e.g. when no non-loopback address was found, makes the next
			// call look it up again.
			if (TextUtils.isEmpty(localIp)) {
				localIp = getLocalIp();
			}
			adSize = new AdSizeCalc(this, 320);
			HashMap map = new HashMap();
			map.put("appkey", appKey);
			map.put("uuid", GetUserInfo.getDeviceID(activity));
			map.put("client", "2");
			map.put("ip", localIp);
			map.put("density", "" + density);
			// net is 1 only when the network type reads as 2, otherwise 0.
			map.put("net", GetUserInfo.getNetworkType(activity).equals("2") ? "1" : "0");
			int[] widthAndHeight = AdsMogoScreenCalc.getWidthAndHeight(activity);
			// With fewer than two screen dimensions, pw and ph are sent empty instead of failing.
			if (widthAndHeight.length >= 2) {
				map.put("pw", "" + widthAndHeight[0]);
				map.put("ph", "" + widthAndHeight[1]);
			} else {
				map.put("pw", "");
				map.put("ph", "");
			}
			map.put("aw", adSize.getAdWidth());
			map.put("ah", adSize.getAdHeight());
			// pcheck signs nine fields in a fixed order; icheck recomputes the same checksum,
			// unchanged by the new pcheck entry because only named keys are read, and hashes it
			// with the key.
			map.put("pcheck", computeRequestChecksum(map));
			map.put("icheck", Md5Utils.md5(computeRequestChecksum(map) + suizongKey));
			// Must be set before each sendRequest, since sendRequest reads only the static field.
			requestUrl = "http://api.suizong.com/mobile/" + "ADServerGetAPI";
			sendRequest(map, "request");
			L.d("AdsMOGO SDK", "suizong reauest status is " + response.status);
			// sendRequest sets status to 2 on a non-200 reply or any exception, including a
			// missing status header, so all of these take the failure branch.
			if (!response.status.equals("1")) {
				L.d("AdsMOGO SDK", "Suizong Fail : request status not is 1");
				notifyResult(false, null);
			} else {
				// The body request is signed over adid and updatetime from the first reply.
				HashMap bodyMap = new HashMap();
				bodyMap.put("adid", response.adId);
				bodyMap.put("updatetime", response.updateTime);
				String pcheck = computeAdChecksum(bodyMap);
				bodyMap.put("pcheck", pcheck);
				bodyMap.put("icheck", Md5Utils.md5(pcheck + suizongKey));
				requestUrl = "http://api.suizong.com/mobile/" + "ADServerGetBodyAPI";
				sendRequest(bodyMap, "getbody");
				// requestUrl is pointed at the show endpoint before ImpressionThread starts.
				requestUrl = "http://api.suizong.com/mobile/" + "ADServerShowAPI";
				new ImpressionThread(this).start();
			}
		} catch (Exception e) {
			notifyResult(false, null);
		}
	}

	/**
	 * 展现广告
	 */
	public final void showBanner() {
		// Uses the html gathered by the getbody request; handle must have set adLayout and
		// activity.
		if (adLayout == null || activity == null) {
			return;
		}
		L.d("AdsMOGO SDK", "Serving SuizongAD type: banner");
		bannerView = new WebView(activity);
		WebSettings s = bannerView.getSettings();
		s.setJavaScriptEnabled(true);
		bannerView.loadDataWithBaseURL("http://api.suizong.com/mobile",
				response.html, "text/html", "UTF-8", null);
		bannerView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		bannerView.setWebViewClient(new WebAdClickClient(this, (byte) 0));
	}

	/**
	 * 向网站上报这次点击事件
	 */
	public final void reportClick() {
		// The click is counted locally even if the server report fails; the report runs on
		// ClickThread after requestUrl is pointed at the click endpoint.
		AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
		requestUrl = "http://api.suizong.com/mobile/" + "ADServerClickAPI";
		new ClickThread(this).start();
	}

	/**
	 * 初始化并开始请求广告
	 */
	@Override
	public final void handle() {
		L.i("AdsMOGO SDK", "Suizong handle");
		// A missing layout or activity cancels the timer, so no timeout failure follows for an
		// adapter that never requested.
		adLayout = adMogoLayoutReference.get();
		if (adLayout == null) {
			L.e("AdsMOGO SDK", "handle  adMogoLayout is null");
			if (timer != null)
				timer.cancel();
			return;
		}
		activity = adLayout.activityReference.get();
		if (activity == null) {
			L.e("AdsMOGO SDK", "handle  activity is null");
			if (timer != null)
				timer.cancel();
			return;
		}

		// A fresh response object per handle keeps fields from an earlier ad from carrying over.
		response = new com.adsmogo.model.obj.SuizongAdInfo();

		density = AdsMogoScreenCalc.getDensity(activity);
		// Banner size is 320 by 48 units scaled by density; notifyResult reports these truncated
		// to int.
		bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(48, density);
		bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);

		adLayout.scheduler.schedule(new WebAdReportTask(this, this, getRation()),
				0, TimeUnit.SECONDS);
	}

	@Override
	public final Ration click() {
		return null;
	}

	/**
	 * 获取本机ip
	 */
	static String getLocalIp() {
		// Walks interfaces and their addresses in enumeration order and returns the first
		// non-loopback one, IPv4 or IPv6; a SocketException or no match gives an empty string.
		try {
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) e.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			L.e("Error", ex.toString());
		}
		return "";
	}

	/**
	 * Concatenates nine values in a fixed order that differs from the map's insertion order, aw
	 * and ah before pw and ph; a missing key appends the text null, and a signing exception yields
	 * null.
	 */
	static String computeRequestChecksum(HashMap map) {
		String checksum = null;
		String suizongAppKey = (String) map.get("appkey");
		String uuid = (String) map.get("uuid");
		String client = (String) map.get("client");
		String ip = (String) map.get("ip");
		String density = (String) map.get("density");
		String aw = (String) map.get("aw");
		String ah = (String) map.get("ah");
		String pw = (String) map.get("pw");
		String ph = (String) map.get("ph");
		StringBuffer md5Text = new StringBuffer();
		md5Text.append(suizongAppKey).append(uuid).append(client).append(ip)
				.append(density).append(aw).append(ah).append(pw).append(ph);

		try {
			checksum = ApiSignatureUtil.sign(md5Text
					.toString());
		} catch (Exception e) {

		}

		return checksum;
	}

	/**
	 * Missing adid or updatetime count as empty strings here, e.g. adid 7 with no updatetime signs
	 * just 7.
	 */
	static String computeAdChecksum(HashMap map) {
		String checksum = null;
		String adid = map.get("adid") == null ? "" : (String) map.get("adid");
		String updatetime = map.get("updatetime") == null ? ""
				: (String) map.get("updatetime");
		StringBuffer md5Text = new StringBuffer();
		md5Text.append(adid).append(updatetime);
		try {
			checksum = ApiSignatureUtil.sign(md5Text
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checksum;
	}

	/**
	 * Order is appkey, uuid, client, ip, adid, updatetime, pw, ph; density and ad size are left
	 * out.
	 */
	static String computeClickChecksum(HashMap map) {
		String checksum = null;
		String appkey = (String) map.get("appkey");
		String uuid = (String) map.get("uuid");
		String adId = (String) map.get("adid");
		String updateTime = (String) map.get("updatetime");
		String client = (String) map.get("client");
		String ip = (String) map.get("ip");
		String pw = (String) map.get("pw");
		String ph = (String) map.get("ph");
		StringBuffer md5Text = new StringBuffer();
		md5Text.append(appkey).append(uuid).append(client).append(ip)
				.append(adId).append(updateTime).append(pw).append(ph);
		try {
			checksum = ApiSignatureUtil.sign(md5Text
					.toString());
		} catch (Exception e) {

		}
		return checksum;
	}

	/**
	 * 展示和点击上报的参数
	 */
	HashMap buildRequestParams() {
		// Returns null when the layout or its activity is gone; sendRequest then sends no
		// parameter headers.
		HashMap map = null;
		if (adLayout == null) {
			L.e("AdsMOGO SDK", "suizong putInfoToRequestClick adMogoLayout is null");
		} else {
			Context context = adLayout.activityReference.get();
			if (context == null) {
				L.e("AdsMOGO SDK", "suizong putInfoToRequestClick context is null");
			} else {
				map = new HashMap();
				// appkey comes from the ration, adid and updatetime from the last request reply.
				map.put("appkey", getRation().key);
				map.put("uuid", GetUserInfo.getDeviceID(context));
				map.put("adid", response.adId);
				map.put("updatetime", response.updateTime);
				map.put("client", "2");
				// Looks the address up again rather than using the cached localIp.
				map.put("ip", getLocalIp());
				int[] widthAndHeight = AdsMogoScreenCalc.getWidthAndHeight(context);
				if (widthAndHeight.length >= 2) {
					map.put("pw", String.valueOf(widthAndHeight[0]));
					map.put("ph", String.valueOf(widthAndHeight[1]));
				} else {
					map.put("pw", "");
					map.put("ph", "");
				}
				String pcheck = computeClickChecksum(map);
				map.put("pcheck", pcheck);
				map.put("icheck", Md5Utils.md5(pcheck + suizongKey));
			}
		}
		return map;
	}

	@Override
	public final void finish() {
		L.d("AdsMOGO SDK", "SuizongAD Finished");
		// Clearing the listener makes any later notifyResult, including one from the timeout,
		// return without reporting.
		adsMogoCoreListener = null;
	}

	@Override
	public final void clearCache() {
		if (bannerView != null) {
			bannerView.clearCache(true);
			bannerView.clearView();
			bannerView = null;
		}
	}

	private TimerTask timeoutTask;
	/**
	 * Cancelled by notifyResult and by a failed handle; a cancelled Timer accepts no new tasks.
	 */
	private final Timer timer = new Timer();
	/**
	 * Created on the thread that constructs the adapter, so timeout messages are handled on that
	 * thread's looper.
	 */
	Handler timeoutHandler = new TimeoutHandler(this);

	void sendRequest(HashMap map, String requestType) {
		HttpURLConnection httpUrlConnection = null;
		// The URL is read once on entry, so later changes to requestUrl don't affect this call.
		String url = requestUrl;
		InputStream is = null;
		BufferedReader br = null;
		OutputStream os = null;

		try {
			URL urlTemp = new URL(url);
			httpUrlConnection = (HttpURLConnection) urlTemp.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setInstanceFollowRedirects(false);
			// Connect and read may each wait up to 30 seconds, within the 40-second overall timer.
			httpUrlConnection.setConnectTimeout(30000);
			httpUrlConnection.setReadTimeout(30000);
			// Each map entry is sent as an HTTP request header, not a form field; a null or empty
			// map sends none.
			if ((map != null) && (!(map.isEmpty()))) {
				Iterator it = map.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = (String) map.get(key);
					httpUrlConnection.addRequestProperty(key, value);
				}
			}

			httpUrlConnection.connect();

			os = httpUrlConnection.getOutputStream();
			// The body is only the request type text, e.g. the bytes of getbody.
			os.write(requestType.getBytes());
			os.flush();
			os.close();

			if (200 == httpUrlConnection.getResponseCode()) {
				// On 200 the reply is read by type: status, adid and updatetime from headers for
				// request, the HTML body for getbody.
				if (requestType.equals("request")) {
					response.status = httpUrlConnection
							.getHeaderField("status");
					// A missing status header makes this equals throw, which the catch turns into
					// status 2.
					if (response.status.equals("1")) {
						response.adId = httpUrlConnection
								.getHeaderField("adid");
						response.updateTime = httpUrlConnection
								.getHeaderField("updatetime");
						httpUrlConnection.getHeaderField("width");
						httpUrlConnection.getHeaderField("height");
						httpUrlConnection.getHeaderField("width");
						httpUrlConnection.getHeaderField("refresh");
						httpUrlConnection.getHeaderField("imps_url");
						httpUrlConnection.getHeaderField("click_url");
						httpUrlConnection.getHeaderField("price_type");
						httpUrlConnection.getHeaderField("price");
					} else {
						response.message = httpUrlConnection.getHeaderField("msg");
						L.w("AdsMOGO SDK",
								"suizong status != 1 msg->" + response.message);
					}
				} else if (requestType.equals("getbody")) {
					is = httpUrlConnection.getInputStream();
					br = new BufferedReader(new InputStreamReader(is), 4096);
					String line = null;
					// Lines are appended with no line breaks and each %20 becomes a space, e.g.
					// lines <b>a%20b and </b> add <b>a b</b> to what html already holds.
					while ((line = br.readLine()) != null) {
						response.html = (this.response.html + line.replace("%20",
								" "));
					}
				} else if (requestType.equals("imps")) {
					if (httpUrlConnection.getHeaderField("result") != null) {
						httpUrlConnection.getHeaderField("result");
					}
				} else if (requestType.equals("click")) {
					if (httpUrlConnection.getHeaderField("result") != null) {
						httpUrlConnection.getHeaderField("result");
					}
				}
			} else {
				// Any non-200 code marks the reply failed with status 2, which requestAd treats as
				// not 1.
				this.response.status = "2";
			}

		} catch (Exception e) {
			// Exceptions from any step, header parsing included, end here, so callers see only the
			// status.
			this.response.status = "2";
			L.e("httpRequest", "httpRequest", e);
		} finally {

			// Reader, stream and connection are released whether or not the request worked; the
			// output stream was already closed in the try.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	void notifyResult(boolean success, ViewGroup view) {
		// Cancelling first keeps a pending timeout from firing after a result.
		if (timer != null) {
			timer.cancel();
		}
		AdsMogoLayout adMogoLayout = adMogoLayoutReference
				.get();
		// activity is the field set by handle, not re-read from the layout.
		if (adMogoLayout == null || activity == null
				|| activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			adsMogoCoreListener.requestAdSuccess(view,
					51,
					(int) bannerWidth,
					(int) bannerHeight);
		}
		// Clearing the listener lets only the first result through; a later timeout or failure
		// call returns above.
		adsMogoCoreListener = null;
	}
}
