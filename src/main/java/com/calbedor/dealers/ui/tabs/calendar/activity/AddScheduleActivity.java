/*
 * Screen for creating one calendar schedule for a customer. onCreate builds a default Schedule,
 * and fillStaticUI binds the views and runs showWeekend, which labels the four Saturday and Sunday
 * slots and disables the ones already past. Taps on an event type, a weekend slot, the custom time
 * picker, the customer name or the reminder row all write into the shared mSchedule. mCalendar
 * holds the custom date and mWeekendCalendar holds the weekend date. The finish button saves
 * through ScheduleDB, adds an alarm on success and returns the chosen year, month and day to the
 * caller.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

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
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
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
 * 类作用描述 添加日程 
 */
public class AddScheduleActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int GotoContacts = 0xab;
	private static final int GotoRemind = 0xcd;
	private TextView tvheader;
	private LinearLayout lldaodian, llgenzong, llqita, llzhouliushangwu,
			llzhouliuxiawu, llzhourishangwu, llzhourixiawu, llshijia, lltime,
			llremind;
	private TextView tvzhouliushangwu, tvzhouliuxiawu, tvzhourishangwu,
			tvzhourixiawu, tvname,tvtime,tvremind;
	private ScrollView scrollView;
	private EditText etqita;
	private TimePicker timepicker;
	/**
	 * Date and time used for a custom time or for a date handed in by the caller. Seconds and
	 * milliseconds are zeroed in onCreate, and the picker listener replaces this object with the
	 * picked Calendar.
	 */
	private Calendar mCalendar;
	private SimpleDateFormat timefmt = new SimpleDateFormat("HH:mm");
	/**
	 * Display pattern for tvtime; the trailing spaces are part of the shown text.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm  ");
	private Button btndelschedule;
	private Calendar mWeekendCalendar =null;
	/**
	 * The schedule being built. The click and result handlers write into this one object, and
	 * btnfinish saves it.
	 */
	private Schedule mSchedule = null;
	private Customer mCustomer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCalendar = Calendar.getInstance(Locale.getDefault());
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		// Created here because showWeekend in fillStaticUI reads and moves it.
		mWeekendCalendar = Calendar.getInstance(Locale.getDefault());
		mSchedule = new Schedule();
		mSchedule.setEvent("试驾");
		setContentView(R.layout.calendar_schedule_activity);
		// The caller can pass a Customer under "_Customer" and a date under "Year", "Month" and
		// "Day".
		Intent data = getIntent();
		if(data.hasExtra("_Customer")){
			mCustomer = (Customer) data.getSerializableExtra("_Customer");
		}
		// A date from the caller makes this a custom-time schedule. The day comes from the extras
		// while the hour and minute stay at the current time. All weekend highlights are cleared
		// and the picker opens on that date. tvtime is used right after setContentView, so the
		// views must already be bound by then.
		if(data.hasExtra("Year")){
			mCalendar.set(Calendar.YEAR, data.getIntExtra("Year", 2014));
			mCalendar.set(Calendar.MONTH, data.getIntExtra("Month", 1));
			mCalendar.set(Calendar.DAY_OF_MONTH, data.getIntExtra("Day", 1));
			checkDate(0);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			tvtime.setText(formatter.format(mCalendar.getTime()));
			showTimePicker();
			mSchedule.setYear(mCalendar.get(Calendar.YEAR));
			// Schedule months are stored 1-based, so Calendar's 0-based month gets 1 added; for
			// example October, Calendar month 9, is stored as 10.
			mSchedule.setMonth(mCalendar.get(Calendar.MONTH)+1);
			mSchedule.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
			mSchedule.setTime(timefmt.format(mCalendar.getTime()));
			mSchedule.setDatetime(mCalendar.getTime().getTime());
			mSchedule.setTimeRange(Constants.TimeRange.Zidingyi);
		}else{
			// With no date passed in, the schedule starts on the first weekend slot still open,
			// the one showWeekend highlights.
			onCheckDate(llzhouliushangwu.isEnabled() ? R.id.llzhouliushangwu
					: llzhouliuxiawu.isEnabled() ? R.id.llzhouliuxiawu
					: llzhourishangwu.isEnabled() ? R.id.llzhourishangwu : R.id.llzhourixiawu);
		}
		
		// The label shows the note name when it is non-empty and the real name otherwise, while
		// the schedule stores the customer id and the real name.
		if(mCustomer != null){
			String s="";
			if(mCustomer.getCustomerNoteName() != null&&mCustomer.getCustomerNoteName().length()>0){
				s = mCustomer.getCustomerNoteName();
			}else{
				s = mCustomer.getCustomerName();
			}
			tvname.setText(s);
			mSchedule.setCid(mCustomer.getCustomerId());
			mSchedule.setCname(mCustomer.getCustomerName());
		}
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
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
		timepicker = (TimePicker) findViewById(R.id.timepicker);
		tvzhourixiawu = (TextView) findViewById(R.id.tvzhourixiawu);
		lltime = (LinearLayout) findViewById(R.id.lltime);
		tvtime = (TextView) findViewById(R.id.tvtime);
		llremind = (LinearLayout) findViewById(R.id.llremind);
		tvremind = (TextView) findViewById(R.id.tvremind);
		tvheader = (TextView)findViewById(R.id.tvheader);
		etqita = (EditText)findViewById(R.id.etqita);
		btndelschedule = (Button)findViewById(R.id.btndelschedule);
		btndelschedule.setVisibility(View.GONE);
		tvheader.setText("添加日程");
		// showWeekend needs the slot views found above and the mWeekendCalendar created in
		// onCreate. The slot it highlights is the same one onCreate then picks as the default.
		showWeekend();
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.btnfinish).setOnClickListener(this);
		findViewById(android.R.id.content).setOnClickListener(this);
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
		lltime.setOnClickListener(this);
		llremind.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// Touching the scroll area hides the soft keyboard on finger down. The event is then
		// passed on to the ScrollView so scrolling still works, and the ScrollView's own result is
		// returned.
		scrollView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v.getId()!=etqita.getId()&&event.getAction() == MotionEvent.ACTION_DOWN){
					 InputMethodManager imm = (InputMethodManager) getSystemService(
					 INPUT_METHOD_SERVICE );
					  imm.hideSoftInputFromWindow(v.getWindowToken(),
					  InputMethodManager.HIDE_NOT_ALWAYS);
				}
				 v.performClick();
				 return scrollView.onTouchEvent(event);
			}
		});
		
		etqita.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// For the "other" type the event name comes from this field. It updates when the
				// text changes and when llqita is tapped.
				mSchedule.setEvent(s.toString());
			}
		});
		// A picked date replaces mCalendar and rewrites every date field of the schedule. It also
		// marks the range as custom (Zidingyi), so the schedule no longer points to a weekend
		// slot.
		timepicker.setDateChangedListener(new TimePicker.DateChangedListener() {
			@Override
			public void onDateChanged(Calendar newdate) {
				mCalendar = newdate;
				mSchedule.setYear(mCalendar.get(Calendar.YEAR));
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
	 * Sets mWeekendCalendar to today on the hour and walks it to this Saturday and then Sunday to
	 * label the four slots. Slots already past are struck through and disabled, and the first open
	 * slot is highlighted. In both branches it ends with mWeekendCalendar on Sunday.
	 */
	private void showWeekend(){
		mWeekendCalendar.setTime(new Date(System.currentTimeMillis()));
		mWeekendCalendar.set(Calendar.SECOND, 0);
		// Minutes are zeroed too, but the hour is kept so the checks below can tell morning from
		// afternoon.
		mWeekendCalendar.set(Calendar.MINUTE, 0);
		mWeekendCalendar.set(Calendar.MILLISECOND, 0);
		int week = mWeekendCalendar.get(Calendar.DAY_OF_WEEK);
		if(week != Calendar.SUNDAY){
			// This adds a day 7 - week times and lands on Saturday. For example, Tuesday (3) adds 4
			// days; on Saturday (7) the loop does not run.
			for(int i = 6-week;i>=0;i--){
				mWeekendCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			checkDate(R.id.llzhouliushangwu);
			// Only reached on Saturday itself. HOUR_OF_DAY over 12 means 13:00 or later: at 12:30
			// the hour is 12 and the morning slot stays open, while at 14:00 the morning is struck
			// through and the afternoon is highlighted instead.
			if(week == Calendar.SATURDAY&&mWeekendCalendar.get(Calendar.HOUR_OF_DAY)>12){
				llzhouliushangwu.setEnabled(false);
				tvzhouliushangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				checkDate(R.id.llzhouliuxiawu);
			}
			tvzhouliushangwu.setText("本周六上午  " + (mWeekendCalendar.get(Calendar.MONTH)+1)+ "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			tvzhouliuxiawu.setText("本周六下午  " + (mWeekendCalendar.get(Calendar.MONTH)+1)+ "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			// Moves from Saturday to Sunday, where it stays for onCheckDate.
			mWeekendCalendar.add(Calendar.DAY_OF_YEAR, 1);
			tvzhourishangwu.setText("本周日上午  " + (mWeekendCalendar.get(Calendar.MONTH)+1) + "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH)  + "日");
			tvzhourixiawu.setText("本周日下午  " + (mWeekendCalendar.get(Calendar.MONTH)+1) + "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH) + "日");
		}else{
			// On Sunday, Saturday is the day before and is already past, so both Saturday
			// slots are struck through and disabled.
			mWeekendCalendar.add(Calendar.DAY_OF_YEAR, -1);
			tvzhouliushangwu.setText("本周六上午  " + (mWeekendCalendar.get(Calendar.MONTH)+1) + "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			tvzhouliuxiawu.setText("本周六下午  " + (mWeekendCalendar.get(Calendar.MONTH)+1) + "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			tvzhouliushangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			tvzhouliuxiawu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			llzhouliushangwu.setEnabled(false);
			llzhouliuxiawu.setEnabled(false);
			mWeekendCalendar.add(Calendar.DAY_OF_YEAR, 1);
			tvzhourishangwu.setText("本周日上午  " + (mWeekendCalendar.get(Calendar.MONTH)+1) + "月"+ mWeekendCalendar.get(Calendar.DAY_OF_MONTH)  + "日");
			tvzhourixiawu.setText("本周日下午  " + (mWeekendCalendar.get(Calendar.MONTH)+1) + "月" + mWeekendCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			checkDate(R.id.llzhourishangwu);
			// Same afternoon test as Saturday: from 13:00 on Sunday, only the Sunday afternoon
			// slot remains open.
			if(mWeekendCalendar.get(Calendar.HOUR_OF_DAY)>12){
				llzhourishangwu.setEnabled(false);
				tvzhourishangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				checkDate(R.id.llzhourixiawu);
			}
		}

	}

	/**
	 * Seeds the picker with mCalendar and drops the arrow icon while the picker is open.
	 */
	private void showTimePicker() {
		timepicker.setVisibility(View.VISIBLE);
		tvtime.setCompoundDrawables(null, null, null, null);
		timepicker.setDate(mCalendar);
		tvtime.setText(formatter.format(mCalendar.getTime()));
	}

	/**
	 * Restores the prompt text and arrow; called when a weekend slot replaces the custom time.
	 */
	private void hideTimePicker() {
		tvtime.setText("请选择时间   ");
		Drawable drawable = getResources().getDrawable(R.drawable.rightgo);
		// setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvtime.setCompoundDrawables(null, null, drawable, null);
		timepicker.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnback:
			// Back still returns the schedule's date, so the caller gets Year, Month and Day even
			// when nothing was saved.
			setResult();
			finish();
			break;
		case R.id.btnfinish:
			// An empty name label means no customer has been picked yet, so nothing is saved.
			if(tvname.length()<1){
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_LONG).show();	
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				break;
			}
			mSchedule.setCnotename(mCustomer.getCustomerNoteName());
			// addSchedule reports a failure with INVALIDVALUE and a duplicate with VALUEEXSIT, and
			// any other value counts as saved. Only a saved schedule gets an alarm and closes the
			// screen.
			long ret = ScheduleDB.getInstance().addSchedule(mSchedule);
			if(ret == ScheduleDB.INVALIDVALUE){
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				Toast.makeText(this, "日程添加失败", Toast.LENGTH_LONG).show();
			}else if(ret == ScheduleDB.VALUEEXSIT){
				Toast.makeText(this, "该日程已经存在", Toast.LENGTH_LONG).show();
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
			}else{
				AlarmManager.getInstance().addAlarm(mSchedule);
				Toast.makeText(this, "日程添加成功", Toast.LENGTH_LONG).show();
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_T);
				setResult();
				finish();
			}
			break;
		case R.id.tvname:
			Intent c = new Intent();
			c.setClass(this, ContactsActivity.class);
			// The chosen Customer comes back in onActivityResult under GotoContacts.
			startActivityForResult(c, GotoContacts);
			break;
		// Each fixed event type sets the event name and type, highlights its own row and hides the
		// free-text field.
		case R.id.llshijia:
			//试驾
			mSchedule.setEvent("试驾");
			mSchedule.setEventType(Constants.EventType.Shijia);
			checkSchedule(id);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.lldaodian:
			//到店
			mSchedule.setEvent("到店");
			mSchedule.setEventType(Constants.EventType.Daodian);
			checkSchedule(id);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.llgenzong:
			//跟踪
			mSchedule.setEvent("跟踪");
			mSchedule.setEventType(Constants.EventType.Genzong);
			checkSchedule(id);
			etqita.setVisibility(View.GONE);
			break;
		// The event name is the etqita text, kept up to date by its listener.
		case R.id.llqita:
			// 其他
			checkSchedule(id);
			// Reads the current text as well, because the listener only fires on later edits; the
			// text may be empty.
			mSchedule.setEvent(etqita.getText().toString());
			mSchedule.setEventType(Constants.EventType.Qita);
			etqita.setVisibility(View.VISIBLE);
			etqita.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(etqita, InputMethodManager.SHOW_IMPLICIT);
			break;
		// A weekend slot highlights itself, writes its date and range into the schedule through
		// onCheckDate and closes the custom picker.
		case R.id.llzhouliushangwu:
		case R.id.llzhouliuxiawu:
		case R.id.llzhourishangwu:
		case R.id.llzhourixiawu:
			// 本周day time
			checkDate(id);
			onCheckDate(id);
			hideTimePicker();
			break;
		case R.id.lltime:
			// Clearing every slot highlight shows that the time is now custom.
			checkDate(0);
			mSchedule.setTimeRange(Constants.TimeRange.Zidingyi);
			// The picker starts at the schedule's own time, so what it shows is what is saved.
			mCalendar.setTimeInMillis(mSchedule.getDatetime());
			showTimePicker();
			break;
		case R.id.llremind:
			Intent r = new Intent();
			r.setClass(this, RemindActivity.class);
			// RemindActivity compares this label with its option names to tick the current one.
			// Trimming drops the two spaces added in onActivityResult.
			r.putExtra("Remind", tvremind.getText().toString().trim());
			startActivityForResult(r, GotoRemind);
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case GotoContacts:
				//客户姓名
				mCustomer = (Customer) data.getSerializableExtra("_Customer");
				// Same name choice as onCreate: the note name if non-empty, otherwise the real
				// name.
				if(mSchedule != null){
					String s="";
					if(mCustomer.getCustomerNoteName() != null&&mCustomer.getCustomerNoteName().length()>0){
						s = mCustomer.getCustomerNoteName();
					}else{
						s = mCustomer.getCustomerName();
					}
					tvname.setText(s);
					mSchedule.setCid(mCustomer.getCustomerId());
					mSchedule.setCname(mCustomer.getCustomerName());
				}
				break;
			case GotoRemind:
				//提醒
				RemindActivity.Remind remind = (RemindActivity.Remind) data.getSerializableExtra("Remind");
				// remindTime is how many milliseconds before the schedule to remind, with 0 for on
				// time and -1 for none.
				tvremind.setText(remind.remindName+"  ");
				mSchedule.setRemind(remind.remindTime);
				break;
			}
		}

	}

	/**
	 * Greys the label of the four event-type rows and then turns the row with id vid blue. Each
	 * row's first child must be a TextView, and a vid of 0 or less only clears.
	 */
	private void checkSchedule(int vid) {
		((TextView) lldaodian.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView) llshijia.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView) llgenzong.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView) llqita.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		if (vid > 0) {
			LinearLayout l = (LinearLayout) findViewById(vid);
			((TextView) l.getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_txt));
		}
	}

	/**
	 * 
	 * @param vid 0:叉掉，lltime选中状态
	 */
	private void checkDate(int vid) {
		((TextView) llzhouliushangwu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView) llzhouliuxiawu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView) llzhourishangwu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView) llzhourixiawu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		// Same highlighting as checkSchedule, over the four weekend slots. onCreate and lltime
		// pass 0, so no slot stays highlighted for a custom time.
		if(vid > 0){
			LinearLayout l = (LinearLayout) findViewById(vid);
			((TextView) l.getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_txt));
		}
	}

	/**
	 * Turns a slot id into a date. It copies the Sunday in mWeekendCalendar, steps back a day for
	 * the Saturday slots and sets 09:00 or 13:00. It then stores the date, the HH:mm time, the
	 * epoch millis and the time range in mSchedule. For example, Saturday afternoon in a week
	 * whose Sunday is the 9th gives the 8th at 13:00.
	 */
	private void onCheckDate(int checkId){
		Calendar weekend = Calendar.getInstance(Locale.getDefault());
		// mWeekendCalendar holds this week's Sunday after showWeekend, so the Saturday slots step
		// back one day.
		weekend.setTime(mWeekendCalendar.getTime());
		weekend.set(Calendar.SECOND, 0);
		weekend.set(Calendar.MINUTE, 0);
		weekend.set(Calendar.MILLISECOND, 0);
		switch(checkId){
		case R.id.llzhouliushangwu:
			mSchedule.setTimeRange(Constants.TimeRange.ZhouliuShangWu);
			weekend.add(Calendar.DAY_OF_YEAR, -1);
			// AM_PM and HOUR set after setTime take precedence over the copied HOUR_OF_DAY, so the
			// current hour is replaced.
			weekend.set(Calendar.AM_PM, Calendar.AM);
			// AM with HOUR 9 gives 09:00; PM with HOUR 1 below gives 13:00.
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
			// Any other id leaves the time range unchanged and stores Sunday at the current hour
			// with zero minutes.
			default: break;
		}
		mSchedule.setYear(weekend.get(Calendar.YEAR));
		mSchedule.setMonth(weekend.get(Calendar.MONTH)+1);
		mSchedule.setDay(weekend.get(Calendar.DAY_OF_MONTH));
		mSchedule.setTime(timefmt.format(weekend.getTime()));
		mSchedule.setDatetime(weekend.getTime().getTime());
	}
	
	/**
	 * Returns the schedule's year, 1-based month and day with RESULT_OK.
	 */
	private void setResult(){
		Intent data = new Intent();
		data.putExtra("Year", mSchedule.getYear());
		data.putExtra("Month", mSchedule.getMonth());
		data.putExtra("Day", mSchedule.getDay());
		setResult(RESULT_OK, data);
	}
}
