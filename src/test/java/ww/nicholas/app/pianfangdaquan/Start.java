package ww.nicholas.app.pianfangdaquan;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The start: opens the content screen under Robolectric with the neirong property as its
 * text, on the stand-in answers in the stubs folder, waits for the ad and prints what the
 * screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.serve(new File(System.getProperty("stubs", "stubs/sample")));
        contentActivity activity = AdStage.open(System.getProperty("neirong", ""));
        boolean shown = AdStage.waitFor(() -> activity.adsMogoLayoutCode.getChildCount() > 0);
        System.out.println("TextView02: " + ((TextView) activity.findViewById(R.id.TextView02)).getText());
        System.out.println("Ad layout: " + (shown ? AdStage.describe(activity.adsMogoLayoutCode) : "no ad"));
        System.out.println("Requests to the stand-in:");
        for (String request : StubServer.requests) {
            System.out.println("  " + request.substring(0, request.indexOf('\n')));
        }
    }
}
