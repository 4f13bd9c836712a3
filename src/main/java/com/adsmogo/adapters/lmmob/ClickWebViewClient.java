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
        if (adapter.adInfo != null && adapter.adMogoLayout != null) {
            adapter.sendResult(true, view);
            adapter.adMogoLayout.scheduler.execute(new CountSender(adapter, "1"));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (adapter.adMogoLayout == null) {
            L.d("AdsMOGO SDK", "aduu click error adMogoLayout is null");
            return true;
        }
        adapter.adMogoLayout.scheduler.execute(new CountSender(adapter, "2"));
        if (adapter.adInfo == null) {
            return true;
        }
        String url2 = adapter.adInfo.getLink();
        String linktype = adapter.adInfo.getLinkType();
        if (TextUtils.isEmpty(linktype) || TextUtils.isEmpty(url2)) {
        	return true;
        }
        AdsMogoLayout adView = adapter.adMogoLayoutReference.get();
    	if (adView == null) {
    		return true;
    	}
        Context p_context = adView.activityReference.get();
    	if (p_context == null) {
    		return true;
    	}
        if (linktype.equals("1")) { // Open in web view
            try {
                Intent i = new Intent(p_context, AdsMogoWebView.class);
                Bundle localBundle = new Bundle();
                localBundle.putString("link", url2);
                i.putExtras(localBundle);
                p_context.startActivity(i);
            } catch (Exception e) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url2));
                p_context.startActivity(i);
            }
        } else if (linktype.equals("2")) { // Download
            if (adView.downloadIsShowDialog) {
                String m_message;
                String m_title;
                String m_ok;
                String m_cancel;

                if (adView.configCenter.getCountryCode().equalsIgnoreCase("cn")) {
                    m_title = "提示";
                    m_cancel = "取消";
                    m_ok = "确认";
                    m_message = "确定要下载吗?";
                } else {
                    m_title = "Message";
                    m_cancel = "Cancel";
                    m_ok = "OK";
                    m_message = "Are you sure you want to download?";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(p_context);
                builder.setMessage(m_message).setTitle(m_title)
                    .setPositiveButton(m_ok, new DownloadClickListener(this, p_context, url2))
                    .setNegativeButton(m_cancel, new CancelClickListener(this));
                builder.create();
                builder.show();
            } else {
                try {
                    Intent intent = new Intent(p_context, UpdateService.class);
                    intent.putExtra("mogo_title", "APK");
                    intent.putExtra("mogo_link", url2);
                    intent.putExtra("aduuValidaction", "3");
                    p_context.startService(intent);
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "adsmogo not UpdateService");
                }
            }
        } else if (linktype.equals("3")) { // Call phone number
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url2));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                p_context.startActivity(intent);
            } catch (Exception ex) {
                L.e("AdsMOGO SDK", "Can't call");
            }
        } else if (linktype.equals("4")) { // Send message
            try {
                String[] args = url2.split(",");
                if (args.length >= 2) {
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + args[0]));
                    it.putExtra("sms_body", args[1]);
                    p_context.startActivity(it);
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
