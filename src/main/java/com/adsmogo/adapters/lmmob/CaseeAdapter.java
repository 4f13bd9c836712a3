/*
 * Fetches one banner ad over HTTP, downloads its image and, on a click, opens the ad's link.
 * handle() schedules a CaseeLoadTask on the layout's scheduler, so the network work happens there.
 * fetchCaseeAd sends a GET request with the app id and device ID and parses the reply through
 * parseCaseeAd, which in turn downloads the image through fetchImage. The resulting CaseeAd lands
 * in the caseeAd field, which the load and display tasks share. click() reads that field, so it
 * opens a page only after a load has filled it.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.model.obj.CaseeAd;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 迈点SDK自己的广告处理器<br>
 * 通过http获取迈点的网络广告，并进行展现<br>
 * Casee Adapter handle Casee Ad View
 */
public final class CaseeAdapter extends AdsMogoAdapter{
	
	/**
	 * 广告展现容器<br>
	 * Show container of Casee Ad
	 */
	RelativeLayout bannerLayout;
	
	/**
	 * 将要展现的广告内容<br>
	 * Content of CaseeAd
	 */
	CaseeAd caseeAd;
	
	public CaseeAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	
	@Override
	public void handle() {
		// The layout is held through a reference whose get() may return null; in that case nothing
		// is scheduled and no listener is ever told.
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		// A delay of zero runs the load on the scheduler straight away instead of inside this
		// call.
		if(adMogoLayout != null){
			/*
			 * 创建Runnable
			 * 通过Http加载Casee的广告
			 */
			adMogoLayout.scheduler.schedule(new CaseeLoadTask(getRation(), this), 0,
					TimeUnit.SECONDS);
		}
	}	

	@Override
	public void finish() {
		// The load and display tasks check the listener for null before every callback, so
		// clearing it silences any result that arrives later.
		adsMogoCoreListener = null;
	}

	/**
	 * Returns the ration only when a click URL was loaded and the activity still exists. Null
	 * means no page was opened.
	 */
	@Override
	public Ration click() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			L.d("AdsMOGO SDK", 
					"adMogoLayout or caseeAD or caseeAD lost");
			return null;
		}
		if (caseeAd != null && caseeAd.getClickUrl() != null) {
			Context context = adMogoLayout.activityReference.get();
			if (context == null) {
				return null;
			}
			// The in-app AdsMogoWebView, given the URL under the key "link", is tried first. If
			// starting it throws, the same URL goes to whatever activity handles ACTION_VIEW.
			try {
				//Open AdMo全屏广告WebView
				Intent intent = new Intent(context,
						AdsMogoWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("link", caseeAd.getClickUrl());

				intent.putExtras(bundle);
				context.startActivity(intent);

			} catch (Exception ex) {
				//Open Phone Default Browser
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);    
				Uri content_url = Uri.parse(caseeAd.getClickUrl());   
				intent.setData(content_url); 
				context.startActivity(intent);
			}
			return getRation();
		}else{
			L.d("AdsMOGO SDK", 
					"adMogoLayout or caseeAD or caseeAD lost");
			return null;
		}

	} 

	/**
	 * 解析从服务器下来的广告内容
	 */
    private static CaseeAd parseCaseeAd(String result) {
    	// An empty body and the literal reply "ad is null" both mean no ad and return null before
    	// any JSON is parsed.
    	if(TextUtils.isEmpty(result) || result.equals("ad is null")){
    		return null;
    	}
        try {
            JSONObject json = new JSONObject(result);

			// All five keys are required. getString throws JSONException when any of them is
			// missing, and the catch below turns that into null.
			String adId = json.getString("adid");
			String url = json.getString("adurl");
			String name = json.getString("adname");
			String imageUrl = json.getString("url");
			String logo = json.getString("ulogo");

            CaseeAd caseeAd = new CaseeAd(adId, url, name, imageUrl, logo);
          
			// 获得广告图片
			String imageUrlStr = caseeAd.getImageUrl();
			// An ad whose image URL is null, or whose image cannot be fetched, is dropped
			// entirely. Callers therefore get either null or an ad whose image was set.
			if (null != imageUrlStr) {
				// This download blocks the calling thread; when the call comes from CaseeLoadTask,
				// that is the scheduler's thread.
				Drawable drawable = fetchImage(imageUrlStr);
				if (drawable != null) {
					caseeAd.setImage(drawable);
				} else {
					caseeAd = null;
				}
			} else {
				caseeAd = null;
			}
            return caseeAd;
        }
        catch (JSONException e) {
            L.e("AdsMOGO SDK", "Get CaseeAD By Json Fail", e);
        } 
        return null;
    }
    
	/**
	 * 获得网络图片
	 */
	private static Drawable fetchImage(String urlStr) {
		// Every failure here returns null: a malformed URL, an I/O error or a ClassCastException
		// from the cast is logged. createFromStream also returns null for data it cannot decode.
		Drawable drawable = null;

		try {
			URL url = new URL(urlStr);
			InputStream in = (InputStream) url.getContent();

			try {
				drawable = Drawable.createFromStream(in, "src");
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				in.close();
			}

		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Unable to fetchImage(): ", e);
		}

		return drawable;
	}

    /**
     * 通过http get的方式，向casee服务器请求广告内容
     * @param adMogoLayout
     * @param appid
     */
    static CaseeAd fetchCaseeAd(AdsMogoLayout adMogoLayout,
            String appid) {
		String baseAddress = "http://wap.casee.cn/mo/Mogo.ad";// 迈点广告地址
		String method = "getAd";

		String json = "";
		CaseeAd caseeAdResult = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Needs a live activity. If the reference was cleared, the NullPointerException is
			// caught by the generic handler below. A SecurityException from getDeviceId is caught
			// the same way, and in both cases the result stays null.
			TelephonyManager telephonyManager = (TelephonyManager) adMogoLayout.activityReference
					.get().getSystemService(Context.TELEPHONY_SERVICE);
			// For example, appid "123" produces baseAddress?_m=getAd&appid=123&imei= followed by
			// the device ID.
			String address = String.format("%s?_m=%s&appid=%s&imei=%s",
					baseAddress, method, appid, telephonyManager.getDeviceId());

			HttpResponse httpResp = null;
			HttpGet httpRequest = new HttpGet(address);

			httpResp = httpClient.execute(httpRequest);

			int statusCode = httpResp.getStatusLine().getStatusCode();

			// Any status other than 200 falls through without a log and returns null.
			if (statusCode == HttpStatus.SC_OK) // 如果响应成功
			{
				json = EntityUtils.toString(httpResp.getEntity());
				// An empty body or "{}" counts as no ad and is not parsed.
				if (null != json && !json.equals("") && !json.equals("{}")) {
					caseeAdResult = parseCaseeAd(json);
				} else {
					L.w("AdsMOGO SDK", "CaseeAD json is null");
				}
			}
			 
		}  catch (SocketException e) {
			L.e("AdsMOGO SDK", "getCaseeAD SocketException", e);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getCaseeAD", e);
		} finally {
			// Runs in finally, so this one-off client's connections are released whether the
			// request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}

		return caseeAdResult;
	}
}
