package ww.nicholas.app.pianfangdaquan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The start: opens the content screen under Robolectric with the neirong property as its
 * text, on the stand-in answers in the stubs folder, waits for the ad and prints what the
 * screen holds. With click=true it then touches the ad, follows the shown page's first link
 * and prints what opened.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without a stubs property, the answers come from stubs/samples/lmmob.
        StubServer.serve(new File(System.getProperty("stubs", "stubs/samples/lmmob")));
        contentActivity activity = AdStage.open(System.getProperty("neirong", ""));
        boolean shown = AdStage.waitFor(() -> activity.adsMogoLayoutCode.getChildCount() > 0);
        System.out.println("TextView02: " + ((TextView) activity.findViewById(R.id.TextView02)).getText());
        System.out.println("Ad layout: " + (shown ? AdStage.describe(activity.adsMogoLayoutCode) : "no ad"));
        if (shown && Boolean.getBoolean("click")) {
            View ad = AdStage.shown(activity);
            AdStage.touch(activity);
            // Takes the first href, single or double quoted, from the shown view's description.
            Matcher link = Pattern.compile("href=['\"]([^'\"]+)").matcher(AdStage.describe(ad));
            if (ad instanceof WebView && link.find()) {
                System.out.println("Clicked link: " + link.group(1));
                AdStage.clickLink(ad, link.group(1));
            }
            // Runs the main looper 50 times, 40 ms apart (about 2 s), so the click's requests and
            // intents land before they are read.
            for (int i = 0; i < 50; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(40);
            }
            // Each getNextStartedActivity call removes one intent. The loop drains them all until
            // null.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
                System.out.println("Opened: " + intent + " " + intent.getExtras());
            }
            for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null;) {
                System.out.println("Started service: " + intent + " " + intent.getExtras());
            }
        }
        System.out.println("Requests to the stand-in:");
        for (String request : StubServer.requests) {
            // Prints only the first line, "METHOD url", of each recorded request.
            System.out.println("  " + request.substring(0, request.indexOf('\n')));
        }
    }
}
