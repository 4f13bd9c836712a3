/*
 * Runnable that calls showBanner on the adapter passed second. The first constructor argument is
 * not kept.
 */
package com.adsmogo.adapters.lmmob;

final class WebAdRefreshTask
  implements Runnable
{
  private SuizongAdapter outer;

  public WebAdRefreshTask(SuizongAdapter owner, SuizongAdapter outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.showBanner();
  }
}
