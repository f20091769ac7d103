/*
 * Robolectric tests for the dealer app's widgets: a paging refresh list, the letter index bar,
 * three choice dialogs, the unread-count broadcast receiver, the header bar's search button and
 * remote image loading. Each test drives a widget through its public calls and collects every
 * listener callback as a string in `calls`. It then compares the list's text with one expected
 * sequence, so the order of callbacks matters as much as their content. `setUp` gives each test a
 * fresh Activity to use as the context.
 */
package com.calbedor.dealers.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.db.ImageDb;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.database.ChatDbHelper;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.model.Account;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.SharePreUtils;
import com.calbedor.dealers.receiver.UnreadMessageReceiver;
import com.calbedor.framework.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Activity activity;
	/**
	 * JUnit makes a new test instance for every test method, so each test starts with an empty
	 * list.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		// `setup()` runs the activity through create, start and resume, so views and dialogs get a
		// live context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void refreshListPagesOnlyAtTheEndAndOneAtATime() {
		PullView pull = new PullView(activity, null);
		RefreshListView list = new RefreshListView(activity, null);
		list.setRefeshListListener(0, pull, new RefreshListView.RefeshListener() {
			public void onRefresh(int pageId) { calls.add("refresh" + pageId); }
			public void onLoadMore(int pageId) { calls.add("more" + pageId); }
		});

		// For the paging checks, the end counts as reached when first + visible equals total, as
		// at 16 + 5 = 21. At 56 + 5 = 61 with 3 pages already shown, no page 4 is asked for, as
		// the expected string proves.
		list.onScroll(list, 0, 1, 1);          // nothing loaded yet: no next page
		pull.update();
		pull.update();                         // still updating: not asked twice
		list.refreshComplete(3);
		list.onScroll(list, 0, 5, 21);         // not at the end
		list.onScroll(list, 16, 5, 21);        // end reached
		list.onScroll(list, 16, 5, 21);        // page 2 still loading
		list.loadMoreComplete(3);
		list.onScroll(list, 36, 5, 41);
		list.loadMoreComplete(3);
		list.onScroll(list, 56, 5, 61);        // all 3 pages shown
		pull.update();                         // the pull is free again after refreshComplete
		list.refreshComplete(3);
		list.onScroll(list, 16, 5, 21);        // starts over from page 1
		assertEquals("[refresh1, more2, more3, refresh1, more2]", calls.toString());
	}

	@Test
	public void letterBarReportsTheLetterUnderTheFinger() {
		MyLetterListView bar = new MyLetterListView(activity, null);
		bar.layout(0, 0, 30, 270);             // 27 slots of 10 px: A..Z, #
		bar.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String letter) { calls.add(letter); }
		});
		// With 10 px slots, y = 5 falls in slot 0 (A), y = 15 in slot 1 (B), y = 255 in slot 25
		// (Z) and y = 265 in slot 26 (#).
		touch(bar, MotionEvent.ACTION_DOWN, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 8);   // same slot: not reported again
		touch(bar, MotionEvent.ACTION_MOVE, 15);
		touch(bar, MotionEvent.ACTION_MOVE, 255);
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		touch(bar, MotionEvent.ACTION_MOVE, 300); // below the bar
		touch(bar, MotionEvent.ACTION_UP, 300);
		// The touch at y = 300 adds nothing to the list, and neither does the UP. A fresh DOWN on
		// # is reported even though # was the last letter, so lifting the finger clears the
		// remembered letter.
		touch(bar, MotionEvent.ACTION_DOWN, 265); // a new touch reports again
		assertEquals("[A, B, Z, #, #]", calls.toString());
	}

	@Test
	public void dialogsReportTheTappedChoiceAndClose() {
		SexDialog sex = new SexDialog(activity, R.style.confirmDialogStyle);
		sex.setOnSexClickListener(new SexDialog.OnSexClickListener() {
			public void onGirl() { calls.add("girl"); }
			public void onBoy() { calls.add("boy"); }
		});
		sex.show();
		sex.findViewById(R.id.tvgirl).performClick();
		// Tapping a choice both reports it and dismisses the dialog.
		assertFalse(sex.isShowing());

		MakePictureDialog pic = new MakePictureDialog(activity, R.style.confirmDialogStyle);
		pic.setOnPicClickListener(new MakePictureDialog.OnPicClickListener() {
			public void onGallery() { calls.add("gallery"); }
			public void onCamera() { calls.add("camera"); }
		});
		pic.show();
		// Only the callback is checked here; whether this dialog closes is not asserted.
		pic.findViewById(R.id.tvcamera).performClick();

		RemoteLoginDialog remote = new RemoteLoginDialog(activity);
		remote.setOnReLoginOKListener(new RemoteLoginDialog.OnReLoginOKListener() {
			public void onOkClick() { calls.add("relogin"); }
		});
		remote.show();
		remote.onBackPressed();                 // only OK leaves it
		assertTrue(remote.isShowing());
		remote.findViewById(R.id.btnok).performClick();
		assertFalse(remote.isShowing());
		assertEquals("[girl, camera, relogin]", calls.toString());
	}

	@Test
	public void unreadReceiverSumsUnreadOnTheBroadcastsThatChangeIt() {
		SharePreUtils.getInstance(activity).setCurrentAccount(new Account("13800000077", "me"));
		ChatDbHelper.reNewInstance();
		ConversationDB db = ConversationDB.getInstance(activity);
		for (String jid : new String[] { "13900000001@chat.vendor.example", "13900000002@chat.vendor.example" }) {
			Conversation c = new Conversation();
			c.setFromJID(jid);
			db.insert(c);
		}
		// The unread counts are 2 for the first conversation and 1 for the second, so the first
		// broadcast should report a total of 3.
		db.addUnreadnum("13900000001@chat.vendor.example");
		db.addUnreadnum("13900000001@chat.vendor.example");
		db.addUnreadnum("13900000002@chat.vendor.example");

		UnreadMessageReceiver receiver = new UnreadMessageReceiver(activity, new UnreadMessageReceiver.Listener() {
			public void onChange(int unReadTotalNum) { calls.add("" + unReadTotalNum); }
		});
		receiver.register();
		send(XmppService.BROADCAST_ACTION, XmppService.BROADCAST_ACTION_CODE_RECEIVE_MESSAGE);
		// A connection-state change and a sent message add nothing to the expected list; only the
		// receive, reset and delete broadcasts report a total (3, then 1, then 0).
		send(XmppService.BROADCAST_ACTION, XmppService.BROADCAST_ACTION_CODE_CONNECTION_STATE);
		send(ChatActivity.BROADCAST_ACTION, ChatActivity.BROADCAST_ACTION_CODE_SEND_MESSAGE);
		db.resetUnreadnum("13900000001@chat.vendor.example");
		send(ChatActivity.BROADCAST_ACTION, ChatActivity.BROADCAST_ACTION_CODE_RESET_UNREAD_NUM);
		db.delete("13900000002@chat.vendor.example");
		send(ChatListActivity.BROADCAST_ACTION, ChatListActivity.BROADCAST_ACTION_CODE_DELETE_CONVERSATION);
		receiver.unregister();
		// After `unregister` this broadcast reaches no listener, so the list stays at three
		// entries.
		send(XmppService.BROADCAST_ACTION, XmppService.BROADCAST_ACTION_CODE_RECEIVE_MESSAGE);
		assertEquals("[3, 1, 0]", calls.toString());
	}

	@Test
	public void headerBarMadeInCodeOpensTheSearch() {
		new HeaderBar(activity).findViewById(R.id.btn_searchicon).performClick();
		// The Robolectric shadow of the application tracks the most recently created popup window.
		// This is how the test sees the search popup that the click opened.
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void roundImageIsClearedByAnEmptyUrl() {
		RemoteImageView view = new RemoteImageView(activity);
		view.setIsRound(true);
		view.setImageUrlByHander("");
		// The cast assumes the cleared round image still holds a `BitmapDrawable`, one with a null
		// bitmap; any other drawable type would fail with a ClassCastException.
		assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void imagesOfTheSameFileNameInTwoFoldersAreCachedApart() throws Exception {
		// Port 0 lets the system pick a free port. The handler answers each request with its own
		// path as the body, so /12/car.jpg and /13/car.jpg get different bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = x.getRequestURI().getPath().getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String[] urls = { base + "/12/car.jpg", base + "/13/car.jpg" };
		for (final String url : urls) {
			RemoteImageView view = new RemoteImageView(activity);
			view.setTag(url);
			view.setImageUrl(url);
			// `search` gives "" while nothing is cached for the URL. The test polls until the
			// download lands before it starts the next one.
			JobTestSupport.waitUntil(url, () -> !ImageDb.getInstance().search(url).equals(""));
		}
		server.stop(0);
		// Different cache entries prove that the folder is part of the cache key, not just the
		// shared file name car.jpg.
		assertNotEquals(ImageDb.getInstance().search(urls[0]), ImageDb.getInstance().search(urls[1]));
	}

	private void send(String action, int code) {
		activity.sendBroadcast(new Intent(action).putExtra("code", code));
		// Idling the main looper delivers the broadcast before `send` returns, so the callbacks
		// land in `calls` in the order the broadcasts were sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(MyLetterListView bar, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x = 10 lies inside the bar's 30 px width, and the down and event times are equal because
		// each call stands alone.
		bar.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}
}
