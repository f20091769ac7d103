/*
 * Search header bar that inflates its layout into this frame and opens a SearchPopup when the
 * search icon is tapped, logging the tap as an analytics event first. The context must be an
 * Activity, because it is cast to one to build the popup.
 */
package com.calbedor.dealers.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbedor.dealers.util.UMHelper;
import com.calbedor.framework.R;

public class HeaderBar extends FrameLayout implements View.OnClickListener {

	private Activity mActivity = null;
	private SearchPopup mPopup = null;

	public HeaderBar(Context context) {
		super(context);
		init();
		mActivity = (Activity) context;
		// One popup per bar, reused on every tap.
		mPopup = new SearchPopup(mActivity);
	}

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		mActivity = (Activity) context;
		mPopup = new SearchPopup(mActivity);
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_headerbar, null);

		view.findViewById(R.id.btn_search).setOnClickListener(this);
		view.findViewById(R.id.btn_searchicon).setOnClickListener(this);

		this.addView(view);
	}

	@Override
	public void onClick(View v) {
		// btn_search also uses this listener, but only the icon's id is handled, so taps on
		// btn_search do nothing here.
		switch (v.getId()) {
		case R.id.btn_searchicon:
			UMHelper.onEvent(mActivity, UMHelper.Click_Search);
			mPopup.show();
			break;
		}

	}
}
