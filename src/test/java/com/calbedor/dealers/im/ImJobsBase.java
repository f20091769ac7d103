package com.calbedor.dealers.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.im.imcore.XmppConfiguration;
import com.calbedor.dealers.im.service.XmppService;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the chat job tests share: the chat server (prosody, started if 127.0.0.1:85 does not answer),
 * 张三 signed in with the chat service started and logged in, customers' own clients, waiting.
 */
public abstract class ImJobsBase {

	protected Application app;
	protected ServiceController<XmppService> service;
	/** The codes of the service's broadcasts, in order. */
	protected final List<Integer> codes = new ArrayList<Integer>();
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@Before
	public void startChat() throws Exception {
		try {
			new Socket("127.0.0.1", 85).close();
		} catch (Exception e) {
			new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor();
		}
		JobTestSupport.backend();
		JobTestSupport.signIn("13800000001", "123456");
		app = MyApplication.getInstance();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra("code", -1));
			}
		}, new IntentFilter(XmppService.BROADCAST_ACTION));
		// started as MainActivity starts it after login
		XmppService.startService(app);
		service = Robolectric.buildService(XmppService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		until(() -> codes.contains(XmppService.BROADCAST_ACTION_CODE_CONNECTED));
	}

	@After
	public void stopChat() {
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
		if (service != null) {
			service.destroy();
		}
	}

	/** A client of the chat server, set up as the app's. */
	protected XMPPConnection peer(String user, String password, String resource) throws Exception {
		XMPPConnection c = new XMPPConnection(new XmppConfiguration("chat.host.example", 85));
		c.connect();
		peers.add(c);
		try {
			c.getAccountManager().createAccount(user, password);
		} catch (XMPPException e) {
			// made by an earlier run
		}
		c.login(user, password, resource);
		return c;
	}

	protected XMPPConnection peer(String user) throws Exception {
		return peer(user, "secret", "pc");
	}

	/** Runs the main looper (50 ms a step) until the condition holds; fails after 20 s. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
