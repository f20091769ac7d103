/*
 * Robolectric unit tests for three pieces the tabs rely on: removing a customer from a
 * PendingGroup, looking up schedules by customer in ScheduleDB along with its refusal of duplicate
 * and empty rows, and arming and disarming reminders through the calendar AlarmManager. The
 * schedule helper builds the rows that the database and alarm tests feed in. Results are read
 * through the public calls, the platform AlarmManager shadow and, for the database, a counter
 * reached by reflection.
 */
package com.calbedor.dealers.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmReceiver;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.pending.entity.PendingGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Pending groups, the schedule table and the schedule reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class TabEntitiesTest {

	/**
	 * Sets only the fields the tests vary. A remind of -1 means no reminder, as the alarm test
	 * shows when it sets -1 and then expects no alarm.
	 */
	private static Schedule schedule(int cid, long datetime, long remind) {
		Schedule s = new Schedule();
		s.setCid(cid);
		s.setEvent("试驾");
		s.setDatetime(datetime);
		s.setRemind(remind);
		return s;
	}

	@Test
	public void pendingGroupRemoveGivesTheRemovedCustomersId() {
		PendingGroup group = new PendingGroup();
		for (int id : new int[] { 3, 9, 4 }) {
			Customer c = new Customer();
			c.setCustomerId(id);
			group.getPendingObjects().add(c);
		}
		// Removing position 1 from 3, 9, 4 returns the removed customer's id 9 and leaves 3, 4, so
		// position 1 now holds customer 4.
		assertEquals(9, group.remove(1));
		assertEquals(2, group.getCount());
		assertEquals(4, group.getPendingObject(1).getCustomerId());
	}

	@Test
	public void schedulesFoundByCustomerAndDuplicatesRefused() throws Exception {
		// The private static open counter is read by reflection and its value is noted before any
		// database work.
		Field f = MyDadabase.class.getDeclaredField("sOpenCount");
		f.setAccessible(true);
		AtomicInteger openCount = (AtomicInteger) f.get(null);
		int opened = openCount.get();
		ScheduleDB db = ScheduleDB.getInstance();
		// Row ids 1..3: no row id equals customer 5.
		db.addSchedule(schedule(7, 1000L, -1));
		db.addSchedule(schedule(5, 3000L, -1));
		db.addSchedule(schedule(5, 2000L, -1));
		// Two of the three rows belong to customer 5, and the one at 2000 is expected first even
		// though it was stored after the one at 3000, so the lookup orders by datetime rather than
		// by insertion.
		List<Schedule> found = db.getScheduleByCid(5);
		assertEquals(2, found.size());
		assertEquals(2000L, found.get(0).getDatetime());
		assertEquals(5, found.get(1).getCid());

		// The same customer at the same datetime counts as a duplicate and gives VALUEEXSIT, while
		// an empty Schedule gives INVALIDVALUE; neither adds a row, so customer 5 still has two.
		assertEquals(ScheduleDB.VALUEEXSIT, db.addSchedule(schedule(5, 2000L, -1)));
		// After three inserts, a query and a refused insert, the counter is back at its starting
		// value, so these calls release whatever handle they open.
		assertEquals(opened, openCount.get());
		assertEquals(ScheduleDB.INVALIDVALUE, db.addSchedule(new Schedule()));
		assertEquals(2, db.getScheduleByCid(5).size());
	}

	@Test
	public void alarmFiresAtTimeLessRemindAndNoneWithoutReminder() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) MyApplication.getInstance()
				.getSystemService(Context.ALARM_SERVICE));
		com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager manager =
				com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager.getInstance();
		// The time is one day ahead, so the trigger time of the time less 30 minutes still lies in
		// the future.
		long time = System.currentTimeMillis() + 86400000L;
		Schedule s = schedule(5, time, 1800000L);
		s.setId(12);
		manager.addAlarm(s);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 1800000 ms is 30 minutes, so the alarm is due at the schedule time less that amount.
		assertEquals(time - 1800000L, alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// The pending intent targets AlarmReceiver and carries the schedule itself under
		// "_Schedule".
		assertEquals(5, ((Schedule) fired.getSerializableExtra("_Schedule")).getCid());

		// Updating with remind -1 cancels the armed alarm and arms none, so the queue is left
		// empty.
		s.setRemind(-1);
		manager.updateAlarm(s);
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
