/*
 * Wraps a non-cancelable Dialog built from a layout, giving MessageCodeAuthPopup access to its
 * title text, its cancel button and its dismissal.
 */
package com.calbedor.dealers.im.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbedor.framework.R;

public class MessageCodeAuthWindow {
	private Dialog dialog;
	private TextView titleTv;
	private Button cancleBtn;
	
	@SuppressWarnings("deprecation")
	public MessageCodeAuthWindow(Context context,View parentView){
		View progressPopupWindowLayout = LayoutInflater.from(context).inflate(R.layout.im_message_code_auth, null);
		// The text passed to setTitle goes to the view with id message_code_auth_reget_btn.
		titleTv = (TextView) progressPopupWindowLayout.findViewById(R.id.message_code_auth_reget_btn);
		cancleBtn = (Button) progressPopupWindowLayout.findViewById(R.id.message_code_auth_cancle_btn);
		
		dialog = new Dialog(context,android.R.style.Theme_Dialog);
		dialog.setContentView(progressPopupWindowLayout);
		// Not cancelable, so the back key does not close it; it closes only through dismiss.
		dialog.setCancelable(false);
	}
	
	public void setTitle(String title){
		titleTv.setText(title);
	}
	
	public void setOnCancleListener(View.OnClickListener listener){
		cancleBtn.setOnClickListener(listener);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		dialog.setOnDismissListener(listener);
	}
	
	public void show(){
		// Showing a dialog that is already shown does nothing.
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}
