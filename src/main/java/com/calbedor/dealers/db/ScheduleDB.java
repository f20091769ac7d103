/*
 * Stores calendar schedules in the SQLite table schedule and reads them back as Schedule objects
 * through one shared instance. Writes turn a Schedule into column values with
 * schedule2ContentValues. Every list query left-joins the contact table on cid, so cursor2Schedule
 * can also fill the contact's notename. Each method that opens the database with getDatabase()
 * calls close() before it returns, so no connection is held between calls. All public methods are
 * synchronized on the instance, which runs callers that share it one after another.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDB extends MyDadabase {
	/**
	 * Created lazily by getInstance(); the private constructor means this is the only place an
	 * instance is built.
	 */
	private static ScheduleDB sInstance;
	private static final String TableName = "schedule";

	private ScheduleDB() {
	}

	public static ScheduleDB getInstance() {
		if (sInstance == null) {
			sInstance = new ScheduleDB();
		}
		return sInstance;
	}

	/**
	 * Returned by addSchedule for a null or invalid Schedule. SQLiteDatabase.insert also returns
	 * -1 when an insert fails, so the same value can come back for that case.
	 */
	public static int INVALIDVALUE = -1;
	/**
	 * Returned by addSchedule when a row with the same cid and datetime already exists; nothing is
	 * inserted.
	 */
	public static int VALUEEXSIT = -2;

	/**
	 * Returns the new row id and writes it into s, or INVALIDVALUE or VALUEEXSIT. Example: two
	 * schedules for cid 5 at the same datetime, where the second call returns -2.
	 */
	public synchronized long addSchedule(Schedule s) {
		long rowId;
		if (s == null || !s.isVaild()) {
			rowId = INVALIDVALUE;
		} else {
			SQLiteDatabase db = getDatabase();
			// The duplicate check matches cid and datetime together, so a schedule for the same
			// cid at another datetime is still inserted.
			Cursor queryCursor = db.rawQuery(
					"select * from schedule where cid=? and datetime=?",
					new String[] {
							String.valueOf(s.getCid()),
							String.valueOf(s.getDatetime())
							});
			if (queryCursor.getCount() > 0) { // 数据库已经存在此联系人同一时间的提醒
				queryCursor.close();
				close();
				rowId = VALUEEXSIT; // -2值存在
			} else {
				rowId = db.insert(TableName, null, schedule2ContentValues(s));
				// The id is narrowed to int, so s only carries the row id correctly while it fits
				// in an int.
				s.setId((int) rowId);
				close();
			}
		}
		return rowId;
	}

	/**
	 * 根据主键更新schedule表中的数据
	 */
	public synchronized boolean updateSchedule(Schedule s) {
		boolean ret=true;
		// Returns false when s is null, fails isVaild(), or no row has its _id.
		if (s == null || !s.isVaild()) {
			ret=false;
		}else {
		SQLiteDatabase db = getDatabase();
		// Every mapped column is overwritten, so s must carry all its fields and not just the
		// changed ones. The row is chosen only by s.getId().
		int lineCount = db.update(TableName, schedule2ContentValues(s), "_id = ?",
				new String[] { String.valueOf(s.getId()) });
		close();
		if(lineCount<1){
			ret=false;
		}
		}
		return ret;
	}

	/**
	 * 根据主键在schedule表中删除数据
	 */
	public synchronized boolean deleteSchedule(Schedule s) {
		// Returns true only when at least one row with s.getId() was removed. A null s returns
		// false without opening the database, and isVaild() is not consulted here.
		boolean ret=false;
		if(s!=null){
		SQLiteDatabase db = getDatabase();
		int lineCount = db.delete(TableName, "_id = ?",
				new String[] { String.valueOf(s.getId()) });
		close();
		if(lineCount!=0){ret=true;}
		}
		return ret;
	}
	
	/**
	 * 根据cid在schedule表中删除所有数据
	 */
	public synchronized void deleteSchedulesByCid(int cid) {
		SQLiteDatabase db = getDatabase();
		// Removes every schedule for cid; the deleted count is discarded, so zero matches passes
		// silently.
		db.delete(TableName, "cid = ?", new String[] { String.valueOf(cid) });
		close();
	}

	/**
	 * 根据条件查询符合条件的schedule
	 */
	public synchronized List<Schedule> getScheduleByCid(int cId) {
		// Returns the cid's schedules ordered by datetime, earliest first. On any exception the
		// rows read so far are returned and the stack trace is printed.
		List<Schedule> slist = new ArrayList<Schedule>();
		 SQLiteDatabase db = getDatabase();
		 Cursor queryCursor = null;
		try {
			queryCursor = db.rawQuery(
					"select a.*,b.notename from schedule a Left join " +
					"contact b  on a.cid = b.cid where a.cid = ? order by a.datetime",
					new String[] { String.valueOf(cId) });
			while (queryCursor != null && queryCursor.moveToNext()) {
				Schedule schedule = cursor2Schedule(queryCursor); 
				slist.add(schedule);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released even when mapping a row throws.
			if (queryCursor != null) {
				queryCursor.close();
			}
				close();
		}
		return slist;
	}
	
	/**
	 * Runs the same query and ordering as getScheduleByCid and returns the full list.
	 */
	public synchronized List<Schedule> getLastestScheduleByCid(int cId) {
		List<Schedule> slist = new ArrayList<Schedule>();
		 SQLiteDatabase db = getDatabase();
		 Cursor queryCursor = null;
		try {
			queryCursor = db.rawQuery(
					"select a.*,b.notename from schedule a Left join " +
					"contact b  on a.cid = b.cid where a.cid = ? order by a.datetime",
					new String[] { String.valueOf(cId) });
			while (queryCursor != null && queryCursor.moveToNext()) {
				Schedule schedule = cursor2Schedule(queryCursor); 
				slist.add(schedule);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
				close();
		}
		return slist;
	}
 
	/**
	 * Matches the stored year, month and day columns exactly, so callers must use the same
	 * numbering that schedule2ContentValues wrote from Schedule.
	 */
	public synchronized List<Schedule> getScheduleByDate(int year, int month, int day) {
		List<Schedule> slist = new ArrayList<Schedule>(); 
		SQLiteDatabase db = getDatabase();
		Cursor queryCursor = null;
		try {
			queryCursor = db.rawQuery(
					"select a.*,b.notename from schedule a Left join contact b  on a.cid = b.cid where a.year = ? and a.month = ? and a.day = ? order by a.datetime",
					new String[] { String.valueOf(year),String.valueOf(month),String.valueOf(day) });
			while (queryCursor != null && queryCursor.moveToNext()) {
				Schedule schedule = cursor2Schedule(queryCursor); 
				slist.add(schedule);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
			close();
		}
		return slist;
	}

	/**
	 * Same exact matching as getScheduleByDate, on year and month only, so every day of that month
	 * is returned.
	 */
	public synchronized List<Schedule> getScheduleByMonth(int year, int month) {
		List<Schedule> slist = new ArrayList<Schedule>();
		SQLiteDatabase db = getDatabase();
		Cursor queryCursor = null;
		try {
			queryCursor = db.rawQuery(
					"select a.*,b.notename from schedule a Left join contact b  on a.cid = b.cid where a.year = ? and a.month = ? order by a.datetime",
					new String[] { String.valueOf(year),String.valueOf(month)});
			while (queryCursor != null && queryCursor.moveToNext()) {
				Schedule schedule = cursor2Schedule(queryCursor); 
				slist.add(schedule);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
			close();
		}
		return slist;
	}
	
	/**
	 * 获取当前未设置闹钟的日程
	 */
	public synchronized List<Schedule> getUnAlarmSchedule( ) {
		List<Schedule> slist = new ArrayList<Schedule>();
		SQLiteDatabase db = getDatabase();
		Cursor queryCursor = null;
		try {
			// now is read once, so the SQL filter and the check in the loop compare against the
			// same instant.
			long now=System.currentTimeMillis();
			queryCursor = db.rawQuery(
					"select a.*,b.notename from schedule a Left join contact b  on a.cid = b.cid where remind <> -1 and datetime > ? order by a.datetime",
					new String[] { String.valueOf(now) });
			while (queryCursor != null && queryCursor.moveToNext()) {
				Schedule schedule = cursor2Schedule(queryCursor); 
				// Keeps only schedules whose reminder moment, datetime minus remind, is still
				// ahead. Example: with datetime now+600000 and remind 300000 the reminder falls at
				// now+300000 and the schedule is kept; with remind 900000 it would fall at
				// now-300000 and the schedule is dropped.
				if(schedule.getDatetime()-schedule.getRemind()>now){
					slist.add(schedule);
				}
				} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
			close();
		}
		return slist;
	}
	
	/**
	 * Returns true when at least one row has this exact year, month and day. It returns false when
	 * there is no match or when the query throws.
	 */
	public synchronized boolean hasScheduleInDate(int year,int month,int day) {
		SQLiteDatabase db = getDatabase();
		Cursor queryCursor = null;
		boolean ret=false;
		try {
			queryCursor = db.rawQuery(
					"select * from " + TableName + " where year = ? and month = ? and day = ?",
					new String[] { String.valueOf(year),String.valueOf(month),String.valueOf(day)});
			if (queryCursor != null) {
				if (queryCursor.getCount()>0) {
					ret= true;
				}else{
					ret= false;
				}
				queryCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
			close();
		}
		return ret;
	}

	/**
	 * Maps every stored column except _id. Update uses _id only in its where clause, and insert
	 * takes the id from the returned row id.
	 */
	private ContentValues schedule2ContentValues(Schedule s) {
		ContentValues values = new ContentValues();
		values.put("cid", s.getCid());
		values.put("event", s.getEvent());
		values.put("eventtype", s.getEventType());
		values.put("cname", s.getCname());
		values.put("year", s.getYear());
		values.put("month", s.getMonth());
		values.put("day", s.getDay());
		values.put("time", s.getTime()); 
		values.put("datetime", s.getDatetime());
		values.put("timerange", s.getTimeRange());
		values.put("remind", s.getRemind()); 
		return values;
	}

	/**
	 * Reads columns by name, so the cursor must include notename from the contact join. Because
	 * the join is a left join, a schedule with no matching contact still appears, with a NULL
	 * notename column.
	 */
	private Schedule cursor2Schedule(Cursor queryCursor) {
		Schedule schedule = new Schedule();
		schedule.setCid(queryCursor.getInt(queryCursor.getColumnIndex("cid")));
		schedule.setId(queryCursor.getInt(queryCursor.getColumnIndex("_id")));
		schedule.setCname(queryCursor.getString(queryCursor.getColumnIndex("cname")));
		schedule.setEvent(queryCursor.getString(queryCursor.getColumnIndex("event")));
		schedule.setEventType(queryCursor.getInt(queryCursor.getColumnIndex("eventtype")));				 
		schedule.setYear(queryCursor.getInt(queryCursor.getColumnIndex("year")));
		schedule.setMonth(queryCursor.getInt(queryCursor.getColumnIndex("month")));
		schedule.setDay(queryCursor.getInt(queryCursor.getColumnIndex("day")));
		schedule.setTime(queryCursor.getString(queryCursor.getColumnIndex("time")));
		schedule.setTimeRange(queryCursor.getInt(queryCursor.getColumnIndex("timerange")));
		schedule.setDatetime(queryCursor.getLong(queryCursor.getColumnIndex("datetime")));
		schedule.setRemind(queryCursor.getLong(queryCursor.getColumnIndex("remind"))); 
		schedule.setCnotename(queryCursor.getString(queryCursor.getColumnIndex("notename")));
		return schedule;
	}
}
