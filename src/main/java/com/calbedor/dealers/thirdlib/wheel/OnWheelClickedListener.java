package com.calbedor.dealers.thirdlib.wheel;

/**
 * Gets the clicked item's index together with its wheel.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
