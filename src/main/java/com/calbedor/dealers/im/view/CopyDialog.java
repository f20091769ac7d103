/*
 * Builds a titleless dialog from im_copy_dialog; a tap on copy_tv closes it and then calls the
 * listener if one is set, while a touch outside just cancels.
 */
package com.calbedor.dealers.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.calbedor.framework.R;

/**
 * Long-press menu of a text message with a single "copy" entry.
 */
public class CopyDialog extends Dialog {

	public interface Listener {
		void onCopy();
	}

	private Listener listener;

	public CopyDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_copy_dialog);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the listener runs with the dialog already
				// closed.
				dismiss();
				if (listener != null) {
					listener.onCopy();
				}
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

}
