package com.calbedor.dealers.ui.tabs.calendar.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

/**
 * Sets the system alarm that makes AlarmReceiver remind of a schedule. Each schedule has its own
 * alarm, keyed by its id.
 */
public class AlarmManager {

	/** Build.MANUFACTURER of MIUI phones */
	public static final String MIUI = "Xiaomi";

	private static AlarmManager sInstance;

	private AlarmManager() {
	}

	public static synchronized AlarmManager getInstance() {
		if (sInstance == null) {
			sInstance = new AlarmManager();
		}
		return sInstance;
	}

	/**
	 * Arms the alarm at the schedule's time less its remind interval. A schedule without a
	 * reminder (remind -1) arms nothing.
	 */
	public void addAlarm(Schedule schedule) {
		if (schedule.getRemind() == -1) {
			return;
		}
		getSystemAlarmManager().set(android.app.AlarmManager.RTC_WAKEUP,
				schedule.getDatetime() - schedule.getRemind(), getPendingIntent(schedule));
	}

	public void updateAlarm(Schedule schedule) {
		cancelAlarm(schedule);
		addAlarm(schedule);
	}

	public void cancelAlarm(Schedule schedule) {
		getSystemAlarmManager().cancel(getPendingIntent(schedule));
	}

	/**
	 * Deletes a customer's schedules with their alarms. The alarms go first: the schedules to
	 * cancel are looked up by customer id, which finds none once the rows are deleted.
	 */
	public void deleteSchedules(int cid) {
		for (Schedule s : ScheduleDB.getInstance().getScheduleByCid(cid)) {
			cancelAlarm(s);
		}
		ScheduleDB.getInstance().deleteSchedulesByCid(cid);
	}

	private android.app.AlarmManager getSystemAlarmManager() {
		return (android.app.AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent getPendingIntent(Schedule schedule) {
		Context context = MyApplication.getInstance();
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("_Schedule", schedule);
		return PendingIntent.getBroadcast(context, schedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
