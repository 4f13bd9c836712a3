/*
 * Turns the ad page's web view events into reports and actions. A finished page sends a success
 * result and a display count ("1"). Each link navigation sends a click count ("2") and is replaced
 * by the action that the ad's link type in adInfo picks. Types "1" to "4" open a web view,
 * download an APK, dial a number or compose an SMS. A download may first ask through a dialog
 * wired to DownloadClickListener and CancelClickListener.
 */
package com.adsmogo.adapters.lmmob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.L;

final class ClickWebViewClient extends WebViewClient {
    AduuAdapter adapter;

    private ClickWebViewClient(AduuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // While adInfo or the layout is null, a finished page reports nothing.
        if (adapter.adInfo != null && adapter.adMogoLayout != null) {
            adapter.sendResult(true, view);
            adapter.adMogoLayout.scheduler.execute(new CountSender(adapter, "1"));
        }
    }

    /**
     * Returns true on every path, so the WebView never follows the URL itself; the url argument is
     * not read.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (adapter.adMogoLayout == null) {
            L.d("AdsMOGO SDK", "aduu click error adMogoLayout is null");
            return true;
        }
        // The click is counted before adInfo is checked, so it is reported even when no action
        // follows.
        adapter.adMogoLayout.scheduler.execute(new CountSender(adapter, "2"));
        if (adapter.adInfo == null) {
            return true;
        }
        String link = adapter.adInfo.getLink();
        String linktype = adapter.adInfo.getLinkType();
        if (TextUtils.isEmpty(linktype) || TextUtils.isEmpty(link)) {
        	return true;
        }
        // If the layout or its activity is gone, the click ends with no action.
        AdsMogoLayout adsMogoLayout = adapter.adMogoLayoutReference.get();
    	if (adsMogoLayout == null) {
    		return true;
    	}
        Context context = adsMogoLayout.activityReference.get();
    	if (context == null) {
    		return true;
    	}
        if (linktype.equals("1")) { // Open in web view
            try {
                Intent i = new Intent(context, AdsMogoWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("link", link);
                i.putExtras(bundle);
                context.startActivity(i);
            } catch (Exception e) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                context.startActivity(i);
            }
        } else if (linktype.equals("2")) { // Download
            if (adsMogoLayout.downloadIsShowDialog) {
                String message;
                String title;
                String ok;
                String cancel;

                // The dialog text is Chinese when the country code is "cn" in any letter case, and
                // English otherwise.
                if (adsMogoLayout.configCenter.getCountryCode().equalsIgnoreCase("cn")) {
                    title = "提示";
                    cancel = "取消";
                    ok = "确认";
                    message = "确定要下载吗?";
                } else {
                    title = "Message";
                    cancel = "Cancel";
                    ok = "OK";
                    message = "Are you sure you want to download?";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message).setTitle(title)
                    .setPositiveButton(ok, new DownloadClickListener(this, context, link))
                    .setNegativeButton(cancel, new CancelClickListener(this));
                builder.create();
                builder.show();
            } else {
                try {
                    // Without the dialog, the service gets an "aduuValidaction" extra of "3"
                    // instead of the uuid, reqid and adid extras that DownloadClickListener adds.
                    Intent intent = new Intent(context, UpdateService.class);
                    intent.putExtra("mogo_title", "APK");
                    intent.putExtra("mogo_link", link);
                    intent.putExtra("aduuValidaction", "3");
                    context.startService(intent);
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "adsmogo not UpdateService");
                }
            }
        } else if (linktype.equals("3")) { // Call phone number
            try {
                // ACTION_DIAL only opens the dialer with the link as the number; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                L.e("AdsMOGO SDK", "Can't call");
            }
        } else if (linktype.equals("4")) { // Send message
            try {
                // The link must be "number,body", so "5550100,hi" gives recipient 5550100 and body
                // "hi". Without a comma nothing is sent, and any text after a second comma is
                // dropped.
                String[] args = link.split(",");
                if (args.length >= 2) {
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + args[0]));
                    it.putExtra("sms_body", args[1]);
                    context.startActivity(it);
                }
            } catch (Exception ex) {
                L.e("AdsMOGO SDK", "Cannot send a message");
            }
        }
        return true;
    }

    /**
     * 包装构造函数
     * @param adapter
     * @param flag 用于区分私有构造函数
     */
    ClickWebViewClient(AduuAdapter adapter, byte flag) {
        this(adapter);
    }
}
