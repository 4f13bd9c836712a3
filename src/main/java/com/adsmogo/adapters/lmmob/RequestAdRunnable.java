/*
 * Performs the ad request on the scheduler thread. It posts device, network and screen details as
 * a UTF-8 form to the ad server and parses the JSON reply into the adapter's adInfo. On success it
 * posts a LoadAdRunnable to the layout's handler, and the failure paths call notifyResult(false,
 * null). The form also carries the previous ad's id and its shown and clicked flags, which are
 * cleared once read.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**Request ad to the ad platform*/
final class RequestAdRunnable implements Runnable {
	/**adwo Adapter object,call the outside function*/
	private AdwoAdapter adapter;
	/**ration information*/
	private Ration ration;
	/**constructor*/
	public RequestAdRunnable(AdwoAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}
	@Override
	public void run() {
		final BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		final HttpClient httpclient = new DefaultHttpClient(httpParameters);
		final String requestUrl = "http://a-ad.adwo.com:18080/adserver";
		if (TextUtils.isEmpty(requestUrl)) {
			L.w("AdsMOGO SDK", "adwo request Fail at URl err:http://www.admarket.mobi/ftad/apiadreq");
			adapter.notifyResult(false,null);
		}else{
			final HttpPost httpPost = new HttpPost(requestUrl);
			ArrayList<BasicNameValuePair> params = null;
			if (adapter.adLayout != null) {
				final Activity activity = adapter.adLayout.activityReference.get();
				if (activity != null) {
					params = new ArrayList<BasicNameValuePair>();
					final String ipaddr = GetUserInfo.getIpAddress();
					final String muid = GetUserInfo.getImei(activity);
					final String aid =GetUserInfo.getAndroidId(activity);
					final double density = AdsMogoScreenCalc.getDensity(activity);
					final String sd = GetUserInfo.IsCanUseSdCard()?"1":"0";
					// "net" is "1" only when the reported network type is "2", otherwise "0".
					final String net = GetUserInfo.getNetworkType(activity).equals("2") ? "1" : "0";
					final String osv = Build.VERSION.RELEASE;
					final String manu = AdwoAdapter.encode(Build.MANUFACTURER);
					final String brand = AdwoAdapter.encode(Build.MODEL);
					// Joined with an underscore, so mcc 460 and mnc 00 give "460_00".
					final StringBuilder mncBuilder = new StringBuilder().append(GetUserInfo.getMccInfo(activity)).append("_").append(GetUserInfo.getMncInfo(activity));
					final String mccmnc = mncBuilder.toString();
					final String lang = GetUserInfo.getLanguageCountry();
					final String loc = adapter.adLayout.configCenter.getLatitudeAndlongitude();
					final String os = AdwoAdapter.encode("android");
					// "pid" is the ration's key and "pit" is always "6".
					params.add(new BasicNameValuePair("pid", ration.key));
					params.add(new BasicNameValuePair("pit", "6"));
					params.add(new BasicNameValuePair("muip", ipaddr));
					params.add(new BasicNameValuePair("muid", muid));
					params.add(new BasicNameValuePair("aid", aid));
					// The density is sent as its decimal string, so 1.5 gives "1.5".
					params.add(new BasicNameValuePair("s", density+""));
					params.add(new BasicNameValuePair("ua", adapter.userAgent));
					params.add(new BasicNameValuePair("sd", sd));
					params.add(new BasicNameValuePair("net", net));
					params.add(new BasicNameValuePair("osv", osv));
					params.add(new BasicNameValuePair("manu", manu));
					params.add(new BasicNameValuePair("bn", brand));
					params.add(new BasicNameValuePair("mcc_mnc", mccmnc));
					// Sends the previous ad as "id|shown|clicked": after ad X was shown and
					// clicked it is "X|1|1", and with no earlier ad it is "||". The statics are
					// reset right after, so each report goes out once.
					params.add(new BasicNameValuePair("ads", new StringBuilder().append(AdwoAdapter.adsId).append("|").append(AdwoAdapter.adsShown).append("|").append(AdwoAdapter.adsClicked).toString()));
					AdwoAdapter.adsId = "";
					AdwoAdapter.adsShown = "";
					AdwoAdapter.adsClicked = "";
					params.add(new BasicNameValuePair("l", lang));
					params.add(new BasicNameValuePair("loc", loc));
					params.add(new BasicNameValuePair("os", os));
					final int[] wh = AdsMogoScreenCalc.getWidthAndHeight(activity);
					// Width and height are sent only when the screen helper returns at least two
					// values.
					if(wh.length > 1){
						String w = wh[0]+"";
						String h = wh[1]+"";							
						params.add(new BasicNameValuePair("w", w));
						params.add(new BasicNameValuePair("h", h));
					}
				}
			}
			HttpEntity requestHttpEntity;
			try {
				requestHttpEntity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(requestHttpEntity);
				HttpResponse response = httpclient.execute(httpPost);
				// Only HTTP 200 is parsed; any other status is logged and reported as failure.
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String json_str = EntityUtils.toString(response.getEntity());
					if (TextUtils.isEmpty(json_str)){
						L.w("AdsMOGO SDK", "adwo request Fail at json is null");
						adapter.notifyResult(false, null);
						return;
					}else{
						try {
							final JSONObject jsonObj = new JSONObject(json_str);
							final String resultCode = jsonObj.getString("resultcode");
							// A resultcode of "1" means an ad was returned under "ad"; any other
							// value is a failure, and a missing key throws JSONException, which is
							// also a failure.
							if (resultCode.equals("1")) {
								final JSONObject adVal = jsonObj.getJSONObject("ad");
								adapter.parseAd(adVal);
							}else{
								L.e("AdsMOGO SDK", "adwo fail at:"+resultCode);
								adapter.notifyResult(false, null);
								return;
							}						
						} catch (final JSONException e) {
							L.w("AdsMOGO SDK", "adwo analysis json Fail :"+e);
							adapter.notifyResult(false, null);
							return;
						}
					}
					// parseAd leaves adInfo null when the ad object is incomplete, and that ends
					// here as a failure. Otherwise the ad is loaded on the layout's handler; if
					// the layout is gone by now, nothing is reported.
					if (adapter.adInfo != null) {
						if (adapter.adLayout != null) {
							adapter.adLayout.handler.post(new LoadAdRunnable(adapter));
						}
					}else{
						L.e("AdsMOGO SDK", "adwo fail at adwo is null");
						adapter.notifyResult(false, null);
					}
				}else{
					L.w("AdsMOGO SDK", "adwo request Fail at StatusCode:"+response.getStatusLine().getStatusCode());
					adapter.notifyResult(false,null);
				}
			} catch (final Exception e) {
				// Network errors, entity reading errors and anything else thrown above end here as
				// a failure.
				L.w("AdsMOGO SDK", "adwo request Fail :"+e);	
				adapter.notifyResult(false,null);
			} finally {
				// Runs on every path, including the early returns, so each request's client is
				// shut down.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
