package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new title for one of the pending tabs: int extra "TabID" (0xAB pending, 0xEF grab) and String
 * extra "TabTitle". The action is spelled "PendingTile" on both sides.
 */
public class PendingTitleReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.PendingTile";

	/**
	 * Subclasses call this first and then read the extras themselves; the base has nothing of its
	 * own to update.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
