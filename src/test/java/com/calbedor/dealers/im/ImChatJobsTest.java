/*
 * Drives the app's chat screens under Robolectric against a running chat server, with customers
 * played by XMPP connections from peer that write JSON bodies through say and are checked with
 * hears. Each test builds the activities it needs, runs main-thread work with idle or idleFor,
 * waits for background work with until, and asserts on views, notifications, shadows and the
 * conversation database. Phone numbers end in digits taken from System.nanoTime, so most runs meet
 * customers the app has not seen; hears skips what the server kept. The last test stops the chat
 * service and clears the service field itself.
 */
package com.calbedor.dealers.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.activity.FastReplayListActivity;
import com.calbedor.dealers.im.adapter.MessageAdapter;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.model.ChatItem.SendState;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.SubPendingReceiver;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.framework.R;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The chat jobs against the chat server (prosody) and customers' clients logged in to it: the service
 * connecting and reconnecting, the conversation list, the chat screen, notifications, unread counts.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest extends ImJobsBase {

	/**
	 * Used twice: as the first reply a new customer must hear, and as the second history entry
	 * once older messages load.
	 */
	private static final String WELCOME = "您好，我是张三，很高兴为您服务！"; // 张三's welcome template

	/**
	 * Addresses the app's own account and wraps the text as {"fromName": name, "body": {"text":
	 * text}}; with a null name, org.json's put leaves "fromName" out, which
	 * aCustomerWithNoNameIsNotifiedByPhone depends on.
	 */
	private static void say(XMPPConnection peer, String name, String text) throws Exception {
		Message m = new Message("b13800000001@im.example", Message.Type.chat);
		m.setBody(new JSONObject().put("fromName", name).put("body", new JSONObject().put("text", text)).toString());
		peer.sendPacket(m);
	}

	/** Waits until the peer gets this text from the app (skipping what the server kept from earlier runs). */
	private static void hears(PacketCollector in, String text) throws Exception {
		// Each nextResult waits up to 10 s; a null ends the loop and fails. Non-matching messages
		// are consumed, so calls must follow the order the app sends in, or a later hears misses
		// its text.
		for (Message m; (m = (Message) in.nextResult(10000)) != null;) {
			// A message without a "body" object or "text" string throws JSONException and fails
			// the test instead of being skipped.
			if (text.equals(new JSONObject(m.getBody()).getJSONObject("body").getString("text"))) {
				return;
			}
		}
		throw new AssertionError("not heard: " + text);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * An id of 0 reads the row itself as the TextView, as for the single "no results" row.
	 */
	private static String row(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
	}

	/**
	 * The idle lets the click's main-thread work run before the caller looks for the message.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input_text_et)).setText(text);
		chat.findViewById(R.id.chat_input_send_btn).performClick();
		idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void listAndChatWithNewCustomers() throws Exception {
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		until(() -> "即时联系".equals(text(list, R.id.tvtitle)));
		ListView lv = (ListView) list.findViewById(R.id.chat_list_lv);
		int before = lv.getAdapter().getCount();

		// two new customers write, one 16 times: one welcome reply and one notification each, newest last
		String tail = (System.nanoTime() / 1000 % 10000 + 10000 + "").substring(1);
		// Tail arithmetic: nanoTime/1000 % 10000 gives 0..9999, +10000 gives a five-digit number,
		// substring(1) keeps four zero-padded digits; for example 42 becomes 10042 and then
		// "0042", making an eleven-digit phone.
		say(peer("1391111" + tail), "孙先生", "在吗");
		String phone = "1390000" + tail;
		XMPPConnection peer = peer(phone);
		PacketCollector in = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		// Sixteen messages from one customer must still produce only one welcome reply and one
		// notification.
		for (int i = 1; i <= 16; i++) {
			say(peer, "钱先生", "消息" + i);
		}
		hears(in, WELCOME);
		// Notification ids are the hashCode of the full JID, so each message updates the same
		// notification; its text must end at the newest, "钱先生:消息16".
		until(() -> lv.getAdapter().getCount() == before + 2
				&& "16".equals(row(lv, 1, R.id.group_child_item_unreadnum_tv))
				&& shadowOf(notifications()).getAllNotifications().size() == 2
				&& "钱先生:消息16".equals(shadowOf(shadowOf(notifications()).getNotification(
						(phone + "@im.example").hashCode())).getContentText().toString()));
		assertEquals("钱先生", row(lv, 1, R.id.group_child_item_name_tv));
		assertEquals("消息16", row(lv, 1, R.id.group_child_item_message_tv));
		assertEquals("孙先生", row(lv, 2, R.id.group_child_item_name_tv));

		// search by phone, then for nobody
		EditText search = (EditText) list.findViewById(R.id.search_edit_et);
		// Dropping the first four characters leaves "000" plus the tail, a part of the number
		// rather than the whole.
		search.setText(phone.substring(4));
		idle();
		assertEquals(3, lv.getAdapter().getCount());
		search.setText("没有这人");
		idle();
		assertEquals("没有找到与“没有这人”相关的结果", row(lv, 1, 0));
		list.findViewById(R.id.search_clear_tv).performClick();
		idle();

		// the row opens the chat on the newest page, read; scrolling up brings the older two
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(phone + "@im.example", open.getStringExtra("fromJID"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView history = (ListView) chat.findViewById(R.id.chat_lv);
		MessageAdapter messages = (MessageAdapter) history.getAdapter();
		// Advancing a second lets delayed loading of the first page run.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("钱先生", text(chat, R.id.tvtitle));
		assertEquals(0, ConversationDB.getInstance(app).getUnreadNum(phone));
		// Seventeen entries exist (消息1, the welcome, 消息2 to 消息16); the newest page of 15 starts at
		// 消息2, and the two older ones come after the pull at 610.
		assertEquals(15, messages.getCount());
		assertEquals("消息2", messages.getData().get(0).getChat().getContent());
		history.setSelection(1);
		idle();
		long t = android.os.SystemClock.uptimeMillis();
		// A drag from y 200 to 700 in 50 px steps: DOWN at 200, UP at 700, MOVE between, event
		// times rising with y.
		for (int y = 200; y <= 700; y += 50) {
			history.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 200 ? MotionEvent.ACTION_DOWN
					: y == 700 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		idle();
		assertEquals(17, messages.getCount());
		assertEquals("消息1", messages.getData().get(0).getChat().getContent());
		assertEquals(WELCOME, messages.getData().get(1).getChat().getContent());

		// blank input sends nothing, text with an emoji goes; his answer shows, no notification or welcome
		send(chat, "   ");
		send(chat, "有现车[表情3]");
		hears(in, "有现车[表情3]");
		// Cleared first so the zero count below can only mean the answer raised no notification.
		notifications().cancelAll();
		say(peer, "钱先生", "好的，明天到店");
		// 19 = 17 + the emoji text + his answer; the blank input added nothing.
		until(() -> messages.getCount() == 19);
		assertTrue(messages.getData().get(18).isReceived());
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		// Nothing else is queued for him, so the answer drew no second welcome.
		assertNull(in.pollResult());

		// a long press copies it
		history.getAdapter().getView(18, null, history).findViewById(R.id.chat_item_in_popup_ll).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_tv).performClick();
		assertEquals("好的，明天到店",
				((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// "+" -> 常用语: the phrase picked is sent
		chat.findViewById(R.id.chat_expend_btn).performClick();
		// Advancing 500 ms lets delayed work after the "+" click run before the panel's item is
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		chat.findViewById(R.id.chat_commonlanguage_ll).performClick();
		ShadowActivity.IntentForResult fast = shadowOf(chat).getNextStartedActivityForResult();
		FastReplayListActivity phrases = Robolectric.buildActivity(FastReplayListActivity.class, fast.intent)
				.setup().get();
		ListView phraseList = (ListView) phrases.findViewById(R.id.fast_replay_lv);
		phraseList.performItemClick(phraseList.getChildAt(1), 1, 1);
		// Hands the phrase screen's result code and intent back to the chat as the system would.
		shadowOf(chat).receiveResult(fast.intent, shadowOf(phrases).getResultCode(), shadowOf(phrases).getResultIntent());
		idle();
		hears(in, (String) phraseList.getAdapter().getItem(1));

		// with no network the message fails; when it is back, resend delivers it
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the failed send.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		send(chat, "稍等");
		// Re-read on each call, so it always reflects the newest row's current state.
		Callable<SendState> last = () -> messages.getData().get(messages.getCount() - 1).getSendState();
		until(() -> last.call() == SendState.failed);
		View failed = history.getAdapter().getView(messages.getCount() - 1, null, history);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.chat_item_out_resend_tv).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The broadcast tells the app the network is back before the resend is tapped.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		failed.findViewById(R.id.chat_item_out_resend_tv).performClick();
		idle();
		hears(in, "稍等");
		until(() -> last.call() == SendState.succeed);
		chat.findViewById(R.id.btnback).performClick();

		// on the list a long press asks and deletes one (opening nothing); edit mode deletes all checked
		idle();
		// Cleared so the null check at the end proves the long press and deletions opened no
		// screen.
		shadowOf(list).clearNextStartedActivities();
		// True means the long press was consumed rather than passed on as a click.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2));
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		idle();
		// Only 孙先生's row is gone; 钱先生 stays at position 1.
		assertEquals(before + 1, lv.getAdapter().getCount());
		assertEquals("钱先生", row(lv, 1, R.id.group_child_item_name_tv));
		list.findViewById(R.id.tvedit).performClick();
		list.findViewById(R.id.chat_list_all_select_btn).performClick();
		// The button label counts the rows checked by select-all.
		assertEquals("删除(" + (before - 1) + ")", text(list, R.id.chat_list_delete_btn));
		list.findViewById(R.id.chat_list_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		idle();
		assertEquals("没有结果", row(lv, 1, 0));
		assertEquals(View.GONE, list.findViewById(R.id.chat_list_operate_ll).getVisibility());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aCustomerWithNoNameIsNotifiedByPhone() throws Exception {
		String phone = "1392222" + (System.nanoTime() / 1000 % 10000 + 10000 + "").substring(1);
		// Null name: the notification must fall back to "phone:" as its prefix.
		say(peer(phone), null, "在吗"); // a body without "fromName"
		until(() -> shadowOf(notifications()).getNotification((phone + "@im.example").hashCode()) != null);
		assertTrue(shadowOf(shadowOf(notifications()).getNotification((phone + "@im.example").hashCode()))
				.getContentText().toString().startsWith(phone + ":"));
	}

	@Test
	public void reconnectsWhenTheServerDropsTheConnection() throws Exception {
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		until(() -> "即时联系".equals(text(list, R.id.tvtitle)));

		// the account logs in elsewhere: the server drops the app, which logs in again (closing the other)
		String user = "b13800000001";
		// Cleared so the indexes below only see codes from this reconnection.
		codes.clear();
		// A second session on the app's own account, with resource "asmack".
		XMPPConnection other = peer(user, StringUtils.getMD5((user + "YOUR_PASSWORD_SALT").getBytes())
				.substring(0, 10), "asmack");
		// If START_CONNECT never came, indexOf is -1 and any CONNECTED would pass, so 706
		// separately checks that it was recorded.
		until(() -> codes.lastIndexOf(XmppService.BROADCAST_ACTION_CODE_CONNECTED) > codes
				.indexOf(XmppService.BROADCAST_ACTION_CODE_START_CONNECT) && !other.isConnected());
		assertTrue(codes.contains(XmppService.BROADCAST_ACTION_CODE_START_CONNECT));
		assertEquals("即时联系", text(list, R.id.tvtitle));
	}

	@Test
	public void pendingCustomerChatIsHandledFeedbackChatsAndMinus200StopsTheService() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView pending = (ListView) main.findViewById(R.id.lvcustomer);
		// Rebuilds and scans the rows on each call; null once 赵先生 leaves the pending list, which
		// the wait at 747 needs.
		Callable<View> zhaoRow = () -> {
			for (int i = 0; i < pending.getAdapter().getCount(); i++) {
				View row = pending.getAdapter().getView(i, null, pending);
				TextView name = (TextView) row.findViewById(R.id.tvcustomername);
				if (name != null && "赵先生".equals(name.getText().toString())) {
					return row;
				}
			}
			return null;
		};
		until(() -> zhaoRow.call() != null);

		// the pending customer writes: his row and the More tab (no dot before) show it unread
		TabHost.TabSpec moreTab = shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("more");
		// The More tab's badge; INVISIBLE means no unread dot.
		View moreBadge = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(moreTab)).getIndicatorAsView()
				.findViewById(R.id.tvnewcount);
		assertEquals(View.INVISIBLE, moreBadge.getVisibility());
		XMPPConnection zhao = peer("13911110001");
		PacketCollector in = zhao.createPacketCollector(new PacketTypeFilter(Message.class));
		say(zhao, "赵先生", "卡罗拉现在什么价");
		// His row shows one unread message and the More badge turns visible.
		until(() -> "1".equals(((TextView) zhaoRow.call().findViewById(R.id.tvnewcount)).getText().toString())
				&& moreBadge.getVisibility() == View.VISIBLE);
		hears(in, WELCOME);

		// 在线联系 opens his chat (read now); the answer sent marks him contacted, off the pending list
		zhaoRow.call().findViewById(R.id.btnimorsms).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("13911110001@im.example", open.getStringExtra("fromJID"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		until(() -> moreBadge.getVisibility() == View.INVISIBLE);
		send(chat, "现价12万，欢迎试驾");
		hears(in, "现价12万，欢迎试驾");
		// Both the screen and the server's pending list must drop him.
		until(() -> zhaoRow.call() == null && !get(UrlHelper.makeGetPendingListUrl()).contains("赵先生"));
		chat.findViewById(R.id.btnback).performClick();

		// the feedback row of the More tab chats with the helper account: its header, no common phrases
		PacketCollector helper = peer("assistant").createPacketCollector(new PacketTypeFilter(Message.class));
		// newIntent re-delivers to the running MainActivity instead of building a new one.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 3));
		idle();
		main.findViewById(R.id.feedbacklayout).performClick();
		ChatActivity feedback = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The feedback chat is the only one checked to have a header row in its history.
		assertEquals(1, ((ListView) feedback.findViewById(R.id.chat_lv)).getHeaderViewsCount());
		assertEquals(View.GONE, feedback.findViewById(R.id.chat_commonlanguage_ll).getVisibility());
		send(feedback, "希望增加语音转文字");
		hears(helper, "希望增加语音转文字");

		// the account logs in on another device: the next call answers -200 and the chat service stops
		get(UrlHelper.makeLoginUrl("13800000001", MD5.md5(MD5.md5("123456"))));
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 0));
		idle();
		// Sent after the login elsewhere, so the call it leads to gets the -200 answer.
		main.sendBroadcast(new Intent(SubPendingReceiver.ACTION).putExtra("Event", 170));
		until(() -> shadowOf(app).getNextStoppedService() != null);
		// The controller is destroyed here and the field nulled; isRuning must then report false.
		service.destroy();
		service = null;
		assertFalse(XmppService.isRuning());
	}

	private static String get(String url) throws Exception {
		// The "\\A" delimiter makes the whole stream one token; an empty stream has none, so
		// hasNext is false and "" is returned.
		Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		s.close();
		return text;
	}
}
