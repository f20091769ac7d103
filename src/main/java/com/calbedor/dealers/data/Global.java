package com.calbedor.dealers.data;

/**
 * Switches sent by the Start request (StartJsonParser); MoreFragment shows or hides its entries by
 * them. They hold until the next Start reply or the end of the process.
 */
public class Global {

	/**
	 * Start's IMVisible == 1.
	 */
	public static boolean IMVisible = false;

	/**
	 * Start's PurchaseCodeVisible == 1.
	 */
	public static boolean ScanVisible = false;
}
