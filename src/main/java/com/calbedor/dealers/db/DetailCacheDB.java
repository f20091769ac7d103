/*
 * Caches per-customer detail in the detailcache table, one row per cid, holding contact and order
 * history as fastjson JSON text plus a remark. add(CustomerDetail) writes the whole row, while
 * add(int, String) writes only the remark. getDetail fills a caller-supplied CustomerDetail from
 * the row, and getRemark and deleteDetailCache read or remove by cid. All of them go through a
 * lazily created singleton and call close after use.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetail;
import com.calbedor.dealers.ui.tabs.customer.entity.HistoryContactGroup;
import com.calbedor.dealers.ui.tabs.customer.entity.HistoryOrder;

import java.util.ArrayList;

public class DetailCacheDB extends MyDadabase {

	private static final String TableName = "detailcache";

	private static DetailCacheDB sInstance;

	private DetailCacheDB() {
		super();
	}

	public static DetailCacheDB getInstance() {
		if (sInstance == null) {
			sInstance = new DetailCacheDB();
		}
		return sInstance;
	}

	/**
	 * Returns false without writing when detail is null or when both histories and the remark are
	 * empty; a null history list is stored as an empty string. Example: one order, no contacts and
	 * an empty remark store the order as a JSON array and contact as empty, then return true.
	 */
	public synchronized boolean add(CustomerDetail detail) {
		if (detail == null) {
			return false;
		}

		ArrayList<HistoryContactGroup> contactHistory = detail
				.getContactHistory();
		String contact = "";
		if (contactHistory != null) {
			contact = JSON.toJSONString(contactHistory);
		}

		ArrayList<HistoryOrder> orderHistory = detail.getOrderHistory();
		String order = "";
		if (orderHistory != null) {
			order = JSON.toJSONString(orderHistory);
		}

		String remark = detail.getRemark();
		if (contact.length() == 0 && order.length() == 0
				&& remark.length() == 0) {
			return false;
		}

		SQLiteDatabase db = getDatabase();

		Cursor cursor = db.rawQuery("select * from " + TableName
				+ " where cid = ?", new String[] { detail.getCId() + "" });
		ContentValues values = new ContentValues();
		values.put("cid", detail.getCId());
		values.put("contacthistory", contact);
		values.put("orderhistory", order);
		values.put("remark", remark);

		// Upserts by cid: inserts when no cached row exists, otherwise overwrites all three
		// columns.
		if (cursor.getCount() < 1) {// 如果没有这个CID的缓存就插入这个值
			db.insert(TableName, null, values);
		} else {// 如果有这个CID的缓存就更新这个值
			db.update(TableName, values, "cid = ?",
					new String[] { detail.getCId() + "" });
		}

		cursor.close();
		close();

		return true;
	}

	/**
	 * 添加备注到缓存
	 */
	public synchronized boolean add(int cid, String remark) {
		// Upserts only the remark column, so a new row gets just cid and remark and leaves both
		// history columns unset. Returns true even when the statement failed, because failures are
		// only printed.
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from detailcache where cid = ?",
					new String[] { cid + "" });
			if (cursor.getCount() <= 0) {
				db.execSQL("insert into detailcache(cid,remark) values(?,?)",
						new String[] { cid + "", remark });
			} else {
				db.execSQL("update detailcache set remark=? where cid=?",
						new String[] { remark, cid + "" });
			}
		} catch (Exception e) {
			e.printStackTrace();
			cursor.close();
		}
		close();
		return true;
	}

	/**
	 * Replaces the detail's histories and remark with the cached row matched by its cid, parsing
	 * each JSON column back into a list, and returns whether a row was found.
	 */
	public synchronized boolean getDetail(CustomerDetail detail) {
		if (detail == null) {
			return false;
		}
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		boolean found = false;
		try {
			cursor = db.rawQuery("select * from " + TableName
					+ " where cid = ?", new String[] { detail.getCId() + "" });
			while (cursor != null && cursor.moveToNext()) {
				found = true;
				detail.setCId(cursor.getInt(cursor.getColumnIndex("cid")));

				String contactInfo = cursor.getString(cursor
						.getColumnIndex("contacthistory"));
				String orderInfo = cursor.getString(cursor
						.getColumnIndex("orderhistory"));

				@SuppressWarnings("unchecked")
				ArrayList<HistoryOrder> order = (ArrayList<HistoryOrder>) JSON
						.parseArray(orderInfo, HistoryOrder.class);

				@SuppressWarnings("unchecked")
				ArrayList<HistoryContactGroup> contact = (ArrayList<HistoryContactGroup>) JSON
						.parseArray(contactInfo, HistoryContactGroup.class);

				detail.setOrderHistory(order);
				detail.setContactHistory(contact);
				// getColumnIndex gives -1 when the result has no remark column, and the remark
				// then falls back to empty.
				if (cursor.getColumnIndex("remark") == -1) {
					detail.setRemark("");
				} else {
					detail.setRemark(cursor.getString(cursor
							.getColumnIndex("remark")));
				}
				cursor.close();
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		// With no matching row, detail is left as it was passed in.
		return found;
	}

	/**
	 * Returns the remark of the last matching row, or an empty string when none matches or the
	 * query fails.
	 */
	public synchronized String getRemark(int cid) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		String remark = "";
		try {
			cursor = db.rawQuery(
					"select remark from " + TableName + " where cid = ?",
					new String[] { cid + "" });
			while (cursor != null && cursor.moveToNext()) {
				remark = cursor.getString(cursor.getColumnIndex("remark"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return remark;
	}

	public synchronized int deleteDetailCache(int cid) {// 删除
		int ret = 0;
		SQLiteDatabase db = getDatabase();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + TableName
					+ " where cid = ?", new String[] { cid + "" });
			// The delete runs only when the lookup found a row, and ret keeps its count; otherwise
			// 0 is returned.
			if (cursor.getCount() > 0
					&& (ret = db.delete(TableName, "cid = ?", new String[] { cid
							+ "" })) > 0) {

			}
		} catch (Exception e) {
			e.printStackTrace();
			cursor.close();
		}
		close();
		return ret;
	}
}
