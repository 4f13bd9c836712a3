/*
 * Creates the WebView shared by all FractalAdapters and stores the user agent that
 * FractalAdapter.getUserAgent gives for the task's context on the adapter.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.webkit.WebView;

final class WebViewInitTask implements Runnable
{
    private FractalAdapter adapter;
    private Context context;

    public WebViewInitTask(FractalAdapter adapter, Context context)
    {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final void run()
    {
        // Replaces any shared WebView made earlier.
        FractalAdapter.sharedWebView = new WebView(this.context);
        this.adapter.userAgent = FractalAdapter.getUserAgent(this.context);
    }
}
