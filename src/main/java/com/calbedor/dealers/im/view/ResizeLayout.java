package com.calbedor.dealers.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the chat screen; reports when its height changes, as it does when the soft keyboard
 * opens or closes.
 */
public class ResizeLayout extends RelativeLayout {

	public interface ResizeListener {
		void onSizeChanged(boolean bigger);
	}

	private ResizeListener listener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) is no resize.
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onSizeChanged(h > oldh);
		}
	}

}
