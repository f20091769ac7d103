/*
 * Gives a ViewPager a long range of pages while creating only three month grids, which are reused
 * in turn by position modulo 3. instantiateItem attaches the grid for position % 3, detaching it
 * first if it is still attached, and destroyItem removes it. Returning POSITION_NONE makes every
 * notifyDataSetChanged rebuild the attached pages, which CalendarView relies on after refilling
 * the grids.
 */
package com.calbedor.dealers.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * 日历界面Adapter
 */
public class CalendarPagerAdapter  extends PagerAdapter{
	private LinkedList<CalendarGridView> mViewList=new LinkedList<CalendarGridView>();
	private Context mContext;
	
	public CalendarPagerAdapter(Context context,int year,int month,OnDaySelectListener listener) {
		super();
		mContext=context;
		// The initial months are placeholders; CalendarView reloads a view with its real month
		// when its page or a neighbouring page is selected.
		for(int i=0;i<3 ;i++){
			GregorianCalendar cg=(GregorianCalendar) GregorianCalendar.getInstance();
			CalendarGridView calendarGridView=new CalendarGridView(mContext,listener);
			// Today's day of the month is the initial selection in each grid.
			calendarGridView.setAdapterMonth(year,month+i,cg.get(Calendar.DAY_OF_MONTH));
			mViewList.add(calendarGridView);
		}
	}
	/**
	 * The index must be 0 to 2; callers compute it as a position modulo 3.
	 */
	public CalendarGridView getCalendarGridView(int index){
		return mViewList.get(index);
	}

	@Override
	public int getCount() {
		// Pages 0 to 251; CalendarView counts months from its start month, so by its formula page
		// 0 is January 2010.
		return 252;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	 @Override
	 public int getItemPosition(Object object) {
		 return POSITION_NONE;
	 }
	 
	 @Override  
	 public Object instantiateItem(ViewGroup container, int position) { 
		 int mCurrentIndex=position%3;
		  // A view can have only one parent, so it is detached before being added again.
		  if(mViewList.get(mCurrentIndex).getParent()!=null) {
			  container.removeView(mViewList.get(mCurrentIndex));
		  }
		  container.addView(mViewList.get(mCurrentIndex),0);  
	      return mViewList.get(mCurrentIndex); 
	 }
	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
		 int mCurrentIndex=position%3;
		 container.removeView(mViewList.get(mCurrentIndex));
	 }
	 
	 @Override
	 public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	 public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

}
