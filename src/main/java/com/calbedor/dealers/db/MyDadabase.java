/*
 * Hands table classes a writable database from one shared helper, which is created on first use
 * and dropped by destroy, so the next call builds a new one. getDatabase and close count opens up
 * and down, and finalization closes the connection once that count is zero.
 */
package com.calbedor.dealers.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class MyDadabase {
	private static AtomicInteger sOpenCount = new AtomicInteger();
	private static MyDBHelper sDBHelper = null;
	private SQLiteDatabase mDB;
	protected MyDadabase() {
		super();
	}
	protected synchronized SQLiteDatabase getDatabase() {
		synchronized (sOpenCount) {
			if(sDBHelper == null){
				sDBHelper = MyDBHelper.newInstance();
			}
			sOpenCount.incrementAndGet();
			mDB = sDBHelper.getWritableDatabase();
			return mDB;
		}
	}
	protected synchronized void close() {
		synchronized (sOpenCount) {
			sOpenCount.decrementAndGet();
		}
	}
	
	public static void destroy() {
		sDBHelper = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(sOpenCount.get()==0 && mDB!=null){
			mDB.close();
		}
	}
}
