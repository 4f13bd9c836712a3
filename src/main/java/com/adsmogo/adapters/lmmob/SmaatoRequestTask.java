/*
 * Fetches the ad HTML. It reads AdSpaceId and PublisherId from the ration key JSON and fills the
 * request URL format with them, the device IP, the encoded user agent and the IMEI. It then sends
 * a GET with 30-second connect and read timeouts. A 200 response body is passed on through
 * PostBannerTask. A parse error, any other status or a network exception reports failure through
 * reportAdResult().
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.adsmogo.util.GetUserInfo;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class SmaatoRequestTask implements Runnable {
	private SmaatoAdapter target;

	private SmaatoAdapter parent;

	private Ration ration;

	public SmaatoRequestTask(SmaatoAdapter parent, SmaatoAdapter target,
			Ration ration) {
		this.parent = parent;
		this.target = target;
		this.ration = ration;
	}

	public void run() {
		AdsMogoLayout adMogoLayout = this.target.adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			L.e("AdsMOGO SDK", "Request Smaato adMogoLayout=null");
			return;
		}
		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null)
			return;
		// An empty url marks a failed build: the GET below is skipped, so the only failure report
		// comes from the first catch.
		String url = "";
		try {
			// A malformed key string or a missing field throws and is handled by the catch below.
			JSONObject json = new JSONObject(ration.key);
			String adSpaceId = json.getString("AdSpaceId");
			String publisherId = json.getString("PublisherId");
			String remoteIpAddress = GetUserInfo.getIpAddress();
			String userAgent = this.parent.userAgent;
			String imei = GetUserInfo.getImei(activity);
			// The five placeholders take, in order, the ad space, the publisher, the device IP,
			// the user agent and the IMEI.
			url = String.format(SmaatoAdapter.requestUrlFormat,
					adSpaceId, publisherId, remoteIpAddress, userAgent, imei);
		} catch (Exception e) {
			this.parent.reportAdResult(false, null);
			L.e("AdsMOGO SDK", "Smaato parse JSON or Stringformat err :"+e);
		}
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			if (!TextUtils.isEmpty(url)) {
				HttpGet req = new HttpGet(url);
				// The same URL-encoded user agent used in the device parameter is also sent as the
				// header.
				req.addHeader("User-Agent", this.parent.userAgent);
				HttpResponse httpResponse = httpClient.execute(req);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 counts as success; any other code, e.g. 204 or 404, reports
				// failure.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					final String html = EntityUtils.toString(entity);
					// schedule posting the response html to the layout's thread
					adMogoLayout.scheduler.schedule(new PostBannerTask(
							this.parent, this.target, html), 0,
							TimeUnit.SECONDS);
				}
				else
					this.parent.reportAdResult(false, null);
			}
		} catch (Exception e) {
			this.parent.reportAdResult(false, null);
			L.e("AdsMOGO SDK", "Smaato request err:"+e);

		} finally {
			// The connection manager is shut down whether the request succeeded, failed or was
			// skipped.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
