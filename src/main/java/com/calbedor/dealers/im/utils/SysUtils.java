/*
 * Converts dp to pixels using the screen density, adding 0.5 to round: 3dp at density 1.5 gives
 * 5px.
 */
package com.calbedor.dealers.im.utils;

import android.content.Context;

public class SysUtils {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
