/*
 * Runs one banner request for an ad network and reports the result to the layout's core listener.
 * handle() works out a density-scaled 320x50 banner size and schedules a RequestAdTask on the
 * layout's scheduler. That task fills adData and posts a ShowBannerTask, which builds webView.
 * LmMobWebViewClient then calls notifyResult once the page has finished loading. finish() clears
 * the listener, so any later result is dropped, and clearCache() releases the WebView.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.LmMobAdInfo;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public final class LmMobAdapter extends AdsMogoAdapter {
	/**
	 * RequestAdTask fills the four %s placeholders in this order: ration key, uid, URL-encoded
	 * user agent, IP address.
	 */
	static String adUrlFormat="http://adserving.imMob.cn/queryad?adu=%s&uid=%s&at=1&ua=%s&sh=48&sw=320&ip=%s&mod=3&rf=2&pv=2.1&gmo=+8";
	private AdsMogoLayout layout;
	private double density;
	/**
	 * Pixel sizes are computed in handle() from the screen density and truncated to int in
	 * notifyResult. They stay 0 if handle() found no live layout.
	 */
	private double bannerWidthPx;
	private double bannerHeightPx;
	/**
	 * Assigned by ShowBannerTask when the banner is built and set back to null by clearCache().
	 */
	WebView webView;
	/**
	 * Replaced by RequestAdTask on every successful parse.
	 */
	LmMobAdInfo adData;

	public LmMobAdapter(AdsMogoLayout layout, Ration ration) {
		super(layout, ration);
	}

	@Override
	public final void clearCache() {
		if(webView!=null){
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public final Ration click() {
		return this.getRation();
	}

	@Override
	public final void finish() {
		L.d("AdsMOGO SDK", "LmMob Finished");
		// With the listener gone, the null check in notifyResult stops any late success or failure
		// report.
		adsMogoCoreListener = null;
	}

	@Override
	public final void handle() {
		layout = adMogoLayoutReference.get();
		if (layout != null) {
			this.density = AdsMogoScreenCalc.getDensity(layout.activityReference.get());// 获取屏幕密度
			this.bannerHeightPx = AdsMogoScreenCalc.convertToScreenPixels(50, density);// 获取50像素的密度一致的边界值
			this.bannerWidthPx = AdsMogoScreenCalc.convertToScreenPixels(320, density);// 获取320像素的密度一致的边界值
			layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
			// The same adapter is passed as both task arguments. It runs with zero delay, off this
			// call, because the task does blocking network I/O.
			layout.scheduler.schedule(new RequestAdTask(this,this,getRation()),0L,TimeUnit.SECONDS);

		}
	}

	/**
	 * 
	* @Title: urlEncode 
	* @Description: 转码urlencode
	* @return String    返回类型
	 */
	static String urlEncode(String sourcestr) {
		try {
			// UTF-8 support is required by the Java platform, so the fallback that returns the
			// input unencoded should not be reached in practice.
			return URLEncoder.encode(sourcestr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return sourcestr;
		}
	}

	/**
	 * 上报广告状态
	 * @param result
	 */
	final void notifyResult(boolean result, ViewGroup viewGroup) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference.get();
			// Reports are dropped if the activity is gone or finishing, or if finish() has cleared
			// the listener.
			if (activity != null && !activity.isFinishing() && adsMogoCoreListener != null) {
				if (!result) 
					adsMogoCoreListener.requestAdFail(viewGroup);
				else 
					adsMogoCoreListener.requestAdSuccess(viewGroup, 46,(int)bannerWidthPx,(int) bannerHeightPx);
				
			}
		}
	}

}
