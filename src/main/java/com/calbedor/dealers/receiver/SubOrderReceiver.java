package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;

/**
 * Events for the public order list, in the int extra "Event": 0xAA reload it from the server, 0xEE
 * clear it (logout or a login elsewhere).
 */
public abstract class SubOrderReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.OrderHandle";
}
