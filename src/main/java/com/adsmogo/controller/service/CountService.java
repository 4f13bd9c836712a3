/*
 * Runs on an IntentService worker thread. It reads the package to watch and the report's fields
 * from the intent extras, then checks once per INTERVAL whether that package is installed. On the
 * first positive check it sends one install count and stops.
 */
package com.adsmogo.controller.service;

import android.app.IntentService;
import android.content.Intent;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.controller.AdsMogoHttpClient;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.L;

/**
 * Waits for the downloaded app (package_name) to be installed, then reports the install to
 * the count server. It looks once a minute for an hour.
 */
public class CountService extends IntentService {
	/**
	 * One minute in milliseconds, so 60 checks make a watch of about an hour.
	 */
	private static final long INTERVAL = 60000;

	public CountService() {
		super("CountService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String packageName = intent.getStringExtra("package_name");
		for (int i = 0; i < 60; i++) {
			if (ApiSignatureUtil.isAppInstalled(this, packageName)) {
				String url = "http://cus." + intent.getStringExtra("secondDomain")
						+ AdsMogoRequestDomain.getDomainList().get(0) + "/Install.ashx?aid="
						+ intent.getStringExtra("appid") + "&cid=" + intent.getStringExtra("cid")
						+ "&uuid=" + intent.getStringExtra("uuid") + "&ct=" + intent.getStringExtra("country")
						+ "&adtype=" + intent.getStringExtra("adtype") + "&type=" + intent.getStringExtra("type")
						+ "&actype=" + intent.getStringExtra("actype") + "&pn=" + packageName;
				L.d("AdsMOGO SDK", "install of " + packageName + " counted: " + new AdsMogoHttpClient().sendCount(url));
				return;
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt ends the watch without a report.
				return;
			}
		}
	}
}
