/*
 * Builds a WebView from the given context and stores it, along with ApiAdapter.getUserAgent's
 * result, in ApiAdapter's static fields. The adapter argument is not kept.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.webkit.WebView;

final class ApiWebViewInitTask implements Runnable
{
    private Context context;
    
    public ApiWebViewInitTask(ApiAdapter adapter, Context context)
    {
        this.context = context;
    }
    
    @Override
    public final void run()
    {
        ApiAdapter.sharedWebView = new WebView(this.context);
        ApiAdapter.userAgent = ApiAdapter.getUserAgent(this.context);
    }
}
