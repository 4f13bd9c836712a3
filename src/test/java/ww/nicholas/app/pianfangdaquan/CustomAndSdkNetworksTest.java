/*
 * Drives the ad layout through stubbed server answers for the custom-ad ration types and for
 * ration types 50, 6 and 58. Each test checks what the ad shows, which requests and counts it
 * sends, and what a touch or link click starts. Most tests open a screen through AdStage with a
 * type:key ration string plus path and answer strings. They then read the shown view, the screen's
 * recorded events, the started activities and services, and the requests StubServer recorded.
 * Failures are awaited as a failed event, and timeouts are checked against the wall clock.
 */
package ww.nicholas.app.pianfangdaquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.CountService;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.GetUserInfo;
import com.tencent.mobwin.AdListener;
import com.tencent.mobwin.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Custom ads, Fractal, MobWIN and Aduu, each from its ration to a shown ad and its click paths. */
@RunWith(RobolectricTestRunner.class)
public class CustomAndSdkNetworksTest {
    /**
     * Target of the ads; started intents are compared with it, so the ad's own link can be told
     * apart from whatever link was clicked.
     */
    static final String LANDING = "http://cfg.adsmogo.net/landing";

    /** The content screen asking Fractal for its action ads (ad type 128). */
    public static class ActionAdScreen extends AdStage.Heard {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set after the parent's onCreate, type 128 makes the type-50 request ask for action
            // ads, sent as adtype=4 with click types 0 to 4.
            adsMogoLayoutCode.configCenter.setAdType(128);
        }
    }

    @After
    public void loadPages() {
        // hold is static and read by every shadowed WebView, so it is cleared after each test;
        // left set, pages in later tests would never report a finished load.
        LoadingWebView.hold = false;
    }

    /**
     * Builds one custom-ad answer. adType picks the display checked below: 1 is an image banner, 2
     * is text, and 6 and 7 are HTML. linkType picks the touch action: 2 downloads, 3 opens a link,
     * 4 plays video and 5 plays audio. launchType picks how a download starts: 1 opens an app
     * dialog, and 2 asks for confirmation when downloadIsShowDialog is set. pn is the app's
     * package.
     */
    static String customAd(int adType, int linkType, int launchType, String link, String packageName) {
        return "{\"ad_type\":" + adType + ",\"cid\":\"c1\",\"img_url\":\"http://cus.adsmogo.net/b.png\",\"AppIcon\":\"http://cus.adsmogo.net/76x76.png\","
                + "\"AppName\":\"偏方\",\"redirect_url\":\"" + link + "\",\"AppDes\":\"好用\",\"ad_text\":\"自定义广告\",\"link_type\":" + linkType
                + ",\"launch_type\":" + launchType + ",\"AppImage\":[\"http://cus.adsmogo.net/shot.png\"],\"al\":1,\"pn\":\"" + packageName + "\"}";
    }

    /**
     * Serves the ad at the given custom path, PNG answers for the banner, icon and screenshot
     * images, and an empty count answer.
     */
    private static AdStage.Heard showCustom(String ration, String path, String ad) throws Exception {
        return AdStage.showAd(ration, "cus.adsmogo.net/" + path, ad, "cus.adsmogo.net/b.png", "PNG",
                "cus.adsmogo.net/38x38.png", "PNG", "cus.adsmogo.net/shot.png", "PNG", "cfg.adsmogo.net/Count.ashx", "");
    }

    /**
     * Depth-first search for the first Button whose text equals text; a view that is not a
     * ViewGroup ends the loop at once, and null comes back when nothing matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void confirm() {
        // Clicks the positive button of the newest alert dialog, then idles the main looper so
        // that work the click posted, such as a service start, has run before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertService(Application app, Class<?> service, String extra, String value) {
        // Takes the next service start off the application's queue, so consecutive calls check
        // starts in the order they happened.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void customTypesAskTheirOwnUrlsAndShowBannerIconAndGif() throws Exception {
        // Each row holds a ration type, a request path and the ad_type served: type 1 must show a
        // bitmap ImageView, type 2 a TextView with the ad text, and type 7 a WebView whose HTML is
        // the banner image.
        String[][] types = {{"9", "GetCustomAd.ashx", "1"}, {"45", "GetDefaultAd.ashx", "2"}, {"48", "GetPartnerAd.ashx", "1"},
                {"54", "GetSecondPartnerAd.ashx", "1"}, {"27", "GetSignedAd.ashx", "7"}};
        for (String[] type : types) {
            AdStage.Heard screen = showCustom(type[0] + ":key", type[1], customAd(Integer.parseInt(type[2]), 1, 0, LANDING, ""));
            String shown = AdStage.describe(AdStage.shown(screen));
            assertTrue(shown, type[2].equals("1") ? shown.contains("ImageView image: android.graphics.drawable.BitmapDrawable")
                    : type[2].equals("2") ? shown.contains("TextView text: 自定义广告")
                    : shown.contains("WebView HTML: <body style=\"padding:0; margin:0\"><img src=\"http://cus.adsmogo.net/b.png\""));
        }
        String signed = StubServer.requestsWith("GET http://cus.adsmogo.net/GetSignedAd.ashx?aid=YOUR_ADSMOGO_APP_ID&nid=&at=1&ct=us&").get(0);
        Application app = RuntimeEnvironment.getApplication();
        // The C header must carry the signature of one string joining, in this order, the app id,
        // the characters 1us2, the network type, the device id and the salt; any other order or
        // field gives a different signature.
        assertTrue(signed, signed.contains("\nC: " + ApiSignatureUtil.sign("YOUR_ADSMOGO_APP_ID1us2" + GetUserInfo.getNetworkType(app)
                + GetUserInfo.getDeviceID(app) + "SIGNING_SALT_PLACEHOLDER")));
    }

    @Test
    public void customHtmlThatIsEmptyOrNeverLoadsFailsAndAnInstalledAppIsNoAd() throws Exception {
        // With the ad's pn already installed, a download ad of link type 2 must end in a failure
        // rather than be shown.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "cn.installed.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AdStage.Heard screen = AdStage.openOn("9:key", "cus.adsmogo.net/GetCustomAd.ashx", customAd(6, 2, 2, LANDING, "cn.installed.app"));
        AdStage.await("the failure", () -> screen.events.contains("failed"));
        AdStage.Heard empty = AdStage.openOn("9:key", "cus.adsmogo.net/GetCustomAd.ashx", customAd(6, 1, 0, LANDING, "").replace("自定义广告", ""));
        AdStage.await("the empty html's failure", () -> empty.events.contains("failed"));

        // With hold set the WebView never finishes its page, so only the layout's own wait can
        // fail this ration, which the check below requires to take at least 15000 ms.
        LoadingWebView.hold = true;
        long start = System.currentTimeMillis();
        AdStage.Heard held = AdStage.openOn("9:key", "cus.adsmogo.net/GetCustomAd.ashx", customAd(6, 1, 0, LANDING, ""));
        AdStage.await("the timeout", () -> held.events.contains("failed"));
        assertTrue(System.currentTimeMillis() - start >= 15000);
    }

    @Test
    public void customLinksOpenTheLinkVideoOrAudio() throws Exception {
        String[][] cases = {{"3", null}, {"4", "video/*"}, {"5", "audio/*"}};
        for (String[] c : cases) {
            AdStage.Heard screen = showCustom("9:key", "GetCustomAd.ashx", customAd(1, Integer.parseInt(c[0]), 0, "http://cus.adsmogo.net/m.mp4", ""));
            AdStage.touch(screen);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://cus.adsmogo.net/m.mp4", intent.getDataString());
            assertEquals(c[1], intent.getType());
            assertTrue(screen.events.contains("click 9"));
        }
    }

    @Test
    public void customDownloadAsksFirstWhenSetThenDownloadsCountsAndRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdStage.Heard screen = showCustom("48:key", "GetPartnerAd.ashx", customAd(1, 2, 2, "http://cus.adsmogo.net/p.apk", "cn.new.app"));
        // With the flag set and launch type 2, the touch only asks, so no service may start until
        // the dialog is confirmed.
        screen.adsMogoLayoutCode.downloadIsShowDialog = true;
        AdStage.touch(screen);
        assertNull(shadowOf(app).getNextStartedService());
        confirm();

        assertService(app, UpdateService.class, "mogo_link", "http://cus.adsmogo.net/p.apk");
        // The second service start carries the package name; it is kept so it can be replayed into
        // CountService once the package is installed.
        Intent count = shadowOf(app).getNextStartedService();
        assertEquals("cn.new.app", count.getStringExtra("package_name"));
        // Downloaded package names are stored under pks, each wrapped in pipes, so the contains
        // check matches the whole name only.
        assertTrue(app.getSharedPreferences("SIGNING_SALT_PLACEHOLDER", 0).getString("pks", "").contains("|cn.new.app|"));
        AdStage.await("the show count", () -> !StubServer.requestsWith("/Count.ashx?aid=YOUR_ADSMOGO_APP_ID&type=48&nid=c1&uuid=").isEmpty());
        assertTrue(StubServer.requestsWith("/Count.ashx").get(0).contains("&download=1"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "cn.new.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Replaying the kept intent after the install must make the service report the install for
        // ad c1.
        Robolectric.buildService(CountService.class, count).create().startCommand(0, 1);
        AdStage.await("the install count", () -> !StubServer.requestsWith(
                "GET http://cus.adsmogo.net/Install.ashx?aid=YOUR_ADSMOGO_APP_ID&cid=c1&").isEmpty());

        screen.adsMogoLayoutCode.downloadIsShowDialog = false;
        AdStage.touch(screen);
        assertService(app, UpdateService.class, "mogo_link", "http://cus.adsmogo.net/p.apk");
    }

    @Test
    public void customDownloadDialogShowsTheAppAndDownloadsOrCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdStage.Heard screen = showCustom("9:key", "GetCustomAd.ashx", customAd(1, 2, 1, "http://cus.adsmogo.net/p.apk", "cn.new.app"));
        AdStage.touch(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        // Splitting on the ImageView marker gives 3 parts once two bitmap ImageViews are present
        // in the dialog.
        AdStage.await("the screenshot", () -> AdStage.describe(content).split("ImageView image: android.graphics").length == 3);
        String shown = AdStage.describe(content);
        assertTrue(shown, shown.contains("TextView text: 偏方") && shown.contains("TextView text: 好用"));

        // The download button (下载) starts UpdateService with the ad's link and dismisses the
        // dialog.
        button(content, "下载").performClick();
        assertService(app, UpdateService.class, "mogo_link", "http://cus.adsmogo.net/p.apk");
        assertTrue(!dialog.isShowing());

        AdStage.touch(screen);
        Dialog again = ShadowDialog.getLatestDialog();
        // The close button (关闭) on a second dialog records the close dialog event.
        button(again.findViewById(android.R.id.content), "关闭").performClick();
        assertTrue(screen.events.contains("close dialog"));
    }

    /**
     * Builds one type-50 answer with a single ad content: icon image and text, the landing click
     * URL and a beacon, with viewType and clickType choosing layout and click handling.
     */
    static String fractalAd(int viewType, String clickType) {
        return "{\"ftad\":{\"adcontents\":{\"adcontent\":[{\"adviewparam1\":\"图标文字\",\"adviewparam2\":\"\",\"adviewurl1\":\"http://www.admarket.mobi/icon.png\","
                + "\"adviewurl2\":\"\",\"adclicktype\":\"" + clickType + "\",\"adclickslogan\":\"\",\"adclickurl1\":\"" + LANDING + "\",\"adclickurl2\":\"\","
                + "\"adclickurl3\":\"\",\"adviewtype\":" + viewType + ",\"adtitle\":\"标题\",\"beacon\":\"http://www.admarket.mobi/beacon\",\"addesc\":\"\"}]}}}";
    }

    @Test
    public void fractalShowsItsHtmlInTheWebViewSendsTheBeaconAndCarriesOutTheClick() throws Exception {
        AdStage.Heard screen = AdStage.showAd("50:pid-1", "www.admarket.mobi/ftad/apiadreq", fractalAd(2, "1"), "www.admarket.mobi/beacon", "");
        // The POST body carries the pid from the ration key and the accepted ad types and click
        // types, URL-encoded with %2C as the comma.
        assertTrue(StubServer.requestsWith("POST http://www.admarket.mobi/ftad/apiadreq").get(0).contains("pid=pid-1&adtype=1%2C2%2C3&adclicktype=1%2C2%2C3%2C4"));
        String shown = AdStage.describe(AdStage.shown(screen));
        // View type 2 renders as HTML: the icon image followed by its text on a 50px line.
        assertTrue(shown, shown.contains("src='http://www.admarket.mobi/icon.png'></img> <p style='line-height:50px;color:#000;'>图标文字</p>"));
        AdStage.await("the beacon", () -> !StubServer.requestsWith("GET http://www.admarket.mobi/beacon").isEmpty());

        AdStage.touch(screen);
        assertTrue(screen.events.contains("click 50"));
        // The clicked link is not the ad's, yet the browser intent carries the ad's click URL, so
        // the target comes from the ad.
        AdStage.clickLink(AdStage.shown(screen), "www.baidu.com");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdsMogoWebView.class.getName(), browser.getComponent().getClassName());
        assertEquals(LANDING, browser.getStringExtra("link"));

        // View type 3 with click type 2 is a download: a touch records no click, and a link click
        // starts UpdateService with the ad's click URL.
        AdStage.Heard download = AdStage.showAd("50:pid-1", "www.admarket.mobi/ftad/apiadreq", fractalAd(3, "2"), "www.admarket.mobi/beacon", "");
        AdStage.touch(download);
        assertTrue(!download.events.contains("click 50"));
        AdStage.clickLink(AdStage.shown(download), "www.baidu.com");
        assertService(RuntimeEnvironment.getApplication(), UpdateService.class, "mogo_link", LANDING);
    }

    @Test
    public void fractalWithoutAnAdFails() throws Exception {
        // An empty adcontent list is an answer with no ad, which must fail.
        AdStage.Heard screen = AdStage.openOn("50:pid-1", "www.admarket.mobi/ftad/apiadreq", "{\"ftad\":{\"adcontents\":{\"adcontent\":[]}}}");
        AdStage.await("the failure", () -> screen.events.contains("failed"));
    }

    @Test
    public void fractalActionAdIsCarriedOutAndReported() throws Exception {
        // The config holds the one type-50 ration with pid-4, and the stub serves an action ad
        // (view type 4).
        AdStage.answers("cfg.adsmogo.net/GetConfig.ashx", AdStage.config(0, 1, "50:pid-4"), "www.admarket.mobi/ftad/apiadreq",
                fractalAd(4, "1"), "www.admarket.mobi/beacon", "");
        ActionAdScreen screen = AdStage.open(ActionAdScreen.class, "正文");
        AdStage.await("the action ad", () -> screen.events.contains("receive 50"));
        assertTrue(StubServer.requestsWith("POST http://www.admarket.mobi/ftad/apiadreq").get(0).contains("&adtype=4&adclicktype=0%2C1%2C2%2C3%2C4"));
        // The action ad starts an activity without a touch, with the icon URL as its link extra,
        // and sends its beacon exactly once.
        assertEquals("http://www.admarket.mobi/icon.png", shadowOf(screen).getNextStartedActivity().getStringExtra("link"));
        assertEquals(1, StubServer.requestsWith("GET http://www.admarket.mobi/beacon").size());
    }

    @Test
    public void mobWinShowsItsAdView() throws Exception {
        AdStage.Heard screen = AdStage.showAd("6:mobwin-id");
        assertTrue(AdStage.shown(screen) instanceof AdView);
    }

    @Test
    public void mobWinFailsOnAFailureNumberAndOnItsTimeout() throws Exception {
        AdStage.answers("cfg.adsmogo.net/GetConfig.ashx", AdStage.config(0, 1, "6:mobwin-id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdStage.Heard.class).putExtra("neirong", "正文");
        // create() alone leaves the activity unstarted, yet its layout must still request the ad
        // and add the SDK's AdView as its first child.
        AdStage.Heard hidden = Robolectric.buildActivity(AdStage.Heard.class, intent).create().get();
        AdStage.await("the request", () -> hidden.adsMogoLayoutCode.getChildCount() > 0);
        // The SDK keeps its listener in a private field; reflection reaches it to report failure
        // code 13 directly, which the layout must turn into a failed event.
        java.lang.reflect.Field listener = AdView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((AdListener) listener.get(hidden.adsMogoLayoutCode.getChildAt(0))).onReceiveFailed(13);
        AdStage.await("the failure", () -> hidden.events.contains("failed"));

        // The second screen gets no callback at all, so only the layout's own wait can fail it,
        // and that wait must last at least 12000 ms.
        long start = System.currentTimeMillis();
        AdStage.Heard timedOut = Robolectric.buildActivity(AdStage.Heard.class, intent).create().get();
        AdStage.await("the timeout", () -> timedOut.events.contains("failed"));
        assertTrue(System.currentTimeMillis() - start >= 12000);
    }

    /**
     * Builds one type-58 answer: result 0, a count URL, and an ad with reqid r1, adid a1, an
     * image, a link and a linktype.
     */
    static String aduuAd(String linkType, String link) {
        return "{\"result\":\"0\",\"counturl\":\"http://api.aduu.cn/ad/count\",\"ad\":{\"reqid\":\"r1\",\"adid\":\"a1\","
                + "\"img\":\"http://api.aduu.cn/b.png\",\"link\":\"" + link + "\",\"linktype\":\"" + linkType + "\"}}";
    }

    @Test
    public void aduuShowsItsAdCountsShowAndClickAndFollowsItsLinkTypes() throws Exception {
        String key = "58:{\"appid\":\"aduu-app\",\"appsecret\":\"s3\"}";
        AdStage.Heard screen = AdStage.showAd(key, "api.aduu.cn/ad/get", aduuAd("1", LANDING), "api.aduu.cn/ad/count", "{\"result\":\"0\"}");
        // The ad request is event 0 with empty reqid and adid; the later counts reuse r1 and a1
        // from the answer.
        assertTrue(StubServer.requestsWith("POST http://api.aduu.cn/ad/get").get(0).contains("appid=aduu-app&event=0&reqid=&adid="));
        String shown = AdStage.describe(AdStage.shown(screen));
        assertTrue(shown, shown.contains("<a href='" + LANDING + "'><img width='320' height='50' src='http://api.aduu.cn/b.png'>"));
        AdStage.await("the show count", () -> !StubServer.requestsWith("appid=aduu-app&event=1&reqid=r1&adid=a1").isEmpty());

        AdStage.clickLink(AdStage.shown(screen), LANDING);
        assertEquals(LANDING, shadowOf(screen).getNextStartedActivity().getStringExtra("link"));
        AdStage.await("the click count", () -> !StubServer.requestsWith("appid=aduu-app&event=2&reqid=r1&adid=a1").isEmpty());
        String click = StubServer.requestsWith("event=2").get(0);
        // The sign is the MD5 of appid, event, reqid, adid and secret joined with nothing between
        // them: aduu-app + 2 + r1 + a1 + s3.
        assertTrue(click, click.endsWith("&sign=" + com.adsmogo.hash.Md5Utils.md5("aduu-app2r1a1s3")));

        Application app = RuntimeEnvironment.getApplication();
        AdStage.Heard download = AdStage.showAd(key, "api.aduu.cn/ad/get", aduuAd("2", "http://api.aduu.cn/a.apk"));
        download.adsMogoLayoutCode.downloadIsShowDialog = true;
        // Link type 2 downloads after the confirm dialog, and the service intent carries the adid
        // as well as the link.
        AdStage.clickLink(AdStage.shown(download), "x");
        confirm();
        Intent apk = shadowOf(app).getNextStartedService();
        assertEquals("http://api.aduu.cn/a.apk", apk.getStringExtra("mogo_link"));
        assertEquals("a1", apk.getStringExtra("adid"));

        // Link type 4 sends a message: the link splits at its comma into the smsto number and the
        // sms_body text.
        AdStage.Heard sms = AdStage.showAd(key, "api.aduu.cn/ad/get", aduuAd("4", "10086,你好"));
        AdStage.clickLink(AdStage.shown(sms), "x");
        Intent message = shadowOf(sms).getNextStartedActivity();
        assertEquals("smsto:10086", message.getDataString());
        assertEquals("你好", message.getStringExtra("sms_body"));
    }

    @Test
    public void aduuKeyWithoutSecretOrAFailingResultFails() throws Exception {
        // An empty appsecret fails even with a good answer served, and result 1 fails even with a
        // full key.
        for (String[] c : new String[][] {{"{\"appid\":\"aduu-app\",\"appsecret\":\"\"}", aduuAd("1", LANDING)},
                {"{\"appid\":\"aduu-app\",\"appsecret\":\"s3\"}", "{\"result\":\"1\"}"}}) {
            AdStage.Heard screen = AdStage.openOn("58:" + c[0], "api.aduu.cn/ad/get", c[1]);
            AdStage.await("the failure", () -> screen.events.contains("failed"));
        }
    }
}
