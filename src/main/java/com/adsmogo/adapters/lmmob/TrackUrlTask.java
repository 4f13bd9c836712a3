/*
 * Runnable that passes its stored HTML to ApiAdapter.showBanner when run, so the display step can
 * be queued onto another thread.
 */
package com.adsmogo.adapters.lmmob;

final class TrackUrlTask implements Runnable
{
    private ApiAdapter adapter;
    private String html;
    
    public TrackUrlTask(ApiAdapter adapter, String html)
    {
        this.adapter = adapter;
        this.html = html;
    }
    
    @Override
    public final void run()
    {
        this.adapter.showBanner(this.html);
    }
}
