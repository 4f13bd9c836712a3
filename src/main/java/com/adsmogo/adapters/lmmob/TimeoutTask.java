/*
 * Runs on the adapter's Timer thread and forwards the timeout as a message, so the failure is
 * reported on the handler's thread.
 */
package com.adsmogo.adapters.lmmob;

import android.os.Message;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    private SuizongAdapter adapter;

    TimeoutTask(SuizongAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = 1;
        adapter.timeoutHandler.sendMessage(message);
    }
}
