/*
 * Records contact entries in the contactback table. Each entry holds a customer id, order id and
 * order type, plus the contact time, contact type, waiting time and call duration. One shared
 * instance inserts entries, lists them oldest first, deletes by _id, counts them, and checks
 * whether a customer/order triple already exists. Every method is synchronized, gets the database
 * through getDatabase and calls close in its finally block; failures are logged and the defaults
 * kept.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

import com.calbedor.dealers.entity.ContactBackEntity;

import java.util.ArrayList;

public class ContactBackDb extends MyDadabase{
	
	private static ContactBackDb instance;
	
	public static synchronized ContactBackDb getInstance(){
		
		if(instance==null){
			instance = new ContactBackDb();
		}
		return instance;
	}
	
	public synchronized void addContactBack(ContactBackEntity obj){
		
		try {
			// All eight values are bound as strings built by concatenation. _id is left out of the
			// insert and is read back later in getAll.
			String sql = "insert into contactback(cid, orderid,ordertype,isfirst,contacttime,contacttype,waitingtime,callingtime) values (?, ?,?,?,?,?,?,?)";
			getDatabase().execSQL(sql, new String[]{
					obj.getcId() + "",
					obj.getOrderId() + "",
					obj.getOrderType() + "",
					obj.getIsFirst() + "",
					obj.getContactTime() + "",
					obj.getContactType() + "",
					obj.getWaitingTime() + "",
					obj.getCallDuration() + ""
					});
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"addContactBack Error : " + e);
		} finally {
			close();
		}
	}
	
	public synchronized ArrayList<ContactBackEntity> getAll(){
		
		ArrayList<ContactBackEntity> result = new ArrayList<ContactBackEntity>();
		Cursor cursor = null;
		try {
			// Sorted by contacttime ascending, so the oldest records come first. The getters below
			// read by position, so their indexes must match the order of this select list.
			cursor = getDatabase().rawQuery(
					"SELECT _id,cid, orderid,ordertype,isfirst,contacttime,contacttype,waitingtime,callingtime" +
					" FROM contactback" +
					" order by contacttime asc", null);
			while(cursor.moveToNext()){
				ContactBackEntity entity =  new ContactBackEntity();
				entity.set_id(cursor.getInt(0));
				entity.setcId(cursor.getInt(1));
				entity.setOrderId(cursor.getInt(2));
				entity.setOrderType(cursor.getInt(3));
				entity.setIsFirst(cursor.getInt(4));
				entity.setContactTime(cursor.getLong(5));
				entity.setContactType(cursor.getInt(6));
				entity.setWaitingTime(cursor.getInt(7));
				entity.setCallDuration(cursor.getInt(8));
				result.add(entity);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getContactBackList Error:" + e);
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			close();
		}
		return result;
	}
	
	public synchronized void delete(int _id){
		try {
			String sql = "delete from contactback where _id=?";
			getDatabase().execSQL(sql,
					new String[] { _id + "" });
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"delete : contactback Error " + e);
		} finally {
			close();
		}
	}
	
	public synchronized int getCount(){
		
		int result = 0;
		try {
			// count(*) always yields one row, so the loop reads it once and stops; 0 is returned
			// if the query fails.
			Cursor cursor = getDatabase().rawQuery("select count(*) from contactback",null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					result = cursor.getInt(0);
					break;
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"delete : contactback Error " + e);
		} finally {
			close();
		}
		return result;
	}
	
	public synchronized boolean contain(int cid,int orderId,int orderType){
		
		boolean result = false;
		try {
			Cursor cursor = getDatabase().rawQuery("select count(*) from contactback where cid = ? and orderid = ? and ordertype = ?",
					new String[] { cid + "",orderId + "",orderType + "" });
			if(cursor!=null){
				while(cursor.moveToNext()){
					// True when at least one row has the same cid, orderid and ordertype; a count
					// of 2 still gives true.
					result = cursor.getInt(0) != 0;
					break;
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"delete : contactback Error " + e);
		} finally {
			close();
		}
		return result;
	}
}
