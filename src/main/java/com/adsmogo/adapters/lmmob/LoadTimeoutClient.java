package com.adsmogo.adapters.lmmob;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.util.L;

import java.util.Timer;

final class LoadTimeoutClient extends WebViewClient
{
  private CustomAdsAdapter adapter;
  private CustomAdsAdapter state;
  
  public LoadTimeoutClient(CustomAdsAdapter paramCustomAdsAdapter1, CustomAdsAdapter paramCustomAdsAdapter2)
  {
    this.adapter = paramCustomAdsAdapter1;
    this.state = paramCustomAdsAdapter2;
    if (this.state.timer != null) {
      this.state.timer.cancel();
    }
    this.state.timer = new Timer();
    Timer localTimer = this.state.timer;
    LoadTimeoutTask localLoadTimeoutTask = new LoadTimeoutTask(paramCustomAdsAdapter1, paramCustomAdsAdapter2);
    localTimer.schedule(localLoadTimeoutTask, 15000L);
  }
  
  public final void onPageFinished(WebView paramWebView, String paramString)
  {
    L.d("AdsMOGO SDK", "PublicCustom webView load finished");
    if (this.state.timer != null) {
      this.state.timer.cancel();
    }
    CustomAdsAdapter localCustomAdsAdapter = this.adapter;
    int i = (int) this.state.adWidth;
    int j = (int) this.state.adHeight;
    localCustomAdsAdapter.notifyAdResult(true, paramWebView, i, j);
    super.onPageFinished(this.adapter.webView, paramString);
  }
  
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    return true;
  }
}
