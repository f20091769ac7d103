/*
 * Wraps Android Log and System.out behind a static debug switch, so nothing is written while debug
 * is false. The Object and Class overloads use the simple class name as the tag.
 */
package com.calbedor.dealers.util;

import android.util.Log;

public class Logger {
	private static boolean debug = false;
	
	
	
	public static void i(String tag,Object msg){
		if(debug){
			Log.i(tag, msg.toString());
		}
	}
	
	/**
	 * obj.getClass() runs before the debug check, so a null obj throws even when logging is off.
	 */
	public static void i(Object obj,Object msg){
		i(obj.getClass(), msg);
	}
	
	public static void i(Class<? extends Object> clazz,Object msg){
		i(clazz.getSimpleName(), msg);
	}
	
	public static void e(String tag,Object msg){
		if(debug){
			Log.e(tag, msg.toString());
		}
	}
	
	public static void e(Object obj,Object msg){
		e(obj.getClass(), msg);
	}
	
	public static void e(Class<? extends Object> clazz,Object msg){
		e(clazz.getSimpleName(), msg);
	}
	
	
	public static void s(String tag,Object msg){
		if(debug){
			System.out.println(tag+"\t"+msg.toString());
		}
	}
	
	public static void s(Object obj,Object msg){
		s(obj.getClass(), msg);
	}
	
	public static void s(Class<? extends Object> clazz,Object msg){
		s(clazz.getSimpleName(), msg);
	}
	
	
	
}
