/*
 * Requests an ad from an analysis platform and shows it either in a WebView or through
 * ActionHandler. handle() sets the density, posts WebViewInitTask to the layout's handler, chooses
 * ad and click types from the configured ad type, sizes the banner and schedules ReportKeyTask.
 * fetchAd posts the request and parses the first ad entry into fractalAd. For view types 1 to 3 it
 * builds HTML that FractalHtmlTask passes to loadHtmlAd on the handler; for type 4 it posts
 * FractalShowTask instead. requestAd fires the beacon and reports success with the WebView through
 * notifyResult, and finish clears the static sharedWebView, the ad and the listener.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.FractalAd;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分析平台处理器<br>
 * analysis handler
 */
public final class FractalAdapter extends AdsMogoAdapter{
	
	/**
	 * Built by loadHtmlAd, handed to the listener by requestAd and released by clearCache.
	 */
	private WebView webView;
	/**
	 * Set in handle(); fetchAd and loadHtmlAd read this field, so they only see a layout once
	 * handle() has run.
	 */
	AdsMogoLayout adMogoLayout;

	/**
	 * 广告类型<br>
	 * ad type
	 */
	String adTypes = "1,2,3";
	
	/**
	 * 点击广告类型<br>
	 * click ad type
	 */
	String clickTypes = "1,2,3,4";
	
	/**
	 * WebView对象<br>
	 * WebView object
	 */
	static WebView sharedWebView;
	
	
	/**
	 * 分析平台广告对象<br>
	 * analysis ad object
	 */
	FractalAd fractalAd = null;
	
	/**
	 * 密度<br>
	 * density
	 */
	private double density;
	/**
	 * Banner size in screen pixels, computed in handle() and reported to the listener on success.
	 */
	private int bannerHeight;
	private int bannerWidth;
	
	/**
	 * 用户代理<br>
	 * user agent
	 */
	String userAgent = "";

	public FractalAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
		L.i("AdsMOGO SDK", "Create FractalAdapter");
	}

	@Override
	public void handle() {
		adMogoLayout = adMogoLayoutReference.get();
		// Without a config center the ad type cannot be read, so nothing starts and no listener is
		// told.
		if (adMogoLayout == null || adMogoLayout.configCenter == null) {
			return;
		}
		Activity activity = adMogoLayout.activityReference.get();
		// If the activity is gone, density keeps its earlier value (0.0 on a new adapter), and the
		// banner size below is computed from that value.
		if (activity != null) {
			density = AdsMogoScreenCalc.getDensity(activity);
			adMogoLayout.handler.post(new WebViewInitTask(this,activity));
		}

		// Ad type 128 asks for view type 4 with click types 0 to 4. Any other type asks for view
		// types 1 to 3 with click types 1 to 4. Both fields are reset on every call.
		if (adMogoLayout.configCenter.getAdType() == 128) {
			adTypes = "4";
			clickTypes = "0,1,2,3,4";
		} else {
			adTypes = "1,2,3";
			clickTypes = "1,2,3,4";
		}
		bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50,
				density);
		bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320,
				density);
		adMogoLayout.scheduler.schedule(new ReportKeyTask(this, getRation()), 0,
				TimeUnit.SECONDS);
	}
	
	/**
	 *  解析分析平台的广告数据
	 */
	private static FractalAd parseFractalAd(JSONArray json) {
		// Only the first array element is used; an empty array returns null.
		if (!(json == null | TextUtils.isEmpty(json.toString()) | json.length() <= 0)) {
			FractalAd fractalAd = null;
			try {
				fractalAd = new FractalAd(); 
				// Every key read here must be present. A missing one throws JSONException and the
				// partly filled ad is discarded. The values of adclickslogan and addesc are not
				// kept, but a missing one still fails the parse.
				JSONObject adContent = json.getJSONObject(0);
				
				fractalAd.setViewParam1(adContent.getString("adviewparam1"));
				fractalAd.setViewParam2(adContent.getString("adviewparam2"));
				fractalAd.setViewUrl1(adContent.getString("adviewurl1"));
				fractalAd.setViewUrl2(adContent.getString("adviewurl2"));
				fractalAd.setClickType(adContent.getString("adclicktype"));// 分析平台广告点击展现形式
				adContent.getString("adclickslogan");// 网页广告点击按钮展现提示语
				fractalAd.setClickUrl1(adContent.getString("adclickurl1"));// 分析平台广告点击地址
				fractalAd.setClickUrl2(adContent.getString("adclickurl2"));// 分析平台广告点击第二地址
				fractalAd.setClickUrl3(adContent.getString("adclickurl3"));// 分析平台广告点击第三地址
				fractalAd.setViewType(adContent.getInt("adviewtype"));//分析平台广告展现形式
				fractalAd.setTitle(adContent.getString("adtitle"));
				fractalAd.setBeacon(adContent.getString("beacon"));
				adContent.getString("addesc");
			}  catch (JSONException e) {
				L.w("AdsMOGO SDK", "fractal analysis ftad Fail :" + e);
				fractalAd = null;
			}
			return fractalAd;
		}
		return null;
	}

	/**
	 * 获取共享WebView的用户代理<br>
	 * get user agent of the shared WebView
	 */
	static String getUserAgent(Context context) {
		// Returns "" when no context is given; otherwise reads the user agent from the static
		// sharedWebView.
		return context == null ? "" : sharedWebView.getSettings().getUserAgentString();
	}

	/**
	 * 向分析平台请求广告内容<br>
	 * request ad content from analysis platform
	 */
	void fetchAd(String pid) {
		// Connect and read timeouts are both 30 seconds, so a stalled server can block the calling
		// thread for that long in each phase.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient client = new DefaultHttpClient(httpParams);
		String requestUrl = "http://www.admarket.mobi/ftad/apiadreq";
		if (TextUtils.isEmpty(requestUrl)) {
			L.w("AdsMOGO SDK", "fractal request Fail at URl err:" + requestUrl);
			notifyResult(false, null);
			return;
		}
		HttpPost httpPost = new HttpPost(requestUrl);
		// The form sends: version 2.0, the placement id, the requested ad and click types, the
		// device model, and an OS string such as "android4.4". The user agent is added only when
		// it is non-empty. The config's app id (as udid) and the GetUserInfo MAC value are added
		// only while an activity exists.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", "2.0"));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("adtype", adTypes));
		params.add(new BasicNameValuePair("adclicktype", clickTypes));
		params.add(new BasicNameValuePair("devicename", Build.MODEL));
		params.add(new BasicNameValuePair("deviceos", "android" + Build.VERSION.RELEASE));
		if (!TextUtils.isEmpty(userAgent)) {
			params.add(new BasicNameValuePair("deviceua", userAgent));
		}
		if (adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				params.add(new BasicNameValuePair("udid", adMogoLayout.configCenter.getAppid()));
				params.add(new BasicNameValuePair("mac", GetUserInfo.getIDByMAC(activity)));
			}
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResp = client.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(httpResp.getEntity());
				if (TextUtils.isEmpty(json)) {
					L.w("AdsMOGO SDK", "fractal request Fail at json is null");
					notifyResult(false, null);
				} else {
					try {
						// The ad list sits at ftad.adcontents.adcontent. A missing level throws
						// JSONException, which reports failure.
						fractalAd = parseFractalAd(new JSONObject(json).getJSONObject("ftad")
								.getJSONObject("adcontents").getJSONArray("adcontent"));
						if (fractalAd == null) {
							notifyResult(false, null);
						}
					} catch (JSONException e) {
						L.w("AdsMOGO SDK", "fractal analysis json Fail :" + e);
						notifyResult(false, null);
					}
				}
				if (fractalAd != null) {
					String htmlHead = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
					String htmlCode = htmlHead;
					// View types 1 to 3 become fixed 320x50 HTML with HTML-escaped values; type 3,
					// for instance, becomes a single 320 by 50 img. Unknown types keep only the
					// head, and that head is still loaded.
					switch (fractalAd.getViewType()) {
						case 1:
							// 文字广告
							htmlCode = htmlHead + String.format(
									"<a href='www.baidu.com'><div style='width:%dpx;height:%dpx;'><p style='line-height:%dpx;text-align:center'>%s</p></div></a>",
									320, 50, 50, htmlEncode(fractalAd.getTitle()));
							break;
						case 2:
							// 图标加文字广告
							htmlCode = htmlHead + String.format(
									"<a href='www.baidu.com'><div style='width:%dpx;height:%dpx;'><img style='width:%dpx;height:%dpx;float:left;padding:2px' src='%s'></img> <p style='line-height:%dpx;color:#000;'>%s</p></div></a>",
									320, 50, 45, 45, htmlEncode(fractalAd.getIconUrl()), 50, htmlEncode(fractalAd.getIconText()));
							break;
						case 3:
							// 图片广告
							htmlCode = htmlHead + String.format(
									"<a href='www.baidu.com'><img width='%d' height='%d' src='%s'></img></a>",
									320, 50, htmlEncode(fractalAd.getImageUrl()));
							break;
						case 4:
							// Type 4 is shown natively by FractalShowTask, so no HTML task is
							// posted for it.
							adMogoLayout.handler.post(new FractalShowTask(this));
							break;
						default:
							break;
					}
					if (adMogoLayout != null && fractalAd.getViewType() != 4) {
						adMogoLayout.handler.post(new FractalHtmlTask(this, htmlCode));
					}
				}
			} else {
				L.w("AdsMOGO SDK", "fractal request Fail at StatusCode:"
						+ httpResp.getStatusLine().getStatusCode());
				notifyResult(false, null);
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "fractal request Fail :" + e);
			notifyResult(false, null);
		} finally {
			// Runs on every path, including the failure paths that have already notified the
			// listener.
			client.getConnectionManager().shutdown();
		}
	}
	
	private static String htmlEncode(String value) {
		// Lets null pass through unchanged; String.format then prints it as the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * 请求信标地址并通知广告获取成功<br>
	 * load beacon url and notify success
	 */
	public final void requestAd() {
		// The beacon is fired with a blocking GET on the calling thread before success is
		// reported. An empty beacon URL is skipped.
		if (!TextUtils.isEmpty(fractalAd.getBeaconUrl())) {
			loadUrl(fractalAd.getBeaconUrl());
		}
		notifyResult(true, webView);
	}
	 
	/**
	 * 通知调用层是否成功获取到广告资源<br>
	 * notify invoke layer is or not successful ad resources
	 */
	final void notifyResult(final boolean result, final ViewGroup view) {
		// Callbacks are dropped when the layout or activity is gone, when the activity is
		// finishing, or when finish() has cleared the listener. Success passes the constant 50
		// together with the pixel width and height.
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null && !activity.isFinishing()
					&& adsMogoCoreListener != null) {
				if (!result) {
					adsMogoCoreListener.requestAdFail(view);
				} else {
					adsMogoCoreListener.requestAdSuccess(view, 50, bannerWidth, bannerHeight);
				}
			}
		}
	}
	
	/**
	 * 加载网页地址<br>
	 * load url
	 */
	public static void loadUrl(String url) {
		// The response is ignored, and any failure is only logged.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpGet request = new HttpGet(url);
		try {
			client.execute(request);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "fractal load URL err:"+e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	
	/** 
	 * 加载没有地址的默认广告<br>
	 * load no url default ad
	 */
	public final void loadHtmlAd(String htmlStr) {
		// Builds a WebView with JavaScript on and loads the HTML with no base URL. Color.alpha(0)
		// is 0, which makes the background fully transparent. It is reached through
		// FractalHtmlTask on the layout's handler.
		if (!TextUtils.isEmpty(htmlStr) && adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				webView = new WebView(activity);
				webView.setBackgroundColor(Color.alpha(0));
				webView.setWebViewClient(new AdWebViewClient(this, (byte) 0));
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8",
						null);
				// Set after loading. The HTML's meta tag and the load call both already name
				// UTF-8.
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			}
		}
	}
	
	/**
	 * 与核心进行交互
	 */
	public void notifyCore(){
		// Hands this ration back to the core while the core is still reachable; otherwise the call
		// does nothing.
		AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
		if(adsMogoCore != null){
			adsMogoCore.handleRation(getRation());
		}
	}

	/**
	 * 关闭缓存<br>
	 * clear all cache
	 */
	@Override
	public void clearCache() {
		// Drops the reference so that the next loadHtmlAd builds a fresh WebView.
		if (webView != null) {
			webView.clearCache(true);
			webView.clearView();
			webView = null;
		}
	}
	
	@Override
	public Ration click() {
		// Interaction type 2 returns null. Any other type, or no loaded ad, returns the ration.
		if(fractalAd != null && fractalAd.getInteractionType().equals(Integer.valueOf(2))){
			return null;
		}
		return getRation();
	}

	@Override
	public void finish() {
		// sharedWebView is static, so clearing it here affects every FractalAdapter instance.
		if (sharedWebView != null) {
			sharedWebView = null;
		}
		fractalAd = null;
		adsMogoCoreListener = null;
	}
}
