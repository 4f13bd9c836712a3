package ww.nicholas.app.pianfangdaquan;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part that Robolectric leaves out: a WebView whose page finishes loading, as on a
 * device, so that its client hears onPageFinished. Pages never finish while hold is set.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {
    /**
     * hold is static and read by every shadowed WebView. The test class resets it after each test.
     */
    static boolean hold;

    /**
     * The client callbacks fire before super records the load. A held page gets the no-load
     * callbacks, so onPageFinished is never heard.
     */
    private void finishPages() {
        if (hold) {
            performNoPageLoadClientCallbacks();
        } else {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        finishPages();
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        finishPages();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        finishPages();
        super.loadData(data, mimeType, encoding);
    }
}
