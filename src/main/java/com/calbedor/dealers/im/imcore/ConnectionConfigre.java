package com.calbedor.dealers.im.imcore;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Registers the packet providers the connection needs beyond Smack's own.
 */
public class ConnectionConfigre {

	/**
	 * Smack 3.2.1 parses every packet the app uses (messages, bind, session, roster, register)
	 * itself, so nothing is added to the manager.
	 */
	public static void configure(ProviderManager pm) {
	}

}
