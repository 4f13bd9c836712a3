package com.adsmogo.controller.adsmogoconfigsource.rom;

import android.app.Activity;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSourceBase;
import com.adsmogo.util.L;

import java.util.concurrent.TimeUnit;

/**
 * Try to get configuration data from the ROM. If there is none, the next
 * config source is asked to refresh. Otherwise the data is stored and a
 * follow-up task is scheduled right away.
 *
 */
public final class RomConfigSourceFast extends AdsMogoConfigSourceBase {

	public RomConfigSourceFast(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	/**
	 * Part of a chain. When the ROM holds no data for this app id, ad type and country, the
	 * request passes to nextSource; if none is set, nothing is refreshed.
	 */
	@Override
	public final void refreshConfig() {
		if (adsMogoLayout == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		if (adsMogoLayout.configCenter == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigRomSourceFast refreshConfig configCenter is null");
			return;
		}
		if (adsMogoLayout.configCenter.adsMogoConfigDataList == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		// Get ad configuration data from ROM.
		String appId = adsMogoLayout.configCenter.getAppid();
		int adType = adsMogoLayout.configCenter.getAdType();
		String countryCode = adsMogoLayout.configCenter.getCountryCode();
		AdsMogoConfigData rom = ApiSignatureUtil.getRomConfigData(
				activity, appId, String.valueOf(adType), countryCode);

		// Decide the next work according to ROM.
		if (rom == null) {
			L.i("AdsMOGO SDK", "rom is null");
			if (nextSource != null) {
				nextSource.refreshConfig();
			}
		} else {
			L.i("AdsMOGO SDK", "rom not is null");
			adsMogoLayout.configCenter.adsMogoConfigDataList.addConfigData(rom);
			// The cache key is a plain concatenation: app id "abc", ad type 1 and country "cn"
			// give "abc1cn".
			AdsMogoConfigCenter.configDataCache.put(appId + adType + countryCode, rom);

			if (adsMogoLayout == null) {
				return;
			}
			// A delay of 0 runs the update task as soon as the scheduler allows, carrying the ROM
			// data's timestamp.
			adsMogoLayout.scheduler.schedule(new RomConfigUpdateTask(this, rom
					.getExtra().timestamp, this), 0, TimeUnit.SECONDS);
		}
	}

}
