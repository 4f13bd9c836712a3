/*
 * Sends one signed GET request that counts an event. The URL is built from
 * ApiAdapter.eventUrlFormat with the event type, app id and session id. The query part plus a
 * secret is signed, and the auth key and signature go out as headers. A 200 reply is only logged.
 * Each run makes its own HttpClient and shuts it down, so the task can run on any worker thread.
 */
package com.adsmogo.adapters.lmmob;

import android.text.TextUtils;

import com.adsmogo.adapters.ApiSignatureUtil;
import com.adsmogo.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;

final class ApiCountTask
  implements Runnable
{
    private String type;
    private String appId;
    private String sessionId;
    
    public ApiCountTask(ApiAdapter adapter, String type, String appId, String sessionId)
    {
        this.type = type;
        this.appId = appId;
        this.sessionId = sessionId;
    }
    
    @Override
    public final void run()
    {
        BasicHttpParams httpParams = new BasicHttpParams();
        // A 30-second connect and socket timeout caps how long this worker thread can block on a
        // silent server.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        String urlStr = String.format(ApiAdapter.eventUrlFormat, type, appId, sessionId);
        if (!TextUtils.isEmpty(urlStr))
        {
            L.i(urlStr);
            // "[?]" is a character class, so the question mark is matched literally and not read
            // as a regex operator. The formatted URL must contain '?' because index 1 is read
            // below as the query string.
            String[] urlStrSplit = urlStr.split("[?]");
            // Only the URL that is sent gets spaces escaped as %20. The signature below is
            // computed over the unescaped query taken from urlStr.
            String url = urlStr.replace(" ", "%20");
            String apiAuthKey = "mogo_sdk";

            // the signature covers the query string followed by the shared secret
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(urlStrSplit[1])).append("YOUR_API_SECRET");
            String signature = ApiSignatureUtil.sign(stringBuilder.toString());
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("MOGO_API_AUTHKEY", apiAuthKey);
            httpGet.setHeader("MOGO_API_SIGNATURE", signature);
            try
            {
                // Replies other than 200 are ignored, and exceptions are printed, not rethrown, so
                // a failed count never reaches the caller.
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    L.i("API count success");
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Running in finally, this releases the client's connections on success, on a
                // non-200 reply and on a caught exception alike.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
