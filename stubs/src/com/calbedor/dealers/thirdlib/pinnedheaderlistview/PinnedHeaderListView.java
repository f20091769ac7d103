// Small replacement of the vendored pinned-header list (thirdlib.pinnedheaderlistview), written
// from its callers: the customer Sub*Fragments, ContactsActivity, SubPendingFragment and
// SubOrderFragment.
package com.calbedor.dealers.thirdlib.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter. The header of the section at the top stays pinned
 * there while its items scroll under it, and the next section's header pushes it up. Clicks and
 * long clicks on items are reported with their section and position in the section; header rows
 * report none. No header or footer views are added, so list positions are the adapter's.
 */
public class PinnedHeaderListView extends ListView {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(AdapterView<?> parent, View view, int section, int position, long id);
	}

	private SectionedBaseAdapter mAdapter;
	// The pinned header, drawn over the rows; reused for every section
	private View mHeader;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = (SectionedBaseAdapter) adapter;
		mHeader = null;
		super.setAdapter(adapter);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.isSectionHeader(position)) {
					return;
				}
				listener.onItemClick(parent, view, mAdapter.getSectionForPosition(position),
						mAdapter.getPositionInSectionForPosition(position), id);
			}
		});
	}

	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.isSectionHeader(position)) {
					return false;
				}
				listener.onItemLongClick(parent, view, mAdapter.getSectionForPosition(position),
						mAdapter.getPositionInSectionForPosition(position), id);
				return true;
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int top = getPaddingTop();
		// The top row's own header is shown whole: nothing to pin over it
		if (mAdapter.isSectionHeader(first) && getChildAt(0).getTop() >= top) {
			return;
		}
		int section = mAdapter.getSectionForPosition(first);
		mHeader = mAdapter.getSectionHeaderView(section, mHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, width, height);

		if (section + 1 < mAdapter.getSectionCount()) {
			int next = mAdapter.getPositionForSection(section + 1) - first;
			if (next < getChildCount()) {
				top = Math.min(top, getChildAt(next).getTop() - height);
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mHeader.draw(canvas);
		canvas.restore();
	}
}
