/*
 * Runs the background jobs end to end under Robolectric against the stub backend. Each test signs
 * in, resets the database handle and the retry queues, then acts through real activities, handlers
 * or connectivity broadcasts, and waits on the main looper until the local tables or the server's
 * contact book show the result. Backend.offline makes the stub fail requests, while network()
 * changes what ConnectivityManager reports, so the two kinds of outage can be set apart. setUp
 * drops singletons left by earlier tests before each one.
 */
package com.calbedor.dealers.handler;

import static com.calbedor.dealers.JobTestSupport.backend;
import static com.calbedor.dealers.JobTestSupport.get;
import static com.calbedor.dealers.JobTestSupport.signIn;
import static com.calbedor.dealers.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.db.IntentionBackDb;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.entity.LogEntity;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.SplashActivity;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDesireActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomerJsonParser;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.ui.tabs.more.AboutActivity;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonParser;
import com.calbedor.dealers.util.LoadContactSp;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * The background jobs against the backend replacement: contact sync, the offline retry queues, the
 * network watcher and the operation logs.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private static final String PHONE = "13800000001";
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 3600000L;

	@Before
	public void setUp() throws Exception {
		backend();
		// singletons outlive a test: no sync or retry chain of an earlier one may be left running
		setStatic(ContactSyncLoadHandler.class, "instance", null);
		setStatic(ContactBackHandler.class, "helper", null);
		setStatic(IntentionBackHandler.class, "helper", null);
		setStatic(ImportantBackHandler.class, "helper", null);
		// Stopped before each test so no tick scheduled by an earlier test sits on the looper when
		// the backoff test reads the next scheduled task.
		TimerHandler.getInstance().stop();
	}

	@Test
	public void contactSyncAfterLoginStoresEveryPageWithPinyinKeys() throws Exception {
		Backend.addContacts(PHONE, 250); // 254 contacts: two pages of 200
		signIn(PHONE, "123456");
		MyDadabase.destroy();
		ContactDb.getInstance().add(contact(9999)); // left from before, must go
		// Marked not loaded, so the login below starts a full contact sync.
		LoadContactSp.getInstance(app()).setLoadsucceed(false);

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.etphone));
		((TextView) login.findViewById(R.id.etphone)).setText(PHONE);
		((TextView) login.findViewById(R.id.etpwd)).setText("123456");
		ShadowView.clickOn(login.findViewById(R.id.btnlogin));
		// Waits for both the flag and the full count of 254, so a flag set before the last page is
		// stored does not pass.
		waitUntil("all pages stored", () -> LoadContactSp.getInstance(app()).isLoadsucceed() && localCount() == 254);

		// The sync empties the table before storing, so the row added before login is gone.
		assertFalse(ContactDb.getInstance().isExist(9999));
		for (CustomersGroup g : ContactDb.getInstance().getContact()) {
			// Every group name is one character from A-Z or "#", the same set MyLetterListView
			// indexes.
			assertTrue(g.getGroupName(), g.getGroupName().matches("[A-Z#]"));
		}
		List<Customer> found = ContactDb.getInstance().fuzzyQuery("ZJ"); // note name 周姐
		assertEquals(1, found.size());
		assertEquals(1004, found.get(0).getCustomerId());
		// The full pinyin is stored upper case with no separators.
		assertEquals("SUNXIANSHENG", ContactDb.getInstance().getCustomerById(1003).getPinyinall());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void reportsMadeOfflineWaitBackOffAndAreSentOnceTheBackendAnswers() throws Exception {
		signIn(PHONE, "123456");
		MyDadabase.destroy();
		clearQueues();
		// The pending list is fetched and cached so the handlers below find these customers
		// locally.
		List<Customer> pending = (List<Customer>) fetch(UrlHelper.makeGetPendingListUrl(), new CustomerJsonParser());
		PendingCacheDB.getInstance().add(pending);
		Customer zhao = byId(pending, 1001), qian = byId(pending, 1002);
		long start = System.currentTimeMillis();

		// From here each report fails at the backend and is queued instead.
		Backend.offline(true);
		// a call, an IM answer and an intention change, each reported while the backend is away
		ContactHandler.getInstance().callDirect(app(), qian.getCustomerPhone(), 1002, qian.getOrderId(),
				qian.getOrderType(), true, this, null);
		// Opens the desire screen for customer 1005 with its current desire, so an item click
		// reports an intention change.
		Intent i = new Intent(app(), CustomerDesireActivity.class).putExtra("CustomerID", 1005)
				.putExtra("CustomerDesire", "可能买车");
		Activity desire = Robolectric.buildActivity(CustomerDesireActivity.class, i).setup().get();
		// Both callbacks are empty; the reply is simulated right after by calling handled() on
		// ChatActivity's static handleCallback.
		ContactHandler.getInstance().imHandleOrder(desire, zhao, this, new ContactHandler.ContactCallback() {
			public void onSuccess() {
			}

			public void onCancel() {
			}
		});
		((ChatActivity.HandleCallback) getStatic(ChatActivity.class, "handleCallback")).handled(); // reply sent
		ListView list = (ListView) desire.findViewById(R.id.listdesire);
		// Position 3 with id 3, the item the test expects to report "已试驾".
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // 已试驾
		// Two contact reports (the call and the IM answer) and one intention report.
		waitUntil("reports queued", () -> ContactBackDb.getInstance().getCount() == 2
				&& IntentionBackDb.getInstance().getCount() == 1);
		uploadRunsOver();
		network(false);
		// important marks that failed meanwhile (MorePopup), one of a customer the backend refuses
		ImportantBackDb.getInstance().addImportant(1005, 1);
		ImportantBackDb.getInstance().addImportant(1008, 1);
		Backend.offline(false);
		for (long backoff : new long[] { 1, 2, 4 }) {
			shadowOf(Looper.getMainLooper()).idle();
			// Delay in milliseconds from now to the next scheduled task; for example 60,000 ms
			// rounds to 60 s for the 1-minute backoff.
			long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			// With the network still down after the 1- and 2-minute ticks, each tick doubles the
			// wait: 60, 120, then 240 seconds.
			assertEquals(backoff * 60, Math.round(delay / 1000.0));
			if (backoff == 4) {
				// The network comes back only before the 4-minute wait, so that tick is the one
				// that sends the queues.
				network(true);
			}
			shadowOf(Looper.getMainLooper()).idleFor(backoff, TimeUnit.MINUTES);
			uploadRunsOver();
		}
		waitUntil("queues sent", () -> ContactBackDb.getInstance().getCount() == 0
				&& IntentionBackDb.getInstance().getCount() == 0 && ImportantBackDb.getInstance().getCount() == 1);
		assertEquals(1008, ImportantBackDb.getInstance().getAll().get(0).getcId());

		Map<Integer, ContactCustomer> server = serverContacts();
		// The call reached the server after the test started.
		assertTrue(contactedSince(server, 1002, start));
		assertTrue(contactedSince(server, 1001, start)); // the IM record keeps its contact time
		// The intention clicked on the desire screen arrived at the server.
		assertEquals("已试驾", server.get(1005).getIntention());
		// The important mark queued for customer 1005 was delivered.
		assertTrue(server.get(1005).isImporttant());
	}

	@Test
	public void networkChangeRestartsQueuesAndSyncsContactsUntilLoaded() throws Exception {
		signIn(PHONE, "123456");
		MyDadabase.destroy();
		clearQueues();
		LoadContactSp.getInstance(app()).setLoadsucceed(false);
		// MainActivity is set up before the connectivity broadcasts below are sent.
		Robolectric.buildActivity(MainActivity.class).setup();
		ImportantBackDb.getInstance().addImportant(1005, 1);

		network(false);
		Backend.offline(true);
		// Sent with the network down and the backend offline, so the sync attempt fails.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After the failure the flag stays false and the queued mark stays in place.
		waitUntil("failed sync", () -> !ContactSyncLoadHandler.getInstance(app()).isLoading());
		Backend.offline(false);
		assertFalse(LoadContactSp.getInstance(app()).isLoadsucceed());
		assertEquals(1, ImportantBackDb.getInstance().getCount());

		network(true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// No contacts were added in this test, so a complete sync stores the 4 seed contacts.
		waitUntil("sync and queue", () -> LoadContactSp.getInstance(app()).isLoadsucceed() && localCount() == 4
				&& ImportantBackDb.getInstance().getCount() == 0);
		assertTrue(serverContacts().get(1005).isImporttant());

		// once loaded, a change does not sync again (a sync would empty the table first)
		ContactDb.getInstance().add(contact(9999));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The row survived, so no sync ran on the last broadcast.
		assertTrue(ContactDb.getInstance().isExist(9999));
	}

	@Test
	public void startDropsMonthOldLogsAndAboutUploadsTheRestInBatches() throws Exception {
		signIn(PHONE, "123456");
		MyDadabase.destroy();
		clearQueues();
		// Clears earlier logs so the counts below cover only the logs written here.
		LogDB.getInstance().deleteLogs(Long.MAX_VALUE);
		long now = System.currentTimeMillis();
		// 31 days old is past the month cut; 20 days old is within it.
		addLog(now - 31 * DAY, "31 days");
		addLog(now - 20 * DAY, "20 days");
		// 150 call logs, cycling through ten phone numbers.
		for (int i = 0; i < 150; i++) {
			LogF.logCall("139111100" + (i % 10), "BackgroundJobsTest");
		}

		// Starting the splash screen drops the 31-day log, leaving 1 + 150 = 151, with the 20-day
		// log first.
		Robolectric.buildActivity(SplashActivity.class).setup();
		List<LogEntity> logs = LogDB.getInstance().getLogs(0);
		assertEquals(151, logs.size());
		assertEquals("20 days", logs.get(0).getInfo());

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ShadowView.clickOn(about.findViewById(R.id.tvupload));
		// The dialog opened by tapping the upload entry.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = (TextView) dialog.findViewById(R.id.tvtitle);
		// Cut after the dialog opens and before OK, so the upload itself fails.
		network(false);
		dialog.findViewById(R.id.oklayout).performClick();
		waitUntil("upload error", () -> title.getText().toString().equals("联网错误，请检查网络状态。"));
		assertEquals("重试", ((TextView) dialog.findViewById(R.id.tvok)).getText().toString());

		network(true);
		// The same button, now labelled as a retry, starts the upload again.
		dialog.findViewById(R.id.oklayout).performClick();
		waitUntil("upload done", () -> title.getText().toString().equals("上传成功"));
		// 150 recent logs and two device-info logs, 100 to a batch
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressbar);
		// 152 logs at 100 per batch make 2 batches, so a max of 2 and a progress of 2 mean every
		// batch was sent.
		assertEquals(2, bar.getMax());
		assertEquals(2, bar.getProgress());
	}

	@Test
	public void aStoreFirstOpenedWhileAnotherHoldsTheDatabaseStillReadsIt() throws Exception {
		signIn(PHONE, "123456");
		MyDadabase.destroy();
		clearQueues();
		// a handled report waiting in the queue
		com.calbedor.dealers.entity.ContactBackEntity e = new com.calbedor.dealers.entity.ContactBackEntity();
		e.setcId(1002);
		e.setOrderId(3002);
		e.setOrderType(2);
		ContactBackDb.getInstance().addContactBack(e);
		// Dropping the instance means ContactBackDb is first opened inside PendingCacheDB.add.
		setStatic(ContactBackDb.class, "instance", null);

		@SuppressWarnings("unchecked")
		List<Customer> pending = (List<Customer>) fetch(UrlHelper.makeGetPendingListUrl(), new CustomerJsonParser());
		PendingCacheDB.getInstance().add(pending); // asks ContactBackDb inside its own open database
		assertTrue(PendingCacheDB.getInstance().isExit(1001));
		// Customer 1002 has a report waiting, so it is left out of the cache while 1001 is stored.
		assertFalse(PendingCacheDB.getInstance().isExit(1002));
	}

	// ---------------------------------------------------------------- helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Up reports a connected Wi-Fi network; down reports no active network at all.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Waits for the upload threads (*BackHandler) to end: minutes pass at once on the looper, and a run
	 * still posting makes begin() skip the next tick's run.
	 */
	private static void uploadRunsOver() throws Exception {
		// Finds upload threads by a stack frame in the anonymous run of any *BackHandler class.
		waitUntil("upload runs over", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("BackHandler$1.run")));
	}

	/**
	 * Counts contacts across all letter groups.
	 */
	private static int localCount() {
		int n = 0;
		for (CustomersGroup g : ContactDb.getInstance().getContact()) {
			n += g.getCustomers().size();
		}
		return n;
	}

	/**
	 * A minimal contact with a name and a note initial of J, enough to land in a group.
	 */
	private static ContactCustomer contact(int cid) {
		ContactCustomer c = new ContactCustomer();
		c.setCustomerId(cid);
		c.setCustomerName("旧客户");
		c.setNotepinyinfirt("J");
		return c;
	}

	private static void addLog(long time, String info) {
		LogEntity log = new LogEntity();
		log.setTime(time);
		log.setInfo(info);
		LogDB.getInstance().addLog(log);
	}

	private static void clearQueues() {
		// Each queue is emptied by deleting every row by its id, as read from getAll.
		ContactBackDb.getInstance().getAll().forEach(e -> ContactBackDb.getInstance().delete(e.get_id()));
		IntentionBackDb.getInstance().getAll().forEach(e -> IntentionBackDb.getInstance().delete(e.get_id()));
		ImportantBackDb.getInstance().getAll().forEach(e -> ImportantBackDb.getInstance().delete(e.get_Id()));
	}

	private static Customer byId(List<Customer> list, int cid) {
		for (Customer c : list) {
			if (c.getCustomerId() == cid) {
				return c;
			}
		}
		// Throws rather than returning null, so a missing customer fails the test at once.
		throw new AssertionError("no customer " + cid);
	}

	/** The backend's contact book, page 1, read with the app's parser. */
	@SuppressWarnings("unchecked")
	private static Map<Integer, ContactCustomer> serverContacts() throws Exception {
		BaseDataResult<ContactCustomer> page = (BaseDataResult<ContactCustomer>) fetch(
				UrlHelper.makeGetContactUrl("", "", 1), new ContactCustomerJsonParser());
		Map<Integer, ContactCustomer> m = new HashMap<Integer, ContactCustomer>();
		for (ContactCustomer c : page.getResourceList()) {
			m.put(c.getCustomerId(), c);
		}
		return m;
	}

	private static boolean contactedSince(Map<Integer, ContactCustomer> server, int cid, long time) {
		// False when the customer is not on the page; otherwise the contact time must be at or
		// after the given time.
		return server.containsKey(cid) && server.get(cid).getContacttime() >= time;
	}

	private static Object fetch(String url, JsonParser<?> parser) throws Exception {
		return parser.parser(get(url)).getResult();
	}

	/**
	 * setAccessible lets the tests read and replace private static fields.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object getStatic(Class<?> c, String name) throws Exception {
		return field(c, name).get(null);
	}

	/**
	 * Used with null to drop singletons so the next call builds them afresh.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}
}
