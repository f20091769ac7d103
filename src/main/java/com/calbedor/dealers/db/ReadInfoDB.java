/*
 * Records which items of a given type have been marked read, storing each as a keyid and type row
 * in readinfo and returning the stored ids for one type. addReadInfo asks getIsExist before
 * inserting, so a keyid is stored once. Every method pairs getDatabase with close in a finally
 * block.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ReadInfoDB extends MyDadabase {

	public final static int NOTICE_READ = 1;

	private static ReadInfoDB instance;

	public static synchronized ReadInfoDB getInstance() {
		if (instance == null) {
			instance = new ReadInfoDB();
		}
		return instance;
	}

	/**
	 * 添加已读信息
	 * 
	 * @param keyId
	 *            表id
	 * @param type
	 *            类型
	 */
	public synchronized void addReadInfo(int keyId, int type) {
		try {
			SQLiteDatabase db = super.getDatabase();
			// getIsExist matches keyid alone, not type, so a keyid already stored under any type
			// is not inserted again. It opens and closes the database itself, nested inside this
			// method's own open.
			if(!getIsExist(keyId)){
				db.execSQL("insert into readinfo(keyid, type) values (?, ?)", new String[] { keyId + "", type + "" });
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "addReadInfo Error : " + e);
		} finally {
			super.close();
		}
	}

	/**
	 * 获取所有已读消息id
	 * 
	 * @return
	 */
	public synchronized ArrayList<Integer> getAll(int type) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = super.getDatabase();
			cursor = db.rawQuery("SELECT keyid FROM readinfo where type=?", new String[] { type + "" });
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "getAllReadInfo Error:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}

		return list;
	}
	
	public synchronized boolean getIsExist(int keyId) {
		boolean isExist = false;
		Cursor cursor = null;

		try {
			SQLiteDatabase db = super.getDatabase();
			cursor = db.rawQuery("select keyid from readinfo where keyid=?",
					new String[] { keyId + "" });
			// Any matching row sets the flag, and no rows leave it false.
			while (cursor.moveToNext()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}

		return isExist;
	}
}
