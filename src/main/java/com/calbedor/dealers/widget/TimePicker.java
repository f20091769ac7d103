/*
 * Five cyclic wheels pick year, month, day, hour and minute, backed by shared static label arrays
 * whose indices map straight to calendar fields. setDate moves the wheels from a Calendar, and
 * getDate rebuilds one by stripping each label's suffix and parsing the number. Changing the year
 * or month recomputes that month's day count, pulls the day wheel back if it is past the end, and
 * redraws it, since DayAdapter derives its item count from the current month and year wheels.
 * After any wheel change the registered listener receives the newly built date.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbedor.dealers.thirdlib.wheel.OnWheelChangedListener;
import com.calbedor.dealers.thirdlib.wheel.WheelView;
import com.calbedor.dealers.thirdlib.wheel.adapter.ArrayWheelAdapter;
import com.calbedor.framework.R;

import java.util.Calendar;

public class TimePicker extends FrameLayout implements OnWheelChangedListener {

	private DateChangedListener mDateChanged;
	private WheelView yearwheel;
	private WheelView monthwheel;
	private WheelView daywheel;
	private WheelView hourwheel;
	private WheelView minutewheel;

	/**
	 * Labels are shared by every instance and built once when the class loads; each ends in a
	 * one-character unit suffix that getDate removes before parsing.
	 */
	private static String[] Years;
	private static String[] Months;
	private static String[] Days;
	private static String[] Hours;
	private static String[] Minutes;

	static {
		if (Years == null) {
			// Years run from 2000 through 2029, so a wheel index is the year minus 2000.
			Years = new String[30];
			int i = 2000;
			for (i = 2000; i < 2030; i++) {
				Years[i - 2000] = i + "年";
			}

			Months = new String[12];
			for (i = 1; i <= 12; i++) {
				Months[i - 1] = i + "月";
			}

			Days = new String[31];
			for (i = 1; i <= 31; i++) {
				Days[i - 1] = i + "日";
			}

			Hours = new String[24];
			for (i = 0; i < 24; i++) {
				Hours[i] = i + "时";
			}

			Minutes = new String[60];
			for (i = 0; i < 60; i++) {
				Minutes[i] = i + "分";
			}
		}
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimePicker(Context context) {
		super(context);
		init();
	}

	public void setDateChangedListener(DateChangedListener datechanged) {
		this.mDateChanged = datechanged;
	}

	private void init() {
		View content = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_timepicker, null);
		yearwheel = (WheelView) content.findViewById(R.id.yearwheel);
		monthwheel = (WheelView) content.findViewById(R.id.monthwheel);
		daywheel = (WheelView) content.findViewById(R.id.daywheel);
		hourwheel = (WheelView) content.findViewById(R.id.hourwheel);
		minutewheel = (WheelView) content.findViewById(R.id.minutewheel);

		yearwheel.setViewAdapter(new DateArrayAdapter(getContext(), Years, -1));
		monthwheel.setViewAdapter(new DateArrayAdapter(getContext(), Months,
				-1));
		daywheel.setViewAdapter(new DayAdapter(getContext(), Days, -1));
		hourwheel.setViewAdapter(new DateArrayAdapter(getContext(), Hours, -1));
		minutewheel.setViewAdapter(new DateArrayAdapter(getContext(), Minutes,
				-1));

		yearwheel.addChangingListener(this);
		monthwheel.addChangingListener(this);
		daywheel.addChangingListener(this);
		hourwheel.addChangingListener(this);
		minutewheel.addChangingListener(this);

		monthwheel.setCyclic(true);
		yearwheel.setCyclic(true);
		daywheel.setCyclic(true);
		hourwheel.setCyclic(true);
		minutewheel.setCyclic(true);

		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(content, p);
	}

	/**
	 * Indices are the year minus 2000, Calendar's 0-based month, the day minus 1, and the hour and
	 * minute as they are; for example, year 2012 gives index 12 and the 15th day gives index 14.
	 */
	public void setDate(Calendar calender) {
		yearwheel.setCurrentItem(calender.get(Calendar.YEAR) - 2000);
		monthwheel.setCurrentItem(calender.get(Calendar.MONTH));
		daywheel.setCurrentItem(calender.get(Calendar.DAY_OF_MONTH) - 1);
		hourwheel.setCurrentItem(calender.get(Calendar.HOUR_OF_DAY));
		minutewheel.setCurrentItem(calender.get(Calendar.MINUTE));
	}

	public Calendar getDate() {
		// Starts from the current time, so any field not set below keeps its present value;
		// seconds and milliseconds are zeroed.
		Calendar calendar = Calendar.getInstance();
		calendar.set(
				Calendar.YEAR,
				Integer.valueOf(Years[yearwheel.getCurrentItem()].replace("年",
						"")));
		calendar.set(
				Calendar.MONTH,
				Integer.valueOf(Months[monthwheel.getCurrentItem()].replace(
						"月", "")) - 1);
		calendar.set(
				Calendar.DAY_OF_MONTH,
				Integer.valueOf(Days[daywheel.getCurrentItem()].replace("日", "")));
		calendar.set(
				Calendar.HOUR_OF_DAY,
				Integer.valueOf(Hours[hourwheel.getCurrentItem()].replace("时",
						"")));
		calendar.set(
				Calendar.MINUTE,
				Integer.valueOf(Minutes[minutewheel.getCurrentItem()].replace(
						"分", "")));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Records the index of the item being built so configureTextView can compare it with
	 * currentValue; every adapter here is created with -1.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			} else {
				view.setTextColor(getResources().getColor(R.color.grey_txt));
			}
			int padding = getResources().getDimensionPixelSize(
					R.dimen.padding_small);
			view.setPadding(padding, padding, padding, padding);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.small));
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private class DayAdapter extends DateArrayAdapter {

		public DayAdapter(Context context, String[] items, int current) {
			super(context, items, current);
		}

		@Override
		public int getItemsCount() {
			int count = 30;
			switch (monthwheel.getCurrentItem()) {
			case 3:
			case 5:
			case 8:
			case 10:
				count = 30;
				break;
			case 1:
				int year = Integer.valueOf(Years[yearwheel.getCurrentItem()]
						.replace("年", ""));
				if ((year % 400 == 0) || (year % 4 == 0 && year % 100 != 0)) {
					count = 29;
				} else {
					count = 28;
				}
				break;
			default:
				count = super.getItemsCount();
			}
			return count;
		}

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Year and month changes recompute the day count with the same month rules as DayAdapter;
		// day, hour and minute changes only notify the listener.
		switch (wheel.getId()) {
		case R.id.yearwheel:
		case R.id.monthwheel:
			int count = 30;
			switch (monthwheel.getCurrentItem()) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:
				count = 31;
				break;
			case 3:
			case 5:
			case 8:
			case 10:
				count = 30;
				break;
			case 1:
				int year = Integer.valueOf(Years[yearwheel.getCurrentItem()]
						.replace("年", ""));
				if ((year % 400 == 0) || (year % 4 == 0 && year % 100 != 0)) {
					count = 29;
				} else {
					count = 28;
				}
				break;
			}
			// Example: day index 30 (the 31st) with the month switched to index 3 gives a count of
			// 30, so the day wheel moves to index 29 with animation.
			if (daywheel.getCurrentItem() > (count - 1)) {
				daywheel.setCurrentItem(count - 1, true);
			}
			// Redraws the day wheel so it picks up DayAdapter's new item count.
			daywheel.invalidateWheel(true);
		}

		if (mDateChanged != null) {
			mDateChanged.onDateChanged(getDate());
		}
	}

	public interface DateChangedListener {
		void onDateChanged(Calendar calendar);
	}

}
