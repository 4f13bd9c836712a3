package com.adsmogo.model.obj;

/**
 * What the Suizong server answers: status, ad id and update time, message, and the ad's html.
 */
public final class SuizongAdInfo {
	public String status;
	public String adId;
	public String updateTime;
	public String message;
	/**
	 * Starts as "", so it reads as empty rather than null until it is set.
	 */
	public String html = "";
}
