/*
 * Stores the signed-in account in a local SQLite database through one SQLiteOpenHelper bound to
 * the application context. writeAccount deletes every row before inserting a new user, and each
 * read method keeps the last row it sees. Every public method is synchronized on the instance,
 * fetches the database with getDatabase and balances that with closeDB. A shared counter tracks
 * these opens, and the connection is closed only from finalize, once the counter is back at zero.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.ui.login.entity.Account;

import java.util.concurrent.atomic.AtomicInteger;

public class AccountDB extends SQLiteOpenHelper{
	
	private static AccountDB sInstance;
	
	private static final String ACCOUNT_DB_NAME = "Account.db";
	
	private static final int DB_VERSION = 1;
	/**
	 * Counts callers between getDatabase and closeDB. The counter is static while mDB belongs to
	 * the instance; they stay in step because getInstance hands out a single instance.
	 */
	private static AtomicInteger sOpenCount = new AtomicInteger();
	private SQLiteDatabase mDB;

	private AccountDB(){
		super(MyApplication.getInstance(), ACCOUNT_DB_NAME,null, DB_VERSION);
	}
	
	/**
	 * Creates the helper lazily. It is synchronized on the class so two threads cannot each build
	 * one.
	 */
	public static synchronized AccountDB getInstance(){
		if(sInstance==null){
			sInstance = new AccountDB();
		}
		return sInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows are keyed by the pair (_sid, _did). The column is spelled spositon, and every query
		// against it must use that spelling.
		db.execSQL("create table IF NOT EXISTS account (\n_sid INTEGER not null,"
				+"\nsphone varchar(200) not null,"
				+"\nspwd varchar(200) not null,"
        		+"\nssex INTEGER not null DEFAULT 1,"
        		+"\nsname varchar(200) not null,"
        		+"\nspositon varchar(200)," 
        		+"\nsphoto varchar(200)," 
        		+"\nstoken varchar(200)," 
        		+"\ndevicetoken varchar(200)," 
        		+"\n_did INTEGER not null,"
        		+"\ndname varchar(200) not null,"
        		+"\ndshortname varchar(200) not null,"
        		+"\ndaddress varchar(200) not null," 
        		+"\nstemplate varchar(600)," 
        		+"\nslogindate Long," 
        		+"\nappsettings varchar(100),"
        		+"\nPRIMARY KEY (_sid,_did)"+
        		");");
		// imgcache is created together with the account table, but no method in this class reads
		// or writes it.
		db.execSQL("create table IF NOT EXISTS imgcache (\n_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"\nimg_url varchar(200) not null,"
				+"\nimg_path varchar(200) not null"+
        		");");
	}

	/**
	 * With DB_VERSION at 1 nothing is migrated. Raising the version without adding code here
	 * leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	SQLiteDatabase getDatabase(){
		synchronized (sOpenCount) {
			// Only the caller that raises the count to 1 opens the database; later callers get the
			// cached mDB. If the count drops to zero and rises again, getWritableDatabase runs
			// again and returns the helper's database, which is already open.
			if(sOpenCount.incrementAndGet()==1){
				mDB = getWritableDatabase();
			}
			return mDB;
		}
	}
	
	/**
	 * Only lowers the count. It never closes mDB, so the connection stays open between calls.
	 */
	void closeDB() {
		synchronized (sOpenCount) {
			sOpenCount.decrementAndGet();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes the connection only when the count is 0, that is, after every getDatabase call
		// has been matched by closeDB.
		if(sOpenCount.get()==0){
			if(mDB!=null){
				mDB.close();
			}
		}
	}
	
	public synchronized void writeAccount(Account account){
		
		// devicetoken is not put here. An update therefore keeps the stored device token, and a
		// fresh insert leaves it null until updateDeviceToken runs.
		ContentValues values = new ContentValues();
		values.put("_sid", account.getSid());
		values.put("sphone", account.getSphone());
		values.put("spwd", account.getSpwd());
		values.put("ssex", account.getSsex());
		values.put("sname", account.getSname());
		values.put("spositon", account.getSposition());
		values.put("sphoto", account.getSphoto());
		values.put("stoken", account.getStoken());
		values.put("_did", account.getDid());
		values.put("dname", account.getDname());
		values.put("dshortname", account.getDshortname());
		values.put("daddress", account.getAddress());
		values.put("stemplate", account.getStemplate());
		values.put("slogindate", account.getSloginDate());
		values.put("appsettings", account.getAppSettings());
		
		SQLiteDatabase db = getDatabase();
		// Looks for a row with the same _sid. If one exists it is updated in place; otherwise the
		// table is emptied and the new account inserted, so a different user replaces the previous
		// one.
		Cursor cursor = db.rawQuery("select _sid from account where _sid = ?",
				new String[]{account.getSid()+""});
		int count = cursor.getCount();
		cursor.close();
		if(count>0){
			db.update("account", values, "_sid = ?", 
					new String[]{account.getSid()+""});
		}else{
			db.execSQL("delete from account");
			db.insert("account", null, values);
		}
		closeDB();
	}
	
	public synchronized Account getAccount(){
		
		// Starts from an empty Account, which is returned unchanged if the table has no rows. With
		// several rows, each row overwrites the fields and the last one wins.
		Account account = new Account();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from account", null);
			while (cursor != null && cursor.moveToNext()) {
				
				account.setSid(cursor.getInt(cursor.getColumnIndex("_sid")));
				account.setSphone(cursor.getString(cursor.getColumnIndex("sphone")));
				account.setSpwd(cursor.getString(cursor.getColumnIndex("spwd")));
				account.setSsex(cursor.getInt(cursor.getColumnIndex("ssex")));
				account.setSname(cursor.getString(cursor.getColumnIndex("sname")));
				account.setSposition(cursor.getString(cursor.getColumnIndex("spositon")));
				account.setSphoto(cursor.getString(cursor.getColumnIndex("sphoto")));
				account.setStoken(cursor.getString(cursor.getColumnIndex("stoken")));
				
				account.setDid(cursor.getInt(cursor.getColumnIndex("_did")));
				account.setDname(cursor.getString(cursor.getColumnIndex("dname")));
				account.setDshortname(cursor.getString(cursor.getColumnIndex("dshortname")));
				account.setAddress(cursor.getString(cursor.getColumnIndex("daddress")));
				account.setStemplate(cursor.getString(cursor.getColumnIndex("stemplate")));
				account.setSloginDate(cursor.getLong(cursor.getColumnIndex("slogindate")));
				account.setAppSettings(cursor.getString(cursor.getColumnIndex("appsettings")));
				account.setDeviceToken(cursor.getString(cursor.getColumnIndex("devicetoken")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return account;
	}
	
	public synchronized void updatePhoto(int sid,String photUrl){
		SQLiteDatabase db = getDatabase();
		try {
			// The values are bound as strings, so sid is passed as text; SQLite type affinity
			// compares it with the INTEGER _sid column as a number.
			db.execSQL("update account set sphoto=? where _sid=?",
					new String[]{photUrl,sid+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			closeDB();
		}
	}
	
	public synchronized void updateUserInfo(int sid,String name,int sex){
		SQLiteDatabase db = getDatabase();
		try {
			db.execSQL("update account set sname=?,ssex=? where _sid=?",
					new String[]{name,sex+"",sid+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			closeDB();
		}
	}
	
	public synchronized String getUserToken(){
		
		SQLiteDatabase db = getDatabase();
		String stoken = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select stoken from account", null);
			while (cursor != null && cursor.moveToNext()) {
				stoken = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return stoken;
	}
	
	public synchronized String getDeviceToken(){
		
		SQLiteDatabase db = getDatabase();
		String devicetoken = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select devicetoken from account", null);
			while (cursor != null && cursor.moveToNext()) {
				devicetoken = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return devicetoken;
	}
	
	public synchronized long getLoginDate(){
		
		SQLiteDatabase db = getDatabase();
		// Returns -1 when the table is empty or the query fails. getUserID and getDealerID follow
		// the same rule, while the text getters return an empty string.
		long slogindate = -1;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select slogindate from account",null);
			while (cursor.moveToNext()) {
				slogindate = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return slogindate;
	}
	
	public synchronized void clearLoginDate() {
		
		// getUserID runs before getDatabase. Both are synchronized on this instance, so the nested
		// call re-enters the same lock, and with no other holders the count goes from 1 to 0 and
		// back to 1.
		int uid =getUserID();
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("slogindate", 0);
		// If no account exists, uid is -1 and no row matches, so nothing changes.
		db.update("account", values, "_sid = ?", new String[]{uid + ""});
		closeDB();
	}
	
	public synchronized int getUserID(){
		
		SQLiteDatabase db = getDatabase();
		int sid = -1;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select _sid from account",null);
			while (cursor.moveToNext()) {
				sid = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return sid;
	}
	
	public synchronized int getDealerID(){
		
		SQLiteDatabase db = getDatabase();
		int did = -1;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select _did from account", null);
			while (cursor.moveToNext()) {
				did = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return did;
	}
	
	public synchronized String getPhone(){
		
		SQLiteDatabase db = getDatabase();
		String phone = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select sphone from account", null);
			while (cursor.moveToNext()) {
				phone = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return phone;
	}
	
	public synchronized String getPwd(){
		
		SQLiteDatabase db = getDatabase();
		String spwd = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select spwd from account", null);
			while (cursor.moveToNext()) {
				spwd = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
		return spwd;
	}
	
	public synchronized void updatePushsetting(String appSettings){

		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("appsettings", appSettings);
		// A null where clause updates every row, which here is the single stored account;
		// updateUserToken and updateDeviceToken rely on the same rule.
		db.update("account", values, null, null);
		closeDB();
	}
	
	public synchronized void updateUserToken(String token){

		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("stoken", token);
		db.update("account", values, null, null);
		closeDB();
	}
	
	public synchronized void updateDeviceToken(String token){

		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("devicetoken", token);
		db.update("account", values, null, null);
		closeDB();
	}
}
