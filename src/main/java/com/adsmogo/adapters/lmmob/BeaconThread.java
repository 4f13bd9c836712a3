/*
 * Requests each show beacon URL of the adapter's ad one after another, off the UI thread.
 */
package com.adsmogo.adapters.lmmob;

final class BeaconThread extends Thread {
	/**ui webviewclient*/
	private AdwoWebViewClient client;
	BeaconThread(AdwoWebViewClient client) {
		this.client = client;
	}
	@Override
	public void run() {
		// adInfo is read when the thread runs, not when it is created.
		final String[] urls = client.adapter.adInfo.getShowBeaconUrls();
		if (urls != null) {
			for (int i = 0, length = urls.length; i < length; i++) {
				AdwoAdapter.requestUrl(urls[i]);
			}
		}
	}
}
