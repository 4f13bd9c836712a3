package com.adsmogo.adapters.lmmob;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {

	CancelClickListener2(CustomAdsAdapter customAdsAdapter) {

	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
