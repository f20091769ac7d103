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
 * Tells the user that order grabbing is frozen, with the reason and the frozen time range. OK
 * closes it.
 */
public class FreezeTipDialog extends Dialog {
	private Context mContext;
	private TextView tvfreezerange;

	public FreezeTipDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_freezetip_dialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.tvreason)).setText(R.string.freezereason);
		tvfreezerange = (TextView) view.findViewById(R.id.tvfreezerange);
		view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * @param range the frozen period as CheatConfig.getFreezeRange gives it ("a 至 b")
	 */
	public void setFreezeRange(String range) {
		tvfreezerange.setText(range);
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
