// Stand-in for the MobWIN ad library's listener, which no registry serves: only the members
// that MobWINAdapter calls.
package com.tencent.mobwin;

public interface AdListener {
    void onReceiveAd();

    void onReceiveFailed(int errNo);
}
