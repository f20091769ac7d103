package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Number of pending customers, sent by SubPendingFragment.synTabTitle as the int extra
 * "PendingCount".
 */
public class PendingCounterReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.PendingCounter";

	/**
	 * Subclasses call this first and then read the count from the intent themselves; the base has
	 * nothing of its own to update.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
