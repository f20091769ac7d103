/*
 * Robolectric tests of the main activity against a backend prepared by the shared test support,
 * with the same account signed in before every test. The activity is created on demand by
 * startMain, so a test can first start a contact sync or run the splash screen. The controller is
 * kept in a field so later steps can send new intents ("Frgt" picks a tab) and lifecycle calls to
 * the same instance. Tab indicators are reached through Robolectric's TabHost shadow by tag, and
 * get reads backend replies directly to check server-side effects. Asynchronous replies are
 * awaited with waitUntil.
 */
package com.calbedor.dealers.ui;

import static com.calbedor.dealers.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.handler.ContactSyncLoadHandler;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.widget.FocusUpdateDialog;
import com.calbedor.dealers.widget.HeaderBar;
import com.calbedor.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen: its tabs, the customer search, logout, the update prompt, the badges, the account check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Kept so tests can deliver new intents and pause, resume or destroy the same activity
	 * instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		JobTestSupport.backend();
		JobTestSupport.signIn("13800000001", "123456");
	}

	/**
	 * Not part of setUp because two tests must act before the activity exists.
	 */
	private void startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private TabHost tabHost() {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	/** A view of the tab's indicator (Robolectric's TabHost keeps the indicators with their specs). */
	private View tabView(int tab, int id) {
		ShadowTabHost host = Shadow.extract(tabHost());
		// Index 0 to 3 picks the tag in this fixed order; any other index throws
		// ArrayIndexOutOfBoundsException.
		TabHost.TabSpec spec = host.getSpecByTag(new String[] { "pending", "customer", "calendar", "more" }[tab]);
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView().findViewById(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the whole body one token; an empty body gives no token, hence the
		// empty-string fallback.
		java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	@Test
	public void tabsSwitchByTapAndByTheIntentsFrgt() {
		startMain();
		// A fresh start lands on the first tab and marks its title selected.
		assertEquals("pending", tabHost().getCurrentTabTag());
		assertTrue(tabView(0, R.id.tvtitle).isSelected());
		assertEquals("我的客户", ((TextView) tabView(1, R.id.tvtitle)).getText().toString());

		tabHost().setCurrentTab(1); // what a tap on the indicator does
		idle();
		assertEquals("customer", tabHost().getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("customer").isVisible());
		assertTrue(tabView(1, R.id.imgtab).isSelected());
		assertFalse(tabView(0, R.id.tvtitle).isSelected());

		// Frgt 3 selects the More tab; the selected flag moves from the customer indicator to this
		// one.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 3));
		idle();
		assertEquals("more", tabHost().getCurrentTabTag());
		assertTrue(tabView(3, R.id.tvtitle).isSelected());
		assertFalse(tabView(1, R.id.tvtitle).isSelected());
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 2));
		idle();
		assertEquals("calendar", tabHost().getCurrentTabTag());
		// no "Frgt": the first tab
		controller.newIntent(new Intent(main, MainActivity.class));
		idle();
		assertEquals("pending", tabHost().getCurrentTabTag());
	}

	@Test
	public void searchListsContactsAndPendingCustomersOnceAndOpensOne() throws Exception {
		// The sync runs before the activity starts so its contacts exist for the search; the wait
		// also covers the pending list, seen through the badge reaching 3.
		ContactSyncLoadHandler.getInstance(MyApplication.getInstance()).startSync();
		startMain();
		waitUntil("contacts and pending list", () -> "3".equals(((TextView) tabView(0, R.id.tvnewcount)).getText()
				.toString()) && !ContactSyncLoadHandler.getInstance(main).isLoading());

		// the header bar as a tab layout holds it
		new HeaderBar(main, null).findViewById(R.id.btn_searchicon).performClick();
		// The popup is taken from the application's shadow, as the latest window shown anywhere.
		PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		EditText field = (EditText) content.findViewById(R.id.etsearch);
		ListView list = (ListView) content.findViewById(R.id.listsearchresult);
		View noData = content.findViewById(R.id.tvsearchnodata);

		// The adapter is read right after setText, so the filtering is expected to run
		// synchronously on text change.
		field.setText("先生");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvcustomername))
					.getText().toString());
		}
		// contacts first, then the pending ones not among them (孙先生 is in both stores)
		assertEquals("[孙先生, 吴先生, 郑先生, 赵先生]", names.toString());
		// A digit query is expected to match a single entry.
		field.setText("0002");
		assertEquals(1, list.getAdapter().getCount());
		field.setText("王");
		// No match shows the no-data label; clearing the query hides it as INVISIBLE rather than
		// GONE.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, noData.getVisibility());
		field.setText("");
		assertEquals(View.INVISIBLE, noData.getVisibility());

		field.setText("zhou");
		assertEquals("周姐", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvcustomername))
				.getText().toString());
		// Opening the first result starts the customer detail for a result and closes the popup;
		// the passed Customer carries id 1004.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CustomerDetailActivtity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1004, ((Customer) next.intent.getSerializableExtra("_Customer")).getCustomerId());
		assertFalse(popup.isShowing());
	}

	@Test
	public void logoutAsksFirstThenTellsTheBackendAndReturnsToLogin() throws Exception {
		startMain();
		// keys other than back stay the system's (volume)
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The logout row lives on the More tab, so that tab is selected first.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 3));
		idle();
		main.findViewById(R.id.tvlogout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancel closes the confirmation without finishing the activity.
		confirm.findViewById(R.id.cancellayout).performClick();
		assertFalse(main.isFinishing());

		main.findViewById(R.id.tvlogout).performClick();
		// OK is followed by an idle so the posted logout work runs before the checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		// The stored login date is reset to 0, the value that makes the next start ask for login.
		assertEquals(0L, AccountDB.getInstance().getLoginDate());
		// A notice query with the dropped token is expected to answer with -200 once the backend
		// has processed the logout.
		waitUntil("the backend drops the token", () -> get(UrlHelper.makeNoticeNewUrl(1)).contains("-200"));
	}

	@Test
	public void updatePromptAndMoreRowFollowTheStartCall() throws Exception {
		// the Start call reports the version the app has: nothing to update
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash's Start call stores the reported version; 1.0 matches the app, so no prompt
		// should follow.
		waitUntil("Start", () -> "1.0".equals(SPHelper.getInstance().getString("NewVersion", null)));
		startMain();
		// Two seconds of looper time give any delayed update prompt the chance to appear.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNull(ShadowDialog.getLatestDialog());
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 3));
		idle();
		// Without a newer version the More tab's new-version dot stays GONE, and tapping the row
		// only toasts.
		assertEquals(View.GONE, main.findViewById(R.id.ivnewversionpoint).getVisibility());
		main.findViewById(R.id.newversionlayout).performClick();
		assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
		// The instance is destroyed so the next startMain builds a fresh activity that reads the
		// new Start reply.
		controller.pause().stop().destroy();

		// Arguments are the version, the force flag (the last run waits on UpdateForce for it) and
		// the message shown in the prompt.
		stubserver.Backend.setStart("1.1", 0, "修复若干问题");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil("Start 1.1", () -> "1.1".equals(SPHelper.getInstance().getString("NewVersion", null)));
		startMain();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("修复若干问题", ((TextView) prompt.findViewById(R.id.tvmsg)).getText().toString());
		// OK opens the download link with an ACTION_VIEW intent.
		prompt.findViewById(R.id.oklayout).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/download/dealer.apk", view.getDataString());
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 3));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivnewversionpoint).getVisibility());
		controller.pause().stop().destroy();

		stubserver.Backend.setStart("1.2", 1, "必须升级");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The version alone would not show the forced case, so the wait is on the stored force
		// flag.
		waitUntil("Start 1.2", () -> SPHelper.getInstance().getInt("UpdateForce", 0) == 1);
		startMain();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Dialog forced = ShadowDialog.getLatestDialog();
		assertTrue(forced instanceof FocusUpdateDialog);
		// The forced prompt cannot be cancelled, so the user cannot dismiss it without updating.
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void badgesFollowTheirBroadcastsAndTheNoticeCheck() throws Exception {
		startMain();
		TextView pending = (TextView) tabView(0, R.id.tvnewcount);
		TextView more = (TextView) tabView(3, R.id.tvnewcount);
		waitUntil("pending list", () -> "3".equals(pending.getText().toString()));
		assertEquals(View.VISIBLE, pending.getVisibility());
		// Counts above 99 are shown as 99+; a count of 0 hides the badge as INVISIBLE.
		main.sendBroadcast(new Intent("com.calbedor.dealer.PendingCounter").putExtra("PendingCount", 150));
		idle();
		assertEquals("99+", pending.getText().toString());
		main.sendBroadcast(new Intent("com.calbedor.dealer.PendingCounter").putExtra("PendingCount", 0));
		idle();
		assertEquals(View.INVISIBLE, pending.getVisibility());

		// Key 1 shows the More badge and -1 hides it.
		main.sendBroadcast(new Intent(NewNoticeReceiver.Action).putExtra(NewNoticeReceiver.Key, 1));
		idle();
		assertEquals(View.VISIBLE, more.getVisibility());
		main.sendBroadcast(new Intent(NewNoticeReceiver.Action).putExtra(NewNoticeReceiver.Key, -1));
		idle();
		assertEquals(View.INVISIBLE, more.getVisibility());

		Conversation chat = new Conversation();
		chat.setFromJID("13911110006@im.example");
		ConversationDB.getInstance(main).insert(chat);
		ConversationDB.getInstance(main).addUnreadnum(chat.getFromJID());
		// An unread chat plus the service broadcast with code 13 shows the More badge; after the
		// count is reset, the chat broadcast with code 2 hides it again.
		main.sendBroadcast(new Intent(XmppService.BROADCAST_ACTION).putExtra("code", 13));
		idle();
		assertEquals(View.VISIBLE, more.getVisibility());
		ConversationDB.getInstance(main).resetUnreadnum(chat.getFromJID());
		main.sendBroadcast(new Intent(ChatActivity.BROADCAST_ACTION).putExtra("code", 2));
		idle();
		assertEquals(View.INVISIBLE, more.getVisibility());

		// the More tab asks getnoticelastidisnew: notice 2 is newer than the last one seen (1)
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("Frgt", 3));
		waitUntil("notice check", () -> main.findViewById(R.id.ivnoticepoint).getVisibility() == View.VISIBLE);
	}

	@Test
	public void accountCheckOnResumeSendsARefusedAccountToLogin() throws Exception {
		startMain();
		// The first check on start stores its time under LastCheckAccount.
		waitUntil("first check", () -> SPHelper.getInstance().getLong("LastCheckAccount", 0) > 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// the password is changed on another device
		String old = MD5.md5(MD5.md5("123456"));
		get(UrlHelper.makeChangePwdUrl(AccountDB.getInstance().getUserID(), old, MD5.md5(MD5.md5("654321"))));
		// Right after a check, resume skips the server call, so the changed password goes
		// unnoticed.
		controller.pause().resume();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity()); // checked less than 10 minutes ago

		// Backdating by 11 × 60 × 1000 = 660000 ms puts the last check past the 10-minute window,
		// so the next resume asks the server and gets refused.
		SPHelper.getInstance().commitLong("LastCheckAccount", System.currentTimeMillis() - 11 * 60 * 1000);
		controller.pause().resume();
		waitUntil("refused check", () -> {
			// peek rather than get, so polling does not consume the intent before it is matched.
			Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}
}
