/*
 * Background thread that builds the SuizongAdapter's request parameters and sends them tagged
 * "imps", keeping that network work off the caller's thread.
 */
package com.adsmogo.adapters.lmmob;

import java.util.HashMap;

final class ImpressionThread extends Thread
{
    private SuizongAdapter adapter;
    
    ImpressionThread(SuizongAdapter adapter)
    {
        this.adapter= adapter;
    }
    
    @Override
    public final void run()
    {
        HashMap params = this.adapter.buildRequestParams();
        this.adapter.sendRequest(params, "imps");
    }
}
