/*
 * WebView subclass that configures itself identically from every constructor. It switches to a
 * software layer on API levels above 10, turns off caching, enables JavaScript and built-in zoom,
 * and starts at a small initial scale on a transparent background.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class MyWebView extends WebView {

	private Context mContext = null;
	private ZoomButtonsController zoom_controll = null;

	public MyWebView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void init() {
		// setLayerType only exists from API 11, so it is looked up by reflection behind the SDK
		// check; any exception is swallowed and the remaining settings are still applied.
		try {
			if (Build.VERSION.SDK_INT > 10) {
				Class ViewClass = Class.forName("android.webkit.WebView");
				Method mtd = ViewClass.getMethod("setLayerType", int.class,
						Paint.class);
				mtd.invoke(this, View.LAYER_TYPE_SOFTWARE, null);

			}
		} catch (Exception e) {
			e.toString();
		}
		setBackgroundColor(Color.TRANSPARENT);
		// LOAD_NO_CACHE together with the disabled app cache makes pages load from the network
		// each time.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setAppCacheEnabled(false);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The value is a percentage, so pages open at 25 percent scale and the user can zoom in
		// with the built-in controls.
		setInitialScale(25);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

}
