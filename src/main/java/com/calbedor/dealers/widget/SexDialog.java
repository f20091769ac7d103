/*
 * A male/female chooser built from widget_sex_dialog with a theme the caller passes in. Both
 * choice views send their taps to onClick, which picks the listener method by view id and then
 * dismisses. show widens the window after it is up.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calbedor.framework.R;

/**
 * Male / female chooser. A tap reports the choice and closes.
 */
public class SexDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private OnSexClickListener sexListener;

	public interface OnSexClickListener {
		void onGirl();

		void onBoy();
	}

	public SexDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_sex_dialog, null);
		// MATCH_PARENT here only sizes the content; show then sets the window itself to 80% of the
		// display.
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.findViewById(R.id.tvboy).setOnClickListener(this);
		view.findViewById(R.id.tvgirl).setOnClickListener(this);
	}

	public void setOnSexClickListener(OnSexClickListener listener) {
		sexListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (sexListener != null) {
			// Only tvboy and tvgirl are registered, so the else branch is the tvgirl tap.
			if (v.getId() == R.id.tvboy)
				sexListener.onBoy();
			else
				sexListener.onGirl();
		}
		// Runs even with no listener set, so a tap always closes the chooser.
		dismiss();
	}

	@Override
	public void show() {
		// Width is set after showing, at 80% of the display width.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (d.getWidth() * 0.8);
		getWindow().setAttributes(lp);
	}
}
