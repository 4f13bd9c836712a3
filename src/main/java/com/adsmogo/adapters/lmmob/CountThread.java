/*
 * Background thread that sends one counting request to a beacon URL through
 * AdsMogoHttpClient.sendCount and logs the status code it returns. The adapter argument is not
 * kept.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.controller.AdsMogoHttpClient;
import com.adsmogo.util.L;

final class CountThread extends Thread
{
    private String url;
    
    public CountThread(WeiQianAdapter weiQianAdapter, String url)
    {
        this.url = url;
    }
    
    @Override
    public final void run()
    {
        int statusCode = new AdsMogoHttpClient().sendCount(this.url);
        L.d("AdsMOGO SDK", "weiqian sendCount statusCode >" + statusCode);
    }
}
