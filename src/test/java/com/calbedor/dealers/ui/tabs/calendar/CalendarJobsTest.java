/*
 * End-to-end jobs for the calendar tab and its activities, run against the test backend as a
 * signed-in user with synced contacts. Before each test, the schedules of customers 1001..1008 are
 * cleared, so that rows and alarms come only from what the test stores. A test stores schedules
 * directly and hosts CalendarFragment in a plain FragmentActivity. It then clicks views, starts
 * each activity the app asked for and hands results back by hand. Helpers read the shown month,
 * its rows and its day cells, and settle() runs the main looper so that posted work lands before
 * the assertions. Alarms and notifications are read from Robolectric shadows.
 */
package com.calbedor.dealers.ui.tabs.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.handler.ContactSyncLoadHandler;
import com.calbedor.dealers.thirdlib.wheel.WheelView;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.RemindActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.ScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.framework.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar tab, adding, changing and deleting schedules, and their reminders, for 张三 with the
 * backend's contacts 1004 周女士 (周姐), 1005 吴先生 and 1006 郑先生.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	/**
	 * The activity that CalendarFragment lives in. It is set by openTab, so the view-reading
	 * helpers need openTab to run first.
	 */
	private FragmentActivity host;

	@Before
	public void signInWithContacts() throws Exception {
		JobTestSupport.backend();
		JobTestSupport.signIn("13800000001", "123456");
		final ContactSyncLoadHandler sync = ContactSyncLoadHandler.getInstance(MyApplication.getInstance());
		sync.startSync();
		// The sync can report that it is done before every page is written, so the wait also
		// requires the contact 1006 to be stored.
		JobTestSupport.waitUntil("contacts", () -> !sync.isLoading() && ContactDb.getInstance().getCustomerById(1006) != null);
		// Clears earlier schedules of every backend customer the tests use, so row counts and
		// alarm counts start from zero.
		for (int cid = 1001; cid <= 1008; cid++) {
			ScheduleDB.getInstance().deleteSchedulesByCid(cid);
		}
	}

	/** The calendar tab, hosted as MainActivity's tab host does. */
	private void openTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions makes the fragment's views exist at once, before settle runs
		// the looper.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CalendarFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		settle();
	}

	private static void settle() {
		// Advances the main looper clock by 500 ms and runs the tasks due in that window, such as
		// page changes and row refreshes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((android.app.AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE));
	}

	/** Stores and arms a schedule as AddScheduleActivity does. */
	private static void store(int cid, String name, String event, Calendar at, long remind) {
		// Month is stored 1-based, so Calendar.MONTH + 1 is used. Time range 5 is the freely
		// picked time, which a later test sets against the weekend slot 4. The row is stored and
		// then armed, and a remind of -1 arms nothing.
		Schedule s = new Schedule();
		s.setCid(cid);
		s.setCname(name);
		s.setEvent(event);
		s.setYear(at.get(Calendar.YEAR));
		s.setMonth(at.get(Calendar.MONTH) + 1);
		s.setDay(at.get(Calendar.DAY_OF_MONTH));
		// Two digits each, so 9:05 gives "09:05", the form the row text shows.
		s.setTime(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		s.setDatetime(at.getTimeInMillis());
		s.setTimeRange(5);
		s.setRemind(remind);
		ScheduleDB.getInstance().addSchedule(s);
		AlarmManager.getInstance().addAlarm(s);
	}

	private static Calendar day(int monthsAhead, int day, int hour) {
		// Gives a calendar on the given day and whole hour of the month monthsAhead from now;
		// day(1, 5, 10) in March is 5 April at 10:00:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsAhead);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
		// Milliseconds are zeroed, so a stored datetime less a reminder matches the trigger time
		// exactly.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private String title() {
		return ((TextView) host.findViewById(R.id.tvtitle)).getText().toString();
	}

	private ViewGroup rows() {
		return (ViewGroup) host.findViewById(R.id.schedulelayout);
	}

	private String row(int i) {
		View r = rows().getChildAt(i);
		return ((TextView) r.findViewById(R.id.tvtime)).getText() + " " + ((TextView) r.findViewById(R.id.tvschedule)).getText();
	}

	/** The cell of the day on the page the pager shows. */
	private View cell(int day) {
		// The pager also keeps the neighbouring months laid out; only the page whose left edge
		// equals the scroll offset is the one on screen.
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() != pager.getScrollX()) {
				continue;
			}
			GridView grid = (GridView) page.findViewById(R.id.gvcalendar);
			for (int p = 0; p < grid.getAdapter().getCount(); p++) {
				// Each cell is built fresh from the adapter rather than read from laid-out
				// children, so every position of the grid is checked.
				View cell = grid.getAdapter().getView(p, null, grid);
				TextView tv = (TextView) cell.findViewById(R.id.tvday);
				// Padding cells before and after the month keep their day text hidden, so only
				// visible cells can match.
				if (tv.getVisibility() == View.VISIBLE && tv.getText().toString().equals("" + day)) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	/** The month a page shows, as the cell of its 1st and its number of days. */
	private static String month(View page) {
		// first is the grid position of the first visible day and days counts the visible cells; a
		// 30-day month starting on a Tuesday gives "2/30".
		GridView grid = (GridView) page.findViewById(R.id.gvcalendar);
		int first = -1, days = 0;
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			if (grid.getAdapter().getView(p, null, grid).findViewById(R.id.tvday).getVisibility() == View.VISIBLE) {
				first = first < 0 ? p : first;
				days++;
			}
		}
		return first + "/" + days;
	}

	private static boolean dot(View cell) {
		return cell.findViewById(R.id.ivschedule).getVisibility() == View.VISIBLE;
	}

	/** Starts the activity the given one started, as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent the activity recorded as started, checks its target class, and builds
		// that activity through setup so it is created, started and resumed.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of the finished activity back to the one that started it. */
	private static void back(Activity to, Activity finished) {
		// Only a finished activity hands back a result. Its own intent is passed so the receiver
		// can match the request, followed by its result code and data.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		settle();
	}

	private static void remind(Activity form, int entry) {
		// Opens RemindActivity, clicks the entry at the given position and returns the result to
		// the form. The alarm checks show that entry 2 means 15 minutes before and entry 4 means
		// one hour before.
		form.findViewById(R.id.llremind).performClick();
		RemindActivity remind = next(form, RemindActivity.class);
		ListView list = (ListView) remind.findViewById(R.id.listremind);
		list.performItemClick(list.getAdapter().getView(entry, null, list), entry, 0);
		back(form, remind);
	}

	@Test
	public void calendarTabShowsDotsAndDaysAcrossMonths() {
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_MONTH);
		// other is 12, or 13 when today is the 12th, so it always differs from today and exists in
		// every month.
		int other = today == 12 ? 13 : 12;
		store(1004, "周女士", "试驾", day(0, today, 10), -1);
		store(1005, "吴先生", "到店", day(0, today, 16), -1);
		// This schedule falls in next month, so this month shows only the two rows stored for
		// today.
		store(1006, "郑先生", "跟踪", day(1, other, 9), -1);
		openTab();
		String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
		assertEquals(thisMonth, title());
		assertEquals(2, rows().getChildCount());
		// Customer 1004 shows under the note name 周姐 rather than the stored name. Rows read "time
		// name, four spaces, event" and are ordered by time.
		assertEquals("10:00 周姐    试驾", row(0));
		assertEquals("16:00 吴先生    到店", row(1));
		assertTrue(dot(cell(today)));
		// other has no schedule this month, so its cell has no dot.
		assertFalse(dot(cell(other)));

		// a day without schedules, then the next month keeps the day
		cell(other).findViewById(R.id.tvday).performClick();
		assertEquals(0, rows().getChildCount());
		assertEquals(View.VISIBLE, host.findViewById(R.id.tvnoschedule).getVisibility());
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager);
		// One page right is the next month. The selected day number other carries over, so 郑先生's
		// row shows there.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
		Calendar next = day(1, other, 9);
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", title());
		assertEquals("09:00 郑先生    跟踪", row(0));
		assertTrue(dot(cell(other)));
		// other + 1 is at most 14, so the cell exists and has no schedule.
		assertFalse(dot(cell(other + 1)));

		// the year and month wheels, then today
		host.findViewById(R.id.tvtitle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.yearwheel)).setCurrentItem(2020 - 2010);
		((WheelView) dialog.findViewById(R.id.monthwheel)).setCurrentItem(5);
		// Year item 10 counted from 2010 is 2020, and month item 5 is June, so the title reads
		// "2020年6月", a month with no rows.
		dialog.findViewById(R.id.oklayout).performClick();
		settle();
		assertEquals("2020年6月", title());
		assertEquals(0, rows().getChildCount());
		// tvtoday returns to the current month and to today's two rows.
		host.findViewById(R.id.tvtoday).performClick();
		settle();
		assertEquals(thisMonth, title());
		assertEquals(2, rows().getChildCount());
	}

	@Test
	public void theMonthsBesideTheShownOneAreReadyForASwipe() {
		openTab();
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager);
		// The pager holds three pages: the shown month and one on each side.
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page's offset from the scroll position, counted in page widths, is -1, 0 or 1,
			// which is the month relative to now.
			Calendar first = day((page.getLeft() - pager.getScrollX()) / pager.getWidth(), 1, 0);
			// DAY_OF_WEEK - 1 puts Sunday at cell 0, so the expected first cell matches the first
			// visible cell that month() finds.
			assertEquals((first.get(Calendar.DAY_OF_WEEK) - 1) + "/" + first.getActualMaximum(Calendar.DAY_OF_MONTH), month(page));
		}
	}

	@Test
	public void addScheduleFromTheTabAndFromACustomer() throws Exception {
		openTab();
		host.findViewById(R.id.ivadd).performClick();
		AddScheduleActivity add = next(host, AddScheduleActivity.class);
		add.findViewById(R.id.btnfinish).performClick();
		// Finishing without a customer is refused with a toast, and the form stays open.
		assertEquals("请先选择客户", getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.tvname).performClick();
		ContactsActivity contacts = next(add, ContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lvcustomer);
		// Clicks position 1 of the contact list. The customer in the result intent is the one the
		// form must then show.
		list.performItemClick(null, 1, 0);
		Customer picked = (Customer) shadowOf(contacts).getResultIntent().getSerializableExtra("_Customer");
		back(add, contacts);
		// The note name is shown when it is set; otherwise the name is shown.
		String shown = picked.getCustomerNoteName().length() > 0 ? picked.getCustomerNoteName() : picked.getCustomerName();
		assertEquals(shown, ((TextView) add.findViewById(R.id.tvname)).getText().toString());
		// This click opens the free-text event field, whose text 签合同 becomes the event, as the row
		// below shows.
		add.findViewById(R.id.llqita).performClick();
		((EditText) add.findViewById(R.id.etqita)).setText("签合同");
		((WheelView) add.findViewById(R.id.hourwheel)).setCurrentItem(23);
		((WheelView) add.findViewById(R.id.minutewheel)).setCurrentItem(45);
		// With hour item 23 and minute item 45 the time is 23:45, and reminder entry 2 is chosen.
		remind(add, 2);
		add.findViewById(R.id.btnfinish).performClick();
		assertEquals("日程添加成功", getTextOfLatestToast());
		back(host, add);
		// At 23:45 the new row is the last of the day.
		assertEquals("23:45 " + shown + "    签合同", row(rows().getChildCount() - 1));
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Schedule saved = (Schedule) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("_Schedule");
		// The trigger lies 15 × 60 × 1000 = 900000 ms before the saved datetime.
		assertEquals(saved.getDatetime() - 15 * 60 * 1000, alarm.getTriggerAtMs());

		// the same customer at the same time is refused, and arms no second alarm
		host.findViewById(R.id.ivadd).performClick();
		AddScheduleActivity again = next(host, AddScheduleActivity.class);
		again.findViewById(R.id.tvname).performClick();
		// The earlier contacts result is handed to the request this form just made, so the same
		// customer is picked without building a second contact list.
		Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		((WheelView) again.findViewById(R.id.hourwheel)).setCurrentItem(23);
		((WheelView) again.findViewById(R.id.minutewheel)).setCurrentItem(45);
		remind(again, 1);
		again.findViewById(R.id.btnfinish).performClick();
		// The same customer at the same 23:45 datetime gives the duplicate toast, and the form
		// stays open.
		assertEquals("该日程已经存在", getTextOfLatestToast());
		assertFalse(again.isFinishing());
		// Still one alarm, so the refused schedule armed nothing.
		assertEquals(1, alarms().getScheduledAlarms().size());

		// from 郑先生's detail, on this week's Sunday afternoon, without a reminder
		Intent toDetail = new Intent(MyApplication.getInstance(), CustomerDetailActivtity.class)
				.putExtra("_Customer", ContactDb.getInstance().getCustomerById(1006));
		CustomerDetailActivtity detail = Robolectric.buildActivity(CustomerDetailActivtity.class, toDetail).setup().get();
		detail.findViewById(R.id.tvremind).performClick();
		AddScheduleActivity fromDetail = next(detail, AddScheduleActivity.class);
		assertEquals("郑先生", ((TextView) fromDetail.findViewById(R.id.tvname)).getText().toString());
		// llzhourixiawu chooses the weekend afternoon slot. It is stored as time range 4, at 13:00
		// on a Sunday within the next seven days.
		fromDetail.findViewById(R.id.llzhourixiawu).performClick();
		fromDetail.findViewById(R.id.btnfinish).performClick();
		assertEquals("日程添加成功", getTextOfLatestToast());
		List<Schedule> his = ScheduleDB.getInstance().getScheduleByCid(1006);
		assertEquals(1, his.size());
		// No event was chosen on this form, so the default 试驾 was stored.
		assertEquals("试驾", his.get(0).getEvent());
		assertEquals(4, his.get(0).getTimeRange());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(his.get(0).getDatetime());
		assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
		// Midnight today. The Sunday must fall after it and less than a week (7 × 86400000 ms)
		// later.
		long startOfToday = day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0).getTimeInMillis();
		assertTrue(his.get(0).getDatetime() > startOfToday && his.get(0).getDatetime() < startOfToday + 7 * 86400000L);
		// No reminder was chosen, so the alarm count stays at one.
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void onlyAFreelyPickedTimeOpensWithTheTimePicker() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		store(1004, "周女士", "试驾", day(0, today, 18), -1);
		store(1006, "郑先生", "到店", day(0, today, 13), -1);
		// The 13:00 schedule for customer 1006 is changed to the weekend slot after storing, while
		// 1004 at 18:00 keeps range 5.
		Schedule slot = ScheduleDB.getInstance().getScheduleByCid(1006).get(0);
		slot.setTimeRange(4); // 本周日下午, as AddScheduleActivity stores a weekend slot
		ScheduleDB.getInstance().updateSchedule(slot);
		openTab();
		// Rows are ordered by time, so 13:00 (郑先生) comes first and 18:00 (周姐) second.
		rows().getChildAt(0).performClick();
		ScheduleActivity weekend = next(host, ScheduleActivity.class);
		assertEquals(View.GONE, weekend.findViewById(R.id.timepicker).getVisibility());
		// A weekend-slot schedule opens with the picker hidden and a prompt instead of a time.
		assertEquals("请选择时间", ((TextView) weekend.findViewById(R.id.tvtime)).getText().toString().trim());
		rows().getChildAt(1).performClick();
		ScheduleActivity custom = next(host, ScheduleActivity.class);
		assertEquals(View.VISIBLE, custom.findViewById(R.id.timepicker).getVisibility());
		// The literal 18:00 in the pattern, after two spaces, matches the date and time the free
		// schedule shows.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd  18:00").format(day(0, today, 18).getTime()),
				((TextView) custom.findViewById(R.id.tvtime)).getText().toString().trim());
		custom.findViewById(R.id.llzhourixiawu).performClick();
		custom.findViewById(R.id.lltime).performClick(); // a picked time again, the picker left unmoved
		custom.findViewById(R.id.btnfinish).performClick();
		// After switching to the weekend slot and back to a picked time without moving the picker,
		// the stored datetime still formats as the shown text.
		assertEquals(((TextView) custom.findViewById(R.id.tvtime)).getText().toString().trim(), new SimpleDateFormat("yyyy-MM-dd  HH:mm")
				.format(ScheduleDB.getInstance().getScheduleByCid(1004).get(0).getDatetime()));
	}

	@Test
	public void openChangeAndDeleteASchedule() {
		Calendar at = day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 18);
		store(1004, "周女士", "试驾", at, -1);
		openTab();
		rows().getChildAt(0).performClick();
		ScheduleActivity open = next(host, ScheduleActivity.class);
		// The schedule screen shows the note name 周姐.
		assertEquals("周姐", ((TextView) open.findViewById(R.id.tvname)).getText().toString());
		// lldaodian switches the event to 到店, as the updated row shows.
		open.findViewById(R.id.lldaodian).performClick();
		// Entry 4 arms the reminder one hour (3600000 ms) before 18:00.
		remind(open, 4);
		open.findViewById(R.id.btnfinish).performClick();
		assertEquals("日程更新成功", getTextOfLatestToast());
		back(host, open);
		assertEquals("18:00 周姐    到店", row(0));
		assertEquals(at.getTimeInMillis() - 3600000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		rows().getChildAt(0).performClick();
		// stale is opened before the delete and stays open, holding the schedule that is about to
		// be removed.
		ScheduleActivity stale = next(host, ScheduleActivity.class);
		rows().getChildAt(0).performClick();
		ScheduleActivity delete = next(host, ScheduleActivity.class);
		delete.findViewById(R.id.btndelschedule).performClick();
		assertEquals("日程删除成功", getTextOfLatestToast());
		back(host, delete);
		assertEquals(0, rows().getChildCount());
		// Deleting the schedule also cancels its alarm.
		assertNull(alarms().peekNextScheduledAlarm());

		// saving a schedule deleted meanwhile fails and re-arms nothing
		remind(stale, 1);
		stale.findViewById(R.id.btnfinish).performClick();
		// The update fails, stale stays open, and no alarm is armed for the missing row.
		assertEquals("日程更新失败", getTextOfLatestToast());
		assertFalse(stale.isFinishing());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void reminderNotifiesAndOpensTheCustomer() throws Exception {
		// The 5th of next month at 10:00, so the trigger one day earlier is still in the future.
		Calendar at = day(1, 5, 10);
		store(1005, "吴先生", "跟踪", at, 86400000L);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis() - 86400000L, alarm.getTriggerAtMs());
		// Sending the pending intent delivers the broadcast to AlarmReceiver, as the system would
		// at the trigger time.
		alarm.operation.send();
		settle();
		List<Notification> shown = shadowOf((NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("日程提醒", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		// The ticker starts with the name, three spaces, the event and four spaces; what follows
		// is not checked.
		assertTrue(shown.get(0).tickerText.toString().startsWith("吴先生   跟踪    "));

		// The notification's tap intent opens MainActivity, which in turn starts the detail of the
		// reminded customer.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		CustomerDetailActivtity detail = next(main, CustomerDetailActivtity.class);
		assertEquals(1005, ((Customer) detail.getIntent().getSerializableExtra("_Customer")).getCustomerId());
	}
}
