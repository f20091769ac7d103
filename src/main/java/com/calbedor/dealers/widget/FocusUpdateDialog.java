/*
 * Builds a dialog from a fixed layout that shows a message and one OK button, and widens it to 80%
 * of the display each time it is shown. A tap on OK calls the listener first, if one is set, and
 * then closes the dialog.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbedor.framework.R;

/**
 * Forced-update notice: the update info and one OK button, which reports to the listener and
 * closes. The caller makes it non-cancelable.
 */
public class FocusUpdateDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView tvmsg;
	private OnDialOKListener okListener;

	public interface OnDialOKListener {
		void onOkClick();
	}

	public FocusUpdateDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	private void init() {
		// Inflated with no parent, so the layout's own root size settings are ignored and the
		// wrap-content sizes below apply.
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_focusupdatedialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		view.findViewById(R.id.btnok).setOnClickListener(this);
	}

	/**
	 * tvmsg is found in the constructor, so the message can be set before or after show.
	 */
	public void setMsg(String msg) {
		tvmsg.setText(msg);
	}

	public void setOnDialOKListener(OnDialOKListener listener) {
		okListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (okListener != null)
			okListener.onOkClick();
		// Runs whether or not a listener is set, so OK always closes the dialog.
		dismiss();
	}

	@Override
	public void show() {
		// Width is set after showing, at 80% of the display width.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a display 1080 px wide gives a dialog width of 864 px.
		lp.width = (int) (d.getWidth() * 0.8);
		getWindow().setAttributes(lp);
	}
}
