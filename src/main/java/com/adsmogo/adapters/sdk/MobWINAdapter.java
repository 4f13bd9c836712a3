/*
 * Bridges a MobWIN AdView into the AdsMogo layout and reports one success or failure per request.
 * The constructor starts a 12-second timer, and handle() builds the view, sets this adapter as its
 * listener and adds it centred in the layout. Whichever comes first of onReceiveAd,
 * onReceiveFailed or the timer cancels the timer, detaches the listener and calls sendResult.
 * sendResult forwards the outcome to the core listener only while the layout, its activity and
 * that listener are still present.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.tencent.mobwin.AdListener;
import com.tencent.mobwin.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter class for MobWIN.
 */
public class MobWINAdapter extends AdsMogoAdapter implements AdListener {
    /**
     * One Timer per adapter. Once cancel() is called it never runs again, so every outcome path
     * calls it to keep the timeout from reporting after a real result.
     */
    private final Timer timer = new Timer();
    private Activity activity;
    private AdView adView;

    public static final int versionCode = 100;

    public MobWINAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
        super(adMogoLayout, ration);
        timer.schedule(task, 12000);
    }

    /**
     * Runs the timeout on the Looper of the thread that created the adapter, because the Timer
     * thread only posts a message here. It relies on adView and activity having been set by
     * handle().
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.d("AdsMOGO SDK", "MobWIN failure, Time out.");
            timer.cancel();
            adView.setAdListener(null);
            if (!activity.isFinishing()) {
                sendResult(false, adView);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fires once, 12000 ms after construction, and hands off to handler; what is set to 1, but
     * handleMessage does not read it.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    public void handle() {
        // The layout and activity are held weakly. If either is gone, the timer is cancelled so no
        // late timeout is reported for a view that was never built.
        AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
        if (adMogoLayout == null) {
            timer.cancel();
            return;
        }
        activity = adMogoLayout.activityReference.get();
        if (activity == null) {
            timer.cancel();
            return;
        }
        adView = new AdView(activity, getRation().key,
                "qq_center", "YOUR_AD_POSITION_ID"); //你的广告位ID
        // 设置状态回调
        adView.setAdListener(this);

        // Background colour comes from the current config's Extra RGB parts; for example, 255,
        // 255, 255 gives white.
        Extra extra = adMogoLayout.configCenter.adsMogoConfigDataList
                .getCurConfigData().getExtra();
        int bgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
        adView.setBackgroundColor(bgColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adMogoLayout.addView(adView, params);
    }

    @Override
    public void onReceiveAd() {
        timer.cancel();
        L.d("AdsMOGO SDK", "MobWIN success");
        // The listener is detached before reporting so later SDK callbacks cannot send a second
        // result.
        adView.setAdListener(null);
        if (!activity.isFinishing()) {
            sendResult(true, adView);
        }
    }

    @Override
    public void onReceiveFailed(int errNo) {
        timer.cancel();
        String errorMsg = null;
        // Error codes 1, 10, 11, 12 and 13 each get a fixed log message, and any other code gets a
        // default one. The code only changes the log line; the result sent is failure in every
        // case.
        switch (errNo) {
        case 1:
            errorMsg = "网络原因,广告请求失败！";
            break;
        case 10:
            errorMsg = "广告服务不可用,广告请求失败！";
            break;
        case 11:
            errorMsg = "GIF动画解码失败,广告请求失败！";
            break;
        case 12:
            errorMsg = "图片拉取错误,广告请求失败！";
            break;
        case 13:
            errorMsg = "服务器数据异常,广告请求失败！";
            break;
        default:
            errorMsg = "未知原因,广告请求失败！";
            break;
        }
        L.d("AdsMOGO SDK", "MobWIN failure, message is "
                + errorMsg);
        adView.setAdListener(null);
        if (!activity.isFinishing()) {
            sendResult(false, adView);
        }
    }

    @Override
    public void finish() {
        // With the core listener cleared, any later sendResult returns without reporting.
        adsMogoCoreListener = null;
        L.d("AdsMOGO SDK", "MobWIN Finished");
    }

    @Override
    public Ration click() {
        return getRation();
    }

    /**
     * Send result to AdsMogoCoreListener, telling about the status of
     * the ad view.
     * 
     * @param isSucceed
     *            Represents the status of the ad view, true means success,
     *            false means failure.
     * @param adView
     *            The ad view.
     */
    private void sendResult(boolean isSucceed, ViewGroup adView) {
        // Checks again instead of trusting the caller, since the layout, activity or core listener
        // may vanish between request and callback; if any is missing, the result is dropped
        // without notice.
        AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
        if (adsMogoLayout == null) {
            return;
        }
        Activity activity = adsMogoLayout.activityReference.get();
        if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
            return;
        }
        if (!isSucceed) {
            adsMogoCoreListener.requestAdFail(adView);
        } else {
            adsMogoCoreListener.requestAdSuccess(adView, 6);
        }
    }
}
