/*
 * Moves the fetched HTML from the scheduler to the layout's handler by wrapping it in
 * SmaatoShowBannerTask, so the banner WebView is built there.
 */
package com.adsmogo.adapters.lmmob;

import com.adsmogo.adview.AdsMogoLayout;

final class PostBannerTask implements Runnable {
  private SmaatoAdapter target;

   private String html;

   private SmaatoAdapter parent;

   public PostBannerTask(SmaatoAdapter parent, SmaatoAdapter target,
           String html) {
       this.parent = parent;
       this.target = target;
       this.html = html;
   }

   public void run() {
       // post a runnable to the thread that loaded AdsMogoLayout
       AdsMogoLayout adMogoLayout = this.target.adMogoLayoutReference.get();
       // If the layout has been collected, the banner is dropped and no result is reported.
       if (adMogoLayout != null)
           adMogoLayout.handler.post(new SmaatoShowBannerTask(this.parent,
                   this.target, this.html));
   }
}
