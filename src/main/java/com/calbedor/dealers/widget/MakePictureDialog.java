package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calbedor.framework.R;

/**
 * Asks where a photo comes from: the album or the camera. A tap reports the choice and closes; the
 * caller starts the pick or capture with its own request code.
 */
public class MakePictureDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private OnPicClickListener picListener;

	public interface OnPicClickListener {
		void onGallery();

		void onCamera();
	}

	public MakePictureDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_makepic_dialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.findViewById(R.id.tvgallery).setOnClickListener(this);
		view.findViewById(R.id.tvcamera).setOnClickListener(this);
	}

	public void setOnPicClickListener(OnPicClickListener listener) {
		picListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (picListener != null) {
			if (v.getId() == R.id.tvgallery)
				picListener.onGallery();
			else
				picListener.onCamera();
		}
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
