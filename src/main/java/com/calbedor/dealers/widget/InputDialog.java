/*
 * Themed dialog with a title, an error line, one text field and OK and cancel areas, sized to 80%
 * of the screen width when shown. show() clears the field and opens the soft keyboard after a
 * short delay. OK hands the typed text to ConfirmClickListener and leaves dismissing to the
 * caller; cancel notifies the listener and then dismisses.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.framework.R;

import java.util.Timer;
import java.util.TimerTask;

public class InputDialog extends Dialog implements android.view.View.OnClickListener {
	private EditText tvmsg;
	private LinearLayout oklayout;
	private LinearLayout cancellayout;
	private TextView okTv;
	private TextView cancleTv;
	private TextView tverror;
	private ConfirmClickListener clickListener;
	private TextView tvtitle;
	private Context mContext;
	public void setonConfirmClickListener(ConfirmClickListener click) {
		clickListener = click;
	}

	public InputDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		init();
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public InputDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_inputdialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvtitle = (TextView) view.findViewById(R.id.tvtitle);
		tverror = (TextView) view.findViewById(R.id.tverror);
		tvmsg = (EditText) view.findViewById(R.id.tvmsg);
		oklayout = (LinearLayout) view.findViewById(R.id.oklayout);
		oklayout.setOnClickListener(this);
		cancellayout = (LinearLayout) view.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(this);
		okTv = (TextView) view.findViewById(R.id.tvok);
		cancleTv = (TextView) view.findViewById(R.id.tvcancel);
	}

	public void setTitle(String title) {
		tvtitle.setText(title);
	}
	
	public void setError(String txt){
		tverror.setText(txt);
	}
	
	public void setInputHint(String txt){
		tvmsg.setHint(txt);
	}

	/**
	 * Adds a listener each time it is called; earlier ones stay attached.
	 */
	public void setTextChangeListener(TextChangedListener changedListener) {
		tvmsg.addTextChangedListener(changedListener);
	}
	
	/**
	 * Replaces every input filter on the field with a single length limit.
	 */
	public void setInputMaxLength(int maxLength){
		tvmsg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}
	
	public void setInfo(String title, int tileGravity, String msg, int msgGravity) {
		tvtitle.setText(title);
		tvtitle.setGravity(tileGravity);
		tvmsg.setText(msg);
		tvmsg.setGravity(msgGravity);
	}

	public void setBtnName(String okName, String cancleName) {
		okTv.setText(okName);
		cancleTv.setText(cancleName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oklayout:
			if (clickListener != null) {
				// The dialog stays open after OK; the listener decides whether to dismiss it, for
				// example after checking the input.
				clickListener.onOkClick(tvmsg.getEditableText().toString());
			}
			break;
		case R.id.cancellayout:
			if (clickListener != null) {
				clickListener.onCancelClick();
			}
			InputDialog.this.dismiss();
			break;
		}

	}

	@Override
	public void show() {
		super.show();
		
		WindowManager m = this.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = (int) (d.getWidth() * 0.8);
		// Clears text from any earlier use, including text set by setInfo before show().
		tvmsg.setText("");
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// Opens the keyboard 100 ms after showing; the task runs on the Timer's own thread rather
		// than the UI thread.
		timer.schedule(new TimerTask() {
			  
            @Override
            public void run() {  
                InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);               
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  
            }  
        }, 100);  
		
		android.view.WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		lp.width = width;

		this.getWindow().setAttributes(lp);

	}

	public interface ConfirmClickListener {
		public void onOkClick(String input);

		public void onCancelClick();
	}

}
