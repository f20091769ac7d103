/*
 * Stores and reads rows of the log table through the shared database of MyDadabase. Each public
 * method gets the database with getDatabase, runs one insert, delete or query, and calls close in
 * a finally block, so the shared open count goes back down even when the statement throws.
 * log2Values turns an entity into column values on the way in, and cursor2Log rebuilds it on the
 * way out. The numeric time column is what both deleteLogs and getLogs filter on.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.dealers.entity.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * log表操作类
 * 
 */
public class LogDB extends MyDadabase {
	private static final String TableName = "log";
	private static LogDB sInstance;

	public static LogDB getInstance() {
		if (sInstance == null) {
			sInstance = new LogDB();
		}
		return sInstance;
	}

	private LogDB() {

	}

	/**
	 * 添加日志表数据
	 * 
	 * @param log
	 */
	public void addLog(LogEntity log) {
		SQLiteDatabase db = super.getDatabase();
		try {
			db.insert(TableName, null, log2Values(log));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}

	/**
	 * 删除日志记录
	 * 
	 * @param datetime 早于此时间的日志记录被删除
	 * @return 是否删除成功
	 */
	public boolean deleteLogs(long datetime) {
		SQLiteDatabase db = super.getDatabase();
		int ret = -1;
		try {
			// The timestamp is bound as a decimal string, and only rows with time strictly less
			// than it are removed, so a row exactly at datetime is kept. ret stays -1 if delete
			// throws, so the method returns false, just as when no row is deleted.
			ret = db.delete(TableName, "time < ?", new String[] { datetime + "" });
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		return ret > 0;
	}

	/**
	 * 获取对应时间之后的所有日志记录
	 * 
	 * @param datetime 时间戳
	 * @return 日志记录
	 */
	public List<LogEntity> getLogs(long datetime) {
		SQLiteDatabase db = super.getDatabase();
		List<LogEntity> logs = new ArrayList<LogEntity>();
		Cursor cursor = null;

		try {
			// Strictly greater than, so a row whose time equals datetime is not returned; if
			// reading fails partway, the rows read so far are still returned.
			cursor = db.rawQuery("select * from " + TableName + " where time > ?", new String[] { datetime + "" });
			while (cursor != null && cursor.moveToNext()) {
				LogEntity log = cursor2Log(cursor);
				logs.add(log);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			super.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return logs;
	}

	/**
	 * _id is not put, so the table's autoincrement key assigns it on insert.
	 */
	private ContentValues log2Values(LogEntity log) {
		ContentValues cv = new ContentValues();
		cv.put("logtime", log.getLogtime());
		cv.put("time", log.getTime());
		cv.put("operatetype", log.getOperatetype());
		cv.put("source", log.getSource());
		cv.put("info", log.getInfo());
		cv.put("nettype", log.getNettype());
		cv.put("remark", log.getRemark());
		return cv;
	}

	private LogEntity cursor2Log(Cursor cursor) {
		LogEntity log = new LogEntity();
		log.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		log.setLogtime(cursor.getString(cursor.getColumnIndex("logtime")));
		log.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		log.setOperatetype(cursor.getInt(cursor.getColumnIndex("operatetype")));
		log.setSource(cursor.getString(cursor.getColumnIndex("source")));
		log.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		log.setNettype(cursor.getString(cursor.getColumnIndex("nettype")));
		log.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
		return log;
	}
}
