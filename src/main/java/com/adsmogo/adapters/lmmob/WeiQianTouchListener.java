/*
 * Handles taps on a WeiQian banner. On a touch-down over an ad whose type is set and is not "html"
 * or "audio", it sends the click beacon on a CountThread and then opens the click URL according to
 * its prefix. "tel:" opens the dialer, "mailto:" uses a VIEW intent, "http:" and "https:" open
 * AdsMogoWebView with a VIEW fallback, and "sms:" uses SENDTO. Any other prefix is ignored.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.util.L;

final class WeiQianTouchListener implements View.OnTouchListener
{
    private WeiQianAdapter adapter;
    
    WeiQianTouchListener(WeiQianAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Reacting only to ACTION_DOWN means each tap is handled once, not again for the move and
        // up events.
        if (event.getAction() == MotionEvent.ACTION_DOWN 
                && this.adapter.ad != null)
        {
            String type = this.adapter.ad.getType();
            // "html" and "audio" ads get no click handling, including no beacon.
            if (type != null && !type.equals("") && !type.equals("html") && !type.equals("audio"))
            {
                String clickBeacon = this.adapter.ad.getClickBeacon();
                // The beacon is sent even when the ad has no click URL or the layout is already
                // gone.
                if (clickBeacon != null && !clickBeacon.equals(""))
                    new CountThread(this.adapter, clickBeacon).start();
                String clickUrl = this.adapter.ad.getClickUrl();
                if (clickUrl != null && !clickUrl.equals(""))
                {
                    AdsMogoLayout adMogoLayout = this.adapter.adMogoLayoutReference.get();
                    if (adMogoLayout != null)
                    {
                        Uri uri = Uri.parse(clickUrl);
                        Context context = adMogoLayout.activityReference.get();
                        if (context != null)
                        {
                            // Prefixes are matched case-sensitively, so for example "TEL:123"
                            // matches no branch and nothing opens.
                            if (clickUrl.startsWith("tel:"))
                            {
                                try
                                {
                                    Intent intent = new Intent("android.intent.action.DIAL", uri);
                                    // The tel: and mailto: intents carry FLAG_ACTIVITY_NEW_TASK,
                                    // while the web and sms intents do not.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                catch (Exception e)
                                {
                                    L.e("AdsMOGO SDK", "Can't call");
                                }
                            }
                            else if (clickUrl.startsWith("mailto:"))
                            {
                                try
                                {
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                catch (Exception e)
                                {
                                    L.e("AdsMOGO SDK", "Can't send email");
                                }
                            }
                            else if (clickUrl.startsWith("http:") || clickUrl.startsWith("https:"))
                            {
                                try
                                {
                                    Intent intent = new Intent(context, AdsMogoWebView.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("link", clickUrl);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                                catch (Exception e)
                                {
                                    // This fallback is not wrapped in a try, so if no activity can
                                    // handle the VIEW intent the exception leaves onTouch.
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(clickUrl));
                                    context.startActivity(intent);
                                }
                            }
                            else if (clickUrl.startsWith("sms:"))
                            {
                                try
                                {
                                    Intent intent2 = new Intent("android.intent.action.SENDTO", uri);
                                    context.startActivity(intent2);
                                }
                                catch (Exception e)
                                {
                                    L.e("AdsMOGO SDK", "Cannot send a message");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the WebView still receives the touch.
        return false;
    }
}
