package com.adsmogo.adapters.lmmob;

final class BeaconThread extends Thread {
	/**ui webviewclient*/
	private AdWebViewClient2 client;
	BeaconThread(AdWebViewClient2 client) {
		this.client = client;
	}
	@Override
	public void run() {
		final String[] urls = client.adapter.adInfo.getShowBeaconUrls();
		if (urls != null) {
			for (int i = 0, length = urls.length; i < length; i++) {
				AdwoAdapter.requestUrl(urls[i]);
			}
		}
	}
}
