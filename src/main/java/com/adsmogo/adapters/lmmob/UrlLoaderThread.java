/*
 * Requests the first count URLs of the array one after another on its own thread, skipping empty
 * entries; count must not exceed the array length.
 */
package com.adsmogo.adapters.lmmob;

import android.text.TextUtils;

final class UrlLoaderThread extends Thread {
	private AdwoAdapter adapter;
	private final int count;
	private final String[] urls;
	UrlLoaderThread(AdwoAdapter adapter, int count, String[] urls) {
		this.adapter = adapter;
		this.count = count;
		this.urls = urls;
	}
	@Override
	public void run() {
		for (int i = 0; i < count; i++) {
			if (! TextUtils.isEmpty(urls[i])) {
				AdwoAdapter.requestUrl(urls[i]);
			}
		}
	}
}
