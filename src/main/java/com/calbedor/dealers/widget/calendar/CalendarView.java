/*
 * Lets the user swipe between months and pick days, and keeps the current year, month and selected
 * day. init sets these to today, builds the pager adapter and jumps to today's page, where the
 * page is (year - START_YEAR) * 12 + month. On each page change, the offset from the last position
 * is added to the month, the three reused grids are refilled with that month and its neighbours,
 * and the page listener is told. Day taps from the grids arrive in onDaySelect and are passed on.
 * The touch handlers stop parents from intercepting gestures, so swipes stay in the pager.
 */
package com.calbedor.dealers.widget.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calbedor.framework.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日历界面
 */
public class CalendarView extends LinearLayout implements View.OnClickListener,OnDaySelectListener{
	private ViewPager viewPager;
	private CalendarPagerAdapter pagerAdapter;
	private OnCalenderPageChangeListener changeListener;
	private OnCalenderDaySelectListener listener;
	/**
	 * Together with START_MONTH this makes page 0 January 2010; positions count months from there.
	 */
	private final int START_YEAR=2010;
	private final int START_MONTH=0;
	private int mCurrentSelectYear;
	private int mCurrentSelectMonth;
	private int mCurrentSelectDay;
	/**
	 * The last selected page, used to turn a new position into a month offset.
	 */
	private int mCurrentPositon;
	private Context mContext;
	
	public interface OnCalenderPageChangeListener{
		void onCalenderChange(int year,int month,int day);
	}
	
	public interface OnCalenderDaySelectListener{
		void onDaySelect(int year,int month,int day);
	}
	
	public CalendarView(Context context) {
		super(context);
		mContext=context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext=context;
		init();
	}
	
	public void setCalenderPageChangeListener(OnCalenderPageChangeListener listener){
        this.changeListener=listener;
	}
	
	public void setCalendarDaySelectListener(OnCalenderDaySelectListener listener){
		this.listener=listener;
	}
    
	private void init(){
		GregorianCalendar cg = (GregorianCalendar)GregorianCalendar.getInstance();
		mCurrentSelectYear=cg.get(Calendar.YEAR);
		mCurrentSelectMonth=cg.get(Calendar.MONTH);
		mCurrentSelectDay=cg.get(Calendar.DAY_OF_MONTH);
		LayoutInflater.from(getContext()).inflate(R.layout.widget_calendar_view, this);
		viewPager=(ViewPager)findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Moving from page 170 (March 2024) to 171 gives dex 1, so April 2024;
				// GregorianCalendar carries months over year boundaries.
				int dex=position-mCurrentPositon;
				Calendar calendar = new GregorianCalendar(mCurrentSelectYear, mCurrentSelectMonth, 1);
				calendar.add(Calendar.MONTH, dex);
				mCurrentSelectYear=calendar.get(Calendar.YEAR);
				mCurrentSelectMonth=calendar.get(Calendar.MONTH); 
				// Refills the reused views behind this page and its two neighbours before the pager
				// redraws them, so a swipe from here shows the months it leads to.
				for(int i=-1;i<=1;i++){
					calendar = new GregorianCalendar(mCurrentSelectYear, mCurrentSelectMonth + i, 1);
					// The index (position+i+3)%3 matches instantiateItem's position % 3, so at
					// position 171 grids 2, 0 and 1 get March, April and May; a month of -1 rolls
					// back to December of the year before.
					pagerAdapter.getCalendarGridView((position+i+3)%3).setAdapterMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), mCurrentSelectDay);
				}
				// Works with getItemPosition returning POSITION_NONE, so the attached pages are
				// rebuilt with their new months.
				pagerAdapter.notifyDataSetChanged();
				// Updated only after the offset above is used, so the next swipe is measured from
				// this page.
				mCurrentPositon=position;
				if(changeListener!=null){
					changeListener.onCalenderChange(mCurrentSelectYear,mCurrentSelectMonth ,mCurrentSelectDay);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		pagerAdapter=new CalendarPagerAdapter(mContext,mCurrentSelectYear,mCurrentSelectMonth,this);
		viewPager.setAdapter(pagerAdapter);
		// For March 2024 this is (2024-2010)*12+2 = 170.
		mCurrentPositon=(mCurrentSelectYear-START_YEAR)*12+(mCurrentSelectMonth+START_MONTH);
		viewPager.setCurrentItem(mCurrentPositon);
	}
	
	
	/**
	 * selectMonth is 0-based. If the page differs, onPageSelected works out the year and month
	 * from the offset; otherwise the grid on screen is refreshed in place with the new day.
	 */
	public void setCurrentItem(int selectYear,int selectMonth ,int selectDay){
		mCurrentSelectDay=selectDay;
		int selectPosition=(selectYear-START_YEAR)*12+(selectMonth+START_MONTH);
		if(selectPosition!=mCurrentPositon){
			 viewPager.setCurrentItem(selectPosition);
		}else{
			// Same index rule as instantiateItem, so this is the grid currently shown.
			int index=selectPosition%3;
		    pagerAdapter.getCalendarGridView(index).setAdapterMonth(mCurrentSelectYear, mCurrentSelectMonth, mCurrentSelectDay);
		    pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}

	@Override
	public void onDaySelect(int year, int month,int day) {
		// The stored selection changes only when a listener is set; the grid has already
		// highlighted the tap itself.
		if(listener!=null){
			listener.onDaySelect(year, month,day);
			mCurrentSelectYear=year;
			mCurrentSelectMonth=month;
			mCurrentSelectDay=day;
		}
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event so ancestors such as scroll containers do not take the gesture away
        // from the pager.
        getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 boolean onInterceptTouchEvent=false;
		 try{
			 getParent().requestDisallowInterceptTouchEvent(true);
			 onInterceptTouchEvent=super.onInterceptTouchEvent(ev);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		return onInterceptTouchEvent;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		 boolean onTouchEvent=false;
		 try{
			 onTouchEvent=super.onTouchEvent(ev);
		 }catch(Exception e){
			 // An exception from the superclass is printed and the event is reported as not
			 // handled.
			 e.printStackTrace();
		 }
		return onTouchEvent;
		
	}

}
