/*
 * Acts as the WebView client for a rendered API ad. When the page finishes loading, it reports
 * success to the adapter and at once schedules an ApiCountTask with the adapter's appId and the
 * ad's sid. Clicks are intercepted and dispatched on adInfo.linkType to a browser link, an APK
 * download service, the dialer, a media player, a map, or an SMS or mail composer. Both callbacks
 * read adapter.adInfo, so it must be set before the page loads.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.L;

import java.util.concurrent.TimeUnit;

/**
 * Reports shown API ads and handles clicks on them according to the ad's action.
 */

final class ApiWebViewClient extends WebViewClient {
	/**
	 * adapter
	 */
	private ApiAdapter adapter;

	/**
	 * Creates the webviewclient
	 * @param adapter
	 */
	ApiWebViewClient(ApiAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Success is reported before the count task is queued; the zero delay lets the scheduler
		// run it as soon as it can.
		adapter.notifyResult(true,view);
		ApiAdapter.scheduler.schedule(
				new ApiCountTask(adapter, "1", adapter.appId,adapter.adInfo.sid), 0,
				TimeUnit.MILLISECONDS);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdsMogoLayout adsMogoLayout = null;
		Context context = null;
		// Returning true on every path keeps the WebView from loading any clicked URL itself; a
		// collected layout or activity simply drops the click.
		if ((adsMogoLayout = adapter.adMogoLayoutReference.get()) == null) {
			L.d("AdsMOGO SDK", "API click error adMogoLayout is null");
			return true;
		}
		context = adsMogoLayout.activityReference.get();
		if (context == null) {
			return true;
		}

		int action = adapter.adInfo.linkType;
		// Types 0 and 1 and unknown types open the URL that was clicked, while every other type
		// acts on adInfo.linkUrl instead.
		switch (action) {
		case 0:
			adapter.openLink(context, url);
			break;
		case 1:
			adapter.openLink(context, url);
			break;
		case 2:
			String realUrl = adapter.adInfo.linkUrl;
			// Only links ending in .apk, compared case-insensitively, go to UpdateService; if
			// starting the service throws, the link is opened instead.
			if (realUrl.toLowerCase().endsWith(".apk")) {
				try {
					Intent intent = new Intent(context, UpdateService.class);
					intent.putExtra("mogo_title", "APK");
					intent.putExtra("mogo_link", adapter.adInfo.linkUrl);
					context.startService(intent);
					adapter.reportImpression();
				} catch (Exception e) {
					adapter.openLink(context, adapter.adInfo.linkUrl);

				}
			} else {
				adapter.openLink(context, adapter.adInfo.linkUrl);
			}
			break;
		case 3:
			try{
			String telCallString = adapter.adInfo.linkUrl;
			
			if(adapter.adInfo.linkUrl.startsWith("tel"))
				telCallString = adapter.adInfo.linkUrl.replace("/", "");
			Intent intent = new Intent(
								android.content.Intent.ACTION_DIAL, Uri.parse(telCallString));
					context.startActivity(intent);
				}catch(Exception e){
					L.w("AdsMOGO SDK", "API open call err:" + e);
				}
			break;
		case 4:
			try{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(adapter.adInfo.linkUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// setDataAndType replaces the data set in the constructor and adds the MIME type,
				// so the intent resolves to an app that plays that kind of media.
				intent.setDataAndType(Uri.parse(adapter.adInfo.linkUrl), "video/*");
				context.startActivity(intent);
			}catch(Exception e){
				L.w("AdsMOGO SDK", "API play video err:" + e);
			}
			break;
		case 5:
			try{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(adapter.adInfo.linkUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse(adapter.adInfo.linkUrl), "audio/*");
				context.startActivity(intent);
			}catch(Exception e){
				L.w("AdsMOGO SDK", "API play audio err:" + e);
			}
			break;
		case 6:
			try{
			Uri geoUri = Uri.parse(adapter.adInfo.linkUrl);
			Intent geoIntent = new Intent(Intent.ACTION_VIEW, geoUri);
			context.startActivity(geoIntent);
			}catch(Exception e){
				L.w("AdsMOGO SDK", "API open map err:" + e);
			}
			break;
		case 7:
			try{
			Uri smsUri = Uri.parse(adapter.adInfo.linkUrl);
			// ACTION_SENDTO takes the recipient from the URI itself, such as an sms: or mailto:
			// link.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
			context.startActivity(smsIntent);
			}catch(Exception e){
				L.w("AdsMOGO SDK", "API send message err:" + e);
			}
			break;
		case 8:
			try{
			Uri mailUri = Uri.parse(adapter.adInfo.linkUrl);
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
			context.startActivity(mailIntent);
			}catch(Exception e){
				L.w("AdsMOGO SDK", "API send mail err:" + e);
			}
			break;
		default:
			adapter.openLink(context, url);
			break;
		}
		return true;
	}
}
