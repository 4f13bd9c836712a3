package com.adsmogo.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.hash.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request signatures, the config stored on the device, installed apps and downloads.
 */
public final class ApiSignatureUtil {
	/**
	 * Name of the private SharedPreferences file that holds each stored config's JSON.
	 */
	private static final String ROM = "adsmogo_config";

	/** The signature of a request: the MD5 of what it covers. */
	public static String sign(String text) {
		return Md5Utils.md5(text);
	}

	/** The config stored on the device for this app id, ad type and country, or null. */
	public static AdsMogoConfigData getRomConfigData(Context context, String appId, String adType, String countryCode) {
		// The key is the three values joined with no separator, e.g. "abc" + "1" + "CN" gives
		// "abc1CN"; saveRomConfigData builds the same key.
		return AdsMogoConfigData.read(context.getSharedPreferences(ROM, Context.MODE_PRIVATE)
				.getString(appId + adType + countryCode, null));
	}

	public static void saveRomConfigData(Context context, String appId, String adType, String countryCode, String json) {
		// commit() writes synchronously and blocks the calling thread until the file is written.
		context.getSharedPreferences(ROM, Context.MODE_PRIVATE).edit().putString(appId + adType + countryCode, json).commit();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed;
			// that exception is the answer false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Downloads the APK at url and opens the installer for it (UpdateService). */
	public static void startDownload(String url, String name, Context context) {
		// UpdateService gets the name and url under these two extra keys.
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("mogo_title", name);
		intent.putExtra("mogo_link", url);
		context.startService(intent);
	}

	public static String encodeUrl(String text) {
		try {
			// Java requires UTF-8 support, so the fallback that returns the text unencoded is not
			// expected to run; spaces become "+".
			return URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
