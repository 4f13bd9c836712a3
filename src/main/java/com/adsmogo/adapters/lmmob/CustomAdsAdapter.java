/*
 * Fetches one custom ad from an ad server, parses its JSON into a CustomAdInfo, downloads its
 * images, builds a view for it and handles taps on it. handle() schedules a CustomLoadTask on the
 * layout's scheduler, which calls requestAd (an HTTP GET, then parseAd) off the main thread,
 * stores the result in customAd and posts a CustomRenderTask to the layout's handler so that
 * serveCustomAd builds the view. Results reach the core listener through notifyAdResult, except
 * HTML and GIF ads, which are handed to a LoadTimeoutClient instead. customAd is the shared state
 * read by serveCustomAd, click, recordPackage and startCountService, so those act only after a
 * load has stored an ad. onPageComplete and the click paths report counts through the core.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.adview.AppDownloadDialog;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.service.CountService;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that requests and renders custom ads.
 */
public final class CustomAdsAdapter extends AdsMogoAdapter {
  /**
   * Ad size in screen pixels, computed in serveCustomAd by scaling 320 and 50 with the screen
   * density.
   */
  double adHeight;
  double adWidth;
  /**
   * Written by CustomLoadTask on the scheduler thread and read by serveCustomAd on the handler
   * thread and by the click paths; null after a failed request.
   */
  com.adsmogo.model.obj.CustomAdInfo customAd;
  /**
   * Set in serveCustomAd; iconSize is 42 units scaled by density.
   */
  private double density, iconSize;

  /** The text height. */
  private double textHeight;

  /** The padding. */
  private double padding;
  Timer timer;
  /**
   * Points at whichever of htmlView or gifView serveCustomAd created last.
   */
  WebView webView;
  WebView htmlView;

  private WebView gifView;
  /**
   * Kept here as well so the task and listener classes in this package can read nid and type
   * directly.
   */
  Ration ration;

  /**
   * Instantiates a new custom ads adapter.
   * 
   * @param adsMogoLayout the ads mogo layout
   * @param ration the ration
   */
  public CustomAdsAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
    super(adsMogoLayout, ration);
    this.ration = ration;
  }

  /**
   * Parses the ads json.
   * 
   * @param responseString the response string
   * @return the public custom
   */
  private com.adsmogo.model.obj.CustomAdInfo parseAd(String responseString) {
    // Returns null when the layout is gone; every null result makes the caller report a failed
    // request.
    AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
    if (adsMogoLayout == null) {
      return null;
    }

    com.adsmogo.model.obj.CustomAdInfo ad = new com.adsmogo.model.obj.CustomAdInfo();

    try {
      // Every key read below is required, because getString and getInt throw JSONException when a
      // key is missing, and that ends the parse with null.
      JSONObject json = new JSONObject(responseString);
      // ad type
      ad.adType = json.getInt("ad_type");
      ad.cid = json.getString("cid");
      ad.imageUrl = json.getString("img_url");
      ad.appIconUrl = json.getString("AppIcon");
      ad.appName = json.getString("AppName");
      ad.redirectUrl = json.getString("redirect_url");
      ad.appDescription = json.getString("AppDes");
      ad.adText = json.getString("ad_text");
      ad.linkType = json.getInt("link_type");
      ad.launchType = json.getInt("launch_type");

      ad.appImages = parseImageList(json.getJSONArray("AppImage"));

      ad.al = json.getInt("al");
      ad.packageName = json.getString("pn");
      // A download ad (linkType 2) whose package is already installed is dropped by returning
      // null. If the activity is gone, the check is skipped and the ad is kept.
      if (!TextUtils.isEmpty(ad.packageName)) {
        if (ad.linkType == 2) {
          Context context = adsMogoLayout.activityReference.get();
          if (null != context) {

            boolean isAppInstalled = ApiSignatureUtil.isAppInstalled(context, ad.packageName);
            if (isAppInstalled) {
              L.d("AdsMOGO SDK", "app are installed");
              return null;
            }
          }
        }
      }

      // The configured image size picks assets by rewriting size tokens in the URLs. For example,
      // an icon URL containing 76x76 becomes 38x38 for sizes 1 and 2 and 60x60 for size 3. Size 3
      // also swaps in img_url1 when it is non-empty and changes screenshot tokens from 104x156 to
      // 208x312. Any other value leaves the URLs unchanged.
      switch (adsMogoLayout.configCenter.getPngSize()) {
        case 1:
          ad.appIconUrl = ad.appIconUrl.replace("76x76", "38x38");
          break;
        case 2:
          ad.appIconUrl = ad.appIconUrl.replace("76x76", "38x38"); // 图标还是小的
          break;
        case 3:// 图标也换成大的
          if (!json.getString("img_url1").equals("")) {
            ad.imageUrl = json.getString("img_url1");
          }

          ad.appIconUrl = ad.appIconUrl.replace("76x76", "60x60");
          for (int i = 0; i < ad.appImages.size(); i++) {
            ad.appImages.set(i, ((String) ad.appImages.get(i)).replace("104x156", "208x312"));
          }
          break;
      }

      // Types 6 (HTML) and 7 (GIF) are drawn by a WebView, so no image is downloaded for them. For
      // other types, a failed blocking download of a non-empty image URL rejects the whole ad.
      if (ad.adType != 6 && ad.adType != 7) {
        if ((null != ad.imageUrl) && !ad.imageUrl.equals("")) {
          ad.image = fetchImage(ad.imageUrl);
          if (null == ad.image) { return null; }
        }
      }

      // Download ads also need their icon for the download dialog, so a failed icon download
      // rejects the ad too.
      if (ad.linkType == 2) {
        if ((null != ad.appIconUrl) && !ad.appIconUrl.equals("")) {
          ad.appIcon = fetchImage(ad.appIconUrl);
          if (null == ad.appIcon) { return null; }
        }
      }

    } catch (JSONException e) {
      L.w("AdsMOGO SDK", "parsePublicCustomJson Exception or not have ads");
      return null;
    }
    // On success the ad's cid is copied into the shared ration as nid. The tag becomes
    // "&download=1" for download ads and empty otherwise. An empty cid leaves the ration
    // untouched.
    if (!TextUtils.isEmpty(ad.cid)) {
      getRation().nid = ad.cid;
      String tag = "";
      if (ad.linkType == 2) {
        tag = tag + "&download=1";
      }
      getRation().tag = tag;
    }
    return ad;
  }

  /**
   * Collects the non-null strings. Any JSONException discards the whole list and returns null
   * rather than a partial list.
   */
  private static List parseImageList(JSONArray array) {
    ArrayList result = new ArrayList();
    try {
      for (int i = 0; i < array.length(); i++) {
        String url = array.getString(i);
        if (url != null) {
          result.add(url);
        }
      }
    } catch (JSONException e) {
      L.e("AdsMOGO SDK",
          "JSONException in parsing image JSON. This may or may not be fatal.", e);
      result = null;
    }

    return result;
  }

  /**
   * 启动计数Service
   * 
   * @param adsMogoLayout AdsMogoLayout
   * @param adType int
   */
  void startCountService(AdsMogoLayout adsMogoLayout, int adType) {
    // Only ads with al equal to 1 start the CountService, and ad types 45 and 9 never do. The
    // intent carries the package, the current time, the app id, the cid, the device id and the
    // country, with fixed adtype "2" and actype "3". Expects customAd to be set and the activity
    // to be reachable.
    if (customAd.al == 1) {
      if (adType != 45 && adType != 9) {
        L.d("AdsMOGO SDK", "start CountService");
        Activity activity = adsMogoLayout.activityReference.get();
        Intent countServiceIntent = new Intent(activity, CountService.class);
        countServiceIntent.putExtra("package_name", customAd.packageName);
        countServiceIntent.putExtra("package_time", System.currentTimeMillis());
        countServiceIntent.putExtra("appid", adsMogoLayout.configCenter.getAppid());
        countServiceIntent.putExtra("cid", customAd.cid);
        countServiceIntent.putExtra("uuid", GetUserInfo.getDeviceID(activity));
        countServiceIntent.putExtra("country", adsMogoLayout.configCenter.getCountryCode());
        countServiceIntent.putExtra("adtype", "2");
        countServiceIntent.putExtra("type", ration.type + "");
        countServiceIntent.putExtra("actype", "3");
        countServiceIntent.putExtra("secondDomain", AdsMogoRequestDomain.getSecondDomain());
        activity.startService(countServiceIntent);
      }

    }
  }

  /**
   * 广告数据收集和拉取成功之后通知adsmogolayout
   * 
   * @param status
   * @param adView
   * @param width
   * @param height
   */
  final void notifyAdResult(boolean status, ViewGroup adView, int width, int height) {
    // Before notifying, records "cid|type" under the ration type in RIBAdcount's map. For example,
    // type 27 with cid abc stores key "27" and value "abc|27", and an empty cid gives "|27". The
    // result is dropped if the activity or RIBAdcount is gone. The listener is skipped while the
    // activity is finishing or after finish() has cleared it.
    AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
    if (null != adsMogoLayout) {
      Activity activity = adsMogoLayout.activityReference.get();
      if (null == activity || null == RIBAdcount) { return; }
      String cid = "";
      if (null != customAd && !TextUtils.isEmpty(customAd.cid)) {
        cid = customAd.cid;
      }
      RIBAdcount.getTypeCidMap().put(getRation().type + "", cid+"|"+getRation().type);
      if (!activity.isFinishing() && null != adsMogoCoreListener) {
        if (!status) {
          adsMogoCoreListener.requestAdFail(adView);
        } else {
          adsMogoCoreListener.requestAdSuccess(adView, getRation().type, width, height);
        }
      }
    }
  }

  /**
   * Fetch image from url.
   * 
   * @param imgAddrString the img addr string
   * @return the drawable
   */
  public static Drawable fetchImage(final String imgAddrString) {

    // Blocking download through URL.getContent. Any exception, such as a bad URL, a network error
    // or content that is not a stream, is logged and yields null. The stream is closed in finally
    // whether or not decoding succeeds.
    Drawable draw = null;

    try {
      URL url = new URL(imgAddrString);
      java.io.InputStream is = (java.io.InputStream) url.getContent();
      try {
        draw = Drawable.createFromStream(is, "src");
      } finally {
        is.close();
      }
    } catch (Exception e) {
      L.w("AdsMOGO SDK",
          "Unable to fetchImage() and imgUrl-->" + imgAddrString, e);
    }

    return draw;
  }

  /**
   * Requests a custom ad from the server.
   * 
   * @param nid the ad id
   * @param adType the ad type
   * @return the parsed ad, or null
   */
  public final com.adsmogo.model.obj.CustomAdInfo requestAd(String nid, int adType) {
    // The URL template is chosen by adType: 45 default, 27 signed, 48 partner, 54 second partner,
    // and any other type the custom template. Each template takes its arguments in its own order.
    AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
    if ((adsMogoLayout == null)) { return null; }
    Activity activity = adsMogoLayout.activityReference.get();
    DefaultHttpClient httpClient = new DefaultHttpClient();
    String deviceId = GetUserInfo.getDeviceID(activity);
    String appid = adsMogoLayout.configCenter.getAppid();
    String countryCode = adsMogoLayout.configCenter.getCountryCode();
    String netValue = GetUserInfo.getNetworkType(activity);
    String cityName = adsMogoLayout.configCenter.getCityName();
    String lngLat = adsMogoLayout.configCenter.getLatitudeAndlongitude();
    String urlTemp = "";
    String signature = "";
    if (adType == 45) {
      urlTemp = String.format(AdsMogoRequestDomain.defaultAdUrl, appid, "1", countryCode, deviceId,
          netValue);
    } else if (adType == 27) {
      urlTemp = String.format(AdsMogoRequestDomain.signedAdUrl, appid, nid, "1",
          countryCode, deviceId, netValue, 0);
      // The signature covers appid, "1", the country, "2", the network type, the device id, the
      // nid and a constant string, in that order. It is sent as header "c".
      signature = ApiSignatureUtil.sign(appid + "1" + countryCode
          + "2" + netValue + deviceId + nid
          + "SIGNING_SALT_PLACEHOLDER");
    } else if (adType == 48) {
      urlTemp = String.format(AdsMogoRequestDomain.partnerAdUrl, appid, nid, deviceId,
          "1", countryCode, netValue);
    } else if (adType == 54) {
      urlTemp = String.format(AdsMogoRequestDomain.secondPartnerAdUrl, appid, nid, deviceId,
          "1", countryCode, netValue);
    } else {
      urlTemp = String.format(AdsMogoRequestDomain.customAdUrl, appid, nid, deviceId,
          countryCode, "1");
    }

    // Area (the URL-encoded city) and ll are appended only when they are non-empty.
    if (!TextUtils.isEmpty(cityName)) {
      urlTemp = urlTemp + "&area=" + URLEncoder.encode(cityName);
    }
    if (!TextUtils.isEmpty(lngLat)) {
      urlTemp = urlTemp + "&ll=" + lngLat;
    }
    // MAC address without separators
    String mac = GetUserInfo.getIDByMAC(activity);
    // Strips separators, so "AA:BB:CC" becomes "AABBCC".
    mac = mac.replace(":", "");
    urlTemp = urlTemp + "&mac=" + mac;
    // nextDouble is in [0,1), so the index falls in 0 to size-1. For example, with 3 domains and a
    // draw of 0.7, the index is (int) 2.1, which is 2.
    int index = (int) (new Random().nextDouble() * AdsMogoRequestDomain
        .getDomainList().size());
    // The host is "cus." followed by the second-level domain and the chosen domain; urlTemp
    // supplies the path and query.
    String urlCustom = "http://cus." + AdsMogoRequestDomain.getSecondDomain()
        + AdsMogoRequestDomain.getDomainList().get(index) + urlTemp;
    HttpGet httpget = new HttpGet(urlCustom);
    if (adType == 27) {
      httpget.setHeader("c", signature);
    }
    HttpResponse response;
    try {
      // The status line is only logged, and any returned body goes to parseAd.
      response = httpClient.execute(httpget);
      L.d("AdsMOGO SDK", response.getStatusLine().toString());

      HttpEntity entity = response.getEntity();
      if (entity != null) {
        String json = EntityUtils.toString(entity);
        return parseAd(json);
      }
    } catch (ClientProtocolException e) {
      L.e("AdsMOGO SDK", "Caught ClientProtocolException in getAd()", e);
    } catch (IOException e) {
      L.e("AdsMOGO SDK", "Caught IOException in getAd()", e);
    } finally {
      // Runs on every path, including after the return from parseAd, so each call's client is
      // released.
      httpClient.getConnectionManager().shutdown();
    }

    return null;
  }

  /**
   * Builds the view for the loaded custom ad and reports the result.
   */
  public final void serveCustomAd() {

    // Creates views, so it runs on the handler thread where CustomRenderTask posts it.
    AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
    if (adsMogoLayout == null) {
      return;
    }
    Activity activity = adsMogoLayout.activityReference.get();
    if (activity == null) {
      return;
    }

    if (customAd == null) {
      notifyAdResult(false, null, 0, 0);
    } else {
      // Pixel sizes come from density-scaled units: 320 by 50 for the ad, 42 for the icon, 20 for
      // the gradient strip and 4 for padding.
      density = AdsMogoScreenCalc.getDensity(activity);
      adWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
      adHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
      iconSize = AdsMogoScreenCalc.convertToScreenPixels(42, density);
      textHeight = AdsMogoScreenCalc.convertToScreenPixels(20, density);
      padding = AdsMogoScreenCalc.convertToScreenPixels(4, density);
      Extra appConfigJson = adsMogoLayout.configCenter.adsMogoConfigDataList
          .getCurConfigData().getExtra();
      switch (customAd.adType) {
        case 1:
          L.d("AdsMOGO SDK", "Serving custom type: banner");
          RelativeLayout adLayout = new RelativeLayout(activity);
          // A banner with no image reports failure and passes its empty layout.
          if (customAd.image == null) {
            notifyAdResult(false, adLayout, 0, 0);
            return;
          }
          ImageView adImage = new ImageView(activity);
          adImage.setImageDrawable(customAd.image);
          adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
          RelativeLayout.LayoutParams rip = new RelativeLayout.LayoutParams(
              (int) adWidth, (int) adHeight);
          rip.addRule(RelativeLayout.CENTER_IN_PARENT);
          adLayout.addView(adImage, rip);
          // The banner image is center-cropped to the ad size, but WRAP_CONTENT is reported as the
          // size.
          notifyAdResult(true, adLayout, RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
          break;

        case 2:
          L.d("AdsMOGO SDK", "Serving custom type: icon");

          RelativeLayout adIconLayout = new RelativeLayout(activity);
          if (customAd.image == null) {
            notifyAdResult(false, null, 0, 0);
            return;
          }
          // The icon ad uses the configured background colour, with a white gradient fading from
          // alpha 100 to 0 across its top textHeight strip.
          adIconLayout.setLayoutParams(new FrameLayout.LayoutParams((int) adWidth, (int) adHeight));

          ImageView gradImage = new ImageView(activity);
          int bgColor = Color.rgb(appConfigJson.bgRed,
              appConfigJson.bgGreen, appConfigJson.bgBlue);
          GradientDrawable bggd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
              new int[] { Color.argb(100, 255, 255, 255),
                  Color.argb(0, 255, 255, 255) });
          gradImage.setBackgroundDrawable(bggd);
          RelativeLayout.LayoutParams adGradRip = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.FILL_PARENT, (int) textHeight);
          gradImage.setBackgroundDrawable(bggd);
          adIconLayout.addView(gradImage, adGradRip);

          adIconLayout.setBackgroundColor(bgColor);
          ImageView adIcon = new ImageView(activity);
          adIcon.setImageDrawable(customAd.image);
          // The id lets the text be placed RIGHT_OF the icon.
          adIcon.setId(10);
          RelativeLayout.LayoutParams rip2 = new RelativeLayout.LayoutParams(
              (int) iconSize, (int) iconSize);
          rip2.setMargins((int) padding, (int) padding, (int) padding, (int) padding);
          adIconLayout.addView(adIcon, rip2);

          TextView adText = new TextView(activity);
          try {
            // An ad with no text fails.
            if (customAd.adText == null) {
              notifyAdResult(false, null, 0, 0);
              return;
            }
          } catch (Exception e) {
            customAd.adText = "Haven't description!";
          }
          adText.setText(customAd.adText);

          adText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
          adText.setTextColor(Color.rgb(appConfigJson.fgRed,
              appConfigJson.fgGreen, appConfigJson.fgBlue));

          // The text is bold, 16sp, at most two lines, in the configured foreground colour.
          adText.setMaxLines(2);
          adText.setTextSize(16);

          RelativeLayout.LayoutParams rip3 = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
          rip3.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
          rip3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          rip3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          rip3.addRule(RelativeLayout.CENTER_VERTICAL);
          rip3.addRule(RelativeLayout.CENTER_IN_PARENT);
          adText.setGravity(Gravity.CENTER_VERTICAL);
          adIconLayout.addView(adText, rip3);
          // Unlike the banner, the icon ad reports its pixel size.
          notifyAdResult(true, adIconLayout, (int) adWidth, (int) adHeight);
          break;

        case 6:
          L.d("AdsMOGO SDK", "Serving custom type: html");
          // The ad text is loaded as HTML with JavaScript on. LoadTimeoutClient reports the result
          // later, so this path returns without calling notifyAdResult.
          if (customAd != null && customAd.adText != null
              && !customAd.adText.equals("")) {

            htmlView = new WebView(activity);
            webView = htmlView;
            WebSettings webSettings = htmlView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            htmlView.setVerticalScrollBarEnabled(false);
            htmlView.setHorizontalScrollbarOverlay(false);
            htmlView.setWebViewClient(new LoadTimeoutClient(this, this));
            htmlView.loadDataWithBaseURL(null, customAd.adText, "text/html", "UTF-8", null);
          } else {
            L.w("AdsMOGO SDK",
                "html content is null or length is 0");
            notifyAdResult(false, null, 0, 0);
          }
          return;

        case 7:
          L.d("AdsMOGO SDK", "Serving custom type: gif");
          if (customAd != null && customAd.imageUrl != null
              && !customAd.imageUrl.equals("")) {
            gifView = new WebView(activity);
            webView = gifView;
            gifView.setVerticalScrollBarEnabled(false);
            gifView.setHorizontalScrollbarOverlay(false);
            gifView.setWebViewClient(new LoadTimeoutClient(this, this));
            // The GIF is wrapped in a zero-margin page with a 320 by 50 img tag.
            String gifHtml = "<body style=\"padding:0; margin:0\">"
                + "<img src=\"" + customAd.imageUrl + "\" width=320 height=50"
                + " border=0 align=\"middle\" " + "/></body>";
            gifView.loadData(gifHtml, "text/html", "UTF-8");
          } else {
            L.w("AdsMOGO SDK",
                "gif image link is null or length is 0");
            notifyAdResult(false, null, 0, 0);
          }
          return;

        default:
          L.w("AdsMOGO SDK", "Unknown custom type!");
          notifyAdResult(false, null, 0, 0);
          return;
      }
      // Reached only by the banner and icon cases; the loaded image drawable is dropped once its
      // view has been built.
      if (null != customAd) {
        if (null != customAd.image) {
          customAd.image = null;
        }
      }
    }
  }

  /**
   * Adds the package to the pipe-delimited "pks" list in private preferences. For example, an
   * empty value becomes "|com.a|" and then "|com.a|com.b|". A package already present between
   * pipes is not added twice. Expects the layout and its activity to still be reachable.
   */
  public final void recordPackage() {
    if (null != customAd) {
      if (!TextUtils.isEmpty(customAd.packageName)) {
        AdsMogoLayout adsMogoLayout = adMogoLayoutReference
            .get();
        Context context = adsMogoLayout.activityReference.get();
        String appPackage = customAd.packageName;
        // 一次有效点击的存储
        SharedPreferences preferences = context
            .getSharedPreferences(
                "SIGNING_SALT_PLACEHOLDER",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String PKS = "pks";
        String pks = preferences.getString(PKS, "");
        if (!pks.contains("|" + appPackage + "|")) {
          if (0 >= pks.length()) {
            pks += "|";
          }
          pks += appPackage + "|";
        }
        editor.putString(PKS, pks);
        // commit writes synchronously before returning.
        editor.commit();

        ApiSignatureUtil.isAppInstalled(
            context, appPackage);

      }
    }
  }

  /**
   * 发送点击统计
   */
  public final void sendCountClick() {
    // Sends the same count call that onPageComplete sends, skipped if the core has been released.
    AdsMogoCore core = adsMogoCoreReference.get();
    if (null != core) {
      core.sendCount(getRation());
    }
    L.v("AdsMOGO SDK", "sendCountClick finish");
  }

  @Override
  public final void clearCache() {
    // Clears each WebView's cache and drops the reference so that it can be collected.
    if (null != htmlView) {
      htmlView.clearCache(true);
      htmlView = null;
    }
    if (null != gifView) {
      gifView.clearCache(true);
      gifView = null;
    }
  }

  @Override
  public final Ration click() {

    // Returns the ration when an outside activity handled the link. Returns null when there is no
    // ad, when the in-app web view took the link or when the download path ran.
    if ((null == customAd) || (null == customAd.redirectUrl)) {
      L.w("AdsMOGO SDK",
          "In onInterceptTouchEvent(), but custom.link is null");
    } else {
      AdsMogoLayout adsMogoLayout = adMogoLayoutReference
          .get();
      Context context = adsMogoLayout.activityReference.get();
      if (context == null) {
        return null;
      }
      // 判断如果是下载类的广告直接处理
      if (customAd.linkType == 2) {
        boolean isHorizontal = false;
        // 获取当前屏幕状态
        int orientation = context.getResources().getConfiguration().orientation;
        // Orientations other than landscape leave isHorizontal false.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          isHorizontal = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          isHorizontal = false;
        }
        // Launch type 2 downloads directly, after a confirmation dialog when the layout asks for
        // one; the dialog text is Chinese for country "cn". Counting, the CountService and package
        // recording happen on confirm, or at once when there is no dialog. Other launch types show
        // AppDownloadDialog and start the CountService immediately.
        if (customAd.launchType == 2) {
          if (adsMogoLayout.downloadIsShowDialog) {
            String message = "Are you sure you want to download?";
            String title = "Message";
            String ok = "OK";
            String cancel = "Cancel";
            if (adsMogoLayout.configCenter.getCountryCode()
                .equalsIgnoreCase("cn")) {
              message = "确定要下载吗?";
              title = "提示";
              ok = "确认";
              cancel = "取消";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(ok,
                    new DownloadConfirmListener(this, context,
                        adsMogoLayout))
                .setNegativeButton(cancel, new DownloadCancelListener(this));
            builder.create();
            builder.show();
          } else {
            AdsMogoCore core = adsMogoCoreReference.get();
            ApiSignatureUtil
                .startDownload(customAd.redirectUrl,
                    customAd.appName, context);
            if (null != core) {
              core.sendCount(getRation());

            }
            startCountService(adsMogoLayout, ration.type);
            recordPackage();
          }
        } else {
          AppDownloadDialog dialog = new AppDownloadDialog(this.getRation().type,
              customAd.cid, adsMogoLayout, context, customAd.appIcon,
              customAd.appName, customAd.appDescription, customAd.appImages, customAd.redirectUrl,
              isHorizontal, this);
          dialog.show();
          startCountService(adsMogoLayout, ration.type);
        }
      } else if (customAd.linkType == 1) {
        try {
          // The static reference lets AdsMogoWebView reach this adapter. If starting it throws,
          // the reference is cleared and the link opens through ACTION_VIEW instead, returning the
          // ration.
          AdsMogoWebView.customAdapter = this;
          Intent intent = new Intent(context, AdsMogoWebView.class);
          Bundle bundle = new Bundle();
          bundle.putString("link", customAd.redirectUrl);
          intent.putExtras(bundle);
          context.startActivity(intent);
          return null;
        } catch (Exception e) {
          AdsMogoWebView.customAdapter = null;
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          Uri content_url = Uri.parse(customAd.redirectUrl);
          intent.setData(content_url);
          context.startActivity(intent);
          return getRation();
        }
      } else {
        try {
          Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(customAd.redirectUrl));

          in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          if (customAd.linkType == 4) {
            in.setDataAndType(Uri.parse(customAd.redirectUrl), "video/*");
          }
          if (customAd.linkType == 5) {
            in.setDataAndType(Uri.parse(customAd.redirectUrl), "audio/*");
          }
          context.startActivity(in);
        } catch (Exception e) {
          L.w("AdsMOGO SDK", "onclick open activity err:" + e);
        }
        return getRation();
      }
    }
    return null;
  }

  @Override
  public final void finish() {
    // Clearing the listener makes later notifyAdResult calls report nothing.
    adsMogoCoreListener = null;
    L.d("AdsMOGO SDK", "Ad Finished");
  }

  @Override
  public final void handle() {
    AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
    if (null == adsMogoLayout) {
      L.w("AdsMOGO SDK",
          "handle AdsMogoLayout reference fail AdMogo will sleep");
    } else {
      // Zero delay on the scheduler keeps the network work off the main thread; this adapter
      // serves as both target and source.
      adsMogoLayout.scheduler.schedule(new CustomLoadTask(this, this),
          0, TimeUnit.SECONDS);
    }
  }

  /**
   * 页面加载完成时候发送展现
   */
  @Override
  public final void onPageComplete() {
    // Sends the impression count after the superclass handles page completion.
    super.onPageComplete();
    AdsMogoCore core = adsMogoCoreReference.get();
    if (null != core) {
      core.sendCount(getRation());
    }
  }

}
