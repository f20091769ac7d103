package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 记录是否加载成功
 */
public class LoadContactSp {
	/**
	 * Backed by a preferences file named after this class that holds one boolean flag.
	 */
	private SharedPreferences sp;
	private String loadsucceedString = "loadsucceed";
	private static LoadContactSp instance;

	public LoadContactSp(Context context) {
		this.sp = context.getSharedPreferences(LoadContactSp.class.getName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that only one shared instance is created; contexts passed in later calls are
	 * ignored.
	 */
	public static synchronized LoadContactSp getInstance(Context context){
		if(instance==null){
			instance = new LoadContactSp(context);
		}
		return instance;
	}
	
	
	public boolean isLoadsucceed() {
		return sp.getBoolean(loadsucceedString, false);
	}

	/**
	 * The value is logged and then committed synchronously, so isLoadsucceed reads it back at
	 * once.
	 */
	public void setLoadsucceed(boolean loadsucceed) {
		Logger.i(this, "loadsucceed:"+loadsucceed);
		save(loadsucceedString, loadsucceed);
	}

	private void save(String key, boolean value) {
		Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	
}
