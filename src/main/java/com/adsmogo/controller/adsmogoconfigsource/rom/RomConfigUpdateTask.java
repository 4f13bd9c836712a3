package com.adsmogo.controller.adsmogoconfigsource.rom;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSourceBase;
import com.adsmogo.controller.adsmogoconfigsource.OnlineConfigSource;
import com.adsmogo.util.L;

/**
 * Asks the config server for the config and uses it in place of the ROM's only when its
 * timestamp is newer than the ROM's.
 */
final class RomConfigUpdateTask implements Runnable {
	private final AdsMogoConfigSourceBase source;
	private final long timestamp;

	RomConfigUpdateTask(AdsMogoConfigSourceBase outer, long timestamp, AdsMogoConfigSourceBase source) {
		this.source = source;
		this.timestamp = timestamp;
	}

	@Override
	public final void run() {
		// The network request runs on whichever thread runs this task.
		AdsMogoConfigData data = OnlineConfigSource.fetchConfig(source.adsMogoLayout);
		// Only a strictly newer timestamp wins. An equal or older one, or no answer at all, keeps
		// the ROM's config both on the device and in use.
		if (data != null && data.getExtra().timestamp > timestamp) {
			L.i("AdsMOGO SDK", "server config is newer than the ROM's");
			// This also overwrites the stored copy, so the next start reads the server's config
			// from the device.
			OnlineConfigSource.useConfig(source.adsMogoLayout, data);
		}
	}
}
