/*
 * Fills a fixed 6-by-7 grid for one month, using MonthDisplayHelper to map each cell to a day.
 * Cells outside the month are hidden. Inside the month, today's date is blue, the selected day
 * gets the selection background and days in the schedule list show a marker. Tapping a day reports
 * the year, 0-based month and day to the listener, then moves the selection there and redraws.
 * setMonth must run before the grid asks for views, because getView reads the helper it creates.
 */
package com.calbedor.dealers.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.base.ArrayListAdapter;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日历界面Adapter
 */
public class CalendarGridViewAdapter extends ArrayListAdapter<String>{
	private MonthDisplayHelper mMonthDisplay;
	private ArrayList<Integer> mScheduleList=new ArrayList<Integer>();
	/**
	 * Always 42 cells, enough rows for any month however its first day falls.
	 */
	private int mNumCells = 6*7;
	private Context mContext;
	private int mTodayYear;
	private int mTodayMonth;
	private int mTodayDay;
	/**
	 * Holds a day number only, so that number is highlighted in whatever month is shown.
	 */
	private int mCurrentSelectDay;
	private OnDaySelectListener listener;
	
	public CalendarGridViewAdapter(Activity activity,OnDaySelectListener listener) {
		super(activity);
		mContext=activity;
		// Today's date is read once here and is not refreshed later.
		GregorianCalendar cg=(GregorianCalendar) GregorianCalendar.getInstance();
		mTodayYear = cg.get(Calendar.YEAR);
		mTodayMonth = cg.get(Calendar.MONTH);
		mTodayDay = cg.get(Calendar.DAY_OF_MONTH);
		this.listener=listener;
	}
	
	public void setScheduleList(ArrayList<Integer> list)
	{
		mScheduleList.clear();
		mScheduleList.addAll(list);
	}
    
	public void setMonth(int selectYear,int selectMonth,int selectDay) {
		mCurrentSelectDay = selectDay;
		mMonthDisplay = new MonthDisplayHelper(selectYear, selectMonth);
	}

	@Override
	public int getCount() {
		return mNumCells;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row-major mapping: position 9 is row 1, column 2.
		final int column = position % 7;
		int row = position / 7;
		 ViewHolder holder;
         if(convertView==null){
        	 holder=new ViewHolder();
        	 convertView=LayoutInflater.from(mActivity).inflate(R.layout.widget_calendar_gridviewitem, null);
        	 holder.tv=(TextView)convertView.findViewById(R.id.tvday);
        	 holder.ivschedule=(ImageView)convertView.findViewById(R.id.ivschedule);
        	 convertView.setTag(holder);
         }else{
        	 holder=(ViewHolder) convertView.getTag();
         }
         // Cells outside the month get days from the neighbouring months, so the day alone is
         // ambiguous; isWithinCurrentMonth below decides whether the cell counts.
         final int day = mMonthDisplay.getDayAt(row, column);
         holder.tv.setText(day + "");

		boolean isValid = mMonthDisplay.isWithinCurrentMonth(row, column);
		if (isValid) {
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setEnabled(true);
			// Both month values are 0-based, so the comparison needs no offset.
			if (mMonthDisplay.getYear() == mTodayYear
					&& mMonthDisplay.getMonth() == mTodayMonth
					&& day == mTodayDay) {
				// today show blue
				holder.tv.setTextColor(mActivity.getResources().getColor(R.color.blue_txt) );
			} else {
				holder.tv.setTextColor(mActivity.getResources().getColor(R.color.black_txt));
			}
			
			if (day == mCurrentSelectDay) {
				holder.tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.calendar_select_bg));
			} else {
				holder.tv.setBackgroundColor(mContext.getResources().getColor(R.color.white_bg));
			}
			if(mScheduleList.contains(day)){
				holder.ivschedule.setVisibility(View.VISIBLE);
			}else{
			    holder.ivschedule.setVisibility(View.INVISIBLE);	
			}
		} else {
			holder.tv.setVisibility( View.INVISIBLE);
			holder.tv.setTextColor( mActivity.getResources().getColor(R.color.grey_txt));
			holder.tv.setEnabled(false);
			holder.ivschedule.setVisibility(View.INVISIBLE);
		}
		 // Set on every cell, in the month or not; the selection only changes when a listener
		 // exists.
		 holder.tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     if(listener!=null){
			    	 listener.onDaySelect(mMonthDisplay.getYear(),mMonthDisplay.getMonth(), day);
			    	 // Updated before the refresh so the redraw moves the selection background to
			    	 // the tapped cell.
			    	 mCurrentSelectDay=day;
			    	 notifyDataSetChanged();
			     }
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tv;
		ImageView ivschedule;
	}
}
