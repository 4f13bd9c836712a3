/*
 * Sends simple GET requests, each through a new Apache client with 30 second connect and read
 * timeouts. getContent gives the body of a 200 answer. getStatusCode gives the status, and
 * sendCount forwards to it.
 */
package com.adsmogo.controller;

import com.adsmogo.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * GET requests to the SDK's config and count servers.
 */
public final class AdsMogoHttpClient {

	private static HttpResponse get(String url) throws Exception {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient.execute(new HttpGet(url));
	}

	/** The body of a 200 answer, or null. */
	public String getContent(String url) {
		try {
			HttpResponse response = get(url);
			// A non-200 answer returns null, the same as an exception, so callers cannot tell the
			// two apart.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getContent err:" + e);
		}
		return null;
	}

	/** The status code of the answer, or -1 when there is none. */
	public int getStatusCode(String url) {
		try {
			return get(url).getStatusLine().getStatusCode();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getStatusCode err:" + e);
			// -1 stands for any exception, such as a timeout or a failed connection, and is never
			// a real HTTP status.
			return -1;
		}
	}

	public int sendCount(String url) {
		return getStatusCode(url);
	}
}
