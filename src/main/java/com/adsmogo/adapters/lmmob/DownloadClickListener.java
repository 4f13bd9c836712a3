/*
 * Positive-button handler of the download confirmation dialog. It starts UpdateService to fetch
 * the APK at the captured link, tagging the request with keys[0] from the adapter and the request
 * and ad ids from adInfo.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.L;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String link;
    private ClickWebViewClient webClient;

    DownloadClickListener(ClickWebViewClient webClient, Context context, String link) {
        this.webClient = webClient;
        this.context = context;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // keys must hold at least two entries (appid and appsecret, as KeyLoader sets them)
            // and adInfo must exist; otherwise the press starts nothing.
            if (this.webClient.adapter.keys == null || this.webClient.adapter.keys.length <= 1) {
                return;
            }
            if (this.webClient.adapter.adInfo == null) {
                return;
            }
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("mogo_title", "APK");
            intent.putExtra("mogo_link", link);
            intent.putExtra("isAduu", true);
            // keys[0] is the appid, which KeyLoader stores first.
            intent.putExtra("uuid", this.webClient.adapter.keys[0]);
            intent.putExtra("reqid", this.webClient.adapter.adInfo.getRequestId());
            intent.putExtra("adid", this.webClient.adapter.adInfo.getAdId());
            context.startService(intent);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "adsmogo not UpdateService");
        }
    }
}
