/*
 * Turns each timeout message into a failure report, calling the adapter's notifyResult on this
 * handler's thread.
 */
package com.adsmogo.adapters.lmmob;

import android.os.Handler;
import android.os.Message;

import com.adsmogo.util.L;

final class TimeoutHandler extends Handler {
    private SuizongAdapter adapter;

	TimeoutHandler(SuizongAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message msg) {
		L.e("AdsMOGO SDK", "suizong Time out.");
		adapter.notifyResult(false, null);
	}
	
}
