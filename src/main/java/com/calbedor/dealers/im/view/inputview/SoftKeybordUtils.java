/*
 * Static helpers for screen input: hiding and showing the soft keyboard for a view through the
 * system InputMethodManager, formatting the current time, and building a two-button dialog around
 * a caller's view. No method keeps state; the keyboard methods need a live Context and a view
 * attached to a window.
 */
package com.calbedor.dealers.im.view.inputview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SoftKeybordUtils {
	public static void hideSoftKeybord(Context mContext, View v) {

		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both hide calls use the view's window token and run only while the input method reports
		// itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromInputMethod(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘。
	 * 
	 * @param mContext
	 * @param v
	 */
	public static void showSoftKeybord(Context mContext, View v) {
		// Focus is requested first so the view can take the implicit show request.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static String getTimeNoWeek() {
		// Two-digit year, month and day, then 24-hour time, with no weekday; a new formatter is
		// made per call, so no formatter is shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yy/MM/dd HH:mm");
		return df.format(new Date());
	}
	
	/**
	 * The view becomes the dialog body; the negative button only dismisses, the positive one runs
	 * the caller's listener, and the dialog is already shown when returned.
	 */
	public static AlertDialog showEditDialog(Context context,View v,DialogInterface.OnClickListener ok){
		return new AlertDialog.Builder(context)
		.setTitle("请输入组名")
		.setView(v)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确定", ok)
		.show();
	}
}
