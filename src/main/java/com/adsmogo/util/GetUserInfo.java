/*
 * Static readers of device, network and app facts for the SDK's reports. Several of them map a
 * null value, a missing permission or a failed lookup to "" (0 for the version code) instead of
 * returning null or throwing.
 */
package com.adsmogo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * What the SDK reports about the device, the network and the app. A value the device does
 * not give is "".
 */
public final class GetUserInfo {

	private static TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	public static String getImei(Context context) {
		// Without the needed phone permission the platform throws SecurityException, which becomes
		// "".
		try {
			return orEmpty(phone(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return orEmpty(phone(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** The IMEI, or the Android id where there is none. */
	public static String getDeviceID(Context context) {
		// A device with no IMEI, or no permission to read it, gets "" from getImei, so the Android
		// id is used instead.
		String imei = getImei(context);
		return imei.length() > 0 ? imei : getAndroidId(context);
	}

	public static String getLmMobUID(Context context) {
		return getDeviceID(context);
	}

	public static String getIDByMAC(Context context) {
		// The Wi-Fi service is taken from the application context, not from the context passed in.
		WifiInfo info = ((WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// With no connection info, or no MAC address, the result is "".
		return info == null ? "" : orEmpty(info.getMacAddress());
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		// Any failure, such as the package not being found, gives "". getVersionCode gives 0 in
		// the same way.
		try {
			return orEmpty(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** "2" on Wi-Fi, "1" on a mobile network, "0" without a network. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as "0".
		if (info == null || !info.isConnected()) {
			return "0";
		}
		// Every connected type other than Wi-Fi, not only mobile, gives "1".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
	}

	public static String getOperators(Context context) {
		return orEmpty(phone(context).getNetworkOperatorName());
	}

	public static String getMccInfo(Context context) {
		// The operator string is the MCC followed by the MNC. For example "310260" gives MCC "310"
		// and MNC "260", and a string shorter than 3 characters gives "".
		String operator = orEmpty(phone(context).getNetworkOperator());
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	public static String getMncInfo(Context context) {
		String operator = orEmpty(phone(context).getNetworkOperator());
		// Needs more than 3 characters, so exactly "310" has an MCC but gives an empty MNC.
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	/** "width*height" in pixels. */
	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	public static String GetCPUInfo() {
		// The first supported ABI is the device's preferred one, and an empty list gives "".
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	/** The device's total memory in bytes. */
	public static String getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return String.valueOf(info.totalMem);
	}

	/** The first IPv4 address that is not the loopback. */
	public static String getIpAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first
			// match, so the result depends on that order.
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(intf.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and falls through to "".
			L.e("AdsMOGO SDK", "getIpAddress err:" + e);
		}
		return "";
	}

	public static boolean IsCanUseSdCard() {
		// Only a read-write mount counts, so a card mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** For example "zh_CN". */
	public static String getLanguageCountry() {
		Locale locale = Locale.getDefault();
		// A locale without a country gives a trailing underscore, for example "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}
}
