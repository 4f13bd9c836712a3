/*
 * Background task that posts one client event report to the adapter's countUrl as a UTF-8 form
 * built by AduuAdapter.buildParams for the given event type. ClickWebViewClient queues type "1"
 * when a page finishes and "2" on a click. The response is only logged: a 200 whose JSON "result"
 * is "0" counts as accepted. Every failure ends in a log line, never a thrown exception or a
 * retry.
 */
package com.adsmogo.adapters.lmmob;

import android.text.TextUtils;

import com.adsmogo.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 汇报客户端事件类型任务
 */
final class CountSender implements Runnable {
    private AduuAdapter adapter;
    private String eventType;

    public CountSender(AduuAdapter adapter, String eventType) {
        this.adapter = adapter;
        this.eventType = eventType;
    }

    /**
     * 1——展示(载入成功就上报)
     * 2——点击
     */
    @Override
    public final void run() {
        BasicHttpParams params = new BasicHttpParams();
        // Connect and read timeouts are each 30000 ms, so a stalled server can hold this task for
        // up to 30 seconds per phase.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClient httpClient = new DefaultHttpClient(params);
        // An empty or null countUrl skips the request entirely.
        if (TextUtils.isEmpty(adapter.countUrl)) {
            L.w("AdsMOGO SDK", " request Fail at URl err:" + adapter.countUrl);
        } else {
            HttpPost httpPost = new HttpPost(adapter.countUrl);
            ArrayList<BasicNameValuePair> paramsList = AduuAdapter.buildParams(adapter, eventType);
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int respCode = httpResponse.getStatusLine().getStatusCode();
                if (respCode == 200) {
                    L.v("AdsMOGO SDK", "aduu send Count 200");
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    if (TextUtils.isEmpty(strResult)) {
                        L.e("AdsMOGO SDK", "aduu send Count return null");
                    } else {
                        JSONObject jsonRes = new JSONObject(strResult);
                        // isNull is checked first so that a missing or JSON-null "result" does not
                        // throw; any result other than "0" passes silently.
                        if (!jsonRes.isNull("result") && jsonRes.getString("result").equals("0")) {
                            L.v("AdsMOGO SDK", "aduu send Count ok");
                        }
                    }
                } else {
                    L.e("AdsMOGO SDK", "aduu send Count not 200");
                }
            } catch (Exception e) {
                L.e("AdsMOGO SDK", "aduu send Count err:" + e);
            } finally {
                // Shutting down in finally releases this task's client whether the post succeeded,
                // returned non-200 or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
