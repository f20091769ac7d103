/*
 * Builds a warning dialog from the widget_cheattip_dialog layout. Its result line states how many
 * hours order grabbing is frozen, read from CheatConfig when the dialog is constructed. Each
 * constructor runs init, which wires the OK button to dismiss and blocks cancelling.
 * setCheatReason fills the reason line with a fixed sentence, and show widens the window to 80% of
 * the display width.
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
import android.widget.TextView;

import com.calbedor.dealers.util.CheatConfig;
import com.calbedor.framework.R;

public class CheatTipDialog extends Dialog {
	private TextView tvreason,tvresult;

	private Context mContext;

	public CheatTipDialog(Context context) {
		super(context,R.style.confirmDialogStyle);
		this.mContext = context;
		init();
	}

	public CheatTipDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public CheatTipDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_cheattip_dialog, null);

		tvreason = (TextView) view.findViewById(R.id.tvreason);
		tvresult=(TextView) view.findViewById(R.id.tvresult);
		view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Divides the freeze time by 3,600,000, the milliseconds in one hour, so 7,200,000 reads
		// as 2 hours. The value is read once here, so a later change in CheatConfig does not alter
		// the text of a dialog already built.
		String result="注意：\n48小时累计拨打3次骚扰电话，您账号的抢单功能将被冻结"+CheatConfig.getInstance().getFreezeTime()/(1000*60*60) +"小时。";
		tvresult.setText(result);
		
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The back key and outside touches cannot close the dialog, so the OK button is the only
		// way out.
		this.setCancelable(false);
	}
	
	public void setCheatReason(int reason){
		String result="系统判定您刚拨打了1次骚扰电话。";
		tvreason.setText(result);
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		// This runs after super.show so that the window attributes exist; a display 1080 pixels
		// wide gives 864.
		int width = (int) (d.getWidth() * 0.8);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		window.setAttributes(lp);
	}

}
