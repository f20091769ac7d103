/*
 * Caches pending customer entries in the pendingcache table and answers lookups on them by phone,
 * id or search key. add rebuilds the table from a fresh list: clear empties it, then every entry
 * is inserted except those of customer type 2 and those ContactBackDb already contains. Readers
 * turn each row into a Customer with cursorToCustomer. Every public method is synchronized on the
 * single instance and pairs getDatabase with close, which only lowers the shared open count in
 * MyDadabase.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PendingCacheDB extends MyDadabase {
	private static final String TableName = "pendingcache";
	private static PendingCacheDB sInstance = null;

	private PendingCacheDB() {
	}

	public static synchronized PendingCacheDB getInstance() {
		if (sInstance == null) {
			sInstance = new PendingCacheDB();
		}
		return sInstance;
	}

	/**
	 * 模糊查询
	 * 
	 * @param key
	 * @return
	 */
	public synchronized List<Customer> fuzzyQuery(String key) {
		// TextUtils.isDigitsOnly returns true for an empty string, so an empty key takes the phone
		// branch. The pattern "%%" then matches every row with a non-null phone, up to 50.
		boolean isPhoneNum = TextUtils.isDigitsOnly(key);
		Cursor cursor = null;
		List<Customer> datas = new ArrayList<Customer>();
		SQLiteDatabase db = super.getDatabase();

		// Wrapping the key in % makes each LIKE a substring match; for the key "138" the pattern
		// is "%138%".
		String p = "%" + key + "%";
		// A key of digits searches only the phone column. Any other key is matched against the
		// note name, the name and four pinyin columns. Both queries stop at 50 rows.
		if (isPhoneNum) {
			// 按号码查
			cursor = db.rawQuery("select * from pendingcache where cphone like ? limit 0,50", new String[] { p });
		} else {
			// 按拼音查
			cursor = db
					.rawQuery(
							"select * from pendingcache where cnotename like ? or pinyinad like ? or pinyinall like ? or notepinyinad like ? or notepinyinall like ? or cname like ? limit 0,50",
							new String[] { p, p, p, p, p, p });
		}

		try {
			while (cursor != null && cursor.moveToNext()) {
				Customer pending = cursorToCustomer(cursor);
				datas.add(pending);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}

		return datas;
	}

	/**
	 * 将所有待办内容写入缓存
	 * 
	 * @param datas
	 *            待办内容集合
	 */
	public synchronized void add(List<Customer> datas) {
		// clear runs before the try, so the old rows are gone before the first insert; if an
		// insert throws, the entries already written stay and the rest are missing.
		long start = System.currentTimeMillis();

		// 更新数据前，先清除以前数据
		clear();

		try {
			SQLiteDatabase db = super.getDatabase();
			for (Customer pending : datas) {
				if (pending.getCustomerType() == 2)// 过滤掉类型为2的待办
					continue;

				if (ContactBackDb.getInstance().contain(pending.getCustomerId(), pending.getOrderId(),
						pending.getOrderType()))// 若已进行回访，则不加入本地缓存
					continue;

				ContentValues cv = new ContentValues();
				cv.put("cid", pending.getCustomerId());
				cv.put("cname", pending.getCustomerName());
				cv.put("cnotename", pending.getCustomerNoteName());
				cv.put("ctype", pending.getCustomerType());
				// datetime and contacttime both receive getContacttime, so the two columns hold
				// the same value for rows written here.
				cv.put("datetime", pending.getContacttime());
				cv.put("orderid", pending.getOrderId());
				cv.put("ordertype", pending.getOrderType());
				cv.put("intention", pending.getIntention());
				cv.put("cphoto", pending.getCustomerPhoto());
				cv.put("cphone", pending.getCustomerPhone());
				// The boolean is stored as 1 or 0, and cursorToCustomer reads it back as true only
				// for 1.
				cv.put("hasim", pending.isHasIM() ? 1 : 0);
				cv.put("contactnum", pending.getContactnum());
				cv.put("contacttime", pending.getContacttime());
				cv.put("contactday", pending.getContactday());
				cv.put("phoneattribute", pending.getPhoneAttribute());
				cv.put("intentionarea", pending.getIntentionarea());
				cv.put("spec", pending.getSpec());
				cv.put("pinyinad", pending.getPinyinad());
				cv.put("pinyinfirst", pending.getPinyinfirt());
				cv.put("pinyinall", pending.getPinyinall());
				cv.put("notepinyinad", pending.getNotepinyinad());
				cv.put("notepinyinfirst", pending.getNotepinyinfirt());
				cv.put("notepinyinall", pending.getNotepinyinall());
				// cid is the primary key, so if the list holds the same cid twice, insert returns
				// -1 for the later entry and only the first is kept; the loop goes on.
				db.insert(TableName, null, cv);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		long end = System.currentTimeMillis();
		Logger.i(this, "add use time:" + (end - start));
	}

	/**
	 * 清除数据
	 */
	private synchronized void clear() {
		// Removes every row of pendingcache with no condition; add calls it before writing the new
		// list.
		SQLiteDatabase db;
		do {
			db = super.getDatabase();
		} while (db == null);
		
		db.execSQL("delete from " + TableName);
		super.close();
	}

	/**
	 * 获取电话号码对应的待办详情
	 * 
	 * @param phone
	 * @return
	 */
	public synchronized Customer getCustomer(String phone) {
		Customer data = null;
		SQLiteDatabase db = super.getDatabase();
		// The phone must match exactly, unlike in fuzzyQuery. Only the first matching row is used,
		// and null means no row matched.
		Cursor cursor = db.rawQuery("select * from pendingcache where cphone = ?", new String[] { phone });
		if (cursor.moveToNext()) {
			data = cursorToCustomer(cursor);
		}

		cursor.close();
		super.close();

		return data;
	}

	/**
	 * 获取待办数据个数
	 * 
	 * @return
	 */
	public synchronized int getCount() {
		int result = 0;

		SQLiteDatabase db = super.getDatabase();
		try {
			// count(*) yields one row, so result is the row count; it is 0 only for an empty table
			// or on error.
			Cursor cursor = db.rawQuery("select count(*) from " + TableName, null);
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}

		return result;
	}

	/**
	 * 获取对应id的待办内容
	 * 
	 * @param cid
	 */
	public synchronized Customer getCustomerById(int cid) {
		SQLiteDatabase db = super.getDatabase();
		Customer pending = null;
		// cid is the primary key, so at most one row matches; the result is null when none does.
		Cursor cursor = db.rawQuery("select * from pendingcache where cid = ?", new String[] { cid + "" });
		if (cursor.moveToNext()) {
			pending = cursorToCustomer(cursor);
		}
		cursor.close();
		super.close();

		return pending;
	}

	/**
	 * 判断对应联系人id的待办是否存在
	 * 
	 * @param cid
	 *            联系人id
	 * @return
	 */
	public synchronized boolean isExit(int cid) {
		boolean isExits = false;
		SQLiteDatabase db = super.getDatabase();
		// Only cid is selected because the answer rests on the row count alone: any count above
		// zero means the entry exists.
		Cursor cursor = db.rawQuery("select cid from pendingcache where cid = ?", new String[] { cid + "" });
		int count = cursor.getCount();
		cursor.close();
		super.close();

		if (count > 0) {
			isExits = true;
		}

		return isExits;
	}

	/**
	 * 更新待办列表意向
	 * 
	 * @param cid
	 * @param intention
	 */
	public synchronized int updateIntention(int cid, String intention) {
		SQLiteDatabase db = super.getDatabase();
		ContentValues values = new ContentValues();
		values.put("intention", intention);
		// Returns the number of rows changed, which is 1 when the cid is present and 0 when it is
		// not, since cid is unique.
		int ret = db.update("pendingcache", values, "cid = ?", new String[] { cid + "" });
		super.close();
		return ret;
	}

	/**
	 * 获取全部待办内容
	 * 
	 * @return 待办内容集合
	 */
	public synchronized List<Customer> getAll() {
		List<Customer> result = new ArrayList<Customer>();
		SQLiteDatabase db = super.getDatabase();
		// Reads every row with no limit or order, unlike the 50-row cap of fuzzyQuery.
		Cursor cursor = db.rawQuery("select * from pendingcache", null);
		while (cursor.moveToNext()) {
			Customer pending = cursorToCustomer(cursor);
			result.add(pending);
		}

		cursor.close();
		super.close();
		return result;
	}

	/**
	 * 将游标中的数据封装成一个Customer对象信息并返回
	 * 
	 * @param cursor
	 * @return
	 */
	private Customer cursorToCustomer(Cursor cursor) {
		Customer pending = new Customer();
		pending.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
		pending.setCustomerName(cursor.getString(cursor.getColumnIndex("cname")));
		// contacttime is set twice: first from datetime, then overwritten from the contacttime
		// column, which is the value the Customer ends up with.
		pending.setContacttime(cursor.getLong(cursor.getColumnIndex("datetime")));
		pending.setOrderId(cursor.getInt(cursor.getColumnIndex("orderid")));
		pending.setOrderType(cursor.getInt(cursor.getColumnIndex("ordertype")));
		pending.setPhoneAttribute(cursor.getString(cursor.getColumnIndex("phoneattribute")));
		pending.setIntentionarea(cursor.getString(cursor.getColumnIndex("intentionarea")));
		pending.setSpec(cursor.getString(cursor.getColumnIndex("spec")));
		pending.setIntention(cursor.getString(cursor.getColumnIndex("intention")));
		pending.setCustomerNoteName(cursor.getString(cursor.getColumnIndex("cnotename")));
		pending.setContacttime(cursor.getLong(cursor.getColumnIndex("contacttime")));
		pending.setContactday(cursor.getLong(cursor.getColumnIndex("contactday")));
		pending.setContactnum(cursor.getInt(cursor.getColumnIndex("contactnum")));
		pending.setCustomerPhone(cursor.getString(cursor.getColumnIndex("cphone")));
		pending.setCustomerPhoto(cursor.getString(cursor.getColumnIndex("cphoto")));
		pending.setCustomerType(cursor.getInt(cursor.getColumnIndex("ctype")));

		pending.setPinyinad(cursor.getString(cursor.getColumnIndex("pinyinad")));
		pending.setPinyinall(cursor.getString(cursor.getColumnIndex("pinyinall")));
		pending.setPinyinfirt(cursor.getString(cursor.getColumnIndex("pinyinfirst")));
		pending.setNotepinyinad(cursor.getString(cursor.getColumnIndex("notepinyinad")));
		pending.setNotepinyinall(cursor.getString(cursor.getColumnIndex("notepinyinall")));
		pending.setNotepinyinfirt(cursor.getString(cursor.getColumnIndex("notepinyinfirst")));

		// Only 1 reads as true; 0 and any other number read as false.
		pending.setHasIM(cursor.getInt(cursor.getColumnIndex("hasim")) == 1);
		return pending;
	}

	/**
	 * 删除某个待办
	 * 
	 * @param id
	 * @return
	 */
	public synchronized int remove(int id) {
		SQLiteDatabase db = super.getDatabase();
		// Deletes by customer id and returns the rows removed, 0 or 1 since cid is unique.
		int result = db.delete(TableName, "cid = ?", new String[] { id + "" });
		super.close();
		return result;
	}

}
