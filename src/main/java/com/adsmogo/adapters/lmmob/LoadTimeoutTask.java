package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.L;

import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask
{
  private CustomAdsAdapter adapter;
  private CustomAdsAdapter state;
  
  public LoadTimeoutTask(CustomAdsAdapter paramCustomAdsAdapter1, CustomAdsAdapter paramCustomAdsAdapter2)
  {
    this.adapter = paramCustomAdsAdapter1;
    this.state = paramCustomAdsAdapter2;
  }
  
  public final void run()
  {
        this.state.timer.cancel();
        final AdsMogoLayout localAdsMogoLayout = this.state.adMogoLayoutReference.get();
	if (localAdsMogoLayout!=null) {
              L.w("AdsMOGO SDK", "publiccustom webView load timeout");
              // WebView methods run on the UI thread only.
              localAdsMogoLayout.handler.post(new Runnable() {
                public void run() {
              if (adapter.webView!=null) {
                  adapter.webView.stopLoading();
               }
              adapter.notifyAdResult(false, null, 0 ,0);
                }
              });
	}
        else {
               L.w("AdsMOGO SDK", "WebViewTimeoutTask AdsMogoLayout reference fail AdMogo will sleep");
        }
    }
}
