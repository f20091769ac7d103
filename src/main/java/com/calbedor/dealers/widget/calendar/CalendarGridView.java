/*
 * Wraps one month's GridView of day cells and loads the days that have schedules. setAdapterMonth
 * sets the adapter's month and selected day, queries ScheduleDB for that month, reduces the
 * results to distinct day numbers for the marker icons and refreshes the grid. The context must be
 * an Activity, since init casts it when building the adapter.
 */
package com.calbedor.dealers.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历界面
 */
public class CalendarGridView extends LinearLayout implements View.OnClickListener{
	private CalendarGridViewAdapter adapter;
	private GridView gv;
	private Context mContext;
	private OnDaySelectListener listener;
	
	/**
	 * Only this constructor passes a listener; views built from XML have none, so taps on their
	 * days do nothing.
	 */
	public CalendarGridView(Context context,OnDaySelectListener listener) {
		super(context);
		mContext=context;
		this.listener=listener;
		init();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	public CalendarGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext=context;
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.widget_calendar_gridview, this);
		gv=(GridView)findViewById(R.id.gvcalendar);
		adapter=new CalendarGridViewAdapter((Activity) mContext, listener);
		gv.setAdapter(adapter);
	}
	
	/**
	 * selectMonth is 0-based as in Calendar, and the database query adds one, so 0 (January) is
	 * requested as month 1.
	 */
	public void setAdapterMonth(int selectYear,int selectMonth ,int selectDay){
		adapter.setMonth(selectYear, selectMonth, selectDay);
		 //////////////日程表设置////////////////////////
		 List<Schedule> list= ScheduleDB.getInstance().getScheduleByMonth(selectYear, selectMonth+1);
		 // Keeps distinct days only, so schedules on days 3, 3 and 15 give [3, 15].
		 ArrayList<Integer> selectList=new ArrayList<Integer>();
		 for(Schedule schedule:list){
			 if(!selectList.contains(schedule.getDay())){
				 selectList.add(schedule.getDay());
			 }
		 }
		 adapter.setScheduleList(selectList);
		 adapter.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}

}
