/*
 * Mutable holder of seven strings, read and written only through its getters and setters, with no
 * checks, so every field is null until set.
 */
package com.adsmogo.model.obj;

/**
 * A WeiQian ad: type, texts, addresses and its view and click beacons.
 */
public final class WeiQianAd {
	private String type;
	private String headline;
	private String body;
	private String clickUrl;
	private String url;
	/**
	 * Each beacon is a single address, unlike AdInfo, which keeps arrays of them.
	 */
	private String viewBeacon;
	private String clickBeacon;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getViewBeacon() {
		return viewBeacon;
	}

	public void setViewBeacon(String viewBeacon) {
		this.viewBeacon = viewBeacon;
	}

	public String getClickBeacon() {
		return clickBeacon;
	}

	public void setClickBeacon(String clickBeacon) {
		this.clickBeacon = clickBeacon;
	}
}
