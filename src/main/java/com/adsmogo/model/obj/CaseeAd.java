package com.adsmogo.model.obj;

import android.graphics.drawable.Drawable;

/**
 * A Casee ad: its link, its image address and the image fetched from it.
 */
public final class CaseeAd {
	private final String clickUrl;
	private final String imageUrl;
	/**
	 * Null until setImage is called.
	 */
	private Drawable image;

	/**
	 * Only the click and image addresses are kept from these arguments.
	 */
	public CaseeAd(String adId, String clickUrl, String name, String imageUrl, String logo) {
		this.clickUrl = clickUrl;
		this.imageUrl = imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}
}
