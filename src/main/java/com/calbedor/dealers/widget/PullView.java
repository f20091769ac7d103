package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.framework.R;

/**
 * Pull-to-refresh container around a list. Pulling down while the list is at its top shows the
 * header bar; letting go once it is fully out starts an update, which runs until endUpdate().
 */
public class PullView extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_UPDATING = 3;

	private View mHeader;
	private ImageView mArrow;
	private ProgressBar mLoad;
	private TextView mText;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mState = STATE_NORMAL;
	private UpdateHandle mUpdateHandle;

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pullview_heigh);
		// The header goes in before the children of the XML, so the list is child 1.
		mHeader = LayoutInflater.from(context).inflate(R.layout.pullviewbar, this, false);
		mArrow = (ImageView) mHeader.findViewById(R.id.ic_pull_arrow);
		mLoad = (ProgressBar) mHeader.findViewById(R.id.ic_load);
		mText = (TextView) mHeader.findViewById(R.id.refesh_text);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		setHeaderOffset(-mHeaderHeight);
		setState(STATE_NORMAL);
	}

	public void setUpdateHandle(UpdateHandle handle) {
		mUpdateHandle = handle;
	}

	/**
	 * Shows the header as updating and asks the handle for new data. Does nothing while an update
	 * is already running.
	 */
	public void update() {
		if (mState == STATE_UPDATING)
			return;
		setHeaderOffset(0);
		setState(STATE_UPDATING);
		if (mUpdateHandle != null)
			mUpdateHandle.onUpdate();
	}

	/**
	 * Ends the update and hides the header again.
	 */
	public void endUpdate() {
		setHeaderOffset(-mHeaderHeight);
		setState(STATE_NORMAL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_UPDATING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag that the list can no longer scroll is taken over.
			if (ev.getY() - mDownY > mTouchSlop && isContentAtTop())
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_UPDATING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger distance.
			int offset = Math.max(-mHeaderHeight, (int) (ev.getY() - mDownY) / 2 - mHeaderHeight);
			setHeaderOffset(offset);
			setState(offset >= 0 ? STATE_RELEASE : STATE_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_RELEASE) {
				update();
			} else {
				endUpdate();
			}
			break;
		}
		return true;
	}

	private boolean isContentAtTop() {
		View content = findList(getChildAt(1));
		return content == null || !content.canScrollVertically(-1);
	}

	/** The first list inside v (v itself if it is one); v when there is none. */
	private View findList(View v) {
		if (v instanceof AbsListView || !(v instanceof ViewGroup))
			return v;
		ViewGroup group = (ViewGroup) v;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = findList(group.getChildAt(i));
			if (child instanceof AbsListView)
				return child;
		}
		return v;
	}

	private void setHeaderOffset(int top) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == STATE_UPDATING ? View.GONE : View.VISIBLE);
		mLoad.setVisibility(state == STATE_UPDATING ? View.VISIBLE : View.GONE);
		mArrow.setRotation(state == STATE_RELEASE ? 180 : 0);
		switch (state) {
		case STATE_RELEASE:
			mText.setText("松开刷新");
			break;
		case STATE_UPDATING:
			mText.setText("正在刷新...");
			break;
		default:
			mText.setText("下拉刷新");
			break;
		}
	}
}
