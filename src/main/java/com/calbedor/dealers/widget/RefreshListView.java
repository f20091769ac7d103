package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calbedor.framework.R;

/**
 * A paged list: its PullView reloads page 1, and reaching the end of the list asks for the next
 * page while the server has more. It adds no header, so item positions stay those of the adapter.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefeshListener {
		void onRefresh(int pageId);

		void onLoadMore(int pageId);
	}

	private RefeshListener mListener;
	private PullView mPullView;
	private View mFootLayout;
	/** Pages shown so far, and pages the server has. */
	private int mPageIndex;
	private int mPageCount;
	/** A next page was asked for and has not come back yet. */
	private boolean mLoading;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/**
	 * @param pageId the pages already shown (0 before the first load)
	 */
	public void setRefeshListListener(int pageId, PullView pullView, RefeshListener listener) {
		mPageIndex = pageId;
		mPullView = pullView;
		mListener = listener;
		View footer = LayoutInflater.from(getContext()).inflate(R.layout.aflistview_footer, this, false);
		mFootLayout = footer.findViewById(R.id.footlayout);
		addFooterView(footer, null, false);
		pullView.setUpdateHandle(new PullView.UpdateHandle() {

			@Override
			public void onUpdate() {
				mListener.onRefresh(1);
			}
		});
	}

	/**
	 * Page 1 came back (by a pull or a first load); the list starts over from it.
	 */
	public void refreshComplete(int pageCount) {
		mPullView.endUpdate();
		mPageIndex = 1;
		mPageCount = pageCount;
		mLoading = false;
		mFootLayout.setVisibility(View.GONE);
	}

	/**
	 * The next page came back and was appended.
	 */
	public void loadMoreComplete(int pageCount) {
		mPageIndex++;
		mPageCount = pageCount;
		mLoading = false;
		mFootLayout.setVisibility(View.GONE);
	}

	/**
	 * The page asked for (by a pull or at the end) did not come back; the pages shown stay.
	 */
	public void loadFailed() {
		mPullView.endUpdate();
		mLoading = false;
		mFootLayout.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last row, so it showing means the end was reached.
		if (mListener == null || mLoading || mPageIndex >= mPageCount)
			return;
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoading = true;
			mFootLayout.setVisibility(View.VISIBLE);
			mListener.onLoadMore(mPageIndex + 1);
		}
	}
}
