/*
 * Keeps trying to log in while XmppManager still wants auto-reconnect and is not online. Between
 * attempts it sleeps for a delay that grows with the number of attempts made.
 */
package com.calbedor.dealers.im.imcore;

import android.content.Context;

import com.calbedor.dealers.util.Logger;

public class ReconnectThread extends Thread {

	private XmppManager xmppManager;
	private int waiting;

	public ReconnectThread(Context context, XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.waiting = 0;
	}

	@Override
	public void run() {
		while (xmppManager.isAutoReconnect() && !xmppManager.isOnNet()) {
			xmppManager.reConnect();
			Logger.i(this, "Trying to reconnect in " + waitTime() + " seconds,thread name:" + Thread.currentThread().getName());
			sleep();
		}
	}

	private void sleep() {
		try {
			// An interrupt only cuts this sleep short. The counter still advances and the loop
			// carries on.
			Thread.sleep(waitTime() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		waiting++;
	}

	/**
	 * Sleeps 0–9 last 5 s, 10–29 last 30 s, 30–59 last 120 s, and every later one 300 s. For
	 * example, the eleventh sleep (waiting = 10) lasts 30 s.
	 */
	private int waitTime() {
		if (waiting < 10) {
			return 5;
		} else if (waiting < 30) {
			return 30;
		} else if (waiting < 60) {
			return 120;
		} else {
			return 300;
		}
	}

}
