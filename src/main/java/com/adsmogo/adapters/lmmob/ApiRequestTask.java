/*
 * Builds an ad request from device, network, screen and location details, sends it as a signed
 * HTTP GET, and turns the parsed reply into a 320x50 HTML snippet. run() reads the layout and
 * activity through the adapter's weak references, fills ApiAdapter.adUrlFormat, then passes the
 * body to apiAdapter.parseResponse, which sets apiAdapter.adInfo. The finished markup is posted to
 * the layout's handler inside a TrackUrlTask. Failures are reported through
 * apiAdapter.notifyResult(false, null), and the appId stored on apiAdapter here is read later by
 * the click and count code.
 */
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
	 * parent apiAdapter
	 */
	private ApiAdapter apiAdapter;
	/**
	 * apiAdapter
	 */
	private ApiAdapter adapter;

	/**
	 * Create request task
	 * 
	 * @param apiAdapter apiAdapter
	 * @param adapter adapter
	 * @param ration ration
	 */
	public ApiRequestTask(ApiAdapter apiAdapter, ApiAdapter adapter,Ration ration) {
		// Only the two adapters are stored: apiAdapter receives appId, adInfo and the result,
		// while adapter supplies the layout reference.
		this.apiAdapter = apiAdapter;
		this.adapter = adapter;
	}

	public final void run() {
		AdsMogoLayout adsMogoLayout = null;
		Activity activity = null;
		String url = null;
		// The layout and activity are held weakly; if either has been collected, the task ends
		// without notifying the adapter.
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
			String osVersion = android.os.Build.VERSION.RELEASE;
			String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
			String mac = GetUserInfo.getIDByMAC(activity);
			String imei = GetUserInfo.getImei(activity);
			String imsi = GetUserInfo.getImsi(activity);
			String opt = GetUserInfo.getOperators(activity);
			String sdkver = apiAdapter.sdkVersion;
			String connection = GetUserInfo.getNetworkType(activity);
			String screenSize = GetUserInfo.getScreenSize(activity);
			// The screen size is split on a literal asterisk, so "480*800" gives width 480 and
			// height 800, while any other shape keeps the 320x480 defaults.
			String[] screens = screenSize.split("[*]");
			String screenWidth = "320";
			String screenHeight = "480";
			if (screens.length == 2) {
				screenWidth = screens[0];
				screenHeight = screens[1];
			}
			String appId = adsMogoLayout.configCenter.getAppid();
			apiAdapter.appId = appId;
			String latlong = "";
			LocationManager locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
			// GPS is tried first, then the network provider; any exception here, such as a missing
			// location permission, leaves latlong empty so the request still goes out.
			try {
				Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastKnownLocation == null) {
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (lastKnownLocation != null) {
					latlong = lastKnownLocation.getLatitude() + " "+ lastKnownLocation.getLongitude();
				}
			} catch (Exception e) {
				latlong = "";
			}
			// The ad slot is always requested as 320 by 50, which matches the fixed size in the
			// HTML templates below.
			url = String.format(ApiAdapter.adUrlFormat, appId,"320", "50", imei, mac,sdkver, imsi, connection, opt, deviceType,osVersion, screenWidth, screenHeight, latlong,ApiAdapter.userAgent);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "API parse JSON or Stringformat err :" + e);
			// url stays null after this, so the request block below is skipped and only the
			// finally shutdown runs.
			apiAdapter.notifyResult(false,null);
		}

		HttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are both 30 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try{
			
					if (!(TextUtils.isEmpty(url))) {
						L.i(url);
						// The split happens before spaces are encoded, so the signed query keeps
						// raw spaces: "a=1 b" is signed as is but sent as "a=1%20b". A URL with no
						// '?' throws on urls[1] and ends in the catch below.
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
						// Only status 200 is parsed; any other code counts as a failed request.
						if (statusCode == 200) {
							String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
							
							L.i("json", "/"+json);
							apiAdapter.parseResponse(json);
							if (apiAdapter.adInfo != null) {
								String template = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
								int style = apiAdapter.adInfo.adType;
								// adType picks the markup: 1 is a linked image, 2 a linked icon
								// with text, 3 plain text with no link, and 7 centered linked
								// text. Any other type fails the request, and every inserted value
								// goes through htmlEncode so quotes and angle brackets in ad data
								// are escaped inside the single-quoted attributes.
								switch (style) {
								case 1:
									String imgTemplate = "<a href='%s'><img width='320' height='50' src='%s'></img></a>";
									String imgUrladdress = apiAdapter.adInfo.linkUrl;
									String img = apiAdapter.adInfo.adImage;
									template += String.format(imgTemplate, htmlEncode(imgUrladdress), htmlEncode(img));
									break;
								case 2:

									String textTemplate = "<a href='%s'><div style='width:320px;height:50px;'><img style='width:45px;height:45px;float:left;padding:2px' src='%s'></img> <p style='line-height:50px;color:#000;'>%s</p></div></a>";
									String txt = apiAdapter.adInfo.adText;
									String urladdress = apiAdapter.adInfo.linkUrl;
									String img2 = apiAdapter.adInfo.adImage;
									template += String.format(textTemplate, htmlEncode(urladdress), htmlEncode(img2), htmlEncode(txt));

									break;
								case 3:
									txt = apiAdapter.adInfo.adText;
									textTemplate = "<div style='width:320px;height:50px;'>%s</div>";
									template += String.format(textTemplate, htmlEncode(txt));

									break;

								case 7:
									textTemplate = "<a href='%s'><div style='width:320px;height:50px;'><p style='line-height:50px;text-align:center'>%s</p></div></a>";
									urladdress = apiAdapter.adInfo.linkUrl;
									txt = apiAdapter.adInfo.adText;
									template += String.format(textTemplate, htmlEncode(urladdress), htmlEncode(txt));
									break;
								default:
									apiAdapter.notifyResult(false,null);
									// Returning here still runs the finally block, so the client
									// is shut down.
									return;
								}
								if (adsMogoLayout != null) {
									// The markup is handed to the layout's handler rather than
									// used on this worker thread.
									adsMogoLayout.handler.post(new TrackUrlTask(apiAdapter, template));
								}
							}
						} else {
							L.e("AdsMOGO SDK", "API request StatusCode:"+httpResponse.getStatusLine().getStatusCode());
							apiAdapter.notifyResult(false,null);
						}
					}
				}catch (Exception e) {
					apiAdapter.notifyResult(false,null);
					L.e("AdsMOGO SDK", "API request err:" + e);
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases the client's connections on
					// every path, success or failure.
					httpClient.getConnectionManager().shutdown();
				}
	}

	/**
	 * Null fields become empty strings, so String.format never writes "null" into the markup.
	 */
	private static String htmlEncode(String value) {
		return value == null ? "" : TextUtils.htmlEncode(value);
	}
}
