package com.adsmogo.model.obj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Aduu ad: request and ad ids, image, link and link type (1 web page, 2 download, 3 call,
 * 4 message).
 */
public final class AduuAd {
	private final String requestId;
	private final String adId;
	private final String image;
	private final String link;
	private final String linkType;

	/**
	 * All five keys are required, and a missing one throws JSONException. The link type stays
	 * text, so compare it with "1", not with 1.
	 */
	public AduuAd(JSONObject ad) throws JSONException {
		requestId = ad.getString("reqid");
		adId = ad.getString("adid");
		image = ad.getString("img");
		link = ad.getString("link");
		linkType = ad.getString("linktype");
	}

	public String getRequestId() {
		return requestId;
	}

	public String getAdId() {
		return adId;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getLinkType() {
		return linkType;
	}
}
