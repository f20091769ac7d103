/*
 * A dialog with a settable message that cannot be cancelled, so back presses and outside taps
 * leave it open and the caller must dismiss it.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calbedor.framework.R;

public class WaitingDialog extends Dialog{
	private TextView tvmsg;

	public WaitingDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		setContentView(R.layout.widget_waitingdialog);
		tvmsg=(TextView)findViewById(R.id.tvmsg);
		setCancelable(false);
	}
	
	public void setMessage(String msg){
		tvmsg.setText(msg);
	}

}
