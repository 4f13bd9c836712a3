/*
 * Sends one click report on its own thread using freshly built request parameters.
 */
package com.adsmogo.adapters.lmmob;

final class ClickThread extends Thread {
	private SuizongAdapter adapter;
	
	ClickThread(SuizongAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.sendRequest(adapter.buildRequestParams(), "click");
	}
}
