/*
 * Keeps important-customer marks in the importantback table through the getDatabase and close of
 * MyDadabase, with one shared instance whose methods are all synchronized. Callers queue with
 * addImportant, read the queue with getAll, send each entry and then delete it by its _id, and
 * getCount tells how many are left. Every method calls close in its finally block, and any error
 * is logged and swallowed rather than thrown.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

import com.calbedor.dealers.entity.ImportantBackEntity;

import java.util.ArrayList;

/**
 * Queue of important-customer marks whose upload failed. They are read back in the order queued
 * and removed one at a time by _id once sent.
 */
public class ImportantBackDb extends MyDadabase {

	private static ImportantBackDb instance;

	/**
	 * Lazily builds the single instance; the class lock stops two threads from each creating one.
	 */
	public static synchronized ImportantBackDb getInstance() {
		if (instance == null) {
			instance = new ImportantBackDb();
		}
		return instance;
	}

	/**
	 * ismain is 1 to mark the customer, 0 to remove the mark.
	 */
	public synchronized void addImportant(int cid, int ismain) {
		try {
			getDatabase().execSQL("insert into importantback(cid, ismain) values (?, ?)",
					new String[] { cid + "", ismain + "" });
		} catch (Exception e) {
			Log.e(getClass().getName(), "addImportant Error : " + e);
		} finally {
			close();
		}
	}

	public synchronized ArrayList<ImportantBackEntity> getAll() {
		ArrayList<ImportantBackEntity> result = new ArrayList<ImportantBackEntity>();
		Cursor cursor = null;
		try {
			// Oldest first, so replaying the list in order leaves each customer's latest state
			// last: a mark then an unmark of cid 7 ends with cid 7 unmarked.
			cursor = getDatabase().rawQuery("select _id, cid, ismain from importantback order by _id asc", null);
			while (cursor.moveToNext()) {
				ImportantBackEntity entity = new ImportantBackEntity();
				entity.set_Id(cursor.getInt(0));
				entity.setcId(cursor.getInt(1));
				entity.setIsMain(cursor.getInt(2));
				result.add(entity);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getAll importantback Error:" + e);
		} finally {
			// cursor stays null when getDatabase or rawQuery throws, hence the check.
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		// After an error this holds only the rows read before it, possibly none.
		return result;
	}

	public synchronized void delete(int _id) {
		try {
			// Deleting by _id rather than cid keeps any later entry for the same customer queued.
			getDatabase().execSQL("delete from importantback where _id=?", new String[] { _id + "" });
		} catch (Exception e) {
			Log.e(getClass().getName(), "delete importantback Error " + e);
		} finally {
			close();
		}
	}

	public synchronized int getCount() {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select count(*) from importantback", null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getCount importantback Error " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		// 0 both for an empty queue and when the query fails.
		return result;
	}
}
