package com.adsmogo.controller.adsmogoconfigsource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ad layout's settings (app id, ad type, where the device is) and its loaded configs.
 */
public final class AdsMogoConfigCenter {
	/** Loaded configs by app id, ad type and country code. */
	public static final Map<String, AdsMogoConfigData> configDataCache = new HashMap<String, AdsMogoConfigData>();

	/**
	 * Each center keeps its own list of configs; AdsMogoConfigCenter.configDataCache is static and
	 * shared by every center in the process.
	 */
	public final AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();
	private final String appid;
	private final int pngSize;
	private int adType = 1;
	/**
	 * Defaults to the locale's country in lower case, so "CN" becomes "cn". A locale without a
	 * country gives "".
	 */
	private String countryCode = Locale.getDefault().getCountry().toLowerCase();
	private String cityName;
	private String latitudeAndlongitude;

	/**
	 * @param density the screen's density: up to 1 takes small images (1), up to 1.5 middle
	 *            ones (2), above that large ones (3)
	 */
	public AdsMogoConfigCenter(String appid, double density) {
		this.appid = appid;
		// Worked values: density 0.75 or 1.0 gives 1, 1.3 or 1.5 gives 2, and 2.0 or 3.0 gives 3.
		this.pngSize = density <= 1 ? 1 : density <= 1.5 ? 2 : 3;
	}

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return adType;
	}

	/** 1 is a banner; 128 asks Fractal for its action ads. */
	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getPngSize() {
		return pngSize;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}
}
