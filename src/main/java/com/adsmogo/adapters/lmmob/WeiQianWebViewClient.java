/*
 * Reports page loads in the WeiQian ad WebView. After each load it sends the ad's view beacon, if
 * present, on a CountThread and reports success with the WebView through notifyAdResult. Link
 * handling is left to the default WebViewClient behaviour. The byte constructor argument is
 * ignored.
 */
package com.adsmogo.adapters.lmmob;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WeiQianWebViewClient extends WebViewClient
{
    private WeiQianAdapter adapter;
    
    private WeiQianWebViewClient(WeiQianAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    WeiQianWebViewClient(WeiQianAdapter adapter, byte unused)
    {
        this(adapter);
    }
    
    @Override
    public final void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        // The beacon and success report fire on every onPageFinished call, so each finished load
        // counts again.
        if (this.adapter.ad != null)
        {
            String viewBeacon = this.adapter.ad.getViewBeacon();
            if (viewBeacon != null && !viewBeacon.equals(""))
            {
                new CountThread(this.adapter, viewBeacon).start();
            }
        }
        this.adapter.notifyAdResult(true, webView);
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        // Passing to the superclass keeps the default link handling.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
