package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;

/**
 * Told when the contact table changed (CustomerFragment.notifyAllSub sends it); users reload their
 * list from ContactDb in onReceive.
 */
public abstract class ContactsRefreshReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.ContactsRefresh";
}
