/*
 * Runs when the load timer fires. It cancels the timer, then checks whether the layout is still
 * referenced. If it is, it posts a step to the layout's handler that stops the WebView load and
 * reports failure. If not, it only logs a warning.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.L;

import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask
{
  private CustomAdsAdapter adapter;
  private CustomAdsAdapter state;
  
  public LoadTimeoutTask(CustomAdsAdapter adapter, CustomAdsAdapter state)
  {
    this.adapter = adapter;
    this.state = state;
  }
  
  public final void run()
  {
        // Cancelling from inside the one-shot task makes it the timer's last task.
        this.state.timer.cancel();
        final AdsMogoLayout adsMogoLayout = this.state.adMogoLayoutReference.get();
	if (adsMogoLayout!=null) {
              L.w("AdsMOGO SDK", "publiccustom webView load timeout");
              // WebView methods run on the UI thread only.
              adsMogoLayout.handler.post(new Runnable() {
                public void run() {
              if (adapter.webView!=null) {
                  adapter.webView.stopLoading();
               }
              // Failure is reported with no view and a zero size.
              adapter.notifyAdResult(false, null, 0 ,0);
                }
              });
	}
        else {
               L.w("AdsMOGO SDK", "WebViewTimeoutTask AdsMogoLayout reference fail AdMogo will sleep");
        }
    }
}
