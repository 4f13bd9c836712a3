/*
 * Downloads on an IntentService worker thread, then starts the system installer only if the whole
 * copy succeeded.
 */
package com.adsmogo.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.adsmogo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the APK at the mogo_link extra into the app's storage and opens the package
 * installer on it.
 */
public class UpdateService extends IntentService {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String link = intent.getStringExtra("mogo_link");
		// The file is named after the link's last path segment, so .../app/demo.apk lands at
		// <files dir>/demo.apk.
		File apk = new File(getFilesDir(), Uri.parse(link).getLastPathSegment());
		try {
			InputStream in = new URL(link).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "download of " + link + " failed", e);
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service, which has no task of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
