package com.adsmogo.controller.listener;

import android.view.ViewGroup;

/**
 * What the ad layout tells the app about its ads.
 */
public interface AdsMogoListener {
	void onRequestAd(String adName);

	void onReceiveAd(ViewGroup adView, String adName);

	/**
	 * everyRationFailingTellsTheListener expects this once, after the last ration has failed.
	 */
	void onFailedReceiveAd();

	void onClickAd(String adName);

	void onRealClickAd();

	void onCloseAd();

	void onCloseMogoDialog();
}
