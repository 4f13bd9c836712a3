/*
 * Requests an ad for the ration's key and, when the response status is "1", posts a
 * WebAdRefreshTask to the layout's handler so showBanner runs on that handler's thread. It does
 * nothing if the layout reference has been cleared.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;

final class WebAdReportTask
  implements Runnable
{
  private SuizongAdapter outer;
  private SuizongAdapter adapter;
  private Ration ration;

  public WebAdReportTask(SuizongAdapter outer, SuizongAdapter adapter, Ration ration)
  {
    this.outer = outer;
    this.adapter = adapter;
    this.ration = ration;
  }

  @Override
  public final void run()
  {
    AdsMogoLayout layout = this.adapter.adMogoLayoutReference.get();
    if (layout != null) {
      // requestAd must have filled outer.response by the time it returns, because its status is
      // read on the next line.
      this.outer.requestAd(layout, this.ration.key);
      if (this.outer.response.status.equals("1"))
        layout.handler.post(new WebAdRefreshTask(this.outer, this.adapter));
    }
  }
}
