package com.adsmogo.controller.adsmogoconfigsource;

import java.util.ArrayList;
import java.util.List;

/**
 * The configs loaded so far; the last one added is the current one.
 */
public final class AdsMogoConfigDataList {
	/**
	 * Earlier configs stay in the list, but only the last one added is ever read. Both methods
	 * lock this object, so adding and reading can run on different threads.
	 */
	private final List<AdsMogoConfigData> list = new ArrayList<AdsMogoConfigData>();

	public synchronized void addConfigData(AdsMogoConfigData data) {
		list.add(data);
	}

	/** The current config, or null before one is loaded. */
	public synchronized AdsMogoConfigData getCurConfigData() {
		// An empty list gives null, never an exception.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
