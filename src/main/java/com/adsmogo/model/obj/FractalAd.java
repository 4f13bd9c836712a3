package com.adsmogo.model.obj;

/**
 * A Fractal ad as FractalAdapter parses it. The getters without a setter read the parsed
 * value they stand for.
 */
public final class FractalAd {
	private String viewParam1;
	private String viewParam2;
	private String viewUrl1;
	private String viewUrl2;
	private String clickType;
	private String clickUrl1;
	private String clickUrl2;
	private String clickUrl3;
	private int viewType;
	private String title;
	private String beacon;

	public void setViewParam1(String viewParam1) {
		this.viewParam1 = viewParam1;
	}

	public void setViewParam2(String viewParam2) {
		this.viewParam2 = viewParam2;
	}

	public void setViewUrl1(String viewUrl1) {
		this.viewUrl1 = viewUrl1;
	}

	public void setViewUrl2(String viewUrl2) {
		this.viewUrl2 = viewUrl2;
	}

	public String getClickType() {
		return clickType;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	/** The click type as a number: 2 is a download. */
	public Integer getInteractionType() {
		// A null or non-numeric click type throws NumberFormatException.
		return Integer.valueOf(clickType);
	}

	public String getClickUrl1() {
		return clickUrl1;
	}

	public void setClickUrl1(String clickUrl1) {
		this.clickUrl1 = clickUrl1;
	}

	public String getClickUrl2() {
		return clickUrl2;
	}

	public void setClickUrl2(String clickUrl2) {
		this.clickUrl2 = clickUrl2;
	}

	public void setClickUrl3(String clickUrl3) {
		this.clickUrl3 = clickUrl3;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBeacon(String beacon) {
		this.beacon = beacon;
	}

	/**
	 * Returns what setBeacon stored.
	 */
	public String getBeaconUrl() {
		return beacon;
	}

	/** The image of an image ad (view type 3), or the page of view type 4. */
	public String getImageUrl() {
		// This and getIconUrl both read viewUrl1; the view type decides which meaning applies.
		return viewUrl1;
	}

	/** The icon of an icon and text ad (view type 2). */
	public String getIconUrl() {
		return viewUrl1;
	}

	/** The text beside the icon (view type 2). */
	public String getIconText() {
		// Reads viewParam1, which is set through setViewParam1.
		return viewParam1;
	}
}
