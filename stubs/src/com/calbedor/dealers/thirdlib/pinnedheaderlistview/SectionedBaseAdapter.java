// Small replacement of the vendored pinned-header list's adapter (thirdlib.pinnedheaderlistview),
// written from its subclasses (ContactsAdapter, ContactLastOrImportantAdapter, PendingAdapter,
// OrderAdapter) and PinnedHeaderListView.
package com.calbedor.dealers.thirdlib.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. Each section is one header row followed by its items, so
 * list position 0 is the header of section 0, positions 1..n0 its items, position n0 + 1 the
 * header of section 1, and so on. Headers and items are of different view types, so a recycled
 * header is never handed to getItemView, nor an item row to getSectionHeaderView.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * The adapter holds no items itself: subclasses look them up by section and position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	/**
	 * The section whose header or item is at this list position (-1 past the end).
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * The index of the item at this list position within its section, or -1 for a header.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * The list position of the header of this section.
	 */
	public int getPositionForSection(int section) {
		int position = 0;
		for (int i = 0; i < section; i++) {
			position += getCountForSection(i) + 1;
		}
		return position;
	}
}
