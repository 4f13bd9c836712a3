package com.adsmogo.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.OnlineConfigSource;
import com.adsmogo.controller.adsmogoconfigsource.rom.RomConfigSourceFast;
import com.adsmogo.controller.audience.AudienceReporter;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.util.AdsMogoScreenCalc;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The ad banner. It loads the ad config off the UI thread (the ROM first, then the config
 * server), then runs the rotation and reports the audience; a touch on the shown ad goes to the
 * core.
 */
public class AdsMogoLayout extends RelativeLayout {
	public final WeakReference<Activity> activityReference;
	public final AdsMogoConfigCenter configCenter;
	/** Runs the HTTP requests. */
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/** Brings results back to the UI thread. */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/** Whether a download asks first. */
	public boolean downloadIsShowDialog;
	/**
	 * A field initializer, so the core exists before the constructor body queues any config
	 * loading.
	 */
	public final AdsMogoCore core = new AdsMogoCore(this);
	public AdsMogoListener adsMogoListener;

	public AdsMogoLayout(Activity activity, String appId, boolean downloadIsShowDialog) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		this.downloadIsShowDialog = downloadIsShowDialog;
		configCenter = new AdsMogoConfigCenter(appId, AdsMogoScreenCalc.getDensity(activity));
		// Runs on the scheduler's single thread, so requests queued later wait until the config is
		// loaded.
		scheduler.execute(() -> {
			RomConfigSourceFast rom = new RomConfigSourceFast(this);
			// The online source is chained after the ROM source.
			rom.nextSource = new OnlineConfigSource(this);
			rom.refreshConfig();
			AdsMogoConfigData config = configCenter.adsMogoConfigDataList.getCurConfigData();
			// With no config the rotation never starts and no audience is reported.
			if (config != null) {
				// The rotation starts on the UI thread, where the adapters build their views.
				handler.post(() -> core.start(config.rations));
				// Sent on the scheduler thread, after the rotation's start is posted.
				new AudienceReporter(this).sendAudience();
			}
		});
	}

	public void setAdsMogoListener(AdsMogoListener adsMogoListener) {
		this.adsMogoListener = adsMogoListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN counts, so one touch gives one click.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			core.click();
		}
		// false never intercepts: the ad view still gets the touch.
		return false;
	}
}
