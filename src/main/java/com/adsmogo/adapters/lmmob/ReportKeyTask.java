package com.adsmogo.adapters.lmmob;

import com.adsmogo.model.obj.Ration;

/**
 * 用广告位的key向分析平台请求广告<br>
 * request the ad with the ration's key
 */
final class ReportKeyTask implements Runnable {

	private FractalAdapter adapter;
	private Ration ration;

	public ReportKeyTask(FractalAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public void run() {
		// ration.key goes to fetchAd as it stands, on whichever thread runs this task.
		adapter.fetchAd(ration.key);
	}
}
