package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;

/**
 * Notice state. The int extra under Key is 1 when a new notice came in (push) and -1 once the
 * notices have been read.
 */
public abstract class NewNoticeReceiver extends BroadcastReceiver {
	public static final String Action = "com.calbedor.dealer.NewNotice";
	public static final String Key = "Event";
}
