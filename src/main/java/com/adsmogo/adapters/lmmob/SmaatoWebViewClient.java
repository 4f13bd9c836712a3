/*
 * Drives the banner WebView. A finished page reports success through the adapter, passing the
 * WebView itself as the view. A link the creative opens goes to AdsMogoWebView, or, if starting
 * that fails, to the system VIEW action, and never loads inside the banner.
 */
package com.adsmogo.adapters.lmmob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.util.L;

/**
 * Click webView
 */
final class SmaatoWebViewClient extends WebViewClient {

	/**
	 * Smaato adapter
	 */
	private SmaatoAdapter adapter;

	/**
	 * Constructor
	 */
	SmaatoWebViewClient(SmaatoAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Page finished
	 */
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		adapter.reportAdResult(true, webView);
	}

	/**
	 * shouldOverrideUrlLoading
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdsMogoLayout adMogoLayout = adapter.adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			L.d("AdsMOGO SDK","Smaato click error adMogoLayout is null");
			// Every branch returns true, so the banner never navigates, even when the click cannot
			// be handled.
			return true;
		}
		Context context = adMogoLayout.activityReference.get();
		if (context == null) {
			return true;
		}
		try {
			// try to open the url in an embedded webview 
			Intent i = new Intent(context, AdsMogoWebView.class);
			Bundle b = new Bundle();
			// AdsMogoWebView receives the clicked address under the "link" key.
			b.putString("link", url);
			i.putExtras(b);
			context.startActivity(i);
			return true;
		} catch (Exception e) {
			// open the browser app
			Intent i = new Intent();
			i.setAction("android.intent.action.VIEW");
			i.setData(Uri.parse(url));
			context.startActivity(i);
			return true;
		}
	}

}
