/*
 * Gives one shared access point to an app-wide preferences file, with typed reads that take a
 * default and writes that commit at once.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.dealers.base.MyApplication;

/**
 * App-wide preferences (update info, notice id, last refresh times), on the application context.
 * The commit methods write at once.
 */
public class SPHelper {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SPHelper sInstance;
	private SharedPreferences sp;

	private SPHelper() {
		// The file is named after the class's full name, so moving or renaming the class opens a
		// new, empty file and the stored values are no longer found.
		sp = MyApplication.getInstance().getSharedPreferences(SPHelper.class.getName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized SPHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SPHelper();
		}
		return sInstance;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	/**
	 * Each commit writes one key and blocks until the write finishes, so on the main thread it
	 * delays the UI.
	 */
	public void commitString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void commitInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void commitLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
