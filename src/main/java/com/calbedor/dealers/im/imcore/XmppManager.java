/*
 * Owns the single XMPP connection and drives connecting, logging in, registering accounts and
 * sending chat messages. Logins use a password derived from the username, and a refused login
 * leads to account creation followed by a fresh login. Reconnects come from ChatConnectionListener
 * on an error close, from ConnectivityReceiver broadcasts, and from ReconnectThread looping while
 * autoReconnect is set. disconnect clears that flag to stop the loop. Incoming messages admitted
 * by ChatPacketFilter go to the Listener, which the latest getInstance caller replaces.
 */
package com.calbedor.dealers.im.imcore;

import android.content.Context;

import com.calbedor.dealers.im.utils.NetUtils;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.utils.ThreadPool;
import com.calbedor.dealers.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppManager {

	private static XmppManager instance;
	private final XMPPConnection connection;
	private Context context;
	private ReconnectThread reconnectionThread;
	private Listener listener;
	/**
	 * Set while reConnect is mid-attempt, so overlapping callers skip instead of starting a second
	 * connect.
	 */
	private boolean isConnecting = false;
	private PacketListener packetListener;
	/**
	 * Read by ReconnectThread's loop. startConnect and connect set it, and disconnect clears it.
	 */
	private boolean autoReconnect;
	/**
	 * isOnNet compares the logged-in JID against this name, so a session for a different user
	 * counts as offline.
	 */
	private String username;
	/**
	 * Stays null until the first successful login, and sendMessage refuses to send until then.
	 */
	private ChatManager chatManager;
	private ChatConnectionListener chatConnectionListener;
	private ExecutorService exeServie;

	public interface Listener {
		public void onReceive(Message message);

		public void onDisconnect();

		public void onStartConnect();

		public void onConnected();

		public void onRegistSucceed();

		public void onRegistError();
	}

	private XmppManager(Context context, XmppConfig config, Listener listener) {
		this.context = context;
		this.listener = listener;
		this.exeServie = Executors.newCachedThreadPool();
		this.connection = new XMPPConnection(new XmppConfiguration(
				config.getHost(), config.getPort()));
		this.packetListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				// The cast relies on ChatPacketFilter, which admits only Message packets.
				Message message = (Message) packet;
				XmppManager.this.listener.onReceive(message);
			}
		};
		this.chatConnectionListener = new ChatConnectionListener(this);
		ConnectionConfigre.configure(ProviderManager.getInstance());

	}

	public static XmppManager getInstance(Context context, XmppConfig config,
			Listener listener) {
		// Only the first call's context and config build the connection. Later calls reuse it and
		// only swap the listener.
		if (instance == null) {
			synchronized (XmppManager.class) {
				if (instance == null) {
					instance = new XmppManager(context, config, listener);
				}
			}
		}
		// A service started again (after logout or login) takes over the callbacks of the one before
		instance.listener = listener;
		return instance;
	}

	public boolean sendMessage(Message msg) {
		if (!NetUtils.isNetworkEnable())
			return false;
		if (chatManager == null)
			return false;
		// No per-chat listener is attached, because incoming messages arrive through
		// packetListener.
		Chat chat = chatManager.createChat(msg.getTo(), null);
		try {
			chat.sendMessage(msg);
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public synchronized void startReconnectThread() {
		if (reconnectionThread == null || !reconnectionThread.isAlive()) {
			reconnectionThread = new ReconnectThread(context, this);
			reconnectionThread.setName("reConnect Thread:"+System.currentTimeMillis());
			reconnectionThread.start();
		}
	}

	public void startConnect(String username) {
		this.username = username;
		this.autoReconnect = true;
		// Returns at once, and the reconnect thread does the connecting in the background.
		ThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				startReconnectThread();
			}
		});
	}

	public boolean connect(String username) {
		this.username = username;
		this.autoReconnect = true;
		handleConnect(username);
		// Connects on the caller's thread, so this call blocks.
		return isOnNet();
	}

	public void reConnect() {
		if (!StringUtils.isValid(username))
			return;
		// Locks on the class, so concurrent callers from ConnectivityReceiver and ReconnectThread
		// see a consistent isConnecting.
		synchronized (XmppManager.class) {
			if (!isConnecting && !isOnNet()) {
				isConnecting = true;
				listener.onStartConnect();
				Logger.i(this, "handleConnect start:" + username + " isConnected:" + isOnNet());
				handleConnect(username);
				Logger.i(this, "handleConnect end:  " + username + " isConnected:" + isOnNet());
				if (isOnNet()) {
					listener.onConnected();
				} else {
					listener.onDisconnect();
				}
				isConnecting = false;
			}
		}
	}

	private synchronized void handleConnect(String username) {
		Logger.i(this, "connection.connect:" + connection.getHost() + ":"+ connection.getPort() + " serviceName:"+ connection.getServiceName() + " " + username+" ");
		// An existing stream is dropped first, so every attempt starts with a fresh connect and
		// login.
		if (connection.isConnected()) {
			connection.disconnect();
		}
		try {
			connection.connect();
			connection.addConnectionListener(chatConnectionListener);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed connect returns before login is tried.
			return;
		}
		if (!isOnNet()) {
			toLogin(username);
		}
	}

	private void toRegistAccount(String username, String password) {
		AccountManager accountManager = connection.getAccountManager();
		try {
			accountManager.createAccount(username, password);
			// Smack 3.2.1 fails every later login on the stream of a refused one: log in on a new stream
			connection.disconnect();
			connection.connect();
			toLogin(username);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public void registAccount(final String username, final String name) {
		exeServie.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on exeServie and reports only through the listener: onDisconnect if
				// connecting fails, then onRegistError or onRegistSucceed.
				if (!connection.isConnected()) {
					try {
						connection.connect();
					} catch (Exception e) {
						e.printStackTrace();
						listener.onDisconnect();
						return;
					}
				}
				AccountManager accountManager = connection.getAccountManager();
				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("name", name);
				try {
					// Uses the same derived password as toLogin, so a later login with this
					// username matches.
					accountManager.createAccount(username, getPwd(username),attributes);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onRegistError();
					return;
				}
				listener.onRegistSucceed();
			}
		});

	}

	private void toLogin(String username) {
		String password = getPwd(username);
		try {
			Logger.i(this, "connection.login:" + username);
			// Added before login, so messages arriving as the session starts already reach the
			// listener.
			connection.addPacketListener(packetListener, new ChatPacketFilter());
			connection.login(username, password, "asmack");
			chatManager = connection.getChatManager();
		} catch (XMPPException e) {
			e.printStackTrace();
			String err = e.getMessage();
			// Smack 3.2.1 reports a refused login as "SASL authentication PLAIN failed: <condition>"
			if (err != null && (err.contains("401") || err.contains(" failed: "))) {
				Logger.i(this, "account not registered");
				toRegistAccount(username, password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.i(this, "login failure !");
		}
	}

	// Password is the first 10 hex chars of MD5(username + salt)
	private String getPwd(String username) {
		String res = "";
		if (username == null) {
			// A null username yields an empty password.
			return res;
		}
		String key = "YOUR_PASSWORD_SALT";
		StringBuilder sb = new StringBuilder(username);
		// The same username always yields the same password, which lets registAccount and toLogin
		// agree without storing it.
		res = StringUtils.getMD5(sb.append(key).toString().getBytes())
				.substring(0, 10);
		return res;
	}

	public void disconnect() {
		autoReconnect = false;
		// The listener is removed before closing, so this close cannot reach startReconnectThread.
		connection.removeConnectionListener(chatConnectionListener);
		try {
			connection.disconnect();
		} catch (Throwable t) {
			t.printStackTrace();

		}
	}

	public boolean isOnNet() {
		// All three must hold: an open stream, authentication, and a JID matching the stored
		// username.
		return connection.isConnected() && connection.isAuthenticated()
				&& isCurrentUser(username);
	}

	private boolean isCurrentUser(String user) {
		String currJID = this.connection.getUser();
		String currUser = StringUtils.getSimpleJName(currJID);
		// An empty simple name counts as no match.
		if ("".equals(currUser))
			return false;
		return currUser.equals(user);
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

}
