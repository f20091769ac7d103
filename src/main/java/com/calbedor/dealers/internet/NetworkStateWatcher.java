/*
 * Broadcast receiver that, on each broadcast, checks for an active, available network, passes that
 * flag to every registered listener, and starts the TimerHandler singleton when connected.
 * Listeners sit in a static Vector shared by all receiver instances, so registrations outlive any
 * one receiver.
 */
package com.calbedor.dealers.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.handler.TimerHandler;

import java.util.Vector;

public class NetworkStateWatcher extends BroadcastReceiver {

	private static Vector<NetworkChangedListener> mListeners = new Vector<NetworkChangedListener>();

	/**
	 * 注册通知，当网络状态监听者接收到有网络状态改变时，通知各个监听器网络变化情况。
	 * 
	 * @param networkchanged
	 */
	public static void register(NetworkChangedListener networkchanged) {

		// The contains check keeps a listener from being added twice, so it gets one call per
		// broadcast.
		if (!mListeners.contains(networkchanged)) {
			mListeners.add(networkchanged);
		}
	}

	public static void unregister(NetworkChangedListener networkchanged) {
		if (mListeners.contains(networkchanged)) {
			mListeners.remove(networkchanged);
		}
	}

	public static boolean isNetworkEnable() {
		ConnectivityManager cManager = 
				(ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cManager.getActiveNetworkInfo();
				
		// A null active network counts as no connection, as does one not available.
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The state is read once for all listeners, then read again below before starting the
		// timer handler.
		boolean networkenable = isNetworkEnable();
		for (NetworkChangedListener l : mListeners) {
			l.onNetworkEnable(networkenable);
		}

		if (NetworkStateWatcher.isNetworkEnable()) {
			TimerHandler.getInstance().start();
		}
	}

	public interface NetworkChangedListener {
		public void onNetworkEnable(boolean enable);
	}
}
