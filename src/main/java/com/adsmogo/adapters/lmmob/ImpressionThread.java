package com.adsmogo.adapters.lmmob;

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
        String params = this.adapter.buildRequestParams();
        this.adapter.sendRequest(params, "imps");
    }
}
