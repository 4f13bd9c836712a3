// Stand-in for the MobWIN ad library's banner view, which no registry serves: a plain view
// group that reports onReceiveAd to its listener once it is attached to a window.
package com.tencent.mobwin;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private AdListener listener;

    public AdView(Activity activity, String appId, String channel, String positionId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onReceiveAd();
        }
    }
}
