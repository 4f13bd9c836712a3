/*
 * Bounds a WebView page load with a 15-second timer. Constructing the client replaces any timer on
 * the shared state with a new one that runs LoadTimeoutTask. A finished page cancels that timer
 * and reports success with the state's ad width and height.
 */
package com.adsmogo.adapters.lmmob;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.util.L;

import java.util.Timer;

final class LoadTimeoutClient extends WebViewClient
{
  private CustomAdsAdapter adapter;
  private CustomAdsAdapter state;
  
  public LoadTimeoutClient(CustomAdsAdapter adapter, CustomAdsAdapter state)
  {
    this.adapter = adapter;
    this.state = state;
    // Cancelling the previous timer leaves only one pending timeout per state object.
    if (this.state.timer != null) {
      this.state.timer.cancel();
    }
    this.state.timer = new Timer();
    this.state.timer.schedule(new LoadTimeoutTask(adapter, state), 15000L);
  }
  
  public final void onPageFinished(WebView view, String url)
  {
    L.d("AdsMOGO SDK", "PublicCustom webView load finished");
    if (this.state.timer != null) {
      this.state.timer.cancel();
    }
    // The casts truncate the double size to whole pixels, e.g. 320.7 becomes 320.
    this.adapter.notifyAdResult(true, view, (int) this.state.adWidth, (int) this.state.adHeight);
    super.onPageFinished(this.adapter.webView, url);
  }
  
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Returning true stops the WebView from following any link.
    return true;
  }
}
