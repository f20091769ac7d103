/*
 * Shows a month calendar with the schedules stored for the selected day. The year, zero-based
 * month and day are kept in fields. They change from four places: a day tap, a page swipe, the
 * title's year/month dialog and the "today" button. Each path that reloads calls getSchedule,
 * which reads ScheduleDB and rebuilds the list rows. Opening a schedule or adding one uses the
 * same request code, so a RESULT_OK from either reloads the selected day.
 */
package com.calbedor.dealers.ui.tabs.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.ScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.DateTimeDialog;
import com.calbedor.dealers.widget.calendar.CalendarView;
import com.calbedor.dealers.widget.calendar.CalendarView.OnCalenderDaySelectListener;
import com.calbedor.dealers.widget.calendar.CalendarView.OnCalenderPageChangeListener;
import com.calbedor.framework.R;

import java.util.GregorianCalendar;
import java.util.List;

public class CalendarFragment extends BaseFragment implements OnClickListener {

    /**
     * Request code used for both ScheduleActivity and AddScheduleActivity, so onActivityResult
     * treats their results the same way.
     */
    private final static int GotoSchedule = 6;
    private ImageView ivadd;
    private TextView tvtoday;
    private TextView tvtitle;
    private LinearLayout schedulelayout;
    private TextView tvnoschedule;
    private CalendarView calendarView;
    /**
     * The month is zero-based, as from Calendar.MONTH; it is shown and queried as month + 1.
     */
    private int mSelectYear;
    private int mSelectMonth;
    private int mSelectDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.calendar_activity, container, false);
        ivadd = (ImageView) v.findViewById(R.id.ivadd);
        ivadd.setOnClickListener(this);
        tvtoday = (TextView) v.findViewById(R.id.tvtoday);
        tvtoday.setOnClickListener(this);
        tvtitle = (TextView) v.findViewById(R.id.tvtitle);
        tvtitle.setOnClickListener(this);
        // The title adds 1 to the month: a stored 0 shows as 1月.
        tvtitle.setText(mSelectYear + "年" + (mSelectMonth + 1) + "月");
        schedulelayout = (LinearLayout) v.findViewById(R.id.schedulelayout);
        tvnoschedule = (TextView) v.findViewById(R.id.tvnoschedule);
        calendarView = (CalendarView) v.findViewById(R.id.calendarview);
        calendarView.setCalendarDaySelectListener(new OnCalenderDaySelectListener() {

            @Override
            public void onDaySelect(int year, int month, int day) {
                mSelectYear = year;
                mSelectMonth = month;
                mSelectDay = day;

                getSchedule(year, month, day);
            }
        });
        // A page change keeps the previously selected day and loads that day in the new month.
        calendarView.setCalenderPageChangeListener(new OnCalenderPageChangeListener() {

            @Override
            public void onCalenderChange(int year, int month, int day) {
                mSelectYear = year;
                mSelectMonth = month;
                getSchedule(year, month, mSelectDay);
                tvtitle.setText(mSelectYear + "年" + (mSelectMonth + 1) + "月");
            }
        });
        // Only when isCreating is false does this move the calendar to the stored selection and
        // reload its list. The fields keep whatever values earlier use of this fragment left in
        // them.
        if (!isCreating) {
            calendarView.setCurrentItem(mSelectYear, mSelectMonth, mSelectDay);
            getSchedule(mSelectYear, mSelectMonth, mSelectDay);
        }

        return v;
    }

    /**
     * Clears all rows first, so repeated calls do not pile up entries. ScheduleDB is queried with
     * a one-based month: selecting January (month 0) queries month 1. The empty-state text is
     * shown only when the query returns no rows.
     */
    private void getSchedule(int year, int month, int day) {
        schedulelayout.removeAllViews();
        List<Schedule> list = ScheduleDB.getInstance().getScheduleByDate(year, month + 1, day);
        if (list.size() == 0)
            tvnoschedule.setVisibility(View.VISIBLE);
        else
            tvnoschedule.setVisibility(View.GONE);
        for (int i = 0; i < list.size(); i++) {
            final Schedule entity = list.get(i);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.calendarlist_item, null);
            TextView tvtime = (TextView) view.findViewById(R.id.tvtime);
            TextView tvschedule = (TextView) view.findViewById(R.id.tvschedule);

            tvtime.setText(entity.getTime());
            String s = "";
            // Uses the note name when it is non-null and non-empty, and falls back to cname
            // otherwise.
            if (entity.getCnotename() != null && entity.getCnotename().length() > 0)
                s = entity.getCnotename();
            else
                s = entity.getCname();
            tvschedule.setText(s + "    " + entity.getEvent());

            // Opens the tapped schedule under the "_Schedule" extra. A RESULT_OK return reloads
            // the list in onActivityResult.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("_Schedule", entity);
                    i.setClass(getActivity(), ScheduleActivity.class);
                    startActivityForResult(i, GotoSchedule);
                }
            });

            schedulelayout.addView(view);
        }
    }

    /**
     * No network request is handled; schedules come only from the local ScheduleDB.
     */
    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {

    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {

    }

    /**
     * Resets the selection to today and loads it. It writes to tvtitle, so onCreateView must
     * already have run.
     */
    @Override
    public void doNetworkInitRequest() {
        GregorianCalendar cg = (GregorianCalendar) GregorianCalendar.getInstance();
        mSelectYear = cg.get(cg.YEAR);
        mSelectMonth = cg.get(cg.MONTH);
        mSelectDay = cg.get(cg.DAY_OF_MONTH);

        getSchedule(mSelectYear, mSelectMonth, mSelectDay);

        tvtitle.setText(mSelectYear + "年" + (mSelectMonth + 1) + "月");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for GotoSchedule refreshes. Other codes and cancelled results leave the
        // calendar and list as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case GotoSchedule:
                calendarView.setCurrentItem(mSelectYear, mSelectMonth, mSelectDay);
                getSchedule(mSelectYear, mSelectMonth, mSelectDay);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The dialog picks only a year and month; the day stays as it was. onOkClick updates the
        // fields and moves the calendar but does not set the title itself.
        case R.id.tvtitle:
            DateTimeDialog dialog = new DateTimeDialog(getActivity(), R.style.confirmDialogStyle);
            dialog.setSelect(mSelectYear, mSelectMonth);
            dialog.setDateTimeClickListener(new DateTimeDialog.onDateTimeClickListener() {

                @Override
                public void onOkClick(int selectYear, int selectMonth) {
                    mSelectYear = selectYear;
                    mSelectMonth = selectMonth;
                    calendarView.setCurrentItem(mSelectYear, mSelectMonth, mSelectDay);
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialog.show();
            break;
        // Unlike the dialog, this resets the day too, and then updates the title, calendar and
        // list directly.
        case R.id.tvtoday:
            GregorianCalendar cg = (GregorianCalendar) GregorianCalendar.getInstance();
            mSelectYear = cg.get(cg.YEAR);
            mSelectMonth = cg.get(cg.MONTH);
            mSelectDay = cg.get(cg.DAY_OF_MONTH);
            tvtitle.setText(mSelectYear + "年" + (mSelectMonth + 1) + "月");
            calendarView.setCurrentItem(mSelectYear, mSelectMonth, mSelectDay);
            getSchedule(mSelectYear, mSelectMonth, mSelectDay);
            break;
        // Passes the selected date with the month still zero-based, as it is stored in
        // mSelectMonth.
        case R.id.ivadd:
            UMHelper.onEvent(getActivity(), UMHelper.Click_CalPage_Add);
            Intent intent = new Intent();
            intent.putExtra("Year", mSelectYear);
            intent.putExtra("Month", mSelectMonth);
            intent.putExtra("Day", mSelectDay);
            intent.setClass(getActivity(), AddScheduleActivity.class);
            startActivityForResult(intent, GotoSchedule);
            break;
        default:
            break;
        }
    }
}
