/*
 * A one-button dialog built from the one_btn_dialog layout: init, called from the constructor,
 * finds the title and button views, and setTitle fills both. A tap on the button calls the
 * listener, if one is set, and then always dismisses the dialog. show sets the window width only
 * after the dialog is up.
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
 * Long-press menu: a title (e.g. the customer name) and one action button, which reports to the
 * listener and closes.
 */
public class OneBtnDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	/**
	 * The dialog's own one-method listener, not View.OnClickListener; left null, a tap only closes
	 * the dialog.
	 */
	private OnClickListener clickListener;
	private TextView tvtitle;
	private TextView tvFirst;

	public interface OnClickListener {
		void onClick();
	}

	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public OneBtnDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		// init runs in the constructor, so the two views exist before any setTitle call.
		init();
	}

	private void init() {
		// Inflated with no parent, so the root layout's own params are dropped and addContentView
		// supplies WRAP_CONTENT.
		View view = LayoutInflater.from(mContext).inflate(R.layout.one_btn_dialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvtitle = (TextView) view.findViewById(R.id.tvname);
		tvFirst = (TextView) view.findViewById(R.id.btnfirst);
		tvFirst.setOnClickListener(this);
	}

	/**
	 * An overload with two strings, separate from Dialog.setTitle(CharSequence), which does not
	 * touch these views.
	 */
	public void setTitle(String title, String btnText) {
		tvtitle.setText(title);
		tvFirst.setText(btnText);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null)
			clickListener.onClick();
		dismiss();
	}

	@Override
	public void show() {
		// Width is set after showing, at 80% of the display width.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a display 1080 px wide gives a window 864 px wide.
		lp.width = (int) (d.getWidth() * 0.8);
		getWindow().setAttributes(lp);
	}
}
