/*
 * Shows a generic two-button confirmation dialog inflated from widget_confirmdialog. Its title,
 * message and button labels are filled in by the setters after construction. Clicks on the OK or
 * cancel layouts reach onClick, which notifies the optional ConfirmClickListener and then
 * dismisses. show sizes the window to 80% of the display width.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private LinearLayout oklayout, cancellayout;

	private TextView tvtitle, tvmsg, okTv, cancleTv;

	private Context mContext;

	private ConfirmClickListener clickListener;

	/**
	 * This listener is optional; when it is left null, the buttons still dismiss the dialog
	 * without any callback.
	 */
	public void setonConfirmClickListener(ConfirmClickListener i) {
		clickListener = i;
	}

	public ConfirmDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		this.mContext = context;
		init();
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public ConfirmDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		init();
	}

	/**
	 * Every constructor calls this, so all view fields are assigned before any setter can run.
	 */
	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_confirmdialog, null);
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

	public void setInfo(String title, String msg) {
		tvtitle.setText(title);
		tvmsg.setText(msg);
	}

	/**
	 * The gravity arguments are Gravity flags, applied to the title text and the message text
	 * respectively.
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
	 * The listener runs before dismiss, so it sees the dialog still showing. Ids other than the
	 * two layouts are ignored.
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
		// Width is applied only after super.show has created the window; on a display 720 pixels
		// wide the dialog becomes 576.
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
