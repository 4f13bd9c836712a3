/*
 * Runnable that passes its stored event type string to adapter.handleEvent when run, so the call
 * can be queued for later.
 */
package com.adsmogo.adapters.lmmob;

/**
 * 有字符串参数类型的回调方法类型任务
 */
final class StringCallTask implements Runnable {
    private AduuAdapter adapter;
    private String eventType;

    public StringCallTask(AduuAdapter adapter, String eventType) {
        this.adapter = adapter;
        this.eventType = eventType;
    }

    @Override
    public final void run() {
        adapter.handleEvent(eventType);
    }
}
