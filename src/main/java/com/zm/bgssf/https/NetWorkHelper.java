/*
 * Reports whether the device's active network is Wi-Fi, asking the system ConnectivityManager
 * through the given context.
 */
package com.zm.bgssf.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {

	/**
	 * 是否连接的是WIFI
	 */
	public static boolean isWifiDataEnableOut(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, so the method returns false rather than
		// throwing.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
