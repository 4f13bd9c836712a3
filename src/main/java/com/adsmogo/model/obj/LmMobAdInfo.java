/*
 * Mutable holder of four strings, each null until set, read and written through plain getters and
 * setters.
 */
package com.adsmogo.model.obj;

/**
 * A LmMob ad: its type (1 text, 3 image), text or image, and link.
 */
public final class LmMobAdInfo {
	/**
	 * Kept as a string, for example "1", and not parsed to a number here.
	 */
	private String type;
	private String showText;
	private String showImg;
	private String clickUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public String getShowImg() {
		return showImg;
	}

	public void setShowImg(String showImg) {
		this.showImg = showImg;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
