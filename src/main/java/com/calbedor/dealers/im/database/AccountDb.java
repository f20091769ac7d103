/*
 * Keeps chat accounts in the account table of im_account.db, keyed by phone, through one shared
 * helper built on the application context. insert adds a row, updateLoginDate refreshes the name
 * and login time of an existing one, isExt tells whether a phone is stored, and getAccounts lists
 * them. All methods are synchronized on the one instance.
 */
package com.calbedor.dealers.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.im.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat accounts that have logged in on this device, with their first and last login times. Not the
 * same as db.AccountDB (the CRM account).
 */
public class AccountDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "im_account.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "account";
	private static AccountDb instance;

	private AccountDb() {
		// MyApplication.getInstance is null until the application's onCreate runs, so getInstance
		// must not be called before that.
		super(MyApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized AccountDb getInstance() {
		if (instance == null) {
			instance = new AccountDb();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// phone is the primary key, so inserting a stored phone fails, and SQLiteDatabase.insert
		// then returns -1 instead of throwing.
		db.execSQL("create table IF NOT EXISTS account(phone varchar(100) PRIMARY KEY not null,"
				+ "name varchar(100),createdate integer,logindate integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insert(Account acc) {
		ContentValues values = new ContentValues();
		values.put("phone", acc.getPhoneNumber());
		values.put("name", acc.getName());
		values.put("createdate", acc.getCreateDate());
		values.put("logindate", acc.getLoginDate());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Sets the name and the login time (now).
	 */
	public synchronized void updateLoginDate(String phone, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Milliseconds since the epoch, the same scale getAccounts sorts on.
		values.put("logindate", System.currentTimeMillis());
		// An unknown phone matches no row, so nothing changes and no row is added.
		getWritableDatabase().update(TABLE, values, "phone=?", new String[] { phone });
	}

	public synchronized boolean isExt(String phone) {
		Cursor cursor = getWritableDatabase().rawQuery("select phone from account where phone=?",
				new String[] { phone });
		// true only when at least one row matched.
		boolean ext = cursor.moveToFirst();
		cursor.close();
		return ext;
	}

	/**
	 * The last one logged in comes first.
	 */
	public synchronized List<Account> getAccounts() {
		List<Account> accounts = new ArrayList<Account>();
		Cursor cursor = getWritableDatabase().rawQuery(
				"select phone,name,createdate,logindate from account order by logindate desc", null);
		while (cursor.moveToNext()) {
			accounts.add(new Account(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
					cursor.getLong(3)));
		}
		cursor.close();
		return accounts;
	}

}
