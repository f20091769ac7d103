// Stand-in for the GeTui push SDK (com.igexin.slavesdk.MessageManager): only the calls the app
// makes. It connects to no push service and delivers nothing by itself; push broadcasts to the
// app's GetuiReceiver can be sent by hand.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

	private static MessageManager instance;
	private Context context;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}
}
