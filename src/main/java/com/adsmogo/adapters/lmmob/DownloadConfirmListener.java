/*
 * Confirm button of the download dialog, which does what click does when no dialog is shown: it
 * starts the download of the adapter's stored ad, sends the count, starts the CountService and
 * records the package.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.DialogInterface;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private CustomAdsAdapter adapter;
	private final Context context;
	private final AdsMogoLayout layout;
	private AdsMogoCore core;

	DownloadConfirmListener(CustomAdsAdapter customAdsAdapter, Context context,
			AdsMogoLayout adsMogoLayout) {
		this.adapter = customAdsAdapter;
		this.context = context;
		this.layout = adsMogoLayout;
		// The core is read once here, so it is null for this listener if it was already gone when
		// the dialog was built, and no count is sent.
		core = adapter.adsMogoCoreReference.get();
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		ApiSignatureUtil.startDownload(adapter.customAd.redirectUrl, adapter.customAd.appName,
				context);
		if (null != core) {
			core.sendCount(adapter.getRation());
		}
		adapter.startCountService(layout,
				adapter.ration.type);
		adapter.recordPackage();
	}
}
