/*
 * Two network checks: isNetworkEnable defers to NetworkStateWatcher, and isMobile asks
 * ConnectivityManager about the active network.
 */
package com.calbedor.dealers.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbedor.dealers.internet.NetworkStateWatcher;

public class NetUtils {

	public static boolean isNetworkEnable() {
		return NetworkStateWatcher.isNetworkEnable();
	}

	/**
	 * True when the active network is a mobile (cellular) one.
	 */
	public static boolean isMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and the result is false, not mobile.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

}
