/*
 * Shows a schedule reminder notification when a scheduled alarm broadcast arrives. The received
 * Schedule's customer id is looked up first in the contact database and then in the pending cache,
 * and if neither has it nothing is shown. A click intent back to MainActivity carries the schedule
 * and the customer. The notification is posted only when the account has calendar notifications
 * turned on. On devices whose manufacturer matches AlarmManager.MIUI the post is deferred on a
 * Handler until the reminder time instead of being shown at once.
 */
package com.calbedor.dealers.ui.tabs.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.im.view.Notify;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.TimeUtil;

/**
 * <p/>
 * 接收定时任务<br>
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Kept as a field so the delayed Runnable can still read the customer found in onReceive.
     */
    private Customer customer;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Schedule schedule = (Schedule) intent.getSerializableExtra("_Schedule");
        customer = ContactDb.getInstance().getCustomerById(schedule.getCid());
        if (customer == null) {
            customer = PendingCacheDB.getInstance().getCustomerById(schedule.getCid());
        }
        if (customer != null) {
            final Intent clickIntent = new Intent();
            // 设置下点击触发类
            clickIntent.setClass(context, MainActivity.class);
            clickIntent.putExtra("_From", "Alarm");
            clickIntent.putExtra("_Schedule", schedule);
            clickIntent.putExtra("_Customer", customer);

            // The note name wins when it is non-empty; a null or "" note name falls back to the
            // customer name.
            String name;
            if (schedule.getCnotename() != null && schedule.getCnotename().length() > 0) {
                name = schedule.getCnotename();
            } else {
                name = schedule.getCname();
            }
            final String content = name + "   " + schedule.getEvent() + "    " + TimeUtil.toFormatDateTime(schedule.getDatetime());
            if (AccountDB.getInstance().getAccount().isCalendarNotify()) {
                if (AlarmManager.MIUI.equalsIgnoreCase(Build.MANUFACTURER)) {
                    // Reminder time minus now, in milliseconds: datetime 1,000,000, remind 300,000
                    // and now 600,000 give a delay of 100,000.
                    long delay = schedule.getDatetime() - schedule.getRemind() - System.currentTimeMillis();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Notify.getInstance(context).notify(customer.getCustomerId(), content, "日程提醒", content, clickIntent);
                        }
                    }, delay);
                } else {
                    Notify.getInstance(context).notify(customer.getCustomerId(), content, "日程提醒", content, clickIntent);
                }
            }
        }
    }
}
