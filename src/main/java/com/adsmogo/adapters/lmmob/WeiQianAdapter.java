/*
 * Fetches a banner from the WeiQian server and shows it in a WebView. handle posts
 * WeiQianWebViewInitTask to the layout handler to capture the user agent, computes the pixel size
 * of a 320x48 banner, and schedules WeiQianRequestTask. That task fills requestUrlTemplate, stores
 * the parsed reply in the shared ad field, and through WeiQianScheduleTask and WeiQianRefreshTask
 * calls renderAd on the handler thread. Success is reported later by WeiQianWebViewClient when the
 * page finishes loading, and taps are handled by WeiQianTouchListener. The user agent is sent only
 * if the init task has set it before the request URL is built.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.WeiQianAd;
import com.adsmogo.util.L;
import com.adsmogo.util.AdsMogoScreenCalc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeiQianAdapter extends AdsMogoAdapter
{
    /**
     * Takes twelve %s values in this order: dev, key, as, pkg, IP, ac, sr, ct, mf, md, imei, imsi.
     * The sw and sh values are fixed at 320 and 48.
     */
    static String requestUrlTemplate = "http://s2s.adwaken.cn:8090/wqs2s/getad?dev=%s&key=%s&as=%s&pf=Android&pkg=%s&sw=320&sh=48&exm=true&IP=%s&ac=%s&sr=%s&ct=%s&mf=%s&md=%s&imei=%s&imsi=%s";
    private WebView webView;
    /**
     * Pixel size of the 320x48 banner, set in handle and passed as truncated ints in
     * notifyAdResult.
     */
    private double bannerHeightPx;
    private double bannerWidthPx;
    private double density;
    /**
     * Written by WeiQianRequestTask on the scheduler thread and read on the handler thread by
     * renderAd, the touch listener and the web client. Null means no usable ad.
     */
    WeiQianAd ad;
    /**
     * Static, so every adapter instance shares it, and each init task replaces the previous
     * WebView.
     */
    static WebView userAgentWebView;
    /**
     * URL-encoded user agent written by WeiQianWebViewInitTask. It stays empty until that task
     * runs, and the request then leaves out the ua parameter.
     */
    String userAgent = "";
    
    public WeiQianAdapter(AdsMogoLayout adsMogoLayout, Ration ration)
    {
        super(adsMogoLayout, ration);
        L.v("AdsMOGO SDK", "WeiQianAPIAdapter start");
    }
    
    @Override
    public final void handle()
    {
        // The layout is held by reference and may already be gone, in which case handle does
        // nothing and reports nothing.
        AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
        if (adMogoLayout != null)
        {
            Activity activity = adMogoLayout.activityReference.get();
            if (activity != null)
            {
                // Posting to the layout's handler builds the user-agent WebView on that handler's
                // thread instead of here.
                adMogoLayout.handler.post(new WeiQianWebViewInitTask(this, activity));
                density = AdsMogoScreenCalc.getDensity(activity);
                bannerHeightPx = AdsMogoScreenCalc.convertToScreenPixels(48, density);
                bannerWidthPx = AdsMogoScreenCalc.convertToScreenPixels(320, density);
                adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
                // The request starts on the scheduler with no delay, independently of the handler
                // post above, so which of the two runs first is not fixed.
                adMogoLayout.scheduler.schedule(new WeiQianRequestTask(this, this, getRation()), 0L, TimeUnit.SECONDS);
            }
        }
    }
    
    /**
     * Runs on the handler thread through WeiQianRefreshTask and builds a new WebView on each call.
     * A null ad or an empty type reports failure at once. "text" becomes HTML with an icon,
     * headline and body. "image" becomes a single img tag. Any other type loads the ad URL
     * directly. Success is not reported here but by the web client after the page finishes.
     */
    public final void renderAd()
    {
        AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
        if (adMogoLayout != null) 
        {
            Activity activity = adMogoLayout.activityReference.get();
            if (activity != null)
            {
                webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                if (ad == null)
                    notifyAdResult(false, null);
                else
                {
                    String adType = ad.getType();
                    if (adType != null && !adType.equals(""))
                    {
                        if (adType.equals("text"))
                        {
                            // Each value is HTML-escaped before it is inserted, so quotes or angle
                            // brackets in ad text cannot break the markup.
                            String html = String.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style><div style='width:320dpx;height:48dpx; '><img style='width:42dpx;height:42dpx;float:left;padding:3px;' src='%s'><div style='height:50dpx;' ><p>%s</p><p>%s</p></div></div>",
                                    htmlEncode(ad.getUrl()), htmlEncode(ad.getHeadline()), htmlEncode(ad.getBody()));
                            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        } 
                        else if (adType.equals("image"))
                        {
                            String html = String.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} </style><img width='320' height='50' src='%s'></img>", htmlEncode(ad.getUrl()));
                            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        }
                        else
                        {
                            // parseAd never returns "html" ads, so this branch covers the
                            // remaining types by loading the ad URL as a page.
                            webView.loadUrl(ad.getUrl());
                        }
                        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        // The byte argument selects the package-visible constructor. These clients
                        // add view-beacon and success reporting, and the touch listener adds click
                        // handling.
                        webView.setWebViewClient(new WeiQianWebViewClient(this, (byte) 0));
                        webView.setWebChromeClient(new WeiQianChromeClient(this, (byte)0));
                        webView.setOnTouchListener(new WeiQianTouchListener(this));
                        // Returning here skips the failure report used by the other branches.
                        return ;
                    }
                    else
                        notifyAdResult(false, null);
                }
            }
        }
    }
    
    /**
     * A null value passes through unchanged, and String.format then inserts the text "null".
     */
    private static String htmlEncode(String text)
    {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
    
    /**
     * Reads only the first element of "ads". It returns null for an empty array, for type "html",
     * or on any JSON error, such as a missing url, beacons, or, for text ads, headline or body.
     * For example, {"ads":[{"type":"image","url":"u","beacons":[{"type":"view","url":"v"}]}]}
     * yields an image ad with url u, view beacon v and no click URL.
     */
    static WeiQianAd parseAd(JSONObject json)
    {
        WeiQianAd ad = new WeiQianAd();
        String adType;
        try
        {
            JSONArray adInfoArray = json.getJSONArray("ads");
            if (adInfoArray.length() <= 0)
                return null;
            JSONObject adInfo = adInfoArray.getJSONObject(0);
            adType = adInfo.getString("type");
            ad.setType(adType);
            if ("text".equals(adType))
            {
                ad.setHeadline(adInfo.getString("headline"));
                ad.setBody(adInfo.getString("body"));
            } 
            else if ("html".equals(adType))
            {
                return null;
            }
            String clickUrl = "";
            try
            {
                // clickUrl is optional. A missing key throws, the exception is swallowed, and the
                // value stays "".
                clickUrl = adInfo.getString("clickUrl");
            }
            catch (Exception e)
            {
            }
            if (clickUrl != null && !clickUrl.equals(""))
                ad.setClickUrl(clickUrl);
            ad.setUrl(adInfo.getString("url"));
            JSONArray beaconsArray = adInfo.getJSONArray("beacons");
            // If a beacon type repeats, the last matching entry wins. Types other than "view" and
            // "click" are ignored.
            for (int i = 0 ; i < beaconsArray.length() ; i ++)
            {
                JSONObject obj = beaconsArray.getJSONObject(i);
                String type = obj.getString("type");
                if (type.equals("view"))
                {
                    ad.setViewBeacon(obj.getString("url"));
                } 
                else if (type.equals("click"))
                {
                    ad.setClickBeacon(obj.getString("url"));
                }
            }
            return ad;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Does nothing when the layout or activity is gone, the activity is finishing, or no core
     * listener is set. In that case the result is dropped, not queued.
     */
    final void notifyAdResult(boolean result, ViewGroup viewGroup)
    {
        AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
        if (adMogoLayout != null)
        {
            Activity activity = adMogoLayout.activityReference.get();
            if (activity != null && !activity.isFinishing() && adsMogoCoreListener != null)
            {
                if (!result)
                {
                    adsMogoCoreListener.requestAdFail(viewGroup);
                    return;
                }
                // The doubles computed in handle are truncated to ints here.
                adsMogoCoreListener.requestAdSuccess(viewGroup, 56, (int)bannerWidthPx, (int)bannerHeightPx);
            }
        }
    }
    
    /**
     * Applies form encoding with UTF-8, so a space becomes "+". If the charset is refused, the raw
     * string is returned instead.
     */
    static String encodeUrl(String str)
    {
        String encodeUrl;
        try
        {
            encodeUrl = URLEncoder.encode(str, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            encodeUrl = str;
        }
        return encodeUrl;
    }
    
    @Override
    public final void finish()
    {
    }
    
    /**
     * Clearing and dropping the WebView makes the next renderAd start fresh. A second call does
     * nothing because the field is null.
     */
    @Override
    public final void clearCache()
    {
        if (webView != null)
        {
            webView.clearView();
            webView = null;
        }
    }
    
    /**
     * Returns this adapter's ration, the same one that was passed to the request task.
     */
    @Override
    public final Ration click()
    {
        return getRation();
    }
}
