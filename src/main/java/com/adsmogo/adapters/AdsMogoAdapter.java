package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * An ad network's adapter: handle() requests one ad for its ration and tells the core
 * (adsMogoCoreListener) whether it got one; click() answers a touch on the shown ad with the
 * ration to count, or null.
 */
public abstract class AdsMogoAdapter {
	/**
	 * Weak, so the adapter keeps neither the layout nor its core alive; get() may return null once
	 * they are collected, so callers check for it.
	 */
	public final WeakReference<AdsMogoLayout> adMogoLayoutReference;
	public final WeakReference<AdsMogoCore> adsMogoCoreReference;
	/** Hears the request's result; an adapter clears it to report no more. */
	public AdsMogoCore adsMogoCoreListener;
	/** Keeps the custom ads' ids by ration type. */
	public AdsMogoCore RIBAdcount;
	private final Ration ration;

	/**
	 * adMogoLayout must not be null, since its core is read at once; the core is then held both
	 * weakly and in the two plain fields.
	 */
	public AdsMogoAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adMogoLayout);
		adsMogoCoreReference = new WeakReference<AdsMogoCore>(adMogoLayout.core);
		adsMogoCoreListener = adMogoLayout.core;
		RIBAdcount = adMogoLayout.core;
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract Ration click();

	public void clearCache() {
	}

	/** The ad's landing page has loaded in AdsMogoWebView. */
	public void onPageComplete() {
	}
}
