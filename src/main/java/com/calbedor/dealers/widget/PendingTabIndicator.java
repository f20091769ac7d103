/*
 * Two-tab header with a sliding highlight bar. The inflated layout's first child holds the tab
 * TextViews, and its second child wraps the bar view. Tapping a tab notifies the
 * OnTabSelectedListener and recolors the labels. The host moves the bar by calling onTabChanged
 * while paging scrolls and onTabScrollEnd when it settles. Tab width and bar height are measured
 * from the bar view on first use and cached in static fields shared by all instances.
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

public class PendingTabIndicator extends FrameLayout {

	/**
	 * Static and -1 until first measured; once positive it is never re-measured, so every instance
	 * reuses the first measured width and height.
	 */
	private static int mTabWidth = -1;
	private static int mTabIndicatorHeight = -1;
	private View mTabBackground = null;
	private LinearLayout mTabs = null;
	private boolean hasTabChanged = false;
	private OnTabSelectedListener mOnSelected = null;

	public interface OnTabSelectedListener {
		public void onTabSelected(int nindex);
	}

	public PendingTabIndicator(Context context) {
		super(context);
		init();
	}

	public PendingTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnTabSelected(OnTabSelectedListener ontabSelected) {
		mOnSelected = ontabSelected;
	}

	private void init() {
		LinearLayout child = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.widget_pending_tabindicator, null);
		mTabs = (LinearLayout) child.getChildAt(0);
		mTabBackground = ((LinearLayout) child.getChildAt(1)).getChildAt(0);
		mTabs.getChildAt(0).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener, the tap neither notifies nor recolors the tabs.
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
		addView(child);
	}

	public void onTabChanged(final int nindex, final float offset,
			final int positionOffsetPixels) {
		// A bar that has not been laid out yet reports 0, so measuring is retried on later calls
		// until it returns a positive size.
		if (mTabWidth <= 0) {
			mTabWidth = mTabBackground.getWidth();
		}
		if (mTabIndicatorHeight <= 0) {
			mTabIndicatorHeight = mTabBackground.getHeight();
		}
		final int l;
		final int t = 0;
		final int b = t + mTabIndicatorHeight;
		final int r;

		// Offset is the scroll fraction between pages; with width 300, index 0 and offset 0.5 give
		// l=150, r=450, and index 1 with offset 0.2 gives l=360. Any other index puts the bar at
		// the left edge.
		switch (nindex) {
		case 0:
			l = (int) (mTabWidth * offset);
			break;
		case 1:
			l = (int) (mTabWidth * offset) + mTabWidth;
			break;
		default:
			l = 0;
			break;
		}

		r = mTabWidth + l;
		mTabBackground.layout(l, t, r, b);
	}

	/**
	 * Resets every tab to the normal color, then highlights nindex, which must be a valid child
	 * index of the tab row.
	 */
	public void onTabSelected(int nindex) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tv = (TextView) mTabs.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.tabtextcololr));
		}
		TextView tv = (TextView) mTabs.getChildAt(nindex);
		tv.setTextColor(getResources().getColor(R.color.baseblue));

		if (mTabWidth <= 0) {
			mTabWidth = mTabBackground.getWidth();
		}
	}

	public void setCurrentTabName(int nindex, String strName) {
		TextView tv = (TextView) mTabs.getChildAt(nindex);
		tv.setText(strName);
		tv.invalidate();
	}

	public void onTabScrollEnd(final int nindex) {

		// With width 300 and index 1, the bar spans 300 to 600.
		final int l = nindex * mTabWidth;
		final int r = l + mTabWidth;
		final int t = 0;
		final int b = t + mTabIndicatorHeight;
		mTabBackground.layout(l, t, r, b);
		// The margins are updated as well as the layout bounds so the next layout pass keeps the
		// bar in place; rightMargin is width times (1 - index), which is correct for indices 0 and
		// 1 (index 1 gives 0).
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mTabBackground
				.getLayoutParams();
		p.leftMargin = l;
		p.rightMargin = mTabWidth * (1 - nindex);
		p.width = mTabWidth;
		mTabBackground.setLayoutParams(p);

	}

}
