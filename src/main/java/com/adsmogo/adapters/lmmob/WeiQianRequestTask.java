/*
 * Runs on the layout's scheduler and performs one WeiQian ad request. It reads AppID and
 * PublisherID from the ration key's JSON, gathers device, network and location values, fills
 * WeiQianAdapter.requestUrlTemplate, appends optional parameters, and sends a GET request. On
 * status "ok" with a parsable ad, it stores the ad in outer.ad and schedules WeiQianScheduleTask,
 * which leads to rendering. Every failure after the activity check reports failure through
 * outer.notifyAdResult and stops. A missing layout or activity returns with no report.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class WeiQianRequestTask implements Runnable
{
    /**
     * outer receives the parsed ad and the result reports, while adapter supplies the layout
     * reference. handle passes the same instance for both.
     */
    private WeiQianAdapter outer;
    private WeiQianAdapter adapter;
    private Ration ration;
    
    public WeiQianRequestTask(WeiQianAdapter outer, WeiQianAdapter adapter, Ration ration)
    {
        this.outer = outer;
        this.adapter = adapter;
        this.ration = ration;
    }
    
    @Override
    public final void run()
    {
        AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
        if (adMogoLayout == null)
        {
            L.e("AdsMOGO SDK", "Request  weiQian adMogoLayout=null");
            return;
        }
        Activity activity = adMogoLayout.activityReference.get();
        if (activity == null)
            return;
        
        String appId = "";
        String publisherId = "";
        
        try
        {
            // ration.key must be JSON such as {"AppID":"a","PublisherID":"p"}. If either key is
            // missing, the request ends as a failure here.
            JSONObject jsonObject = new JSONObject(ration.key);
            appId= jsonObject.getString("AppID");
            publisherId= jsonObject.getString("PublisherID");
        }
        catch (Exception e)
        {
            outer.notifyAdResult(false, null);
            L.e("AdsMOGO SDK", "WeiQian parse JSON or Stringformat err :" + e);
            return;
        }
        // Colons are removed and letters lower-cased, so "AA:BB:CC:00:11:22" becomes
        // "aabbcc001122" before it is URL-encoded.
        String mac = GetUserInfo.getIDByMAC(activity).replace(":", "").toLowerCase();
        String encodedMac  = ApiSignatureUtil.encodeUrl(mac);
        String packageName = GetUserInfo.getPackageName(activity);
        String ip = GetUserInfo.getIpAddress();
        String mcc = GetUserInfo.getMccInfo(activity);
        String mnc = GetUserInfo.getMncInfo(activity);
        String latitudeAndlongitude = adMogoLayout.configCenter.getLatitudeAndlongitude();
        String[] coordinates;
        String latitude = "";
        String longitude = "";
        // A value like "39.9,116.3" gives lat 39.9 and lng 116.3. A string with no comma leaves
        // both empty, so neither parameter is appended.
        if (latitudeAndlongitude != null && !latitudeAndlongitude.equals("") && 
                                (coordinates = latitudeAndlongitude.split(",")) != null && coordinates.length > 1)
        {
                latitude = coordinates[0];
                longitude = coordinates[1];
        }
        String screenSize = "";
        // For example, {480, 800} gives "480x800". A missing or short array leaves sr empty.
        int[] widthAndHeight = AdsMogoScreenCalc.getWidthAndHeight(activity);
        if (widthAndHeight != null && widthAndHeight.length > 1)
                            screenSize = widthAndHeight[0] + "x" + widthAndHeight[1];
        // A network type of "2" is sent as ct=1, and any other value is sent as ct=2.
        String network = GetUserInfo.getNetworkType(activity).equals("2") ? "1" : "2";
        // Manufacturer and model are URL-encoded because they can contain spaces. The imei, imsi,
        // ip and package name are inserted exactly as returned.
        String manufacturer = WeiQianAdapter.encodeUrl(Build.MANUFACTURER);
        String model = WeiQianAdapter.encodeUrl(Build.MODEL);
        String imei = GetUserInfo.getImei(activity);
        String imsi = GetUserInfo.getImsi(activity);
        String requestUrl = null;
        try
        {
            // The argument order must match the template: the encoded MAC fills dev, publisherId
            // fills key, appId fills as, and the literal "1" fills ac.
            requestUrl = String.format(WeiQianAdapter.requestUrlTemplate, encodedMac, publisherId, appId, packageName, ip, "1", screenSize, network, manufacturer, model, imei, imsi);
        }
        catch (Exception e)
        {
            outer.notifyAdResult(false, null);
            L.e("AdsMOGO SDK", "WeiQian URL Stringformat err :" + e);
            return;
        }
        // The optional parameters are appended only when non-empty, so absent values add no empty
        // keys. These values are not URL-encoded.
        if (!TextUtils.isEmpty(mcc))
                            requestUrl = requestUrl + "&mcc=" + mcc;
        if (!TextUtils.isEmpty(mnc))
                            requestUrl = requestUrl + "&mnc=" + mnc;
        if (!TextUtils.isEmpty(latitude))
                            requestUrl = requestUrl + "&lat=" + latitude;
        if (!TextUtils.isEmpty(longitude))
                            requestUrl = requestUrl + "&lng=" + longitude;
        // userAgent is already encoded by WeiQianWebViewInitTask. It is empty if that task has not
        // yet run on the handler.
        if (!TextUtils.isEmpty(this.outer.userAgent))
                            requestUrl = requestUrl + "&ua=" + this.outer.userAgent;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        try
        {
            if (!TextUtils.isEmpty(requestUrl))
            {
                HttpResponse httpResponse = httpClient.execute(new HttpGet(requestUrl));
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    String responseContent = EntityUtils.toString(httpEntity);
                    // An empty body counts as a failed request.
                    if (TextUtils.isEmpty(responseContent))
                    {
                        L.e("AdsMOGO SDK", "WeiQian return is null");
                        this.outer.notifyAdResult(false, null);
                    }
                    else
                    {
                        JSONObject jsonObject = new JSONObject(responseContent);
                        // A reply with no "status" key throws, and the catch below reports
                        // failure.
                        if (jsonObject.getString("status").equals("ok"))
                        {
                            this.outer.ad = WeiQianAdapter.parseAd(jsonObject);
                            if (this.outer.ad != null)
                            {
                                // Scheduling WeiQianScheduleTask, not rendering here, keeps
                                // WebView work off this thread, because that task posts renderAd
                                // to the handler.
                                adMogoLayout.scheduler.schedule(new WeiQianScheduleTask(this.outer, this.adapter), 0L, TimeUnit.SECONDS);
                            }
                            else
                            {
                                L.e("AdsMOGO SDK", "Weiqian ads is null");
                                this.outer.notifyAdResult(false, null);
                            }
                        }
                        else
                        {
                            // If "message" is missing, this line throws before the report, and the
                            // catch below still reports failure exactly once.
                            L.e("AdsMOGO SDK", "WeiQian request err :" + jsonObject.getString("message"));
                            this.outer.notifyAdResult(false, null);
                        }
                    }
                }
                else
                {
                    L.e("AdsMOGO SDK", "WeiQian request  err:StatusCode is not 200");
                    this.outer.notifyAdResult(false, null);
                }
            }
        }
        catch (Exception ex)
        {
            // Network, parsing and JSON errors all end up here, as a single failure report.
            this.outer.notifyAdResult(false, null);
            L.e("AdsMOGO SDK", "WeiQian request err:" + ex);
        }
        finally
        {
            // Running in finally, this releases the client's connections whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
