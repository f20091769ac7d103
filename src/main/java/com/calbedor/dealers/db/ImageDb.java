package com.calbedor.dealers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Maps a downloaded image's URL to its file name under Constants.APP_PATH_IMG, in the imgcache
 * table of Account.db, so the image is kept across accounts.
 */
public class ImageDb {

	private static ImageDb instance;

	public static synchronized ImageDb getInstance() {
		if (instance == null) {
			instance = new ImageDb();
		}
		return instance;
	}

	private ImageDb() {
	}

	/**
	 * A URL already known gets the new file name.
	 */
	public synchronized void add(String url, String fileName) {
		SQLiteDatabase db = AccountDB.getInstance().getDatabase();
		try {
			db.execSQL("delete from imgcache where img_url = ?", new String[] { url });
			db.execSQL("insert into imgcache(img_url, img_path) values (?, ?)", new String[] { url, fileName });
		} catch (Exception e) {
			Log.e(getClass().getName(), "add imgcache Error " + e);
		} finally {
			AccountDB.getInstance().closeDB();
		}
	}

	/**
	 * Returns the file name, or "" when the URL is unknown.
	 */
	public synchronized String search(String url) {
		SQLiteDatabase db = AccountDB.getInstance().getDatabase();
		String result = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select img_path from imgcache where img_url = ?", new String[] { url });
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "search imgcache Error " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			AccountDB.getInstance().closeDB();
		}
		return result;
	}
}
