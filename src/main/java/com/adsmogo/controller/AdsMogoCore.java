/*
 * Drives one layout's ad rotation on the UI thread. start() resets the index and handleNext()
 * tries each ration in list order. An adapter's success or failure is posted back through the
 * layout's handler and only honoured while that adapter is still the open request. A failure moves
 * on to the next ration. A success makes the adapter current, replaces the layout's views and
 * routes later touches to it. Counts are sent as GET requests on the scheduler, and their status
 * is only logged.
 */
package com.adsmogo.controller;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.lmmob.AdwoAdapter;
import com.adsmogo.adapters.lmmob.AduuAdapter;
import com.adsmogo.adapters.lmmob.ApiAdapter;
import com.adsmogo.adapters.lmmob.CaseeAdapter;
import com.adsmogo.adapters.lmmob.CustomAdsAdapter;
import com.adsmogo.adapters.lmmob.FractalAdapter;
import com.adsmogo.adapters.lmmob.LmMobAdapter;
import com.adsmogo.adapters.lmmob.SmaatoAdapter;
import com.adsmogo.adapters.lmmob.SuizongAdapter;
import com.adsmogo.adapters.lmmob.WeiQianAdapter;
import com.adsmogo.adapters.sdk.MobWINAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.HashMap;
import java.util.List;

/**
 * Runs the rotation: tries the current config's rations in turn, each through its adapter on
 * the UI thread, shows the first ad that succeeds and counts clicks and shows.
 */
public final class AdsMogoCore {
	/**
	 * These codes are also ration types in createAdapter.
	 */
	public static final int CASEE = 12;
	public static final int ADUU = 58;

	private final AdsMogoLayout layout;
	private final HashMap<String, String> typeCidMap = new HashMap<String, String>();
	private List<Ration> rations;
	/**
	 * Index of the next ration to try; start() resets it to 0.
	 */
	private int nextRation;
	/** The adapter whose request is open, and the one whose ad is shown. */
	private AdsMogoAdapter requesting, current;

	public AdsMogoCore(AdsMogoLayout layout) {
		this.layout = layout;
	}

	/** Starts the rotation over the loaded config's rations. */
	public void start(List<Ration> rations) {
		this.rations = rations;
		nextRation = 0;
		handleNext();
	}

	private void handleNext() {
		// Example: with three rations that all fail, indexes 0, 1 and 2 are tried, then the
		// listener hears onFailedReceiveAd. The rotation does not start again by itself.
		if (nextRation < rations.size()) {
			handleRation(rations.get(nextRation++));
		} else if (layout.adsMogoListener != null) {
			layout.adsMogoListener.onFailedReceiveAd();
		}
	}

	/** Makes the ration's adapter and lets it request an ad. */
	public void handleRation(Ration ration) {
		requesting = createAdapter(ration);
		// An unknown type is skipped at once by recursion, so each run of unknown types adds that
		// many stack frames.
		if (requesting == null) {
			L.w("AdsMOGO SDK", "no adapter for ad type " + ration.type);
			handleNext();
			return;
		}
		if (layout.adsMogoListener != null) {
			layout.adsMogoListener.onRequestAd(String.valueOf(ration.type));
		}
		requesting.handle();
	}

	private AdsMogoAdapter createAdapter(Ration ration) {
		switch (ration.type) {
		case 6:
			return new MobWINAdapter(layout, ration);
		case 33:
			return new AdwoAdapter(layout, ration);
		case 35:
			return new SmaatoAdapter(layout, ration);
		case 46:
			return new LmMobAdapter(layout, ration);
		case 50:
			return new FractalAdapter(layout, ration);
		case 51:
			return new SuizongAdapter(layout, ration);
		case 56:
			return new WeiQianAdapter(layout, ration);
		case 66:
			return new ApiAdapter(layout, ration);
		case 9:
		case 27:
		case 45:
		case 48:
		case 54:
			// All five of these types share CustomAdsAdapter.
			return new CustomAdsAdapter(layout, ration);
		case CASEE:
			return new CaseeAdapter(layout, ration);
		case ADUU:
			return new AduuAdapter(layout, ration);
		default:
			return null;
		}
	}

	public void requestAdSuccess(ViewGroup adView, int type) {
		requestAdSuccess(adView, type, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/** Shows the open request's ad in the layout, sized as its adapter says. */
	public void requestAdSuccess(final ViewGroup adView, final int type, final int width, final int height) {
		// Posted so adapters may report from worker threads. Reading requesting on the UI thread
		// drops a late or repeated success once the request is closed.
		layout.handler.post(() -> {
			AdsMogoAdapter adapter = requesting;
			if (adapter == null) {
				return;
			}
			requesting = null;
			if (current != null && current != adapter) {
				// The previous adapter gives up its cached view only when a different adapter
				// replaces it.
				current.clearCache();
			}
			current = adapter;
			layout.removeAllViews();
			if (adView != null) {
				// A view that already has a parent cannot be added again, so it is detached first.
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
				// width and height are pixels or WRAP_CONTENT. AduuAdapter passes its
				// density-converted 320 by 50.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(adView, params);
			}
			if (layout.adsMogoListener != null) {
				layout.adsMogoListener.onReceiveAd(layout, String.valueOf(type));
			}
		});
	}

	/** The open request failed: the next ration is tried. */
	public void requestAdFail(ViewGroup adView) {
		layout.handler.post(() -> {
			AdsMogoAdapter adapter = requesting;
			if (adapter == null) {
				return;
			}
			requesting = null;
			// finish() comes before handleNext so the failed adapter stops reporting before the
			// next one starts.
			adapter.finish();
			handleNext();
		});
	}

	/** A touch on the shown ad: its adapter acts, and the ration it returns is counted. */
	public void click() {
		// Only the current, shown adapter hears touches; an open request does not.
		Ration ration = current == null ? null : current.click();
		if (ration != null) {
			countClick(ration);
			if (layout.adsMogoListener != null) {
				layout.adsMogoListener.onClickAd(String.valueOf(ration.type));
			}
		}
	}

	public HashMap<String, String> getTypeCidMap() {
		return typeCidMap;
	}

	public void countClick(Ration ration) {
		count("/Click.ashx", ration);
	}

	public void sendCount(Ration ration) {
		count("/Count.ashx", ration);
	}

	private void count(String path, Ration ration) {
		// Example: "/Click.ashx?aid=A&type=46&nid=N&uuid=D&ct=cn", with ration.tag appended right
		// after the country code.
		final String url = AdsMogoRequestDomain.getConfigServer() + path + "?aid="
				+ layout.configCenter.getAppid() + "&type=" + ration.type + "&nid=" + ration.nid
				+ "&uuid=" + GetUserInfo.getDeviceID(layout.getContext()) + "&ct="
				+ layout.configCenter.getCountryCode() + ration.tag;
		// The request runs on the scheduler so the UI thread never waits on the network; the
		// status is only logged.
		layout.scheduler.execute(() -> L.d("AdsMOGO SDK", url + " -> " + new AdsMogoHttpClient().sendCount(url)));
	}
}
