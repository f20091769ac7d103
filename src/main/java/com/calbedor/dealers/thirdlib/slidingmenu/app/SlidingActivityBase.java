package com.calbedor.dealers.thirdlib.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.calbedor.dealers.thirdlib.slidingmenu.SlidingMenu;

/**
 * Contract for activities that host a SlidingMenu. The behind view can be set by layout resource,
 * by view, or by view with layout params. The menu itself can be read back, toggled, or opened and
 * closed directly.
 */
public interface SlidingActivityBase {


	/**
	 * Sets the behind content view.
	 *
	 * @param layoutResID
	 *            the new behind content view
	 */
	public void setBehindContentView(int layoutResID);


	/**
	 * Sets the behind content view.
	 *
	 * @param view
	 *            the new behind content view
	 */
	public void setBehindContentView(View view);

	/**
	 * Gets the sliding menu.
	 *
	 * @return the sliding menu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary menu view. Will default to
	 * the regular menu if there is only one.
	 */
	public void showSecondaryMenu();

	/**
	 * Sets the behind content view with the given layout params.
	 *
	 * @param view
	 *            the new behind content view
	 * @param layoutParams
	 *            the layout params of the view
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	
	/**
	 * Enable or disable interaction with all ActionBars in this Activity.
	 * 
	 * @param b
	 *            Enable or disable interaction.
	 */
	public void setSlidingActionBarEnabled(boolean b);
}
