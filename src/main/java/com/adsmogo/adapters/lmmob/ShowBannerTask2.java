package com.adsmogo.adapters.lmmob;

final class ShowBannerTask2 implements Runnable {

	private SmaatoAdapter target;

	private String html;

	public ShowBannerTask2(SmaatoAdapter parent, SmaatoAdapter target,
			String html) {

		this.target = target;
		this.html = html;
	}

	public void run() {
		target.showBanner(html);
	}
}
