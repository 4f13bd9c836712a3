/*
 * Hashes the text's UTF-8 bytes with MD5 and returns 32 lower-case hex characters.
 */
package com.adsmogo.hash;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public final class Md5Utils {

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x pads each byte to two digits, and byte -1 prints "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
