/*
 * Turns a touch on the ad web view into the click handling for the current ad. On a finger-down
 * event it reads the ad loaded by the adapter, which it reaches through the LoadAdRunnable. It
 * then requests the charge URL in the background and marks the ad as clicked for the next ad
 * request. Next it starts an Android intent chosen by the ad's action type and requests the click
 * beacon URLs. Every other touch action is ignored.
 */
package com.adsmogo.adapters.lmmob;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.L;

final class AdTouchListener implements View.OnTouchListener {
	/**runnable holding the adapter*/
	private LoadAdRunnable runnable;
	/**
	 * Keeps the runnable, so each touch reads the adapter's current layout and adInfo through
	 * runnable.adapter at the moment of the click.
	 */
	AdTouchListener(LoadAdRunnable runnable) {
		this.runnable = runnable;
	}
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		final int action = event.getAction();
		// Stays false on every path, so the touch is never consumed and the web view still
		// receives it after this listener runs.
		boolean ret = false;
		switch (action) {
		// Only finger-down counts as a click; the later move and up events of the same tap fall
		// through and do nothing.
		case MotionEvent.ACTION_DOWN:
			AdwoAdapter adapter = runnable.adapter;
			// Each of these three checks logs and breaks out of the switch, so nothing is
			// requested and no intent is started.
			if(adapter.adLayout == null){
				L.e("AdsMOGO SDK", "adwo click adsmogolayot is null");
				break;
			}
			final Activity activity = adapter.adLayout.activityReference.get();
			if (activity == null) {
				L.e("AdsMOGO SDK", "adwo click activity is null");
				break;
			}
			if (adapter.adInfo == null) {
				L.e("AdsMOGO SDK", "adwo click adwo is null");
				break;
			}
			String url = adapter.adInfo.getChargeUrl();
			// The charge request starts before the action type is checked, so it goes out even
			// when the click stops below for lack of an action type.
			if (!TextUtils.isEmpty(url)) {
				// A count of 1 with a one-element array makes the loader request just this URL on
				// its own thread.
				new UrlLoaderThread(adapter, 1, new String[] { url }).start();
			}

			final String actiontype = adapter.adInfo.getActionType();
			// An empty action type ends the click here, which also skips the click beacons at the
			// end.
			if (TextUtils.isEmpty(actiontype)) {
				L.e("AdsMOGO SDK", "adwo click actiontype is null");
				break;
			}
			String content = adapter.adInfo.getClickInfo();
			// Static flag that the next RequestAdRunnable sends in its "ads" parameter and then
			// clears.
			adapter.adsClicked="1";
			// With empty click info no intent is started, but the click beacons below are still
			// requested.
			if(!TextUtils.isEmpty(content)){
				if (actiontype.equals("1")){
					//open the link in the in-app browser
					try {
						// If starting the in-app web view activity throws, the catch opens the
						// same link with the system ACTION_VIEW handler.
						Intent intent = new Intent(activity,AdsMogoWebView.class);
						Bundle b = new Bundle();
						b.putString("link", content);
						intent.putExtras(b);
						activity.startActivity(intent);
					} catch (Exception e) {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(content));
						activity.startActivity(intent);
					}
				}else if(actiontype.equals("3")){
					if(content.toLowerCase().endsWith(".apk")){
						//download and install apk when  click banners
						try {
							Intent intent = new Intent(activity, UpdateService.class);
							intent.putExtra("mogo_title", "APK");
							intent.putExtra("mogo_link", content);
							activity.startService(intent);
						} catch (Exception e) {
							// If the service can't be started, the link is opened as for action
							// type "1": in-app web view first, then ACTION_VIEW.
							try {
								Intent intent = new Intent(activity,AdsMogoWebView.class);
								Bundle b = new Bundle();
								b.putString("link", content);
								intent.putExtras(b);
								activity.startActivity(intent);
							} catch (Exception e1) {
								final Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(content));
								activity.startActivity(intent);
							}
						}
					}else{
						// Any other link under action type "3" is handled exactly like action type
						// "1".
						try {
							Intent intent = new Intent(activity,AdsMogoWebView.class);
							Bundle b = new Bundle();
							b.putString("link", content);
							intent.putExtras(b);
							activity.startActivity(intent);
						} catch (Exception e) {
							final Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(content));
							activity.startActivity(intent);
						}
					}

				}else if(actiontype.equals("8")){
					//give a call
					Intent intent;
					try {
						// ACTION_DIAL only fills in the dialer with the number; the user still
						// places the call.
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't call");
					}
				}else if(actiontype.equals("9")){
					//open phone map
					String[] infos = content.split("[|]");
					// The regex "[|]" matches a literal pipe. Only the text before the first "|"
					// is used, and it must split on ";" into at least two parts, so "31.2;121.4|x"
					// opens "geo:31.2,121.4". Shorter content breaks out, which also skips the
					// click beacons.
					if (infos == null)
						break;
					if (infos.length <= 0)
						break;
					infos = infos[0].split(";");
					if (infos == null)
						break;
					if (infos.length < 2)
						break;
					try {
						Uri uri = Uri.parse("geo:" + infos[0] + "," + infos[1]);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						activity.startActivity(it);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't open map");	
					}
				}else if(actiontype.equals("10")){
					//search a text
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_WEB_SEARCH);
						intent.putExtra(SearchManager.QUERY, content);
						activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't search");	
					}
				}else if(actiontype.equals("12")){
					//send a message
					try {
						String[] infos = content.split("[|]");
						// Content is read as "number|body"; with fewer than two parts no message
						// is started, but the beacons still go out.
						if (infos.length >= 2) {
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + infos[0]));
							intent.putExtra("sms_body", infos[1]);
							activity.startActivity(intent);
						}
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Cannot send a message");
					}
				}else if(actiontype.equals("13")){
					//send an email
					String[] infos = content.split("[|]");
					// Content is read as "address|subject|body"; with fewer than three parts the
					// break also skips the click beacons.
					if (infos.length < 3)
						break;
					try {
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:" + infos[0]));
						emailIntent.putExtra(Intent.EXTRA_TEXT, infos[2]);
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, infos[1]);
						activity.startActivity(emailIntent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Can't send email");						
					}
				}else if(actiontype.equals("14")){
					//video content
					try {
						final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(content));  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse(content), "video/*");
						activity.startActivity(intent);	
					} catch (final Exception e) {
						L.w("AdsMOGO SDK", "onclick open activity err:"+e);
					}
				}else if(actiontype.equals("15")){
					//audio content
					try {
						final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(content));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse(content), "audio/*");
						activity.startActivity(intent);	
					} catch (final Exception e) {
						L.w("AdsMOGO SDK", "onclick open activity err:"+e);
					}
				}
			}
			// request the click beacons in the background
			final String[] clickBeaconUrls = adapter.adInfo.getClickBeaconUrls();
			// The whole beacon array goes to one loader thread, which requests the entries one
			// after another and skips empty ones.
			final int clickBeaconUrlsLength = clickBeaconUrls.length;
			new UrlLoaderThread(adapter, clickBeaconUrlsLength, clickBeaconUrls).start();
			break;
		}
		return ret;
	}
}
