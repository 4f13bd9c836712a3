package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Requests an API ad and posts its HTML rendering to the layout's handler.
 */
final class ApiRequestTask implements Runnable {

	/**
	 * parent apiAdpater
	 */
	private ApiAdapter apiAdpater;
	/**
	 * apiAdapter
	 */
	private ApiAdapter adapter;

	/**
	 * Create request task
	 * 
	 * @param apiAdpater1 apiAdpater
	 * @param adapter1 adapter
	 * @param ration ration
	 */
	public ApiRequestTask(ApiAdapter apiAdpater1, ApiAdapter adapter1,Ration ration) {
		this.apiAdpater = apiAdpater1;
		this.adapter = adapter1;
	}

	public final void run() {
		AdsMogoLayout adsMogoLayout = null;
		Activity activity = null;
		String url = null;
		if ((adsMogoLayout = adapter.adMogoLayoutReference.get()) == null) {
			L.e("AdsMOGO SDK", "Request API adMogoLayout=null");
			return;
		}
		if ((activity = adsMogoLayout.activityReference.get()) == null) {
			L.e("AdsMOGO SDK", "Request API activity=null");
			return;
		}
		// build the request url from device info
		try {
			String appVersion = android.os.Build.VERSION.RELEASE;
			String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
			String device = GetUserInfo.getIDByMAC(activity);
			String imei = GetUserInfo.getImei(activity);
			String imsi = GetUserInfo.getImsi(activity);
			String opt = GetUserInfo.getOperators(activity);
			String sdkver = apiAdpater.sdkVersion;
			String connection = GetUserInfo.getNetworkType(activity);
			String ScreenSize = GetUserInfo.getScreenSize(activity);
			String[] screens = ScreenSize.split("[*]");
			String adx = "320";
			String ady = "480";
			if (screens.length == 2) {
				adx = screens[0];
				ady = screens[1];
			}
			String u1 = adsMogoLayout.configCenter.getAppid();
			apiAdpater.sessionId = u1;
			String latlong = "";
			LocationManager mLmgr = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
			try {
				Location lastKnownLocation = mLmgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastKnownLocation == null) {
					lastKnownLocation = mLmgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (lastKnownLocation != null) {
					latlong = lastKnownLocation.getLatitude() + " "+ lastKnownLocation.getLongitude();
				}
			} catch (Exception e) {
				latlong = "";
			}
			url = String.format(ApiAdapter.adUrlFormat, u1,"320", "50", imei, device,sdkver, imsi, connection, opt, deviceType,appVersion, adx, ady, latlong,ApiAdapter.pendingUrl);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "API parse JSON or Stringformat err :" + e);
			apiAdpater.notifyResult(false,null);
		}

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try{
			
					if (!(TextUtils.isEmpty(url))) {
						L.i(url);
						String[] urls = url.split("[?]");
						String urlSign = "YOUR_API_SIGN_SECRET";
						url = url.replace(" ", "%20");
						// the signature covers the query string followed by the shared secret
						String sign = ApiSignatureUtil.sign(urls[1]+urlSign);
						HttpGet httpGet = new HttpGet(url);
						httpGet.setHeader("MOGO_API_AUTHKEY", "mogo_sdk");
						httpGet.setHeader("MOGO_API_SIGNATURE", sign);
						HttpResponse httpResponse = httpClient.execute(httpGet);
						int statusCode = httpResponse.getStatusLine().getStatusCode();
						if (statusCode == 200) {
							String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
							
							L.i("json", "/"+json);
							apiAdpater.parseResponse(json);
							if (apiAdpater.adInfo != null) {
								String template = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
								int style = apiAdpater.adInfo.adType;
								switch (style) {
								case 1:
									String imgTemplate = "<a href='%s'><img width='320' height='50' src='%s'></img></a>";
									String imgUrladdress = apiAdpater.adInfo.linkUrl;
									String img = apiAdpater.adInfo.adImage;
									template += String.format(imgTemplate, htmlEncode(imgUrladdress), htmlEncode(img));
									break;
								case 2:

									String textTemplate = "<a href='%s'><div style='width:320px;height:50px;'><img style='width:45px;height:45px;float:left;padding:2px' src='%s'></img> <p style='line-height:50px;color:#000;'>%s</p></div></a>";
									String txt = apiAdpater.adInfo.adText;
									String urladdress = apiAdpater.adInfo.linkUrl;
									String img2 = apiAdpater.adInfo.adImage;
									template += String.format(textTemplate, htmlEncode(urladdress), htmlEncode(img2), htmlEncode(txt));

									break;
								case 3:
									txt = apiAdpater.adInfo.adText;
									textTemplate = "<div style='width:320px;height:50px;'>%s</div>";
									template += String.format(textTemplate, htmlEncode(txt));

									break;

								case 7:
									textTemplate = "<a href='%s'><div style='width:320px;height:50px;'><p style='line-height:50px;text-align:center'>%s</p></div></a>";
									urladdress = apiAdpater.adInfo.linkUrl;
									txt = apiAdpater.adInfo.adText;
									template += String.format(textTemplate, htmlEncode(urladdress), htmlEncode(txt));
									break;
								default:
									apiAdpater.notifyResult(false,null);
									return;
								}
								if (adsMogoLayout != null) {
									adsMogoLayout.handler.post(new TrackUrlTask(apiAdpater, template));
								}
							}
						} else {
							L.e("AdsMOGO SDK", "API request StatusCode:"+httpResponse.getStatusLine().getStatusCode());
							apiAdpater.notifyResult(false,null);
						}
					}
				}catch (Exception e) {
					apiAdpater.notifyResult(false,null);
					L.e("AdsMOGO SDK", "API request err:" + e);
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
	}

	private static String htmlEncode(String value) {
		return value == null ? "" : TextUtils.htmlEncode(value);
	}
}
