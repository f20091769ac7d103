package com.calbedor.dealers.thirdlib.wheel;

/**
 * Text-based adapter: items are Strings looked up by index, and getMaximumLength gives their
 * longest length.
 */
public interface WheelAdapter {

    /**
     * itemcount of this adapter.
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Gets the text of the item with the given index
     * @param id the index of the item
     * @return the text of the specified item
     */
    String getItem(int id);
    
    /**
     * Gets maximum length of texts
     * @return the maximum length of text items
     */
    int getMaximumLength();
}
