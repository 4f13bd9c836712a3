/*
 * Shows a banner ad from a remote ad request. handle() sizes a 320x50 banner using the screen
 * density, reads the WebView user agent and schedules SmaatoRequestTask. The fetched HTML returns
 * through PostBannerTask and SmaatoShowBannerTask to showBanner(), which loads it into a new
 * WebView. That WebView's client reports the outcome through reportAdResult(). Each step reads the
 * weak references to the layout and its activity and returns early once either is gone.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.adsmogo.util.AdsMogoScreenCalc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Smaato adapter
 */
public final class SmaatoAdapter extends AdsMogoAdapter {

	/**
	 * WebView
	 */
	private WebView bannerView;

	/**
	 * Density
	 */
	private double density;

	/**
	 * Banner width
	 */
	double bannerWidth;

	/**
	 * Banner height
	 */
	double bannerHeight;

	/**
	 * Probe view
	 */
	private static WebView probeView = null;

	/**
	 * User agent
	 */
	String userAgent = "";

	/**
	 * Constructor
	 */
	public SmaatoAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	/**
	 * Request URL format
	 */
	static String requestUrlFormat = "http://soma.smaato.net/oapi/reqAd.jsp?adspace=%s&pub=%s&beacon=true&devip=%s&device=%s&dimension=xxlarge&client=somaapi-401&format=img&response=HTML&ownid=%s";

	/**
	 * Reports the request result to the core listener while the activity is alive
	 */
	void reportAdResult(boolean success, ViewGroup view) {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			// Results are dropped if the activity is finishing or finish() has cleared the
			// listener.
			if (activity != null && !activity.isFinishing()
					&& adsMogoCoreListener != null) {
				if (!success) {
					adsMogoCoreListener.requestAdFail(view);
				} else {
					// Width and height are truncated to whole pixels before reaching the listener.
					adsMogoCoreListener.requestAdSuccess(view, 35,
							(int) bannerWidth, (int) bannerHeight);
				}
			}
		}
	}

	/**
	 * Url encode
	 */
	private static String urlEncode(String s) {
		// If the UTF-8 encoding is unavailable, the input is returned unencoded.
		String encodedStr = s;
		try {
			// Spaces become '+' and reserved characters are percent-escaped, so the user agent
			// fits in a query parameter.
			encodedStr = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encodedStr;
	}

	/**
	 * Show banner
	 */
	public void showBanner(String html) {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null)
			return;
		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null)
			return;
		L.d("AdsMOGO SDK", "Serving Smaato type: banner");
		bannerView = new WebView(activity);
		WebSettings webSettings = bannerView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		bannerView.setHorizontalScrollBarEnabled(false);
		bannerView.setVerticalScrollBarEnabled(false);
		// Each exact width="300" attribute becomes width="320", the same width handle() sizes the
		// banner to.
		html = html
				.replace(
						"width=\"300\"",
						"width=\"320\"");
		// Zeroing margin and padding on every element removes the default page spacing around the
		// creative.
		String styledHtml = "<style> *{margin: 0px; padding: 0px;}</style>"
				+ html;
		bannerView.loadData(styledHtml, "text/html", "UTF-8");
		bannerView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// This client reports success with bannerView once the page finishes, and routes link
		// clicks out to another activity.
		bannerView.setWebViewClient(new SmaatoWebViewClient(this));
	}

	/**
	 * clear cache
	 */
	public void clearCache() {
		// Nulling the field after clearing makes a second call do nothing.
		if (bannerView != null) {
			bannerView.clearCache(true);
			bannerView = null;
		}
	}

	/**
	 * click
	 */
	public Ration click() {

		return getRation();
	}

	/**
	 * finish
	 */
	public void finish() {
		L.d("AdsMOGO SDK", "Smaato Finished");
		if (probeView != null) {
			// Only the static probe WebView is released here, not bannerView.
			probeView = null;
		}
		// With the listener null, reportAdResult() stops forwarding results.
		adsMogoCoreListener = null;

	}

	/**
	 * handle
	 */
	public void handle() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null)
			return;
		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null)
			return;
		// The probe WebView is created only to read the default user agent string, and it stays in
		// a static field until finish().
		probeView = new WebView(activity);
		userAgent = (activity == null) ? "" : urlEncode(probeView
				.getSettings().getUserAgentString());
		density = AdsMogoScreenCalc.getDensity(activity);
		// Both banner dimensions are converted to screen pixels from 50 and 320 using the
		// activity's density.
		bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();

		Ration ration = getRation();
		// A delay of 0 runs the request as soon as the scheduler takes it, and this adapter serves
		// as both parent and target.
		adMogoLayout.scheduler.schedule(new SmaatoRequestTask(this, this, ration),
				0, TimeUnit.SECONDS);
	}
}
