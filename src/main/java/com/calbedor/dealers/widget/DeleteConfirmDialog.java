/*
 * Shows a two-button confirmation dialog from widget_deleteconfirmdialog, with the message, an
 * optional title and the button labels set after construction. Both buttons go through onClick,
 * which calls the optional ConfirmClickListener and then always dismisses. show widens the window
 * to 80% of the display width.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.framework.R;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {
	private LinearLayout oklayout, cancellayout;

	private TextView tvtitle, tvmsg, okTv, cancleTv;


	private Context mContext;

	private ConfirmClickListener clickListener;

	/**
	 * The listener may stay null; clicks then just dismiss the dialog.
	 */
	public void setonConfirmClickListener(ConfirmClickListener i) {
		clickListener = i;
	}

	public DeleteConfirmDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		this.mContext = context;
		init();
	}

	public DeleteConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public DeleteConfirmDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		init();
	}

	/**
	 * Every constructor ends here, so all view fields are assigned before a setter can be called.
	 */
	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_deleteconfirmdialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tvtitle = (TextView) view.findViewById(R.id.tvtitle);
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);

		oklayout = (LinearLayout) view.findViewById(R.id.oklayout);
		oklayout.setOnClickListener(this);

		cancellayout = (LinearLayout) view.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(this);

		okTv = (TextView) view.findViewById(R.id.tvok);
		cancleTv = (TextView) view.findViewById(R.id.tvcancel);

	}

	/**
	 * Sets only the message; the title text comes from the layout unless the four-argument
	 * overload is used.
	 */
	public void setInfo(String title, String msg) {
		tvmsg.setText(msg);
	}

	/**
	 * Sets the title and the message together with their Gravity flags.
	 */
	public void setInfo(String title, int tileGravity, String msg,
			int msgGravity) {
		tvtitle.setText(title);
		tvtitle.setGravity(tileGravity);
		tvmsg.setText(msg);
		tvmsg.setGravity(msgGravity);

	}

	public void setBtnName(String okName, String cancleName) {
		okTv.setText(okName);
		cancleTv.setText(cancleName);
	}

	public static interface ConfirmClickListener {
		void onOkClick();

		void onCancelClick();
	}

	/**
	 * The callback runs before dismiss, and both buttons close the dialog whether or not a
	 * listener is set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oklayout:
			if (clickListener != null)
				clickListener.onOkClick();
			dismiss();
			break;
		case R.id.cancellayout:
			if (clickListener != null)
				clickListener.onCancelClick();
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// Width is changed after super.show has created the window; a display 720 pixels wide
		// gives 576.
		super.show();
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        int width=(int) (d.getWidth() * 0.8);
        Window window = getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width=width;
        window.setAttributes(lp);
	}

}
