package com.calbedor.dealers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.handler.ContactSyncLoadHandler;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.login.entity.AccountJsonParser;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.PostFileRequest;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend replacement at its seed, a signed-in sales account stored as
 * LoginActivity stores it, and waiting for replies that arrive from the network on the main looper.
 */
public final class JobTestSupport {

	private JobTestSupport() {
	}

	/**
	 * Starts the backend replacement (once per JVM) and puts its seed state back. The contact sync and the two
	 * Volley queues are singletons that outlive a test: a reply posted to an earlier test's main looper is never
	 * delivered, so the sync would stay loading and a queue would hold back every later request for that URL.
	 */
	public static void backend() {
		stubserver.Backend.start();
		stubserver.Backend.reset();
		try {
			Field sync = ContactSyncLoadHandler.class.getDeclaredField("instance");
			sync.setAccessible(true);
			sync.set(null, null);
			for (Class<?> c : new Class<?>[] {HttpRequest.class, PostFileRequest.class}) {
				Field queue = c.getDeclaredField("requestQueue");
				queue.setAccessible(true);
				if (queue.get(null) != null) {
					((RequestQueue) queue.get(null)).stop();
					queue.set(null, Volley.newRequestQueue(MyApplication.getInstance()));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in through the backend's Login call and stores the account the way LoginActivity does. */
	public static Account signIn(String phone, String password) throws Exception {
		String pwd = MD5.md5(MD5.md5(password));
		Account account = (Account) new AccountJsonParser().parser(get(UrlHelper.makeLoginUrl(phone, pwd))).getResult();
		account.setSpwd(pwd);
		account.setSloginDate(System.currentTimeMillis());
		AccountDB.getInstance().writeAccount(account);
		MsgAndMemoCache.getInstance(MyApplication.getInstance()).addTemplates(account.getMsgMemos());
		return account;
	}

	/** The body of a GET, as text. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Whether the view shows a picture of about that colour at its centre (a JPEG round trip shifts it a little). */
	public static boolean shows(ImageView view, int color) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
				+ Math.abs(Color.blue(p) - Color.blue(color)) < 30;
	}

	/** Runs the main looper until the condition holds (network replies come back on it), or fails after 10 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
