/*
 * Checks ration types 46, 33, 66, 35, 56, 51 and 12 against stubbed server answers. For each it
 * checks the request the ad must send, the ad it shows, the beacons and counts it reports, and
 * what a touch or link click starts. Good cases go through AdStage.showAd. Bad answers go through
 * assertEachFails, which needs a failed event and an empty layout. Requests are checked as
 * substrings of what StubServer recorded.
 */
package ww.nicholas.app.pianfangdaquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.hash.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** LmMob, Adwo, API, Smaato, WeiQian, Suizong and Casee, each from its ration to a shown ad and its click. */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest {
    static final String LANDING = "http://cfg.adsmogo.net/landing";
    /**
     * The key's AppID and PublisherID are sent as as= and key= in the ad request.
     */
    static final String WEIQIAN = "56:{\"AppID\":\"app\",\"PublisherID\":\"pub\"}";

    /**
     * Takes the next started activity and requires the library's AdsMogoWebView, holding the given
     * link extra.
     */
    private static void assertOpensBrowser(contentActivity screen, String link) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdsMogoWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("link"));
    }

    /**
     * Waits until any recorded request contains the text; the same text labels the wait.
     */
    private static void assertSent(String request) throws InterruptedException {
        AdStage.await(request, () -> !StubServer.requestsWith(request).isEmpty());
    }

    /** Each answer set, on a config of the one ration, makes the rotation go on and fail. */
    private static void assertEachFails(String ration, String[]... answerSets) throws Exception {
        // Every answer set gets its own screen: an empty set serves no answer at all, and a failed
        // screen must keep no child view.
        for (String[] answers : answerSets) {
            AdStage.Heard screen = AdStage.openOn(ration, answers);
            AdStage.await("the failure", () -> screen.events.contains("failed"));
            assertEquals(0, screen.adsMogoLayoutCode.getChildCount());
        }
    }

    @Test
    public void lmMobShowsItsImageAndOpensItsLink() throws Exception {
        // Type 3 shows showImg as a 320x50 picture inside a link to clickUrl.
        AdStage.Heard screen = AdStage.showAd("46:lm-key", "adserving.imMob.cn/queryad",
                "{\"type\":\"3\",\"showImg\":\"http://cfg.adsmogo.net/lm.png\",\"clickUrl\":\"" + LANDING + "\"}");
        String shown = AdStage.describe(AdStage.shown(screen));
        assertTrue(shown, shown.contains("<a href='" + LANDING + "'><img width='320' height='50' src='http://cfg.adsmogo.net/lm.png'>"));

        AdStage.clickLink(AdStage.shown(screen), LANDING);
        assertOpensBrowser(screen, LANDING);
    }

    @Test
    public void lmMobErrorAnswersFail() throws Exception {
        assertEachFails("46:lm-key", new String[0], new String[] {"adserving.imMob.cn/queryad", ""},
                new String[] {"adserving.imMob.cn/queryad", "not json"});

        // an answer without the ad's type fails once, so the next ration still runs
        AdStage.Heard screen = AdStage.openOnConfig(AdStage.config(0, 1, "46:lm-key", "6:mobwin-id"), "adserving.imMob.cn/queryad", "{}");
        // Waiting for either event lets a failure end the wait at once, and the assert then
        // reports the recorded events.
        AdStage.await("the next ration", () -> screen.events.contains("receive 6") || screen.events.contains("failed"));
        assertTrue(screen.events.toString(), screen.events.contains("receive 6"));
    }

    @Test
    public void adwoShowsItsPageAndCountsShowAndClick() throws Exception {
        // With resultcode 1 the adurl page is shown and the show beacon fires; a touch then sends
        // the charge and click beacons and opens the browser on adclickinfo.
        AdStage.Heard screen = AdStage.showAd("33:adwo-pid", "a-ad.adwo.com/adserver", "{\"resultcode\":\"1\",\"ad\":{"
                + "\"actiontype\":\"1\",\"adclickinfo\":\"" + LANDING + "\",\"adid\":\"a33\",\"adtype\":\"1\","
                + "\"adurl\":\"http://a-ad.adwo.com/ad.html\",\"chargeurl\":\"http://a-ad.adwo.com/charge\","
                + "\"showbeaconurl\":[{\"url\":\"http://a-ad.adwo.com/show\"}],"
                + "\"clickbeaconurl\":[{\"url\":\"http://a-ad.adwo.com/click\"}]}}");
        assertTrue(StubServer.requestsWith("POST http://a-ad.adwo.com/adserver").get(0).contains("pid=adwo-pid&pit=6"));
        assertEquals("WebView page: http://a-ad.adwo.com/ad.html", AdStage.describe(AdStage.shown(screen)));
        assertSent("GET http://a-ad.adwo.com/show");

        AdStage.touch(screen);
        assertSent("GET http://a-ad.adwo.com/charge");
        assertSent("GET http://a-ad.adwo.com/click");
        assertOpensBrowser(screen, LANDING);
    }

    @Test
    public void adwoFailingResultCodeOrAnAdWithoutItsBeaconsFails() throws Exception {
        // Resultcode 0 fails, and so does an ad with an empty chargeurl and no beacon lists.
        assertEachFails("33:adwo-pid", new String[] {"a-ad.adwo.com/adserver", "{\"resultcode\":\"0\"}"},
                new String[] {"a-ad.adwo.com/adserver", "{\"resultcode\":\"1\",\"ad\":{\"actiontype\":\"1\",\"adclickinfo\":\"" + LANDING
                        + "\",\"adid\":\"a33\",\"adtype\":\"1\",\"adurl\":\"http://a-ad.adwo.com/ad.html\",\"chargeurl\":\"\"}}"});
    }

    @Test
    public void apiSignsItsRequestShowsTheAdAndCountsItsEvents() throws Exception {
        AdStage.Heard screen = AdStage.showAd("66:api-key", "api.adsmogo.net/ad.mh", "{\"sid\":\"s66\",\"ad_text\":\"文字\","
                + "\"ad_img\":\"http://api.adsmogo.net/i.png\",\"link_url\":\"http://api.adsmogo.net/app.apk\",\"ad_type\":2,\"link_type\":2}",
                "api.adsmogo.net/Event.mh", "");
        String request = StubServer.requestsWith("GET http://api.adsmogo.net/ad.mh?").get(0);
        // The query is the text between the first '?' and the end of the request line.
        String query = request.substring(request.indexOf('?') + 1, request.indexOf('\n'));
        // The ad request's Mogo_api_signature header is the MD5 of that query, with %20 turned
        // back into spaces, followed by the sign secret; the event request is signed the same way
        // over its own query with a different secret.
        assertTrue(request, request.contains("Mogo_api_signature: " + Md5Utils.md5(query.replace("%20", " ") + "YOUR_API_SIGN_SECRET")));
        String shown = AdStage.describe(AdStage.shown(screen));
        assertTrue(shown, shown.contains("src='http://api.adsmogo.net/i.png'></img> <p style='line-height:50px;color:#000;'>文字</p>"));
        // Type 1 is the show event, and its sessionid repeats the answer's sid.
        String event = "GET http://api.adsmogo.net/Event.mh?type=1&appid=YOUR_ADSMOGO_APP_ID&sessionid=s66";
        assertSent(event);
        assertTrue(StubServer.requestsWith(event).get(0).contains(
                "Mogo_api_signature: " + Md5Utils.md5("type=1&appid=YOUR_ADSMOGO_APP_ID&sessionid=s66YOUR_API_SECRET")));

        // Link type 2 downloads through UpdateService and then reports event type 2.
        AdStage.clickLink(AdStage.shown(screen), "http://api.adsmogo.net/app.apk");
        Intent download = shadowOf(screen).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://api.adsmogo.net/app.apk", download.getStringExtra("mogo_link"));
        assertSent("GET http://api.adsmogo.net/Event.mh?type=2");
    }

    @Test
    public void apiLinkTypesOpenTheirTargets() throws Exception {
        // Each row holds a link_type, a link_url and the expected action, where null means the
        // in-app browser; types 7 and 8 both use ACTION_SENDTO, on smsto and mailto links.
        String[][] cases = {{"0", LANDING, null}, {"3", "tel:10086", Intent.ACTION_DIAL}, {"6", "geo:22.5,114.1", Intent.ACTION_VIEW},
                {"7", "smsto:10086", Intent.ACTION_SENDTO}, {"8", "mailto:a@b.cn", Intent.ACTION_SENDTO}};
        for (String[] c : cases) {
            AdStage.Heard screen = AdStage.showAd("66:api-key", "api.adsmogo.net/ad.mh", "{\"sid\":\"s66\",\"ad_text\":\"文字\","
                    + "\"ad_img\":\"\",\"link_url\":\"" + c[1] + "\",\"ad_type\":7,\"link_type\":" + c[0] + "}");
            AdStage.clickLink(AdStage.shown(screen), c[1]);
            if (c[2] == null) {
                assertOpensBrowser(screen, c[1]);
            } else {
                Intent intent = shadowOf(screen).getNextStartedActivity();
                // The link type labels a failed action check.
                assertEquals(c[0], c[2], intent.getAction());
                assertEquals(c[1], intent.getDataString());
            }
        }
    }

    @Test
    public void apiErrorAnswersFail() throws Exception {
        // A missing answer and an empty body each fail.
        assertEachFails("66:api-key", new String[0], new String[] {"api.adsmogo.net/ad.mh", ""});
    }

    @Test
    public void smaatoShowsItsHtmlAndOpensItsLink() throws Exception {
        // The key's AdSpaceId and PublisherId become adspace= and pub=; the shown HTML gains a
        // margin and padding reset, and its image width becomes 320.
        AdStage.Heard screen = AdStage.showAd("35:{\"AdSpaceId\":\"sp\",\"PublisherId\":\"pub\"}", "soma.smaato.net/oapi/reqAd.jsp",
                "<a href=\"" + LANDING + "\"><img width=\"300\" src=\"http://soma.smaato.net/b.png\"/></a>");
        assertTrue(StubServer.requestsWith("GET http://soma.smaato.net/oapi/reqAd.jsp?adspace=sp&pub=pub&").size() == 1);
        String shown = AdStage.describe(AdStage.shown(screen));
        assertTrue(shown, shown.contains("<style> *{margin: 0px; padding: 0px;}</style><a href=\"" + LANDING + "\"><img width=\"320\""));

        AdStage.clickLink(AdStage.shown(screen), LANDING);
        assertOpensBrowser(screen, LANDING);

        // a link touched once the activity is gone opens nothing
        screen.adsMogoLayoutCode.activityReference.clear();
        assertTrue(AdStage.clickLink(AdStage.shown(screen), LANDING));
    }

    @Test
    public void smaatoErrorAnswersFail() throws Exception {
        // A missing answer fails, and so does a key that is not JSON even when an answer is
        // served.
        assertEachFails("35:{\"AdSpaceId\":\"sp\",\"PublisherId\":\"pub\"}", new String[0]);
        assertEachFails("35:not json", new String[] {"soma.smaato.net/oapi/reqAd.jsp", "<b>ad</b>"});
    }

    /**
     * Builds one type-56 text ad with headline, body, image, clickUrl, and view and click beacons.
     */
    static String weiQianAd(String clickUrl) {
        return "{\"status\":\"ok\",\"ads\":[{\"type\":\"text\",\"headline\":\"标题\",\"body\":\"正文\",\"url\":\"http://s2s.adwaken.cn/i.png\","
                + "\"clickUrl\":\"" + clickUrl + "\",\"beacons\":[{\"type\":\"view\",\"url\":\"http://s2s.adwaken.cn/view\"},"
                + "{\"type\":\"click\",\"url\":\"http://s2s.adwaken.cn/click\"}]}]}";
    }

    @Test
    public void weiQianShowsItsTextAdAndSendsItsBeacons() throws Exception {
        AdStage.Heard screen = AdStage.showAd(WEIQIAN, "s2s.adwaken.cn/wqs2s/getad", weiQianAd(LANDING));
        assertTrue(StubServer.requestsWith("GET http://s2s.adwaken.cn/wqs2s/getad?dev=").get(0).contains("&key=pub&as=app&"));
        String shown = AdStage.describe(AdStage.shown(screen));
        // The text ad renders as HTML: the image, then the headline and body paragraphs.
        assertTrue(shown, shown.contains("src='http://s2s.adwaken.cn/i.png'><div style='height:50dpx;' ><p>标题</p><p>正文</p>"));
        assertSent("GET http://s2s.adwaken.cn/view");

        // A touch sends the click beacon and opens the browser on clickUrl.
        AdStage.touch(screen);
        assertSent("GET http://s2s.adwaken.cn/click");
        assertOpensBrowser(screen, LANDING);
    }

    @Test
    public void weiQianOpensSecureLinksAndBearsAMissingMailApp() throws Exception {
        String secure = "https://s2s.adwaken.cn/landing";
        AdStage.Heard screen = AdStage.showAd(WEIQIAN, "s2s.adwaken.cn/wqs2s/getad", weiQianAd(secure));
        AdStage.touch(screen);
        // An https clickUrl opens the in-app browser too.
        assertOpensBrowser(screen, secure);

        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves; the mailto touch must absorb it and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AdStage.Heard mail = AdStage.showAd(WEIQIAN, "s2s.adwaken.cn/wqs2s/getad", weiQianAd("mailto:a@b.cn"));
        AdStage.touch(mail);
        assertNull(shadowOf(mail).getNextStartedActivity());
    }

    @Test
    public void weiQianErrorAnswersFail() throws Exception {
        // A status other than ok fails, and so does an ok answer whose only ad is of type html.
        assertEachFails(WEIQIAN,
                new String[] {"s2s.adwaken.cn/wqs2s/getad", "{\"status\":\"error\",\"message\":\"no ad\"}"},
                new String[] {"s2s.adwaken.cn/wqs2s/getad", "{\"status\":\"ok\",\"ads\":[{\"type\":\"html\"}]}"});
    }

    @Test
    public void suizongRequestsGetsTheBodyCountsTheShowAndTheClick() throws Exception {
        // The first answer's body is empty: its status, adid and updatetime come from the .headers
        // stub, and the ad's HTML comes from the body call.
        AdStage.Heard screen = AdStage.showAd("51:sz-key", "api.suizong.com/mobile/ADServerGetAPI", "",
                "api.suizong.com/mobile/ADServerGetAPI.headers", "status: 1\nadid: ad51\nupdatetime: 20260101",
                "api.suizong.com/mobile/ADServerGetBodyAPI", "<a href='" + LANDING + "'>随纵</a>",
                "api.suizong.com/mobile/ADServerShowAPI", "", "api.suizong.com/mobile/ADServerClickAPI", "");
        String request = StubServer.requestsWith("POST http://api.suizong.com/mobile/ADServerGetAPI").get(0);
        // The first request must send the ration key as the Appkey header, 320 as Aw, and a body
        // line reading request.
        assertTrue(request, request.contains("Appkey: sz-key") && request.contains("Aw: 320") && request.contains("\nrequest"));
        String body = StubServer.requestsWith("POST http://api.suizong.com/mobile/ADServerGetBodyAPI").get(0);
        // Pcheck is the MD5 of adid followed by updatetime, and Icheck is the MD5 of that Pcheck
        // followed by the secret, so changing either header field changes both checks.
        assertTrue(body, body.contains("Pcheck: " + Md5Utils.md5("ad5120260101")) && body.contains(
                "Icheck: " + Md5Utils.md5(Md5Utils.md5("ad5120260101") + "SUIZONG_SECRET_KEY_PLACEHOLDER")));
        assertTrue(AdStage.describe(AdStage.shown(screen)).contains("随纵"));
        assertSent("POST http://api.suizong.com/mobile/ADServerShowAPI");
        // The show report names the ad through its Adid header.
        assertTrue(StubServer.requestsWith("ADServerShowAPI").get(0).contains("Adid: ad51"));

        AdStage.clickLink(AdStage.shown(screen), LANDING);
        assertOpensBrowser(screen, LANDING);
        // A link click opens the browser, reports to the click API and also counts the click for
        // type 51 through the library's Click.ashx.
        assertSent("POST http://api.suizong.com/mobile/ADServerClickAPI");
        assertSent("/Click.ashx?aid=YOUR_ADSMOGO_APP_ID&type=51");
    }

    @Test
    public void suizongFailingStatusFails() throws Exception {
        // A missing answer fails, and so does status 0 in the headers.
        assertEachFails("51:sz-key", new String[0], new String[] {"api.suizong.com/mobile/ADServerGetAPI", "",
                "api.suizong.com/mobile/ADServerGetAPI.headers", "status: 0\nmsg: no ad"});
    }

    @Test
    public void caseeShowsItsImageAndOpensItsLinkOnATouch() throws Exception {
        // The url image is served as PNG and shown as a bitmap; a touch opens adurl in the browser
        // and records click 12.
        AdStage.Heard screen = AdStage.showAd("12:casee-id", "wap.casee.cn/mo/Mogo.ad", "{\"adid\":\"c1\",\"adurl\":\"" + LANDING
                + "\",\"adname\":\"迈点\",\"url\":\"http://wap.casee.cn/b.png\",\"ulogo\":\"\"}", "wap.casee.cn/b.png", "PNG");
        assertEquals(1, StubServer.requestsWith("GET http://wap.casee.cn/mo/Mogo.ad?_m=getAd&appid=casee-id&imei=").size());
        assertTrue(AdStage.describe(AdStage.shown(screen)).contains("ImageView image: android.graphics.drawable.BitmapDrawable"));

        AdStage.touch(screen);
        assertOpensBrowser(screen, LANDING);
        assertTrue(screen.events.contains("click 12"));
    }

    @Test
    public void caseeErrorAnswersFail() throws Exception {
        // A plain-text answer fails, and so does an ad whose image has no stub answer.
        assertEachFails("12:casee-id", new String[] {"wap.casee.cn/mo/Mogo.ad", "ad is null"}, new String[] {"wap.casee.cn/mo/Mogo.ad",
                "{\"adid\":\"c1\",\"adurl\":\"x\",\"adname\":\"n\",\"url\":\"http://wap.casee.cn/none.png\",\"ulogo\":\"\"}"});
    }
}
