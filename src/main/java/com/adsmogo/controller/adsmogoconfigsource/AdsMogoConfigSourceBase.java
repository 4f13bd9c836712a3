package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * A link in the chain of config sources: one that has no config hands on to nextSource.
 */
public abstract class AdsMogoConfigSourceBase {
	public AdsMogoLayout adsMogoLayout;
	/**
	 * Null ends the chain: a source with no config and no nextSource loads nothing.
	 */
	public AdsMogoConfigSourceBase nextSource;

	public AdsMogoConfigSourceBase(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}

	/**
	 * Either loads a config into the layout or hands the request on to nextSource.
	 */
	public abstract void refreshConfig();
}
