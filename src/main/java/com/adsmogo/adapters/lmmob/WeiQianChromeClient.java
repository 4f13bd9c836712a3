/*
 * WebChromeClient for the WeiQian ad WebView that keeps the default behaviour: alert handling
 * defers to the superclass. Neither constructor stores the adapter, and the byte argument is
 * ignored.
 */
package com.adsmogo.adapters.lmmob;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WeiQianChromeClient extends WebChromeClient
{
    private WeiQianChromeClient(WeiQianAdapter weiQianadapter) 
    {
    }
    
    WeiQianChromeClient(WeiQianAdapter weiQianadapter, byte unused)
    {
        this(weiQianadapter);
    }
    
    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, final JsResult result)
    {
        return super.onJsAlert(webView, url, message, result);
    }
}
