/*
 * Converts between sex codes 1 and 2 and their Chinese labels; any other input maps to "" or 0.
 */
package com.calbedor.dealers.util;

public class AppHelper {

	public static String getSex(int sex){
		String result = "";
		switch(sex){
		case 1:
			result = "男";
			break;
		case 2:
			result = "女";
			break;
		}
		
		return result;
	}
	
	public static int getSex(String sex){
		return sex.equals("男") ? 1:(sex.equals("女") ? 2:0);
	}
	
}
