package ww.nicholas.app.pianfangdaquan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;

/** Starts the content screen on stand-in answers and waits for what it does. */
final class AdStage {

    /** Serves a new folder of answers: pairs of a path under the folder and its content. */
    static File answers(String... pathsAndBodies) throws Exception {
        // Each call makes a new folder, so no answer from an earlier call in the same test is
        // served from it.
        File folder = Files.createTempDirectory("answers").toFile();
        // Arguments come in pairs, path then body. An odd count throws
        // ArrayIndexOutOfBoundsException on the last path.
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            File file = new File(folder, pathsAndBodies[i]);
            // A path such as "cus.adsmogo.net/b.png" makes its host name a subfolder.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        StubServer.serve(folder);
        return folder;
    }

    /** A config answer with the given rations, each "type:key". */
    static String config(int locationOn, long timestamp, String... rations) {
        StringBuilder json = new StringBuilder("{\"extra\":{\"locationOn\":" + locationOn + ",\"timestamp\":" + timestamp + "},\"rations\":[");
        for (String ration : rations) {
            int colon = ration.indexOf(':');
            // A comma goes before every ration but the first, found by the last character still
            // being the opening bracket. The type is written unquoted, so it must be a number.
            // Only double quotes in the key are escaped, so a JSON key stays one string. A ration
            // without a colon throws, since indexOf gives -1. Example: config(0, 1, "9:key") gives
            // {"extra":{"locationOn":0,"timestamp":1},"rations":[{"type":9,"key":"key"}]}.
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"type\":").append(ration, 0, colon)
                    .append(",\"key\":\"").append(ration.substring(colon + 1).replace("\"", "\\\"")).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** Opens the content screen on a config of one ration ("type:key") and the answers given, with no config stored. */
    static Heard openOn(String ration, String... answers) throws Exception {
        return openOnConfig(config(0, 1, ration), answers);
    }

    /** Opens the content screen on the config answer and the answers given, with no config stored. */
    static Heard openOnConfig(String config, String... answers) throws Exception {
        // Clearing the kept config makes the screen use the config answered here, not one stored
        // by an earlier open.
        RuntimeEnvironment.getApplication().getSharedPreferences("adsmogo_config", 0).edit().clear().commit();
        // The config pair goes after the caller's pairs. copyOf leaves the two new slots null
        // until they are filled below.
        String[] all = java.util.Arrays.copyOf(answers, answers.length + 2);
        all[answers.length] = "cfg.adsmogo.net/GetConfig.ashx";
        all[answers.length + 1] = config;
        answers(all);
        return open(Heard.class, "正文");
    }

    /** Opens the content screen as openOn does and waits for the ration's ad. */
    static Heard showAd(String ration, String... answers) throws Exception {
        Heard screen = openOn(ration, answers);
        String type = ration.substring(0, ration.indexOf(':'));
        // The wait also stops on "failed", so a failing network gives the fuller message below at
        // once instead of a timeout.
        await("the ad of type " + type, () -> screen.events.contains("receive " + type) || screen.events.contains("failed"));
        if (!screen.events.contains("receive " + type)) {
            fail("no ad of type " + type + ": " + screen.events + "; requests: " + StubServer.requests);
        }
        return screen;
    }

    /** The view the ad layout shows. */
    static View shown(contentActivity screen) {
        // Only the first child counts as the shown ad.
        return screen.adsMogoLayoutCode.getChildAt(0);
    }

    /** A touch on the shown ad: the ad layout hands it to the core, and the ad view under it hears it. */
    static void touch(contentActivity screen) {
        long now = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, with no ACTION_UP.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        screen.adsMogoLayoutCode.dispatchTouchEvent(down);
        View ad = shown(screen);
        // The ad view's own touch listener is also called directly. It is skipped when the view
        // has none.
        if (ad != null && shadowOf(ad).getOnTouchListener() != null) {
            shadowOf(ad).getOnTouchListener().onTouch(ad, down);
        }
    }

    /** A click on a link in an ad's WebView, as the WebView hands it to its client. */
    static boolean clickLink(View webView, String url) {
        // Throws ClassCastException when the shown view is not a WebView.
        return shadowOf((WebView) webView).getWebViewClient().shouldOverrideUrlLoading((WebView) webView, url);
    }

    static contentActivity open(String text) {
        return open(contentActivity.class, text);
    }

    static <T extends contentActivity> T open(Class<T> screen, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("neirong", text);
        // setup() takes the screen through create, start and resume. A test that needs less builds
        // the activity itself.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the UI thread until done, for 20 seconds at most. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // This waits in real time with 20 ms sleeps, so the server can answer between passes. The
        // main looper is idled each pass so posted work runs.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        if (!waitFor(done)) {
            // The request log shows what was asked before time ran out.
            fail("timed out waiting for " + what + "; requests: " + StubServer.requests);
        }
    }

    /** A view and what it shows: HTML, a page, an image or a text. */
    static String describe(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // loadDataWithBaseURL is checked first, so a view loaded both ways reports that HTML.
            if (web.getLastLoadDataWithBaseURL() != null) {
                return "WebView HTML: " + web.getLastLoadDataWithBaseURL().data;
            }
            return web.getLastLoadData() != null ? "WebView HTML: " + web.getLastLoadData().data
                    : "WebView page: " + web.getLastLoadedUrl();
        }
        if (view instanceof ImageView) {
            return "ImageView image: " + ((ImageView) view).getDrawable();
        }
        if (view instanceof TextView) {
            return view.getClass().getSimpleName() + " text: " + ((TextView) view).getText();
        }
        // Other views give their class name, then each child indented two more spaces, e.g.
        // "LinearLayout\n  ImageView image: ...".
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append("\n  ").append(describe(((ViewGroup) view).getChildAt(i)).replace("\n", "\n  "));
            }
        }
        return text.toString();
    }

    /** The content screen, hearing its ad layout's events as "name argument". */
    static class Heard extends contentActivity {
        /**
         * adName is the ration type, so a type 9 ad is heard as "receive 9".
         */
        final List<String> events = new ArrayList<String>();

        public void onRequestAd(String adName) {
            events.add("request " + adName);
        }

        public void onReceiveAd(ViewGroup adView, String adName) {
            events.add("receive " + adName);
        }

        public void onFailedReceiveAd() {
            events.add("failed");
        }

        public void onClickAd(String adName) {
            events.add("click " + adName);
        }

        public void onCloseMogoDialog() {
            events.add("close dialog");
        }
    }
}
