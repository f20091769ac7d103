/*
 * Draws a three-tab header with a sliding underline that a paging container drives. onTabChanged
 * moves the underline continuously during a scroll, onTabScrollEnd snaps it to one tab, and
 * onTabSelected recolours the labels. Tab and underline sizes are cached in static fields on
 * onTabChanged calls, so all instances share them. Tab clicks report to the OnTabSelectedListener,
 * and they restyle the tabs only when a listener is set.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.framework.R;

public class CustomerTabIndicator extends FrameLayout {

	public interface OnTabSelectedListener {
		void onTabSelected(int position);
	}

	private View mTabIndicator = null;
	private LinearLayout mTabs = null;
	/**
	 * Zero means the size is not yet measured; onTabChanged keeps retrying until the underline has
	 * been laid out with a non-zero size.
	 */
	private static int mTabWidth = 0;
	private static int mTabIndicatorHeight = 0;
	private OnTabSelectedListener mOnSelected = null;

	public CustomerTabIndicator(Context context) {
		super(context);
		init();
	}

	public CustomerTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnTabSelected(OnTabSelectedListener ontabSelected) {
		mOnSelected = ontabSelected;
	}

	private void init() {
		LinearLayout child = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.widget_customer_tabindicator, null);
		// The inflated layout must hold the tab row at child 0 with at least three TextView
		// children. At child 1 it must hold a LinearLayout whose first child is the underline.
		mTabs = (LinearLayout) child.getChildAt(0);
		mTabIndicator = ((LinearLayout) child.getChildAt(1)).getChildAt(0);
		mTabs.getChildAt(0).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSelected != null) {
					mOnSelected.onTabSelected(0);
					onTabSelected(0);
				}

			}
		});

		mTabs.getChildAt(1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSelected != null) {
					mOnSelected.onTabSelected(1);
					onTabSelected(1);
				}

			}
		});

		mTabs.getChildAt(2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSelected != null) {
					mOnSelected.onTabSelected(2);
					onTabSelected(2);
				}

			}
		});
		addView(child);
	}

	/**
	 * viewpager滚动时，改变指定TAG的位置
	 * 
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
	 */
	public void onTabChanged(int position, float positionOffset,
			int positionOffsetPixels) {
		// 记录指示器宽高
		if (mTabWidth <= 0) {
			mTabWidth = this.mTabIndicator.getWidth();
		}
		if (mTabIndicatorHeight <= 0) {
			mTabIndicatorHeight = this.mTabIndicator.getHeight();
		}
		int left = 0;
		// The left edge is mTabWidth times (position plus offset). For example, width 200 at
		// position 1 with offset 0.5 gives 300, with right edge 500. Positions above 2 leave the
		// left edge at 0.
		switch (position) {
		case 0:
			left = (int) (mTabWidth * positionOffset);
			break;
		case 1:
			left = (int) (mTabWidth * positionOffset) + mTabWidth;
			break;
		case 2:
			left = (int) (mTabWidth * positionOffset) + mTabWidth * 2;
			break;
		default:
			break;
		}
		int right = left + mTabWidth;
		mTabIndicator.layout(left, mTabIndicator.getTop(), right,
				mTabIndicator.getBottom());
	}

	/**
	 * 改变tab的选中样式
	 * 
	 * @param index
	 */
	public void onTabSelected(int index) {
		// Resets every label to the normal colour, then highlights only the label at index.
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tv = (TextView) mTabs.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.tabtextcololr));
		}
		TextView tv = (TextView) mTabs.getChildAt(index);
		tv.setTextColor(getResources().getColor(R.color.baseblue));
	}

	/**
	 * viewpager滚动完毕后 重新设置指定TAG的位置
	 * 
	 * @param index
	 */
	public void onTabScrollEnd(int index) {
		// Relies on the width cached by an earlier onTabChanged call; before that call, both edges
		// are 0.
		int l = index * mTabWidth;
		int r = l + mTabWidth;
		int t = 0;
		int b = t + mTabIndicatorHeight;
		mTabIndicator.layout(l, t, r, b);
		// Margins are set as well as the immediate layout, so a later layout pass keeps the
		// underline in place. Index 1 with width 200 gives a left margin of 200 and a right margin
		// of 200, so the total spans three tab widths.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mTabIndicator
				.getLayoutParams();
		p.leftMargin = l;
		p.rightMargin = mTabWidth * (2 - index);
		p.width = mTabWidth;
		mTabIndicator.setLayoutParams(p);
	}
}
