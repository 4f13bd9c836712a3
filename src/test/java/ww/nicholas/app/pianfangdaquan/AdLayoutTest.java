/*
 * Robolectric tests that open the content screen through AdStage and serve answers from a folder
 * through StubServer. Each then runs the UI thread until the listener events or recorded requests
 * it expects appear. Each test checks one path: ad rotation, total failure, click counts, audience
 * reports with and without location, ROM versus server config, the in-app browser, and the APK
 * download.
 */
package ww.nicholas.app.pianfangdaquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
    /**
     * Host then path, used both as an answer path and as the text requestsWith looks for.
     */
    static final String CONFIG = "cfg.adsmogo.net/GetConfig.ashx";
    /**
     * An LmMob answer of type "1" with text and a landing link, served under the queryad answer
     * path in the tests that use it.
     */
    static final String LMMOB_AD = "{\"type\":\"1\",\"showText\":\"今日推荐\",\"clickUrl\":\"http://adserving.imMob.cn/landing\"}";

    /**
     * The first ration (66) has no ad answer served, so its request fails and the layout moves on
     * to 46. That ad's WebView shows the answer's text, and the 46 ad is asked for exactly once,
     * with its key as adu.
     */
    @Test
    public void rotationSkipsAFailedRationAndShowsTheNextOnesAd() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(0, 1, "66:api-key", "46:lmmob-key"), "adserving.imMob.cn/queryad", LMMOB_AD);
        AdStage.Heard heard = AdStage.open(AdStage.Heard.class, "正文");

        AdStage.await("the ad", () -> heard.events.contains("receive 46"));
        assertEquals(Arrays.asList("request 66", "request 46", "receive 46"), heard.events);
        String shown = AdStage.describe(heard.adsMogoLayoutCode);
        assertTrue(shown, shown.contains("WebView HTML:") && shown.contains("今日推荐"));
        assertEquals(1, StubServer.requestsWith("GET http://adserving.imMob.cn/queryad?adu=lmmob-key").size());
    }

    /**
     * Rations 46 and 999 both fail. 46 has no ad answer and 999 is never requested, so only one
     * request event comes before "failed", and the layout stays empty.
     */
    @Test
    public void everyRationFailingTellsTheListener() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(0, 1, "46:lmmob-key", "999:unknown"));
        AdStage.Heard heard = AdStage.open(AdStage.Heard.class, "正文");

        AdStage.await("the failure", () -> heard.events.contains("failed"));
        assertEquals(Arrays.asList("request 46", "failed"), heard.events);
        assertEquals(0, heard.adsMogoLayoutCode.getChildCount());
    }

    /**
     * The touch gives the click event at once. The Click.ashx count, with the app id and type 46,
     * is awaited because it may arrive later.
     */
    @Test
    public void touchOnTheShownAdCountsTheClick() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(0, 1, "46:lmmob-key"), "adserving.imMob.cn/queryad", LMMOB_AD,
                "cfg.adsmogo.net/Click.ashx", "");
        AdStage.Heard heard = AdStage.open(AdStage.Heard.class, "正文");
        AdStage.await("the ad", () -> heard.events.contains("receive 46"));

        AdStage.touch(heard);
        assertTrue(heard.events.contains("click 46"));
        AdStage.await("the click count", () -> !StubServer.requestsWith("/Click.ashx?aid=YOUR_ADSMOGO_APP_ID&type=46").isEmpty());
    }

    /**
     * With locationOn 0 and no rations, the audience report is still sent and no geocode request
     * goes out.
     */
    @Test
    public void audienceIsReportedWithoutGeocodeWhenLocationIsOff() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(0, 1), "cfg.adsmogo.net/Audiance.ashx", "");
        AdStage.open("正文");

        AdStage.await("the audience report", () -> !StubServer.requestsWith("/Audiance.ashx?aid=YOUR_ADSMOGO_APP_ID").isEmpty());
        assertTrue(StubServer.requestsWith("maps.google.com").isEmpty());
    }

    /**
     * With locationOn 1 and a GPS fix of 22.5,114.1, the fix is geocoded once. The report carries
     * the country short name in lower case (cn), the percent-encoded names from the geocode answer
     * as lc, and the coordinates as ll, the last parameter before the line end.
     */
    @Test
    public void audienceGeocodesTheLastLocationWhenLocationIsOn() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(1, 1), "cfg.adsmogo.net/Audiance.ashx", "",
                "maps.google.com/maps/api/geocode/json", "{\"results\":[{\"address_components\":["
                        + "{\"long_name\":\"深圳\",\"short_name\":\"SZ\",\"types\":[\"locality\",\"political\"]},"
                        + "{\"long_name\":\"广东\",\"short_name\":\"GD\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                        + "{\"long_name\":\"中国\",\"short_name\":\"CN\",\"types\":[\"country\",\"political\"]}]}]}");
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        AdStage.open("正文");

        AdStage.await("the audience report", () -> !StubServer.requestsWith("/Audiance.ashx").isEmpty());
        assertEquals(1, StubServer.requestsWith("GET http://maps.google.com/maps/api/geocode/json?latlng=22.5,114.1&").size());
        String report = StubServer.requestsWith("/Audiance.ashx").get(0);
        assertTrue(report, report.contains("&cn=cn&lc=%E5%B9%BF%E4%B8%9C,%E6%B7%B1%E5%9C%B3&ll=22.5,114.1\n"));
    }

    /**
     * The timestamp of the config stored for this app id, "1" and the layout's country code.
     */
    private static long storedTimestamp(AdStage.Heard screen) {
        return ApiSignatureUtil.getRomConfigData(screen, "YOUR_ADSMOGO_APP_ID", "1",
                screen.adsMogoLayoutCode.configCenter.getCountryCode()).getExtra().timestamp;
    }

    /**
     * Stores a ROM config under the default locale's country in lower case, so "US" gives "us".
     */
    private static void storeRomConfig(String json) {
        ApiSignatureUtil.saveRomConfigData(RuntimeEnvironment.getApplication(), "YOUR_ADSMOGO_APP_ID", "1",
                java.util.Locale.getDefault().getCountry().toLowerCase(), json);
    }

    /**
     * With no stored config, the server's config (timestamp 7) is stored by the time the ad has
     * come.
     */
    @Test
    public void withoutARomConfigTheServersIsStoredAndUsed() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(0, 7, "46:lmmob-key"), "adserving.imMob.cn/queryad", LMMOB_AD);
        AdStage.Heard heard = AdStage.open(AdStage.Heard.class, "正文");

        AdStage.await("the ad", () -> heard.events.contains("receive 46"));
        assertEquals(7, storedTimestamp(heard));
    }

    /**
     * The ROM config (5) is used first, so 46 is requested first. The server's 9 is newer, so it
     * is both stored and made current. With the server at 3, the ROM's 5 stays stored.
     */
    @Test
    public void aRomConfigIsUsedAtOnceAndReplacedOnlyByANewerOne() throws Exception {
        storeRomConfig(AdStage.config(0, 5, "46:rom-key"));
        AdStage.answers(CONFIG, AdStage.config(0, 9, "66:server-key"), "adserving.imMob.cn/queryad", LMMOB_AD);
        AdStage.Heard heard = AdStage.open(AdStage.Heard.class, "正文");

        AdStage.await("the ROM's ad", () -> heard.events.contains("receive 46"));
        assertEquals("request 46", heard.events.get(0));
        assertEquals(9, storedTimestamp(heard));
        assertEquals(9, heard.adsMogoLayoutCode.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().timestamp);

        storeRomConfig(AdStage.config(0, 5, "46:rom-key"));
        AdStage.answers(CONFIG, AdStage.config(0, 3, "66:server-key"), "adserving.imMob.cn/queryad", LMMOB_AD);
        AdStage.Heard older = AdStage.open(AdStage.Heard.class, "正文");
        AdStage.await("the ROM's ad", () -> older.events.contains("receive 46"));
        // One config request is recorded in the second run, and the store still holds 5, since 3
        // is not newer than 5.
        assertEquals(1, StubServer.requestsWith(CONFIG).size());
        assertEquals(5, storedTimestamp(older));
    }

    /**
     * A touch on the custom ad opens AdsMogoWebView with the adapter parked in its static
     * customAdapter. Once the landing page loads, the count with nid c9 (the answer's cid) is sent
     * and customAdapter is cleared.
     */
    @Test
    public void inAppBrowserTellsTheParkedAdapterWhenThePageHasLoaded() throws Exception {
        AdStage.answers(CONFIG, AdStage.config(0, 1, "9:custom-key"), "cus.adsmogo.net/GetCustomAd.ashx",
                "{\"ad_type\":6,\"cid\":\"c9\",\"img_url\":\"\",\"AppIcon\":\"\",\"AppName\":\"\",\"redirect_url\":\"http://cus.adsmogo.net/landing\","
                        + "\"AppDes\":\"\",\"ad_text\":\"<b>html ad</b>\",\"link_type\":1,\"launch_type\":0,\"AppImage\":[],\"al\":0,\"pn\":\"\"}",
                "cfg.adsmogo.net/Count.ashx", "");
        AdStage.Heard heard = AdStage.open(AdStage.Heard.class, "正文");
        AdStage.await("the ad", () -> heard.events.contains("receive 9"));

        AdStage.touch(heard);
        Intent browser = shadowOf(heard).getNextStartedActivity();
        assertEquals(AdsMogoWebView.class.getName(), browser.getComponent().getClassName());
        assertNotNull(AdsMogoWebView.customAdapter);
        AdsMogoWebView page = Robolectric.buildActivity(AdsMogoWebView.class, browser).setup().get();

        AdStage.await("the landing page's count", () -> !StubServer.requestsWith("/Count.ashx?aid=YOUR_ADSMOGO_APP_ID&type=9&nid=c9").isEmpty());
        assertNull(AdsMogoWebView.customAdapter);
        // The page's first content child is the WebView, which loaded the answer's redirect_url.
        WebView landing = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://cus.adsmogo.net/landing", shadowOf(landing).getLastLoadedUrl());
    }

    /**
     * startDownload queues an UpdateService intent. Running it by hand copies the served bytes to
     * demo.apk in the files folder and starts an ACTION_VIEW installer on that file with the APK
     * MIME type.
     */
    @Test
    public void updateServiceDownloadsTheApkAndOpensTheInstaller() throws Exception {
        AdStage.answers("cfg.adsmogo.net/app/demo.apk", "APK BYTES");
        Application app = RuntimeEnvironment.getApplication();
        ApiSignatureUtil.startDownload("http://cfg.adsmogo.net/app/demo.apk", "demo", app);
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);

        // A one-element array lets the lambda hand the started intent out.
        Intent[] installer = new Intent[1];
        AdStage.await("the installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        File apk = new File(app.getFilesDir(), "demo.apk");
        assertEquals("APK BYTES", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals(apk.getPath(), installer[0].getData().getPath());
    }
}
