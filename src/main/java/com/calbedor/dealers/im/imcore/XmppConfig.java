package com.calbedor.dealers.im.imcore;

/**
 * Where the XMPP server is: the host and port to connect to.
 */
public class XmppConfig {

	private String host;
	private int port;

	public XmppConfig(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
