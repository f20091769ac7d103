/*
 * Numeric helpers. getTowPoint truncates to two decimals (3.14159 gives 3.14). getLen returns a
 * piecewise width: 100 plus 6 per unit up to 20, then 4 per unit, then 2, so len 30 gives 260.
 */
package com.calbedor.dealers.im.utils;

public class NumUtils {

	public static float getTowPoint(double num) {
		int intNum = (int) (num * 100);
		return intNum / 100F;
	}
	
	public static int getLen(int len){
		int res = 100;
		if(len < 20){
			res = res + 6 * len;
		}else if(len < 40){
			res = res + 20 * 6;
			res = res + 4 * (len - 20 );
		}else if(len <= 60){
			res = res + 20 * 6;
			res = res + 4 * 20;
			res = res + 2 * (len - 40 );
		}else{
			res = res + 20 * 6;
			res = res + 4 * 20;
			res = res + 2 * (len - 40 );
		}
		return res;
	}
	
}
