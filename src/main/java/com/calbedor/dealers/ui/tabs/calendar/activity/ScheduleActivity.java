/*
 * Shows one saved schedule passed in the "_Schedule" extra, lets the user change its event type,
 * weekend slot or custom time, and reminder, and then saves or deletes it. fillStaticUI binds the
 * views and works out this weekend's dates, and showInfo then highlights the rows that match the
 * schedule. Every row tap, the time picker and the reminder result write straight into the shared
 * mSchedule. The finish button saves mSchedule through ScheduleDB and refreshes its alarm, while
 * the delete button removes it and cancels the alarm. mCalendar holds the custom time shown by the
 * picker, and mWeekendCalendar holds the Sunday of the current week.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.TimePicker;
import com.calbedor.framework.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Editing screen for one schedule; it also handles every click on its rows and buttons.
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout lldaodian;
	private LinearLayout llshijia;
	private LinearLayout llgenzong;
	private LinearLayout llqita;

	private LinearLayout llzhouliushangwu;
	private TextView tvzhouliushangwu;

	private LinearLayout llzhouliuxiawu;

	private TextView tvzhouliuxiawu;

	private LinearLayout llzhourishangwu;

	private TextView tvzhourishangwu;

	private LinearLayout llzhourixiawu;

	private TimePicker timepicker;

	private TextView tvzhourixiawu;

	private LinearLayout lltime;
	private TextView tvtime;
	private LinearLayout llremind;
	private TextView tvheader;
	private EditText etqita;
	private TextView tvremind;
	private Button btndelschedule;

	private ScrollView scrollView;

	private Calendar mCalendar = null;
	/**
	 * datefmt and timefmt split a millisecond time into date and "HH:mm" parts; timefmt also makes
	 * the time string stored in mSchedule.
	 */
	private SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timefmt = new SimpleDateFormat("HH:mm");
	/**
	 * The two-space pattern yields labels such as "2024-03-09  13:00  " for tvtime.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm  ");

	/**
	 * After showWeekend runs, this holds the Sunday of the current week, at the current hour with
	 * minutes zeroed; onCheckDate goes back one day from it for the Saturday slots.
	 */
	private Calendar mWeekendCalendar = null;

	/**
	 * Stays null unless the intent carries "_Schedule", yet the click handlers, text listener and
	 * picker listener all write into it, so editing depends on that extra.
	 */
	private Schedule mSchedule = null;

	/**
	 * Request codes that onActivityResult uses to tell results apart; only GotoRemind is handled
	 * there.
	 */
	private static final int GotoContacts = 171;
	private static final int GotoRemind = 205;

	/**
	 * Added after reminder labels in tvremind and removed with trim() before the label is sent to
	 * RemindActivity.
	 */
	private static final String Space = "  ";

	private TextView tvname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_schedule_activity);

		Intent data = getIntent();
		// When the extra is present, the picker calendar starts at the schedule's own time rather
		// than now.
		if (data.hasExtra("_Schedule")) {
			mSchedule = (Schedule) data.getSerializableExtra("_Schedule");
			// Needs mCalendar to already exist, since it is only created in fillStaticUI.
			mCalendar.setTime(new Date(mSchedule.getDatetime()));
		}

		// Runs after the weekend defaults are set, so the rows it highlights replace the ones
		// showWeekend chose.
		showInfo();
	}

	@Override
	protected void fillStaticUI() {

		tvname = (TextView) findViewById(R.id.tvname);

		llshijia = (LinearLayout) findViewById(R.id.llshijia);
		lldaodian = (LinearLayout) findViewById(R.id.lldaodian);
		llgenzong = (LinearLayout) findViewById(R.id.llgenzong);
		llqita = (LinearLayout) findViewById(R.id.llqita);

		llzhouliushangwu = (LinearLayout) findViewById(R.id.llzhouliushangwu);
		tvzhouliushangwu = (TextView) findViewById(R.id.tvzhouliushangwu);
		llzhouliuxiawu = (LinearLayout) findViewById(R.id.llzhouliuxiawu);
		tvzhouliuxiawu = (TextView) findViewById(R.id.tvzhouliuxiawu);
		llzhourishangwu = (LinearLayout) findViewById(R.id.llzhourishangwu);
		tvzhourishangwu = (TextView) findViewById(R.id.tvzhourishangwu);
		llzhourixiawu = (LinearLayout) findViewById(R.id.llzhourixiawu);
		timepicker = (TimePicker) findViewById(R.id.timepicker); ///// 选择日期时间
		tvzhourixiawu = (TextView) findViewById(R.id.tvzhourixiawu);
		lltime = (LinearLayout) findViewById(R.id.lltime);
		tvtime = (TextView) findViewById(R.id.tvtime);
		llremind = (LinearLayout) findViewById(R.id.llremind);

		tvheader = (TextView) findViewById(R.id.tvheader); ///// 标题
		etqita = (EditText) findViewById(R.id.etqita); ///// 其他事件
		tvremind = (TextView) findViewById(R.id.tvremind);
		btndelschedule = (Button) findViewById(R.id.btndelschedule);

		tvheader.setText("日程详情");
		btndelschedule.setVisibility(View.VISIBLE);

		// Seconds and milliseconds are zeroed so a time picked from "now" saves a whole minute.
		mCalendar = Calendar.getInstance(Locale.getDefault());
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		// showWeekend labels the four slot rows and highlights a default, and hideTimePicker then
		// leaves the custom-time row collapsed.
		mWeekendCalendar = Calendar.getInstance(Locale.getDefault());
		showWeekend();
		hideTimePicker();

		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btnfinish).setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// On a press anywhere in the scroll view, the soft keyboard opened for etqita is hidden.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() != etqita.getId()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}

				// performClick keeps accessibility click handling, and passing the event on to
				// onTouchEvent lets the view still scroll; its return value decides whether the
				// touch is consumed.
				v.performClick();

				return scrollView.onTouchEvent(event);
			}
		});

		lldaodian.setOnClickListener(this);
		llshijia.setOnClickListener(this);
		llgenzong.setOnClickListener(this);
		llqita.setOnClickListener(this);

		llzhouliushangwu.setOnClickListener(this);
		llzhouliuxiawu.setOnClickListener(this);
		llzhourishangwu.setOnClickListener(this);
		llzhourixiawu.setOnClickListener(this);
		btndelschedule.setOnClickListener(this);

		tvname.setOnClickListener(this);
		// With its drawable removed and the view disabled, the customer name is shown read-only.
		tvname.setCompoundDrawables(null, null, null, null);
		tvname.setEnabled(false);
		lltime.setOnClickListener(this);

		llremind.setOnClickListener(this);

		etqita.addTextChangedListener(new TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// For type 4 the event text comes from this field; tapping llqita also takes
				// its current text.
				mSchedule.setEvent(s.toString());
			}
		});

		timepicker.setDateChangedListener(new TimePicker.DateChangedListener() {

			@Override
			public void onDateChanged(Calendar newdate) {
				// Each change from the picker replaces mCalendar and rewrites every date field of
				// mSchedule, and it marks the time range as custom.
				mCalendar = newdate;
				mSchedule.setYear(mCalendar.get(Calendar.YEAR));
				// Calendar months start at 0, so March (2) is stored as 3.
				mSchedule.setMonth(mCalendar.get(Calendar.MONTH) + 1);
				mSchedule.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
				mSchedule.setTime(timefmt.format(mCalendar.getTime()));
				mSchedule.setDatetime(mCalendar.getTime().getTime());
				mSchedule.setTimeRange(Constants.TimeRange.Zidingyi);

				tvtime.setText(formatter.format(newdate.getTime()));
			}
		});
	}

	/**
	 * Does nothing without a schedule; otherwise it fills the name, event, time and reminder rows
	 * from mSchedule.
	 */
	private void showInfo() {

		if (mSchedule != null) {

			String name = null;

			// The note name wins when it is non-null and non-empty; otherwise the contact name is
			// shown.
			if (mSchedule.getCnotename() != null
					&& mSchedule.getCnotename().length() > 0) {
				name = mSchedule.getCnotename();
			} else {
				name = mSchedule.getCname();
			}
			tvname.setText(name);

			String event = mSchedule.getEvent();
			switch (mSchedule.getEventType()) {
			case Constants.EventType.Shijia:
				checkSchedule(R.id.llshijia); ///// 试驾
				break;
			case Constants.EventType.Daodian:
				checkSchedule(R.id.lldaodian); ///// 到店
				break;
			case Constants.EventType.Genzong:
				checkSchedule(R.id.llgenzong); ///// 跟踪
				break;
			case Constants.EventType.Qita:
				checkSchedule(R.id.llqita); ///// 其他
				// Setting the text fires afterTextChanged, which writes the same text back into
				// mSchedule.
				etqita.setVisibility(View.VISIBLE);
				etqita.setText(event);
				break;

			}

			// checkDateUI greys all four slot rows first, so a custom range (0) leaves none
			// highlighted and opens the picker at mCalendar instead.
			switch (mSchedule.getTimeRange()) {
			case Constants.TimeRange.ZhouliuShangWu:
				checkDateUI(R.id.llzhouliushangwu);
				break;
			case Constants.TimeRange.ZhouliuXiawu:
				checkDateUI(R.id.llzhouliuxiawu);
				break;
			case Constants.TimeRange.ZhouriShangwu:
				checkDateUI(R.id.llzhourishangwu);
				break;
			case Constants.TimeRange.ZhouriXiawu:
				checkDateUI(R.id.llzhourixiawu);
				break;
			case Constants.TimeRange.Zidingyi:
				checkDateUI(0);
				tvtime.setText(datefmt.format(mSchedule.getDatetime()) + "  "
						+ timefmt.format(mSchedule.getDatetime()) + "  ");
				showTimePicker();
				break;
			}

			// The reminder offset is matched as an exact number of milliseconds; a value not
			// listed here leaves tvremind with its layout text.
			switch ((int) mSchedule.getRemind()) {
			case -1: // 无提醒
				tvremind.setText(RemindActivity.Reminds[0].remindName + Space);
				break;
			case 0: // 准时提醒
				tvremind.setText(RemindActivity.Reminds[1].remindName + Space);
				break;
			case 900000: // 15分提醒
				tvremind.setText(RemindActivity.Reminds[2].remindName + Space);
				break;
			case 1800000: // 30分提醒
				tvremind.setText(RemindActivity.Reminds[3].remindName + Space);
				break;
			case 3600000: // 1小时提醒
				tvremind.setText(RemindActivity.Reminds[4].remindName + Space);
				break;
			case 7200000: // 2小时提醒
				tvremind.setText(RemindActivity.Reminds[5].remindName + Space);
				break;
			case 86400000: // 1天提醒
				tvremind.setText(RemindActivity.Reminds[6].remindName + Space);
				break;
			case 604800000: // 7天提醒
				tvremind.setText(RemindActivity.Reminds[7].remindName + Space);
				break;
			}
		}
	}

	// 显示周末时间
	private void showWeekend() {

		// Starts from now with minutes, seconds and milliseconds cleared, but keeps the current
		// hour for the morning-passed checks below.
		mWeekendCalendar.setTime(new Date(System.currentTimeMillis()));
		mWeekendCalendar.set(Calendar.SECOND, 0);
		mWeekendCalendar.set(Calendar.MINUTE, 0);
		mWeekendCalendar.set(Calendar.MILLISECOND, 0);

		int week = mWeekendCalendar.get(Calendar.DAY_OF_WEEK);
		// On Sunday, this week's Saturday has already passed, so both Saturday rows are struck
		// through and disabled, and Sunday morning becomes the default.
		if (week == Calendar.SUNDAY) { // 周日状态特别处理
			mWeekendCalendar.add(Calendar.DAY_OF_YEAR, -1);
			tvzhouliushangwu.setText("本周六上午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			tvzhouliuxiawu.setText("本周六下午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			tvzhouliushangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvzhouliuxiawu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			llzhouliushangwu.setEnabled(false);
			llzhouliuxiawu.setEnabled(false);

			mWeekendCalendar.add(Calendar.DAY_OF_YEAR, 1);
			tvzhourishangwu.setText("本周日上午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			tvzhourixiawu.setText("本周日下午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			checkDateUI(R.id.llzhourishangwu);

			// Only 13:00 or later counts as past the morning; at 12:40 the hour is 12, so the
			// morning slot stays enabled.
			if (mWeekendCalendar.get(Calendar.HOUR_OF_DAY) > 12) { ///// 周日上午若已过，则显示下午时间
				llzhourishangwu.setEnabled(false);
				tvzhourishangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				checkDateUI(R.id.llzhourixiawu);
			}
			return;
		}

		// Adds 7 - week days: Monday (2) gets 5 days, reaching Saturday, while Saturday (7) gets 0
		// because the loop starts at -1.
		for (int i = (6 - week); i >= 0; i--) {
			mWeekendCalendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		checkDateUI(R.id.llzhouliushangwu);
		// On Saturday afternoon the Saturday morning row is disabled and the afternoon row is
		// highlighted instead.
		if (week == Calendar.SATURDAY
				&& mWeekendCalendar.get(Calendar.HOUR_OF_DAY) > 12) { ///// 周六上午已过，则显示下午时间
			llzhouliushangwu.setEnabled(false);
			tvzhouliushangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			checkDateUI(R.id.llzhouliuxiawu);
		}
		tvzhouliushangwu.setText("本周六上午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
		tvzhouliuxiawu.setText("本周六下午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");

		// Moves on to Sunday, so in both branches the method ends with mWeekendCalendar on Sunday.
		mWeekendCalendar.add(Calendar.DAY_OF_YEAR, 1);
		tvzhourishangwu.setText("本周日上午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
		tvzhourixiawu.setText("本周日下午  " + (mWeekendCalendar.get(Calendar.MONTH) + 1)
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
	}

	/**
	 * Shows the picker set to mCalendar and replaces the "choose time" label and its arrow with
	 * the formatted time.
	 */
	private void showTimePicker() {
		timepicker.setVisibility(View.VISIBLE);
		tvtime.setCompoundDrawables(null, null, null, null);

		timepicker.setDate(mCalendar);
		tvtime.setText(formatter.format(mCalendar.getTime()));
	}

	/**
	 * Puts back the placeholder label with a right-arrow drawable, which needs bounds set before
	 * setCompoundDrawables will draw it.
	 */
	private void hideTimePicker() {
		tvtime.setText("请选择时间   ");
		Drawable drawable = getResources().getDrawable(R.drawable.rightgo);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvtime.setCompoundDrawables(null, null, drawable, null);
		timepicker.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();
		switch (vid) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnfinish: {
			// Writes the whole edited mSchedule; the alarm is only refreshed when the database
			// update reports success.
			boolean ret = ScheduleDB.getInstance().updateSchedule(mSchedule);

			if (ret) {
				AlarmManager.getInstance().updateAlarm(mSchedule);
				UMHelper.onEvent(ScheduleActivity.this,
						UMHelper.Event_CalAdd_T);
				Toast.makeText(ScheduleActivity.this, "日程更新成功",
						Toast.LENGTH_LONG).show();
				// RESULT_OK tells the caller that the schedule changed; when the update fails the
				// screen stays open.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				UMHelper.onEvent(ScheduleActivity.this,
						UMHelper.Event_CalAdd_F);
				Toast.makeText(ScheduleActivity.this, "日程更新失败",
						Toast.LENGTH_LONG).show();
			}

		}
			break;
		case R.id.tvname: {
			Intent c = new Intent();
			c.setClass(this, ContactsActivity.class);
			startActivityForResult(c, GotoContacts);
		}
			break;
		case R.id.llshijia:
			mSchedule.setEvent("试驾");
			mSchedule.setEventType(Constants.EventType.Shijia);
			checkSchedule(vid);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.lldaodian:
			mSchedule.setEvent("到店");
			mSchedule.setEventType(Constants.EventType.Daodian);
			checkSchedule(vid);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.llgenzong:
			mSchedule.setEvent("跟踪");
			mSchedule.setEventType(Constants.EventType.Genzong);
			checkSchedule(vid);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.llqita: {
			checkSchedule(vid);
			// Takes whatever is already typed, and afterTextChanged keeps the event in step with
			// later edits.
			mSchedule.setEvent(etqita.getText().toString());
			mSchedule.setEventType(Constants.EventType.Qita);
			etqita.setVisibility(View.VISIBLE);
			etqita.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etqita, InputMethodManager.SHOW_IMPLICIT);
		}
			break;
		case R.id.llzhouliushangwu:
		case R.id.llzhouliuxiawu:
		case R.id.llzhourishangwu:
		case R.id.llzhourixiawu:
			// Highlights the row, writes that slot's date and time into mSchedule, then collapses
			// the custom picker.
			checkDateUI(vid);
			onCheckDate(vid);
			hideTimePicker();
			break;
		case R.id.lltime:
			checkDateUI(0);
			mSchedule.setTimeRange(Constants.TimeRange.Zidingyi);
			// The picker starts at the schedule's own time, so what it shows is what is saved.
			mCalendar.setTimeInMillis(mSchedule.getDatetime());
			showTimePicker();
			break;
		case R.id.llremind: {
			Intent r = new Intent();
			r.setClass(this, RemindActivity.class);
			// The trimmed label strips the Space suffix before it is passed on.
			r.putExtra("Remind", tvremind.getText().toString().trim());
			startActivityForResult(r, GotoRemind);
		}
			break;
		case R.id.btndelschedule: {
			UMHelper.onEvent(ScheduleActivity.this, UMHelper.Click_CalPage_Del);
			boolean ret = ScheduleDB.getInstance().deleteSchedule(mSchedule);
			// The alarm is cancelled whether or not the database delete succeeded.
			AlarmManager.getInstance().cancelAlarm(mSchedule);
			if (ret) {
				Toast.makeText(ScheduleActivity.this, "日程删除成功",
						Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(ScheduleActivity.this, "日程删除失败",
						Toast.LENGTH_LONG).show();
			}
		}
			break;
		}
	}

	/**
	 * Both request callbacks do nothing; this screen only reads and writes ScheduleDB.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] extras) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] extras) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GotoRemind:
			if (resultCode == Activity.RESULT_OK) {
				// The returned Remind supplies both the label shown and the offset in milliseconds
				// stored in the schedule.
				RemindActivity.Remind remind = (RemindActivity.Remind) data.getSerializableExtra("Remind");
				tvremind.setText(remind.remindName + Space);
				mSchedule.setRemind(remind.remindTime);
			}
			break;
		}
	}

	/**
	 * Greys the first child TextView of all four event rows, then turns the row with id vid blue;
	 * a vid of 0 leaves them all grey. Each row's first child must be a TextView.
	 */
	private void checkSchedule(int vid) {
		((TextView) lldaodian.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		((TextView) llshijia.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		((TextView) llgenzong.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		((TextView) llqita.getChildAt(0)).setTextColor(getResources().getColor(
				R.color.grey_txt));

		if (vid > 0) {
			LinearLayout l = (LinearLayout) findViewById(vid);
			((TextView) l.getChildAt(0)).setTextColor(getResources().getColor(
					R.color.blue_txt));
		}

	}

	/**
	 * Does the same for the four weekend slot rows; 0 is passed when a custom time is chosen.
	 */
	private void checkDateUI(int vid) {
		((TextView) llzhouliushangwu.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		((TextView) llzhouliuxiawu.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		((TextView) llzhourishangwu.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		((TextView) llzhourixiawu.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.grey_txt));
		if (vid > 0) {
			LinearLayout l = (LinearLayout) findViewById(vid);
			((TextView) l.getChildAt(0)).setTextColor(getResources().getColor(
					R.color.blue_txt));
		}
	}

	private void onCheckDate(int vid) {
		// Works on a copy so that mWeekendCalendar stays on Sunday for later taps.
		Calendar weekend = Calendar.getInstance(Locale.getDefault());
		weekend.setTime(mWeekendCalendar.getTime());
		weekend.set(Calendar.SECOND, 0);
		weekend.set(Calendar.MINUTE, 0);
		weekend.set(Calendar.MILLISECOND, 0);

		switch (vid) {
		case R.id.llzhouliushangwu:
			mSchedule.setTimeRange(Constants.TimeRange.ZhouliuShangWu);
			// The base date is Sunday, so going back one day gives the Saturday of the same
			// weekend.
			weekend.add(Calendar.DAY_OF_YEAR, -1);
			weekend.set(Calendar.AM_PM, Calendar.AM);
			// HOUR is on a 12-hour clock: AM with 9 gives 09:00, and PM with 1 below gives 13:00.
			weekend.set(Calendar.HOUR, 9);
			break;
		case R.id.llzhouliuxiawu:
			mSchedule.setTimeRange(Constants.TimeRange.ZhouliuXiawu);
			weekend.add(Calendar.DAY_OF_YEAR, -1);
			weekend.set(Calendar.AM_PM, Calendar.PM);
			weekend.set(Calendar.HOUR, 1);
			break;
		case R.id.llzhourishangwu:
			mSchedule.setTimeRange(Constants.TimeRange.ZhouriShangwu);
			weekend.set(Calendar.AM_PM, Calendar.AM);
			weekend.set(Calendar.HOUR, 9);
			break;
		case R.id.llzhourixiawu:
			mSchedule.setTimeRange(Constants.TimeRange.ZhouriXiawu);
			weekend.set(Calendar.AM_PM, Calendar.PM);
			weekend.set(Calendar.HOUR, 1);
			break;
		}

		// Stores the slot the same way the picker listener does: a 1-based month, an "HH:mm"
		// string such as "13:00", and epoch milliseconds.
		mSchedule.setYear(weekend.get(Calendar.YEAR));
		mSchedule.setMonth(weekend.get(Calendar.MONTH) + 1);
		mSchedule.setDay(weekend.get(Calendar.DAY_OF_MONTH));
		mSchedule.setTime(timefmt.format(weekend.getTime()));
		mSchedule.setDatetime(weekend.getTime().getTime());
	}
}
