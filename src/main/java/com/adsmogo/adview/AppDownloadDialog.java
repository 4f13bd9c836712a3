/*
 * Builds its whole view tree in code. Screenshots load one by one on the layout's scheduler and
 * are appended on the UI thread as each arrives. Download starts UpdateService, counts through the
 * core and records the package before dismissing. Close dismisses and then tells the layout's
 * listener.
 */
package com.adsmogo.adview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adapters.lmmob.CustomAdsAdapter;
import com.adsmogo.controller.AdsMogoCore;

import java.util.List;

/**
 * The custom download ad's dialog: the app's icon, name, description and screenshots, a
 * download button and a close button. Closing tells the listener onCloseMogoDialog.
 */
public class AppDownloadDialog extends Dialog {

	public AppDownloadDialog(int type, String cid, final AdsMogoLayout adsMogoLayout, final Context context,
			Drawable appIcon, final String appName, String appDescription, List appImages,
			final String redirectUrl, boolean isHorizontal, final CustomAdsAdapter adapter) {
		super(context);
		setTitle(appName);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(appIcon);
		root.addView(icon);
		TextView name = new TextView(context);
		name.setText(appName);
		root.addView(name);
		TextView description = new TextView(context);
		description.setText(appDescription);
		root.addView(description);

		final LinearLayout screenshots = new LinearLayout(context);
		// isHorizontal true stacks the screenshots vertically inside the horizontal scroll view;
		// false lays them side by side.
		screenshots.setOrientation(isHorizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(screenshots);
		root.addView(scroll);
		// Elements are cast to String, so the list must hold URL strings. The scheduler has a
		// single thread and the handler runs posts in order, so screenshots appear in list order.
		// A null image is skipped.
		for (final Object url : appImages) {
			adsMogoLayout.scheduler.execute(() -> {
				final Drawable image = CustomAdsAdapter.fetchImage((String) url);
				if (image != null) {
					adsMogoLayout.handler.post(() -> {
						ImageView view = new ImageView(context);
						view.setImageDrawable(image);
						screenshots.addView(view);
					});
				}
			});
		}

		LinearLayout buttons = new LinearLayout(context);
		Button download = new Button(context);
		download.setText("下载");
		download.setOnClickListener(v -> {
			ApiSignatureUtil.startDownload(redirectUrl, appName, context);
			// The core is weakly held; if it has been collected, the count is skipped but the
			// download still runs.
			AdsMogoCore core = adapter.adsMogoCoreReference.get();
			if (core != null) {
				// Uses Count.ashx, the same count that the core's sendCount sends for a show.
				core.sendCount(adapter.getRation());
			}
			adapter.recordPackage();
			dismiss();
		});
		buttons.addView(download);
		Button close = new Button(context);
		close.setText("关闭");
		close.setOnClickListener(v -> {
			// The dialog is dismissed before the listener hears of it.
			dismiss();
			if (adsMogoLayout.adsMogoListener != null) {
				adsMogoLayout.adsMogoListener.onCloseMogoDialog();
			}
		});
		buttons.addView(close);
		root.addView(buttons);
		setContentView(root);
	}
}
