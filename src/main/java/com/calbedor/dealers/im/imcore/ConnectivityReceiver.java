/*
 * Listens for connectivity-change broadcasts, and asks XmppManager to reconnect whenever the
 * active network reports itself connected. getFilter supplies the IntentFilter this receiver is
 * registered with. Repeated broadcasts do no harm, because reConnect returns without work when no
 * valid username is set, an attempt is already running, or the user is already online.
 */
package com.calbedor.dealers.im.imcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * A BroadcastReceiver to handle changes in network connectivity
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private XmppManager xmppManager;

	private static final String LOGTAG = "ConnectivityReceiver";

	public ConnectivityReceiver(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "ConnectivityReceiver.onReceive()...");

		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and the broadcast is then
		// ignored.
		if (activeInfo != null) {
			Log.d(LOGTAG, "Network Type  = " + activeInfo.getTypeName());
			Log.d(LOGTAG, "Network State = " + activeInfo.getState());

			if (activeInfo.isConnected()) {

				Log.i(LOGTAG, "Network connected");
				// reConnect blocks on network I/O, so it runs on a new thread rather than the main
				// thread that onReceive is called on.
				new Thread(new Runnable() {
					public void run() {
						xmppManager.reConnect();
					}
				}).start();
			}
		}
	}

	public IntentFilter getFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}

}
