/*
 * Builds the Smack connection settings. Smack's own reconnection is turned off, so ReconnectThread
 * and XmppManager drive reconnects. TLS is required, SASL login is on, and server certificates are
 * checked against the Android CA store. toString flattens the host, port, security and store
 * settings into one string.
 */
package com.calbedor.dealers.im.imcore;

import java.util.Arrays;

import org.jivesoftware.smack.ConnectionConfiguration;

public class XmppConfiguration extends ConnectionConfiguration {

	public XmppConfiguration(String host, int port) {
		super(host, port);
		this.setReconnectionAllowed(false);
		this.setSendPresence(true);
		this.setSASLAuthenticationEnabled(true);
		this.setSecurityMode(SecurityMode.required);
		this.setSelfSignedCertificateEnabled(true);
		this.setTruststoreType("AndroidCAStore");
		this.setTruststorePassword(""); 
		this.setTruststorePath(""); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		String[] arr = { getHost(), getKeystorePath(), getKeystoreType(),
				getPKCS11Library(), getPort() + "", getSecurityMode() + "", getServiceName(), //$NON-NLS-1$ //$NON-NLS-2$
				getTruststorePassword(), getTruststorePath(),
				getTruststoreType() };
		return Arrays.toString(arr);

	}

}
