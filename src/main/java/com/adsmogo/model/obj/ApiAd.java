package com.adsmogo.model.obj;

/**
 * An ad of the API network, as ApiAdapter.parseResponse reads it.
 */
public final class ApiAd {
	/**
	 * Fields start as null and 0 until the parser sets them.
	 */
	public String sid;
	public String adText;
	public String adImage;
	public String linkUrl;
	public int adType;
	public int linkType;
}
