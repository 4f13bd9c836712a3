/*
 * Cancel button of the download confirmation dialog; it only closes the dialog, and the adapter
 * argument is ignored.
 */
package com.adsmogo.adapters.lmmob;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {

	DownloadCancelListener(CustomAdsAdapter customAdsAdapter) {

	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
