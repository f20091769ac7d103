package com.calbedor.dealers.im.getui;

import static com.calbedor.dealers.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.Notifys;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.more.NoticeDetailActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.framework.R;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.Backend;

/**
 * Push messages as the push SDK broadcasts them to GetuiReceiver, and the device token's
 * registration with the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushTest {

	private final MyApplication app = MyApplication.getInstance();

	/** What the SDK sends: its action with the "action" code and the payload or the client id. */
	private void sdk(int code, String key, Serializable value) {
		app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_PUSH_APP_ID").putExtra("action", code)
				.putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A payload: a JSON array of {"n": name, "v": value}. */
	private void push(String... nameValues) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < nameValues.length; i += 2) {
			items.put(new JSONObject().put("n", nameValues[i]).put("v", nameValues[i + 1]));
		}
		sdk(10001, "payload", items.toString().getBytes("UTF-8"));
	}

	private Notification notification(String text) {
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			if (text.equals(shadowOf(n).getContentText().toString())) {
				return n;
			}
		}
		return null;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvcustomername);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void pushesRefreshAndNotifyAndTheDeviceTokenIsRegisteredUntilLogout() throws Exception {
		JobTestSupport.backend();
		JobTestSupport.signIn("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView pending = (ListView) main.findViewById(R.id.lvcustomer);
		waitUntil("the pending list", () -> names(pending).contains("赵先生"));

		// the client id: stored and registered for this account; without a network, once it returns
		sdk(10002, "clientid", "cid-1");
		assertEquals("cid-1", AccountDB.getInstance().getDeviceToken());
		waitUntil("registered", () -> "101".equals(Backend.device("cid-1")));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		sdk(10002, "clientid", "cid-2");
		assertEquals("cid-2", AccountDB.getInstance().getDeviceToken());
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// one device per account: the new token replaces the old
		waitUntil("registered again", () -> "101".equals(Backend.device("cid-2")) && Backend.device("cid-1") == null);

		// a customer was assigned on the server: the pending push reloads the list and notifies
		new URL(UrlHelper.makeAssignPublicOrderUrl(5001, 1)).openStream().close();
		int count = Notifys.newPendingNumber;
		push("t", "209", "content", "您有新的客户");
		waitUntil("the new customer", () -> names(pending).contains("何先生"));
		assertTrue(notification("您有" + (count + 1) + "个客户需要联系") != null);

		// a notice: the More tab's dot (off once the notices are read), a notification that opens it
		ShadowTabHost host = Shadow.extract(main.findViewById(android.R.id.tabhost));
		TabHost.TabSpec more = host.getSpecByTag("more");
		View dot = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(more)).getIndicatorAsView().findViewById(R.id.tvnewcount);
		main.sendBroadcast(new Intent(NewNoticeReceiver.Action).putExtra(NewNoticeReceiver.Key, -1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, dot.getVisibility());
		push("t", "208", "content", "新功能上线：购车码", "nid", "2");
		assertEquals(View.VISIBLE, dot.getVisibility());
		Intent open = shadowOf(notification("新功能上线：购车码").contentIntent).getSavedIntent();
		assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", 0));

		// a chat message: notified only while the chat service is not running; an unknown type and a
		// payload that is no JSON array do nothing
		push("t", "214", "content", "周先生:在吗");
		assertTrue(notification("周先生:在吗") != null);
		ServiceController<XmppService> service = Robolectric.buildService(XmppService.class).create();
		push("t", "215", "content", "周先生:[图片]");
		service.destroy();
		int shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size();
		push("t", "999", "content", "?");
		sdk(10001, "payload", "{".getBytes("UTF-8"));
		assertNull(notification("周先生:[图片]"));
		assertEquals(shown, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());

		// logged in on another device: the next call answers -200 and the token is unregistered
		new URL(UrlHelper.makeLoginUrl("13800000001", MD5.md5(MD5.md5("123456")))).openStream().close();
		push("t", "209", "content", "您有新的客户");
		waitUntil("unregistered", () -> Backend.device("cid-2") == null);

		// logout unregisters too
		JobTestSupport.signIn("13800000001", "123456");
		sdk(10002, "clientid", "cid-3");
		waitUntil("registered", () -> "101".equals(Backend.device("cid-3")));
		main.sendBroadcast(new Intent("com.calbedor.dealer.Logout"));
		waitUntil("logged out", () -> Backend.device("cid-3") == null);
	}
}
