/*
 * Runs on the layout's scheduler. It fetches the ad for the ration's key, stores it in the
 * adapter, and then either reports failure or posts a CaseeDisplayTask to the layout's handler,
 * which builds the view.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

/**
 * 加载Casee广告<br>
 * load casee ad
 */
final class CaseeLoadTask implements Runnable {

	private Ration ration;
	private CaseeAdapter adapter;
    private AdsMogoLayout adMogoLayout;

	public CaseeLoadTask(Ration ration, CaseeAdapter adapter) {
		this.ration = ration;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adMogoLayout = adapter.adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			adapter.caseeAd = CaseeAdapter.fetchCaseeAd(
					adMogoLayout, ration.key);
			// If the ad is null but the listener is already gone, the else branch still posts the
			// display task. That task finds no ad and skips its callback because the listener is
			// null.
			if (adapter.caseeAd == null && adapter.adsMogoCoreListener != null) {
				adapter.adsMogoCoreListener.requestAdFail(adapter.bannerLayout);
			} else {
				// Success,Display Casee ad
				L.d("AdsMOGO SDK", "CaseeAD load success");
				adMogoLayout.handler.post(new CaseeDisplayTask(adapter));
			}
		}
	}
}
