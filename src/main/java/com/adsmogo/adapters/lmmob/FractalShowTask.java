/*
 * Runs on the layout's handler for view type 4 ads. It gives a new ActionHandler, bound to the
 * live activity, the ad's image URL, its click type and the adapter. It does nothing when the
 * layout or activity is gone.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;

import com.adsmogo.adview.ActionHandler;
import com.adsmogo.adview.AdsMogoLayout;

/**
 * 分析平台展现任务<br>
 * ad show task
 */
final class FractalShowTask implements Runnable {
	private FractalAdapter adapter;

	FractalShowTask(FractalAdapter adapter) {
		this.adapter = adapter;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
		if(adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				new ActionHandler(activity).handleAction(adapter.fractalAd.getImageUrl(), adapter.fractalAd.getClickType(),
						adapter);
			}
		}
	}
}
