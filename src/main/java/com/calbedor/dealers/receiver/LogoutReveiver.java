package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;

/**
 * Told to log out (sent by MoreFragment's logout and by ChangePwdActivity after a new password).
 * The user does the logout in onReceive. It is registered with PERMISSION, a signature permission
 * the app holds itself, so only the app's own broadcasts reach it.
 */
public abstract class LogoutReveiver extends BroadcastReceiver {
	public static final String ACTION = "com.calbedor.dealer.Logout";
	public static final String PERMISSION = "com.calbedor.dealers.permission.LOGOUT";
}
