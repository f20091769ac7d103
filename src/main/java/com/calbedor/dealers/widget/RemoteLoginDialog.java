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
 * Shown when the server answers -200 (the account logged in elsewhere). Its OK button is the only
 * way out: it reports to the listener and closes.
 */
public class RemoteLoginDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView tvmsg;
	private OnReLoginOKListener okListener;

	public interface OnReLoginOKListener {
		void onOkClick();
	}

	public RemoteLoginDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_remotelogindialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		view.findViewById(R.id.btnok).setOnClickListener(this);
		// The login is already gone, so Back and outside taps must not leave the user on this screen.
		setCancelable(false);
	}

	public void setMsg(String msg) {
		tvmsg.setText(msg);
	}

	public void setOnReLoginOKListener(OnReLoginOKListener listener) {
		okListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (okListener != null)
			okListener.onOkClick();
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
