/*
 * Opens the content screen on CR LF text and checks that the detail TextView shows bare LF line
 * ends and that the ad layout is attached and aligned to its parent's bottom.
 */
package ww.nicholas.app.pianfangdaquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {

    @Test
    public void showsTheTextWithSingleNewlinesAndTheAdLayoutAtTheBottom() {
        contentActivity activity = AdStage.open("第一味\r\n第二味\r\n");

        TextView details = (TextView) activity.findViewById(R.id.TextView02);
        // Each CR LF pair collapses to one LF, so two lines in give exactly two newlines out.
        assertEquals("第一味\n第二味\n", details.getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.adsMogoLayoutCode.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(activity.adsMogoLayoutCode.isAttachedToWindow());
    }
}
