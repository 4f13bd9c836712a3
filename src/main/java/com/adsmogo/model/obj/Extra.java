package com.adsmogo.model.obj;

/**
 * The config's settings: ad colours, whether the location is used, and the config's timestamp.
 */
public final class Extra {
	public int bgRed, bgGreen, bgBlue;
	public int fgRed, fgGreen, fgBlue;
	/**
	 * 1 turns use of the location on, as audienceGeocodesTheLastLocationWhenLocationIsOn shows; 0
	 * leaves it off.
	 */
	public int locationOn;
	/**
	 * 0 when the config has none. RomConfigUpdateTask replaces a stored config only with a larger
	 * timestamp.
	 */
	public long timestamp;
}
