package com.adsmogo.adapters.lmmob;

final class TrackUrlTask extends Object implements Runnable
{
    private ApiAdapter adapter;
    private String trackUrl;
    
    public TrackUrlTask(ApiAdapter adapter, String trackUrl)
    {
        this.adapter = adapter;
        this.trackUrl = trackUrl;
    }
    
    @Override
    public final void run()
    {
        this.adapter.showBanner(this.trackUrl);
    }
}
