package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoHttpClient;
import com.adsmogo.util.AdsMogoRequestDomain;

/**
 * Gets the config from the config server, stores it on the device and uses it. Without an
 * answer the request passes to nextSource.
 */
public final class OnlineConfigSource extends AdsMogoConfigSourceBase {

	public OnlineConfigSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public final void refreshConfig() {
		AdsMogoConfigData data = fetchConfig(adsMogoLayout);
		// Null covers both no answer and an answer that AdsMogoConfigData.read could not parse.
		if (data != null) {
			useConfig(adsMogoLayout, data);
		} else if (nextSource != null) {
			nextSource.refreshConfig();
		}
	}

	/** The server's config for this layout's app id, ad type and country, or null. */
	public static AdsMogoConfigData fetchConfig(AdsMogoLayout layout) {
		AdsMogoConfigCenter center = layout.configCenter;
		String url = AdsMogoRequestDomain.getConfigServer() + "/GetConfig.ashx?aid="
				+ center.getAppid() + "&at=" + center.getAdType() + "&ct=" + center.getCountryCode();
		return AdsMogoConfigData.read(new AdsMogoHttpClient().getContent(url));
	}

	/** Stores the config on the device and makes it the current one. */
	public static void useConfig(AdsMogoLayout layout, AdsMogoConfigData data) {
		AdsMogoConfigCenter center = layout.configCenter;
		// Once the activity is gone, the config is still used for this session but is not stored
		// on the device.
		Activity activity = layout.activityReference.get();
		if (activity != null) {
			// The config is stored under the same app id, ad type and country that the request
			// used. A later start reads it back from here.
			ApiSignatureUtil.saveRomConfigData(activity, center.getAppid(),
					String.valueOf(center.getAdType()), center.getCountryCode(), data.json);
		}
		center.adsMogoConfigDataList.addConfigData(data);
		// The key joins its parts with no separator, so "abc", 1 and "cn" give "abc1cn".
		AdsMogoConfigCenter.configDataCache.put(center.getAppid() + center.getAdType() + center.getCountryCode(), data);
	}
}
