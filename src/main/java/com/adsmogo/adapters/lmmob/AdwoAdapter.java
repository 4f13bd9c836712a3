/*
 * Runs one ad request for this network and reports the outcome to the layout's core listener.
 * handle() sizes a 320x50 banner in pixels, captures the encoded web view user agent and schedules
 * a RequestAdRunnable. That runnable fills adInfo through parseAd and posts a LoadAdRunnable. The
 * web view client or the failure paths then call notifyResult. Static fields carry the last ad's
 * id and its shown and clicked flags into the next request.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.AdInfo;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**This class is used to load the ad of Adwo*/
public final class AdwoAdapter extends AdsMogoAdapter {
	/**adlayout*/
	AdsMogoLayout adLayout;
	/**ad webview*/
	WebView adWebView;
	/**ad height*/
	private int adHeight;
	/**ad width*/
	private int adWidth;
	/**density*/
	private double density;
	/**adinfo*/
	AdInfo adInfo;
	/**ua*/
	String userAgent;
	/**webview*/
	private WebView uaWebView;
	/**adid*/
	static String adsId = "";
	/**ad shown*/
	static String adsShown = "";
	/**ad clicked*/
	static String adsClicked = "";

	/**Constructor*/
	public AdwoAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);
		L.i("AdsMOGO SDK", "Create AdwoApiAdapter");
	}

	@Override
	public final void finish() {
		// Only drops the reference to the web view that was used to read the user agent.
		if (uaWebView != null) {
			uaWebView = null;
		}
	}


	/**
	 * Encodes with UTF-8, so "a b" becomes "a+b"; on the encoding exception the input is returned
	 * unchanged.
	 */
	static String encode(String s) {
		String res;
		try {
			res = URLEncoder.encode(s, "utf-8");
		} catch (final UnsupportedEncodingException e) {
			res = s;
		}
		return res;
	}
	@Override
	public final void handle() {
		// Kept in a field because the runnables and the touch listener read the layout directly
		// from the adapter.
		adLayout = adMogoLayoutReference.get();
		// If the layout, its config center or the activity is missing, no request is made and no
		// result is reported.
		if (adLayout != null) {
			if (adLayout.configCenter != null) {
				final Activity activity = adLayout.activityReference.get();
				if (activity != null) {
					double density = AdsMogoScreenCalc.getDensity(activity);
					this.density = density;
					// 320x50 density-independent units are converted with the screen density;
					// these pixel sizes are the ones reported on success.
					adHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
					adWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
					String str;
					if (activity == null) {
						str = "";
					}else{
						// A web view is created here only to read its user agent, which the
						// request sends in the "ua" parameter.
						uaWebView = new WebView(activity);
						str = encode(uaWebView.getSettings().getUserAgentString());
					}
					userAgent = str;
					// A zero delay runs the request as soon as the scheduler is free, off the
					// calling thread.
					adLayout.scheduler.schedule(new RequestAdRunnable(this, this.getRation()), 0L, TimeUnit.SECONDS);
				}
			}
		}		
	}

	@Override
	public final void clearCache() {
		// clear the ad WebView and release it
		if (adWebView != null) {
			adWebView.clearView();
			adWebView = null;
		}
	}

	public static void requestUrl(String adUrl) {
		try {
			// HttpGet parses the string as a URI, which rejects "|" and spaces, so they are
			// escaped first: "a b|c" becomes "a+b%7Cc".
			adUrl = adUrl.replace("|", "%7C").replace(" ", "+");
			final BasicHttpParams httpParameters = new BasicHttpParams();
			// 30-second connect and read timeouts; the response is not read, and any failure is
			// only logged.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			final HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(adUrl);
			httpclient.execute(httpget);
			httpclient.getConnectionManager().shutdown();
		}catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo load URL err:"+e);
		}
	}
	/**
	 * Reports at most once per listener, because the listener is cleared after the first report.
	 * Nothing is reported if the layout or activity is gone or finishing.
	 */
	final void notifyResult(boolean success, final ViewGroup vg) {
		final AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			final Activity activity = adsMogoLayout.activityReference.get();
			if (activity != null && ! activity.isFinishing()) {
				if (adsMogoCoreListener != null) {
					if (!success) {
						adsMogoCoreListener.requestAdFail(vg);
					}else{
						if (adInfo != null) {
							// Stores the shown ad's id and shown flag in the static fields that
							// the next RequestAdRunnable sends and then resets.
							adsId = adInfo.getAdId();
							adsShown = "1";
						}
						adsMogoCoreListener.requestAdSuccess(vg, 33, adWidth, adHeight);
					}
					adsMogoCoreListener=null;
				}
			}
		}
	}
	@Override
	public final Ration click() {
		return getRation();
	}
	/**
	 * Builds a fresh AdInfo from the server's "ad" object. Any missing key or bad beacon entry
	 * throws into the catch, which leaves adInfo null, and the caller treats that as a failed
	 * request.
	 */
	void parseAd(JSONObject ad) {
		try {
			adInfo = new AdInfo();
			adInfo.setActionType(ad.getString("actiontype"));
			adInfo.setClickInfo(ad.getString("adclickinfo"));
			adInfo.setAdId(ad.getString("adid"));
			// The value isn't kept, but a missing "adtype" key still fails the parse.
			ad.getString("adtype");
			adInfo.setAdUrl(ad.getString("adurl"));
			adInfo.setChargeUrl(ad.getString("chargeurl"));
			// Each beacon array holds objects whose "url" field is copied in order.
			JSONArray showbeaconurl = ad.getJSONArray("showbeaconurl");
			int showbeaconurlLength = showbeaconurl.length();
			String[] showBeaconUrls = new String[showbeaconurlLength];
			for (int i = 0; i < showbeaconurlLength; i++) {
				showBeaconUrls[i] = showbeaconurl.getJSONObject(i).getString("url");
			}
			adInfo.setShowBeaconUrls(showBeaconUrls);
			JSONArray clickbeaconurl = ad.getJSONArray("clickbeaconurl");
			int clickbeaconurlLength = clickbeaconurl.length();
			String[] clickBeaconUrls = new String[clickbeaconurlLength];
			for (int i = 0; i < clickbeaconurlLength; i++) {
				clickBeaconUrls[i] = clickbeaconurl.getJSONObject(i).getString("url");
			}
			adInfo.setClickBeaconUrls(clickBeaconUrls);
		}catch (final Exception e) {
			L.e("AdsMOGO SDK", "adwo analysisAdsJson err :"+e);
			adInfo = null;
		}

	}
}
