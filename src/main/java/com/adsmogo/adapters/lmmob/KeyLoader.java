/*
 * Parses the adapter's ration key as JSON with "appid" and "appsecret" fields. When both are
 * non-empty, it stores them as keys[0] and keys[1], then calls AduuAdapter.onKeysLoaded. Bad JSON,
 * a missing field or an empty value reports failure through sendResult(false, null).
 */
package com.adsmogo.adapters.lmmob;

import android.text.TextUtils;

import com.adsmogo.util.L;

import org.json.JSONObject;

/**
 * 加载Keys
 */
final class KeyLoader implements Runnable {
    private AduuAdapter adapter;

    public KeyLoader(AduuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonResult = new JSONObject(adapter.getRation().key);
            String appId = jsonResult.getString("appid");
            String appSecret = jsonResult.getString("appsecret");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            	L.e("AdsMOGO SDK", "get key err");
                adapter.sendResult(false, null);
            } else {
                // keys is filled before onKeysLoaded is called, so it already holds both values
                // when that call runs.
                adapter.keys = new String[] {
                        appId, appSecret
                };
                AduuAdapter.onKeysLoaded(adapter);
            }
        } catch (Exception e) {
        	L.e("AdsMOGO SDK", "get key err");
            adapter.sendResult(false, null);
        }
    }
}
