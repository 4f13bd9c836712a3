/*
 * Mutable holder with one getter and one setter per field and no checks, so each field stays null
 * until its setter runs.
 */
package com.adsmogo.model.obj;

/**
 * An Adwo ad: action, click info, addresses and its show and click beacons.
 */
public final class AdInfo {
	private String actionType;
	private String clickInfo;
	private String adId;
	private String adUrl;
	private String chargeUrl;
	/**
	 * The setter keeps the caller's array itself, not a copy, so later changes to that array show
	 * through getShowBeaconUrls.
	 */
	private String[] showBeaconUrls;
	/**
	 * Stored the same way as showBeaconUrls: the array passed in is the one returned.
	 */
	private String[] clickBeaconUrls;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getClickInfo() {
		return clickInfo;
	}

	public void setClickInfo(String clickInfo) {
		this.clickInfo = clickInfo;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getChargeUrl() {
		return chargeUrl;
	}

	public void setChargeUrl(String chargeUrl) {
		this.chargeUrl = chargeUrl;
	}

	public String[] getShowBeaconUrls() {
		return showBeaconUrls;
	}

	public void setShowBeaconUrls(String[] showBeaconUrls) {
		this.showBeaconUrls = showBeaconUrls;
	}

	public String[] getClickBeaconUrls() {
		return clickBeaconUrls;
	}

	public void setClickBeaconUrls(String[] clickBeaconUrls) {
		this.clickBeaconUrls = clickBeaconUrls;
	}
}
