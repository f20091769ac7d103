/*
 * Stores intention changes in the intentionback table through the getDatabase and close of
 * MyDadabase, with one shared instance whose methods are synchronized. Callers queue with
 * addIntention, read the queue with getAll, and delete each entry by _id after sending it;
 * getCount reports what remains. Each method closes in its finally block, and failures are logged,
 * not thrown, so callers cannot tell a failed write from a successful one.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

import com.calbedor.dealers.entity.IntentionBackEntity;

import java.util.ArrayList;

/**
 * Queue of intention changes whose upload failed. They are read back in the order queued and
 * removed by _id once sent.
 */
public class IntentionBackDb extends MyDadabase {

	private static IntentionBackDb instance;

	public static synchronized IntentionBackDb getInstance() {
		if (instance == null) {
			instance = new IntentionBackDb();
		}
		return instance;
	}

	/**
	 * Each call adds a row, so two changes for one cid are both queued and sent in turn.
	 */
	public synchronized void addIntention(int cid, String cintention) {
		try {
			getDatabase().execSQL("insert into intentionback(cid, cintention) values (?, ?)",
					new String[] { cid + "", cintention });
		} catch (Exception e) {
			Log.e(getClass().getName(), "addIntention Error : " + e);
		} finally {
			close();
		}
	}

	public synchronized ArrayList<IntentionBackEntity> getAll() {
		ArrayList<IntentionBackEntity> result = new ArrayList<IntentionBackEntity>();
		Cursor cursor = null;
		try {
			// Ascending _id gives the order queued, so the last change of a customer is replayed
			// last.
			cursor = getDatabase().rawQuery("select _id, cid, cintention from intentionback order by _id asc", null);
			while (cursor.moveToNext()) {
				IntentionBackEntity entity = new IntentionBackEntity();
				entity.set_id(cursor.getInt(0));
				entity.setCid(cursor.getInt(1));
				entity.setCintention(cursor.getString(2));
				result.add(entity);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getAll intentionback Error:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		// Holds the rows read before any error, possibly none.
		return result;
	}

	public synchronized void delete(int _id) {
		try {
			// Only the one sent row goes; other rows for the same cid stay.
			getDatabase().execSQL("delete from intentionback where _id=?", new String[] { _id + "" });
		} catch (Exception e) {
			Log.e(getClass().getName(), "delete intentionback Error " + e);
		} finally {
			close();
		}
	}

	public synchronized int getCount() {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select count(*) from intentionback", null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getCount intentionback Error " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		// Also 0 when the query throws.
		return result;
	}
}
