/*
 * Runnable that calls renderAd on the second adapter argument. It is posted to the layout handler
 * so that rendering happens on that thread.
 */
package com.adsmogo.adapters.lmmob;

final class WeiQianRefreshTask
  implements Runnable
{
  private WeiQianAdapter outer;

  public WeiQianRefreshTask(WeiQianAdapter owner, WeiQianAdapter outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.renderAd();
  }
}
