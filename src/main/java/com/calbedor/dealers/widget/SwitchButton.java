/*
 * Button acting as an on/off toggle whose background drawable shows the state, which starts on;
 * each click flips the state and reports the new value to the registered listener, if one is set.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.calbedor.framework.R;

public class SwitchButton extends Button implements View.OnClickListener {

	private boolean isOn = true;
	private OnChangeListener onChangeListener;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
		setBackgroundResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);
	}

	@Override
	public void onClick(View v) {
		isOn = !isOn;
		setBackgroundResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);

		if (onChangeListener != null) {
			onChangeListener.onChange(v, isOn);
		}
	}

	/**
	 * Sets the state and background without calling the listener, so code can sync the button
	 * without triggering change handling.
	 */
	public void switchTo(boolean isOn) {
		this.isOn = isOn;
		setBackgroundResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public interface OnChangeListener {
		void onChange(View view, boolean isOn);
	}
}
