/*
 * Runs on the layout's handler and passes the fetched HTML to the target adapter's showBanner().
 */
package com.adsmogo.adapters.lmmob;

final class SmaatoShowBannerTask implements Runnable {

	private SmaatoAdapter target;

	private String html;

	public SmaatoShowBannerTask(SmaatoAdapter parent, SmaatoAdapter target,
			String html) {

		this.target = target;
		this.html = html;
	}

	public void run() {
		target.showBanner(html);
	}
}
