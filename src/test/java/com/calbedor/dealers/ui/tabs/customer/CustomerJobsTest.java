/*
 * End-to-end jobs for the customer tab and the screens reached from it, run as a signed-in sales
 * account against the test backend after a contact sync. Each test builds the piece it needs, such
 * as CustomerFragment in a plain FragmentActivity, a detail, edit or remark activity from an
 * intent, or a search or forward popup. It drives that piece with clicks, long presses and results
 * handed back by hand. The checks read lists, toasts, the local stores (ContactDb, ScheduleDB,
 * ImportantBackDb, DetailCacheDB) and the shadowed alarms. Helpers at the end flatten lists into
 * compact strings and click views of the latest dialog. offline() sets proxy properties that the
 * @After method clears again.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.DetailCacheDB;
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.entity.ImportantBackEntity;
import com.calbedor.dealers.handler.ContactSyncLoadHandler;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDesireActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerRemarkActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.ModifyCustomerActivity;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactLastOrImportantAdapter;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactsAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.ui.tabs.more.SMSSendActivity;
import com.calbedor.dealers.util.DesireSharedPrefrence;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ForwordPopup;
import com.calbedor.dealers.widget.SearchPopup;
import com.calbedor.framework.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer jobs, as the sales account 张三 whose contact book came from the backend through
 * ContactSyncLoadHandler, as after login.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

	/**
	 * Backend customer ids. QIAN does not appear in the synced lists; the forward test builds it
	 * by hand.
	 */
	static final int SUN = 1003, ZHOU = 1004, WU = 1005, ZHENG = 1006, QIAN = 1002;

	@Before
	public void signedInWithContactBook() throws Exception {
		JobTestSupport.backend();
		JobTestSupport.signIn("13800000001", "123456");
		sync();
		// Marks the SIM ready for the whole test. The call job then expects an ACTION_CALL to be
		// started.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
	}

	@After
	public void online() {
		// System properties are not reset between tests, so the dead proxy that offline() sets is
		// removed here.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void threeListsGroupAndFollowContactsRefresh() {
		FragmentActivity host = customersTab();
		// The recent page lists display names only, and its letter index is hidden.
		assertEquals("周姐|孙先生|吴先生|郑先生|", rows(page(host, 0), false));
		assertEquals(View.GONE, letters(page(host, 0)));
		// The important page starts with 周姐 alone, under Z.
		assertEquals("Z:周姐|", rows(page(host, 1), true));
		// The book groups by initial letter, with 郑先生 ahead of 周姐 under Z, and shows the letter
		// index.
		assertEquals("S:孙先生|W:吴先生|Z:郑先生 周姐|", rows(page(host, 2), true));
		assertEquals(View.VISIBLE, letters(page(host, 2)));
		assertEquals("", ContactDb.getInstance().getCustomerById(WU).getIntentionarea()); // the page gives none

		// Marking WU important in ContactDb and calling notifyAllSub rebuilds the important page,
		// which now shows W and Z.
		ContactDb.getInstance().updateCustomerImportantState(WU, true);
		CustomerFragment.notifyAllSub();
		idle();
		assertEquals("W:吴先生|Z:周姐|", rows(page(host, 1), true));
	}

	@Test
	public void deleteFromRecentAndBookTakesItsSchedulesAndAlarms() throws Exception {
		Schedule s = schedule(WU);
		// A remind of 0 arms the alarm at the schedule time itself.
		s.setRemind(0);
		// The row id that addSchedule returns is set on the schedule before arming, so the alarm
		// carries the stored row's id.
		s.setId((int) ScheduleDB.getInstance().addSchedule(s));
		com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager.getInstance().addAlarm(s);
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		FragmentActivity host = customersTab();
		PinnedHeaderListView recent = page(host, 0);
		longPress(recent, 5); // header 0, 周姐 1, header 2, 孙先生 3, header 4, 吴先生 5
		// btnfirst is the dialog's first action. Cancelling the confirmation that follows keeps
		// the customer.
		click(R.id.btnfirst);
		click(R.id.cancellayout);
		assertNotNull(ContactDb.getInstance().getCustomerById(WU));
		longPress(recent, 5);
		click(R.id.btnfirst);
		click(R.id.oklayout);
		// The delete goes to the backend as removeclient and finishes asynchronously, hence the
		// wait on ContactDb.
		JobTestSupport.waitUntil("removeclient", () -> ContactDb.getInstance().getCustomerById(WU) == null);
		assertEquals("周姐|孙先生|郑先生|", rows(recent, false));
		// Removing the customer also removes their schedules and cancels their alarm.
		assertTrue(ScheduleDB.getInstance().getScheduleByCid(WU).isEmpty());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

		PinnedHeaderListView book = page(host, 2);
		longPress(book, 3); // header S 0, 孙先生 1, header Z 2, 郑先生 3
		click(R.id.btnfirst);
		click(R.id.oklayout);
		JobTestSupport.waitUntil("removeclient", () -> ContactDb.getInstance().getCustomerById(ZHENG) == null);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// With 郑先生 gone, 周姐 stays alone under Z.
		assertEquals("S:孙先生|Z:周姐|", rows(book, true));
		// A fresh sync does not bring WU back, so the backend dropped the customer as well.
		sync();
		assertNull(ContactDb.getInstance().getCustomerById(WU));
	}

	@Test
	public void aDeleteReplyAfterAnEarlierOneEmptiedAGroup() {
		FragmentActivity host = customersTab();
		PinnedHeaderListView recent = page(host, 0);
		List<CustomersGroup> groups = ((ContactLastOrImportantAdapter) recent.getAdapter()).getList();
		// Each tag pairs a customer with its group index in the recent list: 0 for 周姐 and 2 for
		// 吴先生.
		Object[] zhou = { groups.get(0).getCustomers().get(0), 0 }, wu = { groups.get(2).getCustomers().get(0), 2 };
		SubLastContactFragment f = (SubLastContactFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		f.onRequestSucceed(0, new Response(0, "", null), zhou); // both deletes confirmed before either reply
		f.onRequestSucceed(0, new Response(0, "", null), wu);
		// Only 孙先生 and 郑先生 remain, so the second reply still removes 吴先生 after the first reply
		// emptied group 0.
		assertEquals("孙先生|郑先生|", rows(recent, false));
	}

	@Test
	public void searchListsACustomerOfBothStoresOnce() {
		// SUN is now in both PendingCacheDB and ContactDb, yet the search for 孙 gives a single
		// row.
		PendingCacheDB.getInstance().add(Collections.<Customer>singletonList(ContactDb.getInstance().getCustomerById(SUN)));
		View search = new SearchPopup(Robolectric.buildActivity(Activity.class).setup().get()).getContentView();
		((EditText) search.findViewById(R.id.etsearch)).setText("孙");
		assertEquals(1, ((ListView) search.findViewById(R.id.listsearchresult)).getAdapter().getCount());
	}

	@Test
	public void searchOpensAResultOfThePendingStoreAsPending() {
		Customer zhao = new Customer();
		zhao.setCustomerId(1001);
		zhao.setCustomerName("赵先生");
		zhao.setCustomerNoteName("");
		// Customer 1001 exists only in the pending store.
		PendingCacheDB.getInstance().add(Collections.singletonList(zhao));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View search = new SearchPopup(host).getContentView();
		((EditText) search.findViewById(R.id.etsearch)).setText("赵");
		((ListView) search.findViewById(R.id.listsearchresult)).performItemClick(null, 0, 0);
		// The result is opened for a result with IsPending set.
		assertTrue(shadowOf(host).getNextStartedActivityForResult().intent.getBooleanExtra("IsPending", false));
	}

	@Test
	public void importantMarkFromDetailAndUnmarkQueuedWhenOfflineOrRefused() throws Exception {
		CustomerDetailActivtity a = detail(ContactDb.getInstance().getCustomerById(WU));
		// The more popup's important entry marks WU locally at once and shows the mark.
		more(a).findViewById(R.id.llimportant).performClick();
		idle();
		assertTrue(ContactDb.getInstance().isImportantCustomer(WU));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivimportant).getVisibility());
		// Waits until a fresh sync also reports WU as important, which shows that setmainclient
		// reached the backend.
		JobTestSupport.waitUntil("setmainclient", () -> {
			sync();
			return ContactDb.getInstance().isImportantCustomer(WU);
		});

		FragmentActivity host = customersTab();
		PinnedHeaderListView important = page(host, 1);
		// The queue length before going offline; the new unmark entry lands at index queued.
		final int queued = ImportantBackDb.getInstance().getCount();
		offline();
		longPress(important, 3); // header W 0, 吴先生 1, header Z 2, 周姐 3
		click(R.id.btnfirst);
		assertEquals("W:吴先生|", rows(important, true));
		assertFalse(ContactDb.getInstance().isImportantCustomer(ZHOU));
		// Offline, the unmark changes the list and ContactDb at once and queues an
		// ImportantBackEntity for ZHOU with isMain 0.
		JobTestSupport.waitUntil("queued unmark", () -> ImportantBackDb.getInstance().getCount() == queued + 1);
		List<ImportantBackEntity> all = ImportantBackDb.getInstance().getAll();
		assertEquals(ZHOU, all.get(queued).getcId());
		assertEquals(0, all.get(queued).getIsMain());

		// a refusal (9xx, the codes BaseFragment hands to onRequestSucceed) is queued too; 0 is not
		SubImportantFragment f = (SubImportantFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		Object[] objs = { ContactDb.getInstance().getCustomerById(WU), 0 };
		f.onRequestSucceed(0, new Response(0, "", null), objs);
		f.onRequestSucceed(0, new Response(901, "", null), objs);
		// The reply with code 0 queued nothing and the one with 901 queued one, so the count rose
		// from queued + 1 to queued + 2.
		assertEquals(queued + 2, ImportantBackDb.getInstance().getCount());
	}

	@Test
	public void detailFromServerThenCacheOfflineWithCallSmsAndIm() throws Exception {
		ScheduleDB.getInstance().addSchedule(schedule(ZHOU));
		Customer zhou = ContactDb.getInstance().getCustomerById(ZHOU);
		zhou.setCustomerNoteName(""); // a local copy that does not know the note name yet
		// loaded waits until loadingcontent shows, which is the sign that the GetClientInfo reply
		// was applied.
		final CustomerDetailActivtity a = loaded(detail(zhou));
		assertEquals("周姐", text(a, R.id.tvname));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvnotename).getVisibility());
		// The server's note name replaces the empty local one as the title, and the real name
		// follows in parentheses.
		assertEquals("(周女士)", text(a, R.id.tvnotename));
		assertEquals("周末来店", text(a, R.id.tvremarktext));
		assertEquals("1次询价", text(a, R.id.tvinquirytimes));
		// tvschedule shows the event of the schedule stored for ZHOU before opening.
		assertEquals("回访", text(a, R.id.tvschedule));
		// (?s) lets .* span line breaks, so any line starting 第1次 and later mentioning 电话联系
		// matches.
		assertTrue(text(a, R.id.tvcontacthistory).matches("(?s).*\n第1次.*电话联系.*"));

		a.findViewById(R.id.rlcall).performClick();
		idle();
		// Confirming the call dialog starts the dial intent.
		click(R.id.oklayout);
		assertEquals(Intent.ACTION_CALL, shadowOf(app()).getNextStartedActivity().getAction());
		// The call is reported with handleorder, and the history reloads with a second contact.
		JobTestSupport.waitUntil("handleorder", () -> text(a, R.id.tvcontacthistory).contains("第2次"));
		assertTrue(text(a, R.id.tvcontacthistory).startsWith("今天\n第2次")); // the newest day on top
		// 周姐 gets the SMS screen, whereas 郑先生 below gets the chat.
		a.findViewById(R.id.rlimorsms).performClick();
		assertEquals(SMSSendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		CustomerDetailActivtity im = loaded(detail(ContactDb.getInstance().getCustomerById(ZHENG)));
		Spanned remark = (Spanned) ((TextView) im.findViewById(R.id.tvremark)).getText();
		// The size span starts at index 3, just after the three characters of "备注:".
		assertEquals(3, remark.getSpanStart(remark.getSpans(0, remark.length(), AbsoluteSizeSpan.class)[0])); // "备注:"
		im.findViewById(R.id.rlimorsms).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(im).getNextStartedActivity().getComponent().getClassName());

		offline();
		// Offline, the detail still shows content, taken from DetailCacheDB with the updated
		// history.
		CustomerDetailActivtity cached = detail(zhou);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, cached.findViewById(R.id.loadingcontent).getVisibility());
		assertTrue(text(cached, R.id.tvcontacthistory).contains("第2次"));
		// Without a cache entry for SUN, the offline detail shows no content and gives the network
		// toast.
		DetailCacheDB.getInstance().deleteDetailCache(SUN);
		CustomerDetailActivtity none = detail(ContactDb.getInstance().getCustomerById(SUN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, none.findViewById(R.id.loadingcontent).getVisibility());
		assertEquals("无法连接网络，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forwardPendingCustomerToAnotherSales() throws Exception {
		Customer qian = new Customer();
		qian.setCustomerId(QIAN);
		qian.setCustomerName("钱女士");
		qian.setCustomerNoteName("");
		qian.setCustomerPhone("13911110002");
		qian.setCustomerPhoto("");
		qian.setPhoneAttribute("河北 廊坊");
		qian.setCustomerType(1);
		Schedule s = schedule(QIAN);
		s.setRemind(0);
		s.setId((int) ScheduleDB.getInstance().addSchedule(s));
		com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager.getInstance().addAlarm(s);
		final CustomerDetailActivtity a = loaded(detail(qian));
		View more = more(a);
		// For this hand-built customer of type 1, the more popup hides the important entry.
		assertEquals(View.GONE, more.findViewById(R.id.llimportant).getVisibility());
		more.findViewById(R.id.llforward).performClick();
		idle();
		final View forward = shadowOf(app()).getLatestPopupWindow().getContentView();
		final ViewPager pages = (ViewPager) forward.findViewById(R.id.viewpager);
		// Waits for the GetList reply to fill the pager of other sales with one page.
		JobTestSupport.waitUntil("GetList", () -> pages.getAdapter().getCount() == 1);
		ArrayList<View> li = new ArrayList<View>();
		forward.findViewsWithText(li, "李四", View.FIND_VIEWS_WITH_TEXT);
		// Tapping 李四 asks for confirmation. Cancel keeps the detail open, and OK then forwards the
		// customer.
		li.get(0).performClick();
		click(R.id.cancellayout);
		assertFalse(a.isFinishing());
		li.get(0).performClick();
		click(R.id.oklayout);
		JobTestSupport.waitUntil("forwardclient", a::isFinishing);
		// Forwarding cancels the alarm armed for QIAN's schedule.
		assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

		final CustomerDetailActivtity gone = detail(qian);
		// Reopening QIAN now gets 客户不存在 from the server and shows the nodata view.
		JobTestSupport.waitUntil("GetClientInfo", () -> gone.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forwardPopupWithNoOtherSalesAsksAgainWhenShownAgain() throws Exception {
		JobTestSupport.signIn("13900000003", "123456"); // 王五, alone at his dealer
		ForwordPopup popup = new ForwordPopup(Robolectric.buildActivity(Activity.class).setup().get());
		final View loading = popup.getContentView().findViewById(R.id.loading);
		// Each show requests the sales list, and the loading view is hidden once the reply
		// arrives.
		popup.show(QIAN);
		JobTestSupport.waitUntil("GetList", () -> loading.getVisibility() == View.GONE);
		popup.show(QIAN);
		JobTestSupport.waitUntil("GetList again", () -> loading.getVisibility() == View.GONE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editNoteNameAndPhotoFromGalleryThroughCrop() throws Exception {
		CustomerDetailActivtity detail = loaded(detail(ContactDb.getInstance().getCustomerById(WU)));
		detail.findViewById(R.id.rleditphoto).performClick();
		// The intent that opens ModifyCustomerActivity is kept so the result can be handed back to
		// the detail later.
		Intent edit = shadowOf(detail).getNextStartedActivity();
		ModifyCustomerActivity a = start(ModifyCustomerActivity.class, edit);
		ShadowActivity sa = shadowOf(a);
		((EditText) a.findViewById(R.id.etnotename)).setText("老吴");
		sa.setCurrentFocus(a.findViewById(R.id.etnotename)); // as on a device, where the field has focus
		a.findViewById(R.id.rleditphoto).performClick();
		click(R.id.tvgallery);
		// The gallery returns a content Uri, and the activity answers by starting a crop.
		sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sa.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("temp.jpg", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()); // not the picked photo
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The crop returns a 300×300 red bitmap under "data".
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		a.findViewById(R.id.btnsave).performClick();
		// Saving uploads through Edituser.ashx, and the activity finishes when the reply arrives.
		JobTestSupport.waitUntil("Edituser.ashx", a::isFinishing);

		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals("老吴", sa.getResultIntent().getStringExtra("CustomerNoteName"));
		InputStream photo = new URL(sa.getResultIntent().getStringExtra("CustomerPhoto")).openStream();
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals(0xFF, photo.read()); // the uploaded JPEG is served back
		assertEquals(0xD8, photo.read());
		photo.close();
		// Handing the result back to the detail updates its title and loads the new photo.
		shadowOf(detail).receiveResult(edit, sa.getResultCode(), sa.getResultIntent());
		assertEquals("老吴", text(detail, R.id.tvname));
		JobTestSupport.waitUntil("the new photo",
				() -> JobTestSupport.shows((ImageView) detail.findViewById(R.id.imgphoto), Color.RED));
		// A fresh sync confirms that the backend stored the new note name.
		sync();
		assertEquals("老吴", ContactDb.getInstance().getCustomerById(WU).getCustomerNoteName());
	}

	@Test
	public void chooseIntentionAndWriteRemark() throws Exception {
		// The number of intentions kept before the test; the list shows them plus a footer.
		int kept = DesireSharedPrefrence.getInstance().getCount();
		Intent desire = new Intent().putExtra("CustomerDesire", "可能买车").putExtra("CustomerID", WU);
		CustomerDesireActivity d = start(CustomerDesireActivity.class, desire);
		ListView list = (ListView) d.findViewById(R.id.listdesire);
		assertEquals(kept + 1, list.getCount()); // and the footer
		// The long press returns true, so it consumes the touch.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0)); // no click follows
		list.performItemClick(list.getChildAt(3), 3, 0);
		// Item 3 is 已试驾, and clicking it sets that as the result.
		assertEquals("已试驾", shadowOf(d).getResultIntent().getStringExtra("CustomerDesire"));
		// Waits until a sync reports the intention that changecintention sent.
		JobTestSupport.waitUntil("changecintention", () -> {
			sync();
			return "已试驾".equals(ContactDb.getInstance().getCustomerById(WU).getIntention());
		});
		d = start(CustomerDesireActivity.class, desire);
		d.findViewById(R.id.btnok).performClick(); // the field not shown, nothing focused
		d.findViewById(R.id.rladddesire).performClick();
		shadowOf(d).setCurrentFocus(d.findViewById(R.id.etaddnew));
		d.findViewById(R.id.btnok).performClick(); // nothing typed: nothing kept or chosen
		assertEquals(kept, DesireSharedPrefrence.getInstance().getCount());
		assertFalse(d.isFinishing());

		// The header reads 添加备注 both without a CustomerRemark extra and with an empty one.
		assertEquals("添加备注", text(start(CustomerRemarkActivity.class, new Intent().putExtra("CustomerID", WU)), R.id.tvheader));
		CustomerRemarkActivity r = start(CustomerRemarkActivity.class,
				new Intent().putExtra("CustomerID", WU).putExtra("CustomerRemark", ""));
		assertEquals("添加备注", text(r, R.id.tvheader));
		assertEquals("0/100", text(r, R.id.tv_remark_number));
		StringBuilder words = new StringBuilder();
		// Each phrase is 7 characters, so 18 repeats give 126, past the cap.
		while (words.length() < 120) {
			words.append("周末到店看车。");
		}
		((EditText) r.findViewById(R.id.etcontent)).setText(words);
		// The field keeps 100 characters, and the counter shows 100/100 in red.
		assertEquals("100/100", text(r, R.id.tv_remark_number));
		assertEquals(Color.RED, ((TextView) r.findViewById(R.id.tv_remark_number)).getCurrentTextColor());
		r.findViewById(R.id.btnadd).performClick();
		JobTestSupport.waitUntil("changeclientmemo", r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The stored remark is the first 100 characters that were typed.
		assertEquals(words.substring(0, 100), DetailCacheDB.getInstance().getRemark(WU));
		assertEquals("备注修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickAContactForASchedule() {
		AddScheduleActivity add = start(AddScheduleActivity.class, new Intent());
		add.findViewById(R.id.tvname).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		ContactsActivity c = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		PinnedHeaderListView list = (PinnedHeaderListView) c.findViewById(R.id.lvcustomer);
		// The contact picker shows the book grouped by letter.
		assertEquals("S:孙先生|W:吴先生|Z:郑先生 周姐|", rows(list, true));
		list.performItemClick(null, 5, 5); // header S 0, 孙先生 1, header W 2, 吴先生 3, header Z 4, 郑先生 5
		// Picking a contact sets RESULT_OK, and its intent carries the customer to the form.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("郑先生", text(add, R.id.tvname));

		c = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key leaves the picker with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
	}

	static MyApplication app() {
		return MyApplication.getInstance();
	}

	/** Fills ContactDb from the backend as the program does after login. */
	static void sync() throws Exception {
		final ContactSyncLoadHandler sync = ContactSyncLoadHandler.getInstance(app());
		sync.startSync();
		// pages are written to ContactDb on a pool thread, maybe after the sync reports its end
		JobTestSupport.waitUntil("contact sync", () -> !sync.isLoading() && ContactDb.getInstance().isExist(SUN));
	}

	static void idle() {
		// Runs the tasks due now on the main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** No network for NetworkStateWatcher, and requests that still go out fail to connect. */
	static void offline() {
		// With no active network the app's watcher sees it as offline. The proxy on loopback port
		// 9 makes requests that go out anyway fail.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	static Schedule schedule(int cid) {
		// The reminder is left unset, and the time is one day ahead of now.
		Schedule s = new Schedule();
		s.setCid(cid);
		s.setEvent("回访");
		s.setDatetime(System.currentTimeMillis() + 86400000L);
		return s;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setClass points the intent at the activity class whatever the caller gave, then the
		// activity is built through setup.
		return Robolectric.buildActivity(c, i.setClass(app(), c)).setup().get();
	}

	static CustomerDetailActivtity detail(Customer c) {
		return start(CustomerDetailActivtity.class, new Intent().putExtra("_Customer", c));
	}

	static CustomerDetailActivtity loaded(final CustomerDetailActivtity a) throws Exception {
		JobTestSupport.waitUntil("GetClientInfo", () -> a.findViewById(R.id.loadingcontent).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Opens the detail's MorePopup and gives its view. */
	static View more(CustomerDetailActivtity a) {
		a.findViewById(R.id.rlmore).performClick();
		idle();
		// The latest popup window is the one this click opened.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** CustomerFragment in a FragmentActivity, as MainActivity joins it on its customers tab. */
	static FragmentActivity customersTab() {
		// executePendingTransactions attaches the fragment at once, and idle lets its pages build.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CustomerFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		idle();
		return host;
	}

	/** Swipes to the page (0 recent, 1 important, 2 contact book) and gives its list. */
	static PinnedHeaderListView page(FragmentActivity host, int page) {
		((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		idle();
		// FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
		// id>:<position>", which is how the page's list is found.
		return (PinnedHeaderListView) host.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)
				.getView().findViewById(R.id.lvcustomer);
	}

	/** The rows as "group:name name|...", the group names left out unless withGroups. */
	static String rows(PinnedHeaderListView lv, boolean withGroups) {
		ListAdapter a = lv.getAdapter();
		// The book uses ContactsAdapter, and the recent and important pages use
		// ContactLastOrImportantAdapter.
		List<CustomersGroup> groups = a instanceof ContactsAdapter ? ((ContactsAdapter) a).getList()
				: ((ContactLastOrImportantAdapter) a).getList();
		StringBuilder sb = new StringBuilder();
		for (CustomersGroup g : groups) {
			sb.append(withGroups ? g.getGroupName() + ":" : "");
			for (Customer c : g.getCustomers()) {
				// Shows the note name when it is set, else the name, each followed by a space.
				sb.append(c.getCustomerNoteName().length() > 0 ? c.getCustomerNoteName() : c.getCustomerName()).append(' ');
			}
			// Replaces the group's trailing space with '|', so group Z with 郑先生 and 周姐 gives
			// "Z:郑先生 周姐|".
			sb.setCharAt(sb.length() - 1, '|');
		}
		return sb.toString();
	}

	static int letters(PinnedHeaderListView lv) {
		// The letter index sits beside the list under the same parent.
		return ((View) lv.getParent()).findViewById(R.id.letter_listview).getVisibility();
	}

	static void longPress(PinnedHeaderListView lv, int position) {
		// Calls the listener directly with no view, passing the position as both position and id,
		// and then idles so the dialog shows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		idle();
	}

	/** Clicks a view of the dialog shown last. */
	static void click(int id) {
		// The most recently shown dialog is the one the last action opened.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
