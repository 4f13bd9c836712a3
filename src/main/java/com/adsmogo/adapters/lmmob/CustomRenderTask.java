/*
 * Runs on the layout's handler thread to build and report the ad view through serveCustomAd after
 * CustomLoadTask has stored an ad.
 */
package com.adsmogo.adapters.lmmob;

final class CustomRenderTask implements Runnable {
	private CustomAdsAdapter adapter;

	/**
	 * 实例化自定义广告处理线程并进行显示
	 * 
	 * @param customAdsAdapter
	 */
	public CustomRenderTask(CustomAdsAdapter customAdsAdapter) {
		this.adapter = customAdsAdapter;
	}

	/**
	 * 运行线程
	 */
	@Override
	public final void run() {
		if (null != adapter) {
			adapter.serveCustomAd();
		}
	}
}
