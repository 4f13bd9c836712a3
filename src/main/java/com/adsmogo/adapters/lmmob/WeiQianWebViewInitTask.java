/*
 * Runs on the layout's handler and builds a WebView, stored in the static userAgentWebView, to
 * read the platform's default user agent. It then URL-encodes that user agent into
 * adapter.userAgent for WeiQianRequestTask to append as "ua".
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.webkit.WebView;

final class WeiQianWebViewInitTask implements Runnable
{
    private WeiQianAdapter adapter;
    private Context context;

    public WeiQianWebViewInitTask(WeiQianAdapter adapter, Context context)
    {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final void run()
    {
        String str;
        if (this.context == null)
            str = "";
        else
        {
            WeiQianAdapter.userAgentWebView = new WebView(this.context);
            str = WeiQianAdapter.userAgentWebView.getSettings().getUserAgentString();
        }
        // With a null context, str stays empty, so the request task finds no user agent and leaves
        // out the ua parameter.
        this.adapter.userAgent = WeiQianAdapter.encodeUrl(str);
    
    }
}
