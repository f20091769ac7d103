package com.calbedor.dealers.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.framework.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common phrases (常用语) kept on the device. Their ids are negative (-1, -2, ...), which tells them
 * apart from the server's templates. A new database starts with R.array.changyongyu_init. Each
 * call opens and closes the database, as the screens never close this helper.
 */
public class ChangyongyuDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "changyongyu.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "changyongyu";

	private Context context;

	public ChangyongyuDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS changyongyu(id integer PRIMARY KEY not null,content varchar(600));");
		String[] phrases = context.getResources().getStringArray(R.array.changyongyu_init);
		for (int i = 0; i < phrases.length; i++) {
			ContentValues values = new ContentValues();
			values.put("id", -(i + 1));
			values.put("content", phrases[i]);
			db.insert(TABLE, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * id -> content, in the initial order (-1 first).
	 */
	public synchronized Map<Integer, String> getData() {
		Map<Integer, String> data = new LinkedHashMap<Integer, String>();
		Cursor cursor = getWritableDatabase().rawQuery("select id,content from changyongyu order by id desc", null);
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();
		close();
		return data;
	}

	public synchronized void edit(String id, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		getWritableDatabase().update(TABLE, values, "id=?", new String[] { id });
		close();
	}

	public synchronized void delete(String id) {
		getWritableDatabase().delete(TABLE, "id=?", new String[] { id });
		close();
	}

}
