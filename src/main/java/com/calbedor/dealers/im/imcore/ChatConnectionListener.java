/*
 * Receives the Smack connection's lifecycle events and logs each one. Only a close caused by an
 * error leads to recovery, by asking the owning XmppManager to start its reconnect thread.
 */
package com.calbedor.dealers.im.imcore;

import com.calbedor.dealers.util.Logger;

import org.jivesoftware.smack.ConnectionListener;

public class ChatConnectionListener implements ConnectionListener {

	private XmppManager manager;

	public ChatConnectionListener(XmppManager manager) {
		this.manager = manager;
	}

	@Override
	public void connectionClosed() {
		Logger.i(this, "connectionClosed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Logger.i(this, "connectionClosedOnError");
		// startReconnectThread keeps at most one live reconnect thread, so repeated error closes
		// do not pile up threads.
		manager.startReconnectThread();
	}

	@Override
	public void reconnectingIn(int seconds) {
		Logger.i(this, "reconnectingIn");

	}

	@Override
	public void reconnectionSuccessful() {
		Logger.i(this, "reconnectionSuccessful");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Logger.i(this, "reconnectionFailed");
	}

}
