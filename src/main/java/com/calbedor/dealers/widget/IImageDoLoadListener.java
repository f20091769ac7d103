package com.calbedor.dealers.widget;

/**
 * Tells an image view whether it is on screen, so it can start or skip loading its image.
 */
public interface IImageDoLoadListener {

	void onBegin(boolean isShownImg);
}
