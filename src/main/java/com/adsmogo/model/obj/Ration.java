package com.adsmogo.model.obj;

/**
 * One entry of the ad config: which network to ask (type) and with which key.
 */
public final class Ration {
	public String key;
	public int type;
	/**
	 * "" where the config JSON has no "nid" or no "key", because AdsMogoConfigData reads both with
	 * optString.
	 */
	public String nid;
	/**
	 * Starts as "", not null.
	 */
	public String tag = "";
}
