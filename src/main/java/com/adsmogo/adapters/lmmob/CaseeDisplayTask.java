/*
 * Runs on the layout's handler after a successful load and turns the fetched CaseeAd into a view.
 * It wraps the image in an ImageView, centers it in a 320x50 banner box converted to screen
 * pixels, and puts it in a new RelativeLayout stored in the adapter's bannerLayout. It then
 * reports success with that container, or reports failure when no image is present. When the
 * layout or activity is gone, nothing is reported.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.L;
import com.adsmogo.util.AdsMogoScreenCalc;

/**
 * 开始展现广告<br>
 * display casee ad
 */
final class CaseeDisplayTask implements Runnable {

	/**
	 * Read for its layout, ad, listener and ration, and written for bannerLayout.
	 */
	private CaseeAdapter adapter;

	public CaseeDisplayTask(CaseeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		L.d("AdsMOGO SDK", "will display CaseeAD");
		AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
		if(adMogoLayout != null) {
			Activity activity = adMogoLayout.activityReference.get();
		if (activity != null) {
			// The 320x50 banner box is converted to screen pixels from the device density.
			double density = AdsMogoScreenCalc.getDensity(activity);
			double bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50,
					density);
			double bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320,
					density);
			L.d("AdsMOGO SDK", "CaseeAD type: banner");
			// 如果广告内容不为空则展现banner
			if (adapter.caseeAd != null && adapter.caseeAd.getImage() != null) {
				//通过ImageView显示Casee 广告
				ImageView imageView = new ImageView(activity);
				imageView.setImageDrawable(adapter.caseeAd.getImage());
				// CENTER_CROP fills the whole box and crops any overflow instead of leaving empty
				// bands.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) bannerWidth, (int) bannerHeight);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				 
				//创建显示容器
				adapter.bannerLayout = new RelativeLayout(activity);
				adapter.bannerLayout.addView(imageView, params);

				// The listener receives the container, not the ImageView, with WRAP_CONTENT given
				// for both sizes.
				if(adapter.adsMogoCoreListener != null){
					//"请求广告成功"，通知它的观察者
					adapter.adsMogoCoreListener.requestAdSuccess(adapter.bannerLayout, adapter.getRation().type, RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);	
				}
			} 
			else {
				// On failure, bannerLayout is whatever an earlier display left behind, possibly
				// null, and that value is what the listener receives.
				if(adapter.adsMogoCoreListener != null){
					adapter.adsMogoCoreListener.requestAdFail(adapter.bannerLayout);
				}
			}
		}
		}

	}

}
