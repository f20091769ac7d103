package com.calbedor.dealers.widget.calendar;

/**
 * A day cell of the month grid was tapped. The month is 0-based, as in Calendar.
 */
public interface OnDaySelectListener {
	void onDaySelect(int year, int month, int day);
}
