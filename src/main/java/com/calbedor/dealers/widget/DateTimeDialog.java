/*
 * Lets the user pick a year from 2010 to 2030 and a month on two wheels, then reports the choice
 * through an onDateTimeClickListener. Every constructor runs init, which fills the label arrays
 * and the wheel adapters. setSelect moves the wheels, and onClick turns the wheel positions back
 * into numbers. Months go in and come out zero-based, so January is 0 on both sides. show widens
 * the window to 80% of the display width.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.thirdlib.wheel.OnWheelChangedListener;
import com.calbedor.dealers.thirdlib.wheel.WheelView;
import com.calbedor.dealers.thirdlib.wheel.adapter.ArrayWheelAdapter;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.framework.R;

public class DateTimeDialog extends Dialog implements android.view.View.OnClickListener {

	private WheelView yearWheel;

	private WheelView monthWheel;

	private int mSelectYear;

	private int mSelectMonth;

	/**
	 * The year index is the offset from 2010, and the month value doubles as the wheel index:
	 * setSelect(2015, 3) shows 2015 and the label 4. Call this only after construction, since the
	 * wheels are found in init.
	 */
	public void setSelect(int year, int month) {
		mSelectYear = year;
		mSelectMonth = month;
		int yearindex = year - 2010;
		int monthindex = month;
		yearWheel.setCurrentItem(yearindex);
		monthWheel.setCurrentItem(monthindex);
	}

	public void setBtnName(String okName, String cancleName) {
		okTv.setText(okName);
		cancleTv.setText(cancleName);

	}

	public interface onDateTimeClickListener {
		void onOkClick(int year, int month);

		void onCancelClick();
	}

	private LinearLayout oklayout, cancellayout;

	private TextView okTv, cancleTv;

	private Context mContext;

	private onDateTimeClickListener clickListener;

	public void setDateTimeClickListener(onDateTimeClickListener i) {
		clickListener = i;
	}

	/**
	 * The sizes match the loops in init: 21 years starting at 2010, and 12 month labels from 1 to
	 * 12.
	 */
	private String[] years = new String[21];

	private String[] months = new String[12];

	public DateTimeDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public DateTimeDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();

	}

	public DateTimeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		init();

	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_datetimedialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		yearWheel = (WheelView) view.findViewById(R.id.yearwheel);
		monthWheel = (WheelView) view.findViewById(R.id.monthwheel);
		int i = 0;
		for (; i < 21; i++) {
			years[i] = (i + 2010) + "";
		}
		for (i = 0; i < 12; i++) {
			months[i] = (i + 1) + "";
		}

		yearWheel.setViewAdapter(new DateArrayAdapter(mContext, years, -1));
		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		monthWheel.setViewAdapter(new DateArrayAdapter(mContext, months, -1));
		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		oklayout = (LinearLayout) view.findViewById(R.id.oklayout);
		oklayout.setOnClickListener(this);

		cancellayout = (LinearLayout) view.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(this);

		okTv = (TextView) view.findViewById(R.id.tvok);
		cancleTv = (TextView) view.findViewById(R.id.tvcancel);

	}

	/**
	 * Shows the label strings at text size 18 in a sans-serif face. The colour override applies
	 * only when the index recorded by getItem equals currentValue.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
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
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, so any configureTextView call made during that
			// delegation compares against this item.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oklayout:
			if (clickListener != null) {
				// The labels are parsed back into numbers, falling back to 2014 for the year and 1
				// for the month. Subtracting one makes the month zero-based again, so the label 4
				// is returned as 3.
				mSelectYear = StringHelper.getInt(years[yearWheel
						.getCurrentItem()], 2014);
				mSelectMonth = StringHelper.getInt(months[monthWheel
						.getCurrentItem()], 1) - 1;

				clickListener.onOkClick(mSelectYear, mSelectMonth);
				// Dismissal happens only inside the listener check, so with no listener set, the
				// OK and cancel buttons leave the dialog open.
				dismiss();
			}
			break;
		case R.id.cancellayout:
			if (clickListener != null) {
				clickListener.onCancelClick();
				dismiss();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// This runs after super.show so that the window exists; 1080 pixels gives a width of 864.
		int width = (int) (d.getWidth() * 0.8);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		window.setAttributes(lp);
	}
}
