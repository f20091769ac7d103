/*
 * Drives the pending-customers tab end to end under Robolectric. Before each test it empties the
 * databases, signs in, hosts PendingFragment in a bare FragmentActivity and waits for the first
 * load of three rows. Each test then acts through taps, long presses, dialog buttons and
 * broadcasts on com.calbedor.dealer.PendingHandle. It checks the outcome in three places: the row
 * names read back from the ListView, the local stores PendingCacheDB and ContactDb, and what the
 * backend now answers through pendingOnServer and contacted. Server results arrive later, so
 * checks after a request go through await, while local-only changes are checked right after the
 * main looper is idled.
 */
package com.calbedor.dealers.ui.tabs.pending;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.database.ChatDbHelper;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.more.SMSSendActivity;
import com.calbedor.dealers.ui.tabs.pending.adapter.PendingAdapter;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonParser;
import com.calbedor.dealers.ui.tabs.pending.entity.PendingGroup;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.calbedor.dealers.JobTestSupport.get;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pending tab as MainActivity hosts it (PendingFragment in a FragmentActivity), signed in as 张三
 * against the backend replacement: 赵先生 (new, IM), 钱女士 (new), 孙先生 (contacted before).
 */
@Config(qualifiers = "h720dp")
@RunWith(RobolectricTestRunner.class)
public class PendingJobsTest {

	/**
	 * Host of the fragment, rebuilt for every test; each helper finds its views through it.
	 */
	private FragmentActivity act;

	@Before
	public void showTheTab() throws Exception {
		// the databases of an earlier test stay open in static fields: start from empty ones
		MyDadabase.destroy();
		// ChatDbHelper keeps its singleton in a private static field named instance. Nulling it by
		// reflection stops the previous test's helper from being reused.
		Field chat = ChatDbHelper.class.getDeclaredField("instance");
		chat.setAccessible(true);
		chat.set(null, null);
		JobTestSupport.backend();
		// Sign-in comes before the fragment is added, so its first load is made for this account.
		JobTestSupport.signIn("13800000001", "123456");
		act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PendingFragment()).commit();
		// Runs the commit now instead of on a later looper pass, so the fragment's views exist
		// before await starts reading rows.
		act.getSupportFragmentManager().executePendingTransactions();
		// Every test starts from these three rows.
		await("the first load", () -> names().size() == 3);
	}

	@Test
	public void listIsGroupedByDayAndCachedForTheOfflineView() throws Exception {
		// Rows read top to bottom, across all day groups.
		assertEquals(asList("赵先生", "钱女士", "孙先生"), names());
		PendingAdapter adapter = (PendingAdapter) listView().getAdapter();
		Set<Long> days = new HashSet<Long>();
		// HashSet.add returns false for a day already seen, so no two groups share a day, and
		// every customer's contact day equals the day of its group.
		for (PendingGroup g : adapter.getDatas()) {
			assertTrue(days.add(g.getGroupDay()));
			for (Customer c : g.getPendingObjects()) {
				assertEquals(g.getGroupDay(), c.getContactday());
			}
		}
		assertTrue(days.size() >= 2); // 孙先生's order is a day older
		// The first child of the list is the first group's header row, so its header text is that
		// group's day formatted by TimeUtil.toFormatDate.
		assertEquals(TimeUtil.toFormatDate(adapter.getDatas().get(0).getGroupDay()),
				((TextView) listView().getChildAt(0).findViewById(R.id.tvheader)).getText().toString());
		// The first load stored all three customers in the offline cache.
		assertEquals(3, PendingCacheDB.getInstance().getCount());

		// cleared (238), then a tap on the empty view while offline shows the cache
		event(238, -1);
		assertEquals(0, names().size());
		assertEquals(View.VISIBLE, act.findViewById(R.id.nodata).getVisibility());
		// The current network info is kept here so it can be restored later; setting null makes
		// the device look offline to the tab.
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(R.id.nodata);
		assertEquals(asList("赵先生", "钱女士", "孙先生"), names());

		// online again: one tap sends one request
		shadowOf(cm).setActiveNetworkInfo(online);
		event(238, -1);
		// Clears the broadcasts recorded so far, so only the reload's PendingCounter broadcasts
		// are counted.
		shadowOf(act.getApplication()).clearBroadcastIntents();
		tap(R.id.nodata);
		await("the reload", () -> names().size() == 3);
		// Real time and another second of looper time pass first, so a second request or a late
		// broadcast would show up in the count.
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, broadcasts("com.calbedor.dealer.PendingCounter"));
	}

	@Test
	public void aTapOpensTheDetailWhichMayHandleTheCustomer() throws Exception {
		ListView lv = listView();
		View row = row("孙先生");
		// The adapter position comes from getPositionForView, because header rows shift row
		// positions in the list.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CustomerDetailActivtity.class.getName(), next.intent.getComponent().getClassName());
		assertTrue(next.intent.getBooleanExtra("IsPending", false));
		// The detail receives the whole Customer as a Serializable extra.
		assertEquals(1003, ((Customer) next.intent.getSerializableExtra("_Customer")).getCustomerId());

		// As the next assertion shows, handing back result code 65535 removes that customer from
		// the list.
		shadowOf(act).receiveResult(next.intent, 65535, null);
		assertEquals(asList("赵先生", "钱女士"), names());
	}

	@Test
	public void anUnreachableBackendLeavesTheCachedList() throws Exception {
		// Makes the backend unreachable, as the toast awaited below shows.
		stubserver.Backend.offline(true);
		((PullView) act.findViewById(R.id.pullview)).update();
		await("the failed reload", () -> "无法连接网络，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asList("赵先生", "钱女士", "孙先生"), names());
		// A failed reload keeps the rows and leaves the no-network view hidden.
		assertEquals(View.GONE, act.findViewById(R.id.nowifi).getVisibility());

		// Long press, then the first dialog button (delete), then OK.
		longPress("孙先生");
		click(ShadowDialog.getLatestDialog(), R.id.btnfirst);
		ok();
		await("the failed delete", () -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asList("赵先生", "钱女士", "孙先生"), names());
		// The failed delete also leaves customer 1003 in the offline cache.
		assertTrue(PendingCacheDB.getInstance().isExit(1003));
	}

	@Test
	public void aCallMovesTheCustomerToTheContacts() throws Exception {
		row("赵先生").findViewById(R.id.btncall).performClick(); // a slip: cancelled
		// The cancel button closes the call confirmation without dialling.
		click(ShadowDialog.getLatestDialog(), R.id.cancellayout);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(asList("赵先生", "钱女士", "孙先生"), names());

		row("钱女士").findViewById(R.id.btncall).performClick();
		ok();
		// A confirmed call starts ACTION_CALL with a tel: URI of the customer's number.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911110002", call.getDataString());
		await("the report", () -> !names().contains("钱女士"));
		// After the report, customer 1002 is in the contacts store and gone from the pending
		// cache. The server no longer lists her as pending and holds a contact of type 1 for her.
		assertTrue(ContactDb.getInstance().isExist(1002));
		assertFalse(PendingCacheDB.getInstance().isExit(1002));
		assertEquals(asList("赵先生", "孙先生"), pendingOnServer());
		assertTrue(contacted(1002, 1));

		// she writes twice: back in the list as an unread-chat contact the cache lacks, with a badge
		Conversation c = new Conversation();
		c.setFromJID("13911110002@im.example");
		c.setFromName("钱女士");
		ConversationDB.getInstance(act).insert(c);
		ConversationDB.getInstance(act).addUnreadnum(c.getFromJID());
		ConversationDB.getInstance(act).addUnreadnum(c.getFromJID());
		// The tab rereads conversations only on this XmppService broadcast. idle() runs its
		// receiver before any row is read.
		act.sendBroadcast(new Intent(XmppService.BROADCAST_ACTION).putExtra("code", 13));
		shadowOf(getMainLooper()).idle();
		View qian = row("钱女士");
		// The badge is VISIBLE with the count 2 on the row that has unread messages, INVISIBLE on
		// the IM row that has none and GONE on the SMS-only row.
		assertEquals(View.VISIBLE, qian.findViewById(R.id.tvnewcount).getVisibility());
		assertEquals("2", text(qian, R.id.tvnewcount));
		assertEquals("在线联系", text(qian, R.id.tvimorsms));
		assertEquals(View.INVISIBLE, row("赵先生").findViewById(R.id.tvnewcount).getVisibility());
		assertEquals(View.GONE, row("孙先生").findViewById(R.id.tvnewcount).getVisibility());

		// A second call from the re-added row must raise her stored contact time above this value.
		final long before = ContactDb.getInstance().getCustomerById(1002).getContacttime();
		qian.findViewById(R.id.btncall).performClick();
		ok();
		assertEquals("tel:13911110002",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		await("the second report", () -> ContactDb.getInstance().getCustomerById(1002).getContacttime() > before);
	}

	@Test
	public void aCallReportedAfterAnotherRowLeftRemovesTheOneCalled() throws Exception {
		// The call dialog stays open while another row leaves the list.
		row("钱女士").findViewById(R.id.btncall).performClick();
		event(204, 1001); // 赵先生 leaves the list while the dialog is open
		ok();
		await("the report", () -> !names().contains("钱女士"));
		// OK must still remove 1002 even though the positions below 1001 have shifted, so only
		// 1003 remains.
		assertEquals(asList("孙先生"), names());
	}

	@Test
	public void aRowReboundFromAnImToAnSmsCustomerKeepsNoImLongPress() {
		PendingAdapter adapter = (PendingAdapter) listView().getAdapter();
		// Row views are reused as in a ListView. The view bound to an IM customer is passed back
		// as convertView for an SMS-only one.
		View row = adapter.getItemView(0, 0, null, listView()); // 赵先生, IM
		adapter.getItemView(1, 0, row, listView()); // 孙先生, SMS only
		// Nothing may start, so the IM long-click from the first binding must not survive the
		// rebinding.
		row.findViewById(R.id.btnimorsms).performLongClick();
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void smsAndChatReportTheContact() throws Exception {
		row("孙先生").findViewById(R.id.btnimorsms).performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(SMSSendActivity.class.getName(), sms.getComponent().getClassName());
		// The SMS picker is built from the intent the tab started, so it gets the same extras.
		Activity picker = Robolectric.buildActivity(SMSSendActivity.class, sms).setup().get();
		ListView templates = (ListView) picker.findViewById(R.id.lst_msg);
		// Gives the template list 50 ms to fill before its first row is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("您好，我是华通丰田的张三，欢迎来店看车。", text(templates.getChildAt(0), R.id.template_content));
		// Picking a template starts an smsto: intent with the text as sms_body and finishes the
		// picker.
		templates.performItemClick(templates.getChildAt(0), 0, 0);
		Intent send = shadowOf(picker).getNextStartedActivity();
		assertEquals("smsto:13911110003", send.getDataString());
		assertEquals("您好，我是华通丰田的张三，欢迎来店看车。", send.getStringExtra("sms_body"));
		assertTrue(picker.isFinishing());
		await("the SMS report", () -> !names().contains("孙先生"));

		row("赵先生").findViewById(R.id.btnimorsms).performClick();
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13911110001@im.example", chat.getStringExtra("fromJID"));
		// the chat's first message went out: it calls the callback it was given
		Field f = ChatActivity.class.getDeclaredField("handleCallback");
		f.setAccessible(true);
		((ChatActivity.HandleCallback) f.get(null)).handled();
		await("the IM report", () -> !names().contains("赵先生"));
		assertTrue(ContactDb.getInstance().isExist(1001));
		assertEquals(asList("钱女士"), pendingOnServer());
		// Contact type 2 is SMS and 3 is IM, as in the contacted helper.
		assertTrue(contacted(1003, 2) && contacted(1001, 3));
	}

	@Test
	public void aDeleteReportedAfterTheDayAboveLeftRemovesTheOneDeleted() throws Exception {
		longPress("孙先生");
		click(ShadowDialog.getLatestDialog(), R.id.btnfirst);
		event(204, 1001); // 赵先生 and 钱女士 leave while the dialog is open, and their day with them
		event(204, 1002);
		// Event 204 removed the whole group above, so the delete's group and row positions have
		// changed by the time OK is pressed.
		ok();
		await("the delete", () -> !names().contains("孙先生"));
		// Event 204 only changes local state: the server still lists both customers it removed,
		// and only 1003 was deleted there.
		assertEquals(asList("赵先生", "钱女士"), pendingOnServer());
	}

	@Test
	public void deleteOneAndForwardANewOneToLiSi() throws Exception {
		longPress("孙先生"); // contacted before: only "delete"
		click(ShadowDialog.getLatestDialog(), R.id.btnfirst);
		// The confirmation text names the customer it acts on.
		assertTrue(dialogText(R.id.tvmsg).contains("孙先生"));
		ok();
		await("the delete", () -> !names().contains("孙先生"));
		assertEquals(asList("赵先生", "钱女士"), pendingOnServer());

		longPress("钱女士"); // new: delete or forward
		// The second button (forward) opens a popup whose salesperson list loads from the server,
		// hence the await.
		click(ShadowDialog.getLatestDialog(), R.id.btnsecond);
		final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		await("the sales list", () -> find(popup, "李四") != null);
		find(popup, "李四").performClick();
		assertTrue(dialogText(R.id.tvmsg).contains("李四"));
		ok();
		await("the forward", () -> !names().contains("钱女士"));
		// The forwarded customer leaves this account's pending list and shows up in the other
		// account's after signing in as it.
		assertEquals(asList("赵先生"), pendingOnServer());
		JobTestSupport.signIn("13800000002", "123456");
		assertTrue(pendingOnServer().contains("钱女士"));
	}

	@Test
	public void pendingHandleEvents() throws Exception {
		// Event 204 removes the row and its cache entry at once, with no server round trip.
		event(204, 1002); // remove one
		assertEquals(asList("赵先生", "孙先生"), names());
		assertFalse(PendingCacheDB.getInstance().isExit(1002));
		((PullView) act.findViewById(R.id.pullview)).update(); // pull down: the server still has her
		await("the pull", () -> names().size() == 3);

		// Event 187 shows only what the cache holds, so the row removed here vanishes without a
		// request.
		PendingCacheDB.getInstance().remove(1003);
		event(187, -1); // refresh from the cache
		assertEquals(asList("赵先生", "钱女士"), names());

		event(170, -1); // reload from the server
		await("the reload", () -> names().size() == 3);

		event(238, -1); // clear
		assertEquals(0, names().size());
	}

	// ---------------------------------------------------------------- helpers

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		// a busy machine may need more than one round of waiting
		for (int i = 0;; i++) {
			try {
				JobTestSupport.waitUntil(what, condition);
				return;
			} catch (AssertionError e) {
				// Rounds are counted from 0, so the third failed round rethrows its
				// AssertionError.
				if (i == 2) {
					throw e;
				}
			}
		}
	}

	private ListView listView() {
		return (ListView) act.findViewById(R.id.lvcustomer);
	}

	/** The names on the rows shown, top to bottom. */
	private List<String> names() {
		// Lets posted UI updates run for 20 ms before reading. Only rows laid out are children,
		// and rows without a name view, such as bare headers, are skipped. An empty list is
		// returned when the ListView is absent.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
		List<String> names = new ArrayList<String>();
		ListView lv = listView();
		for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
			TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.tvcustomername);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private View row(String name) {
		// Called for its looper idling, so the rows read next are current.
		names();
		ListView lv = listView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (name.equals(text(lv.getChildAt(i), R.id.tvcustomername))) {
				return lv.getChildAt(i);
			}
		}
		// A missing row fails the test at the lookup instead of at a later null.
		throw new AssertionError("no row " + name);
	}

	private void longPress(String name) {
		ListView lv = listView();
		View row = row(name);
		// Calls the listener directly with the row's adapter position, with no touch handling in
		// between.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, lv.getPositionForView(row), 0);
	}

	private static String text(View parent, int id) {
		TextView t = (TextView) parent.findViewById(id);
		// null when the view has no child with this id.
		return t == null ? null : t.getText().toString();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the argument; returns null
	 * when there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id) {
		assertNotNull(d);
		// The button is found by id in the dialog's own views; the looper idle afterwards runs the
		// handlers the click posted.
		d.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** OK on the confirmation dialog shown last. */
	private static void ok() {
		click(ShadowDialog.getLatestDialog(), R.id.oklayout);
	}

	private void tap(int id) {
		act.findViewById(id).performClick();
		// 150 ms of looper time, so work the tap posted with a short delay also runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	private void event(int event, int data) {
		// The tab's receiver reads the Event and Data extras. Data is a customer id, or -1 when
		// the event concerns no single customer.
		act.sendBroadcast(new Intent("com.calbedor.dealer.PendingHandle").putExtra("Event", event).putExtra("Data", data));
		// Delivers the broadcast and runs the receiver before returning, so the caller can assert
		// at once.
		shadowOf(getMainLooper()).idle();
	}

	private int broadcasts(String action) {
		int n = 0;
		// Counts the recorded broadcasts whose action matches exactly.
		for (Intent i : shadowOf(act.getApplication()).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** The names GetUntreatedList answers now for the signed-in account. */
	@SuppressWarnings("unchecked")
	private static List<String> pendingOnServer() throws Exception {
		List<String> names = new ArrayList<String>();
		// Asks the backend directly for the signed-in account's list and parses it with the app's
		// own CustomerJsonParser.
		String json = get(UrlHelper.makeGetPendingListUrl());
		for (Customer c : (List<Customer>) new CustomerJsonParser().parser(json).getResult()) {
			names.add(c.getCustomerName());
		}
		return names;
	}

	/** Whether the backend holds a contact of this type (1 call, 2 SMS, 3 IM) for the customer. */
	private static boolean contacted(int cid, int type) throws Exception {
		// A plain substring match on the detail JSON; it finds the key only when no space follows
		// its colon.
		return get(UrlHelper.makeGetDetailUrl(cid)).contains("\"contacttype\":" + type);
	}

}
