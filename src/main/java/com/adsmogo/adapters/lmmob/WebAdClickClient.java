/*
 * WebViewClient for a SuizongAdapter banner that takes over every link the page tries to open.
 * Links ending in ".apk" go to UpdateService as a download. Other links open in the AdsMogoWebView
 * activity, with a system VIEW intent as the fallback. Both paths report the click through the
 * adapter. A finished page load reports a successful ad result together with the view.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.L;

final class WebAdClickClient extends WebViewClient
{
    private SuizongAdapter adapter;
    
    private WebAdClickClient(SuizongAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    /**
     * The byte parameter is ignored. This package-visible overload exists because the one-argument
     * constructor is private.
     */
    WebAdClickClient(SuizongAdapter adapter, byte unused)
    {
        this(adapter);
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String url)
    {
        AdsMogoLayout adMogoLayout = this.adapter.adLayout;
        // With no layout, the click is only logged, and the method still returns true, so the
        // WebView does not navigate.
        if(adMogoLayout == null)
        {
            L.d("AdsMOGO SDK", "Suizong click error adMogoLayout is null");
        }
        else
        {
            Context context = adMogoLayout.activityReference.get();
            if (context == null)
            {
                // Returning true here stops the WebView from loading the link itself once the
                // activity is gone.
                return true;
            }
            // The lower-cased copy is used only for the extension test, so "Game.APK" also
            // matches. The original url is what gets passed on.
            String urlLowerCase = url.toLowerCase();
            if(urlLowerCase.endsWith(".apk"))
            {
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("mogo_title", "APK");
                intent.putExtra("mogo_link", url);
                context.startService(intent);
                // On this path the click is reported after the download service is started.
                adapter.reportClick();
            }
            else
            {
                // The click is reported before any launch attempt, so it is counted even if both
                // launches below fail.
                adapter.reportClick();
                try
                {
                    Intent intent = new Intent(context, AdsMogoWebView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("link", url);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                catch(Exception e)
                {
                    // This fallback runs when the AdsMogoWebView activity cannot be started. Its
                    // own startActivity is not caught, so a failure here propagates.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }
        }
            
        // Returning true on every path keeps the ad WebView from following any link itself.
        return true;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Each finished load reports success with this view, which tells the adapter the banner
        // has rendered.
        this.adapter.notifyResult(true, view);
    }
}
