package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;

/**
 * Told to log out (sent by MoreFragment's logout and by ChangePwdActivity after a new password).
 * The user does the logout in onReceive.
 */
public abstract class LogoutReveiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.Logout";
}
