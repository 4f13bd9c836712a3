/*
 * Runs on the layout's scheduler thread, where it requests and parses the ad through the adapter,
 * stores the result in customAd, and then reports a failure directly or posts rendering to the
 * layout's handler.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.L;

final class CustomLoadTask implements Runnable {
	private CustomAdsAdapter target;
	private CustomAdsAdapter source;

	/**
	 *实例化自定义广告线程
	 * 
	 * @param target
	 * @param source
	 */
	public CustomLoadTask(CustomAdsAdapter target, CustomAdsAdapter source) {
		this.target = target;
		this.source = source;
	}

	/**
	 * 启动线程
	 */
	@Override
	public final void run() {
		// If the layout is gone, nothing is requested or reported.
		AdsMogoLayout adsMogoLayout = source.adMogoLayoutReference.get();
		if (null == adsMogoLayout) {
			
		} else {
			com.adsmogo.model.obj.CustomAdInfo ad = target
					.requestAd(source.ration.nid, source.ration.type);
			// Stored even when null, so later taps see no ad.
			target.customAd = ad;
			if (ad == null) {
				L.w("AdsMOGO SDK",
						"getPublicCustom fail publicCustom is null");
				// Failure is reported from this worker thread.
				target.notifyAdResult(false, null, 0, 0);
			} else {
				// Rendering creates views, so it is posted to the handler.
				adsMogoLayout.handler.post(new CustomRenderTask(
						source));
			}
		}

	}
}
