package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;

/**
 * Events for the pending list, in the int extra "Event": 0xAA reload from the server, 0xBB refresh
 * from the local cache, 0xCC remove the customer whose id is the int extra "Data", 0xEE clear all.
 */
public abstract class SubPendingReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.PendingHandle";
}
