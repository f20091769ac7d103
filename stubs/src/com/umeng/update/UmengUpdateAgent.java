// Stand-in for the UMeng update SDK (com.umeng.update.UmengUpdateAgent): only the calls the app
// makes. There is no update server, so every check finds no update and shows nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "no update (autoPopup=" + autoPopup + ", onlyWifi=" + onlyWifi + ")");
	}
}
