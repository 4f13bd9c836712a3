/*
 * Runs on the scheduler after an ad has been parsed. It posts WeiQianRefreshTask to the layout's
 * handler so renderAd runs on that handler's thread, and does nothing if the layout reference has
 * been cleared.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;

final class WeiQianScheduleTask implements Runnable
{
    private WeiQianAdapter outer;
    private WeiQianAdapter adapter;

    public WeiQianScheduleTask(WeiQianAdapter outer, WeiQianAdapter adapter)
    {
        this.outer = outer;
        this.adapter= adapter;
    }

    @Override
    public final void run()
    {
        AdsMogoLayout adMogoLayout = this.adapter.adMogoLayoutReference.get();
        if (adMogoLayout != null)
            adMogoLayout.handler.post(new WeiQianRefreshTask(this.outer, this.adapter));
    }
}
