package com.adsmogo.adapters.lmmob;

import android.content.Context;

import com.adsmogo.hash.Md5Utils;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.util.HashMap;

final class ClickThread extends Thread {
	private SuizongAdapter adapter;
	
	ClickThread(SuizongAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		HashMap map = null;
		if (adapter.adLayout == null) {
			L.e("AdsMOGO SDK", "suizong putInfoToRequestClick adMogoLayout is null");
		} else {
			Context context = (Context) adapter.adLayout.activityReference.get();
			if (context == null) {
				L.e("AdsMOGO SDK", "suizong putInfoToRequestClick context is null");
			} else {
				map = new HashMap();
				map.put("appkey", adapter.getRation().key);
				map.put("uuid", GetUserInfo.getDeviceID(context));
				map.put("adid", adapter.response.adId);
				map.put("updatetime", adapter.response.updateTime);
				map.put("client", "2");
				map.put("ip", SuizongAdapter.getLocalIp());
				int[] ia = AdsMogoScreenCalc.getWidthAndHeight(context);
				if (ia.length >= 2) {
					map.put("pw", (new StringBuilder(String.valueOf(ia[0]))).toString());
					map.put("ph", (new StringBuilder(String.valueOf(ia[1]))).toString());
				} else {
					map.put("pw", "");
					map.put("ph", "");
				}
				String pcheck = SuizongAdapter.computeClickChecksum(map);
				map.put("pcheck", pcheck);
				map.put("icheck", Md5Utils.md5((new StringBuilder(String.valueOf(pcheck))).append(adapter.suizongKey).toString()));
			}
		}
		adapter.sendRequest(map, "click");
	}
}
