package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad config, read from its JSON form:
 * {"extra":{"bgRed":..,"fgRed":..,"locationOn":1,"timestamp":..},"rations":[{"type":46,"key":"..","nid":".."}]}
 */
public final class AdsMogoConfigData {
	/** The JSON the config was read from, as it is stored on the device. */
	public final String json;
	private final Extra extra = new Extra();
	public final List<Ration> rations = new ArrayList<Ration>();

	/** The config that json holds, or null where it holds none. */
	public static AdsMogoConfigData read(String json) {
		// No JSON, for example no answer from the server, gives null without logging anything.
		if (json == null) {
			return null;
		}
		try {
			// A single bad ration rejects the whole config, because every JSONException from
			// parsing is caught below.
			return new AdsMogoConfigData(json);
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "bad config: " + json, e);
			return null;
		}
	}

	private AdsMogoConfigData(String json) throws JSONException {
		this.json = json;
		JSONObject root = new JSONObject(json);
		// "extra" and "rations" must both be present. getJSONObject and getJSONArray throw when
		// they are missing, and read then returns null.
		JSONObject e = root.getJSONObject("extra");
		// Colour and location keys that are missing read as 0, and a missing timestamp reads as
		// 0L.
		extra.bgRed = e.optInt("bgRed");
		extra.bgGreen = e.optInt("bgGreen");
		extra.bgBlue = e.optInt("bgBlue");
		extra.fgRed = e.optInt("fgRed");
		extra.fgGreen = e.optInt("fgGreen");
		extra.fgBlue = e.optInt("fgBlue");
		extra.locationOn = e.optInt("locationOn");
		extra.timestamp = e.optLong("timestamp");
		JSONArray array = root.getJSONArray("rations");
		for (int i = 0; i < array.length(); i++) {
			JSONObject r = array.getJSONObject(i);
			Ration ration = new Ration();
			// Every ration needs an integer "type". A missing "key" or "nid" becomes "".
			ration.type = r.getInt("type");
			ration.key = r.optString("key");
			ration.nid = r.optString("nid");
			rations.add(ration);
		}
	}

	public Extra getExtra() {
		return extra;
	}
}
