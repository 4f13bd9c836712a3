/*
 * Gathers device, app and optional location data and sends it as one GET query to a config server.
 * sendAudience reads the config center held by the layout. When the current config's Extra has
 * locationOn equal to 1, it takes the last known location, stores it, and reverse-geocodes it
 * through Google's geocoding JSON API, so that parseCountryCode and parseCityName can update the
 * country code and city. It then builds the report URL on a randomly chosen domain suffix, sends
 * it and logs the HTTP status code.
 */
package com.adsmogo.controller.audience;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoHttpClient;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudienceReporter {

	/**
	 * Supplies the config center and the weakly held activity that serves as Context.
	 */
	private AdsMogoLayout adsMogoLayout;

	public AudienceReporter(AdsMogoLayout adsMogolayout) {
		super();
		this.adsMogoLayout = adsMogolayout;
	}

	/**
	 * send audiance information to the config server.
	 */
	public final void sendAudience() {
		L.i("AdsMOGO SDK", "sendAudiance start");
		AdsMogoConfigCenter adsMogoConfigCenter = adsMogoLayout.configCenter;
		// Nothing is sent if the config center or the activity is absent.
		if(adsMogoConfigCenter == null){
			return;
		}
			Context ctx = adsMogoLayout.activityReference.get();
			if(ctx==null){
				return;
			}
			boolean isUseGps = adsMogoConfigCenter.adsMogoConfigDataList
					.getCurConfigData().getExtra().locationOn == 1;
			// 取得手机当前位置，更新经纬度
			if (isUseGps) {
				LocationManager locationManager = (LocationManager) adsMogoLayout.activityReference.get().getSystemService(Context.LOCATION_SERVICE);
				// A GPS fix is preferred, and the network provider is asked only when GPS has no
				// last known location. If both give null, geocoding is skipped and values stored
				// earlier stay in place.
				Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null) {
					loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (loc == null) {
					L.w("AdsMOGO SDK", "location is null");
				} else {
					// For example, latitude 39.9 and longitude 116.4 give "39.9,116.4", which is
					// both stored and used as the latlng query value.
					String latlongStr = loc.getLatitude() + "," + loc.getLongitude();
					L.i("AdsMOGO SDK",
							"Location success latitudeAndlongitude-->"
									+ latlongStr);
					adsMogoLayout.configCenter.setLatitudeAndlongitude(latlongStr);

					String geoCoderUrl = "http://maps.google.com/maps/api/geocode/json?latlng=" + latlongStr + "&sensor=false&language=zh-cn";
					String jsonResult = new AdsMogoHttpClient().getContent(geoCoderUrl);
					// An empty response leaves country code and city unchanged. Each parsed value
					// is stored only when non-empty, so a failed parse keeps the previous value.
					if (TextUtils.isEmpty(jsonResult)) {
						L.e("AdsMOGO SDK","adsmogo geocode fail");
					} else {
						String countryCode = parseCountryCode(jsonResult);
						if (!TextUtils.isEmpty(countryCode)) {
							adsMogoLayout.configCenter.setCountryCode(countryCode);
						}
						String cityName = parseCityName(jsonResult);
						if (!TextUtils.isEmpty(cityName)) {
							adsMogoLayout.configCenter.setCityName(cityName);
						}
					}
				}
			}
			String appId = adsMogoConfigCenter.getAppid();
			// The suffix is picked anew on each call as a non-negative random int modulo the list
			// size; for example, 7 with 3 suffixes picks index 1.
			String urlBase = "http://cfg."
					+ AdsMogoRequestDomain.getDomainName()
					+ AdsMogoRequestDomain
							.getDomainSuffixes()
							.get(Math.abs(new Random().nextInt())
									% AdsMogoRequestDomain.getDomainSuffixes()
											.size())
					+ "/Audiance.ashx?aid=%s"
					+ "&uid=%s"
					+ "&vr=%s"
					+ "&pn=%s"
					+ "&uv=%s"
					+ "&uc=%s"
					+ "&nt=%s"
					+ "&mn=%s"
					+ "&os=%s"
					+ "&dn=%s"
					+ "&si=%s%s"
					+ "&ra=%s"
					+ "&cn=%s"
					+ "&lc=%s"
					+ "&ll=%s";

			String uid = GetUserInfo.getDeviceID(ctx);
			String vr = "1.2.3";
			String pn = GetUserInfo.getPackageName(ctx);
			String uv = GetUserInfo.getVersionName(ctx);
			String uc = String.valueOf(GetUserInfo.getVersionCode(ctx));
			String nt = GetUserInfo.getNetworkType(ctx);
			String mn = GetUserInfo.getOperators(ctx);
			// Only the OS release and device model are URL-encoded here; the other values are used
			// as returned.
			String os = URLEncoder.encode(android.os.Build.VERSION.RELEASE);
			String dn = URLEncoder.encode(android.os.Build.MODEL);
			String si = GetUserInfo.getScreenSize(ctx);

			String ra = GetUserInfo.GetCPUInfo();
			String cn = GetUserInfo.getMemoryInfo(ctx);
			String lc = adsMogoConfigCenter.getCountryCode();
			// A null city or null coordinates become empty strings so the query does not carry the
			// text "null".
			String city = adsMogoConfigCenter.getCityName() == null ? "" : adsMogoConfigCenter.getCityName();
			String laAndlo = adsMogoConfigCenter.getLatitudeAndlongitude()==null? "" : adsMogoConfigCenter.getLatitudeAndlongitude();

			// String.format fills the %s slots strictly in argument order, so adding or moving a
			// parameter means changing the template and this list together.
			String httpurl = String.format(urlBase, appId, uid, vr, pn, uv, uc,
					nt, mn, os, dn, si, ra, cn, lc, city, laAndlo);
			
			// Only the status code is kept and logged; nothing is retried.
			int statusCode = new AdsMogoHttpClient().getStatusCode(httpurl);
			L.i("AdsMOGO SDK", "sendAudiance finish status code-->"+statusCode);
	}
	
	/**
	 * Reads only the first result's address_components and only the first type of each component.
	 * A locality sets the city and administrative_area_level_1 sets the region, with later matches
	 * overwriting earlier ones. Both must be found, giving for example "Guangdong,Shenzhen";
	 * otherwise, or on any JSON error such as an empty results array, it returns an empty string.
	 */
	private static String parseCityName(String jsonString) {
		String adminName = "";
		String cityName = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray resArray = jsonObject.getJSONArray("results");
			JSONObject res0 = resArray.getJSONObject(0);
			JSONArray addrArray = res0.getJSONArray("address_components");
			for (int i = 0; i < addrArray.length(); i++) {
				JSONObject js = addrArray.getJSONObject(i);
				JSONArray typeArr = js.getJSONArray("types");
				String type = typeArr.getString(0);
				if (type.equals("locality")) {
					cityName = js.getString("long_name");
				} else if (type.equals("administrative_area_level_1")) {
					adminName = js.getString("long_name");
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK","Caught JSONException in parseCityJsonString()", e);
			return "";
		}
		if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(adminName)) {
			return adminName + "," + cityName;
		} else {
			return "";
		}
	}
	
	/**
	 * Takes short_name from each component of the first result whose second type is political. The
	 * last such component wins, so the outcome depends on component order. The code is
	 * lower-cased, so "CN" becomes "cn"; with no match or on a JSON error it returns an empty
	 * string.
	 */
	private static String parseCountryCode(String jsonString) {
		String countryCode = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray resArray = jsonObject.getJSONArray("results");
			JSONObject res0 = resArray.getJSONObject(0);
			JSONArray addrArray = res0.getJSONArray("address_components");
			for (int i = 0; i < addrArray.length(); i++) {
				JSONObject js = addrArray.getJSONObject(i);
				JSONArray typeArr = js.getJSONArray("types");
				if (typeArr.length() > 1 && typeArr.getString(1).equals("political")) {
					countryCode = js.getString("short_name");
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK","Caught JSONException in parseCityJsonString()",e);
			return "";
		}
		return TextUtils.isEmpty(countryCode) ? "" : countryCode.toLowerCase();
	}
}
