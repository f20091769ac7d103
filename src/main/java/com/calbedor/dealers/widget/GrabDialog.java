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
 * Tells the user an order was grabbed and offers to call the customer. OK reports to the listener
 * (which dials) and closes; Back just closes.
 */
public class GrabDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView tvmsg;
	private OnDialOKListener okListener;

	public interface OnDialOKListener {
		void onOkClick();
	}

	public GrabDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_grabdialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		view.findViewById(R.id.btnok).setOnClickListener(this);
	}

	/**
	 * @param cname the name of the customer whose order was grabbed
	 */
	public void setMsg(String cname) {
		tvmsg.setText("抢单成功，是否立即联系" + cname + "？");
	}

	public void setOnDialOKListener(OnDialOKListener listener) {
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
