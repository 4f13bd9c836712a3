/*
 * Plain holder whose public fields are written and read directly, with no getters, setters or
 * checks.
 */
package com.adsmogo.model.obj;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A custom ad, as CustomAdsAdapter.parseAd reads it.
 */
public final class CustomAdInfo {
	public int adType;
	public String cid;
	public String imageUrl;
	public String appIconUrl;
	public String appName;
	public String redirectUrl;
	public String appDescription;
	public String adText;
	public int linkType;
	public int launchType;
	/**
	 * A raw List, so the type of its elements is not checked.
	 */
	public List appImages;
	public int al;
	public String packageName;
	public Drawable image;
	public Drawable appIcon;
}
