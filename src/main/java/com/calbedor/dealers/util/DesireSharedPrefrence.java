/*
 * Keeps an ordered, editable list of strings in the "Desires" preferences. Each string is stored
 * under its index as a string key ("0", "1", ...), and the size is stored under "count". The
 * singleton seeds six default entries the first time the stored count is zero.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calbedor.dealers.base.MyApplication;

import java.util.ArrayList;

public class DesireSharedPrefrence {
	private interface Key {
		String COUNT = "count";
	}

	private static DesireSharedPrefrence sInstance = null;
	private SharedPreferences sp = null;
	private int count = 0;
	private String[] defaultDesires = new String[] {"未知","不买车","可能买车","已试驾","已买车","战败"};

	private DesireSharedPrefrence() {
		sp = MyApplication.getInstance().getSharedPreferences("Desires",
				Context.MODE_PRIVATE);
		count = sp.getInt(Key.COUNT, 0);
		if(count == 0){
			for(String s: defaultDesires){
				this.add(s);
			}
		}
	}

	public static DesireSharedPrefrence getInstance() {
		if (sInstance == null) {
			sInstance = new DesireSharedPrefrence();
		}
		return sInstance;
	}

	public int getCount() {
		return count;
	}

	public boolean add(String value) {
		boolean result = false;
		// Null, empty and already stored values are rejected; an accepted value takes index count.
		if(!sp.getAll().containsValue(value) && value != null && value.length() > 0){
			String index = String.valueOf(count);
			Editor editor = sp.edit();
			editor.putString(index, value);
			count++;
			editor.putInt(Key.COUNT, count);
			editor.commit();
			result = true;
		}
		return result;
	}

	public String get(int index) {
		// An out-of-range index or a missing key gives the string "Error".
		String result = "Error";
		if (index < count && index >= 0) {
			result = sp.getString(String.valueOf(index),
					"Error");
		}
		return result;
	}

	public boolean delete(int index) {
		boolean result = false;
		// Entries from index to the end are read and removed, then all but the first are written
		// back one key lower. With count 4, delete(1) moves entries 2 and 3 to keys 1 and 2 and
		// leaves count at 3.
		if (index < count && index >= 0) {
			Editor editor = sp.edit();
			ArrayList<String> cache = new ArrayList<String>();
			for (int i = index; i < count; i++) {
				String key = String.valueOf(i);
				cache.add(sp.getString(key, ""));
				editor.remove(key);
				editor.commit();
			}

			// shift the entries after the deleted one down by one index
			int key = index;
			for (int i = 1; i < cache.size(); i++) {
				editor.putString(String.valueOf(key),
						cache.get(i));
				editor.commit();
				key = key + 1;
			}
			count--;
			editor.putInt(Key.COUNT, count);
			editor.commit();
			result = true;
		}
		return result;
	}
	
	/**
	 * Clears the caller's list and refills it in index order.
	 */
	public void getAll(ArrayList<String> data){
		data.clear();
		for(int i=0; i<count; i++){
			data.add(get(i));
		}
	}
}
