/*
 * Opens and shapes a per-account SQLite file, named with the value from AccountDB's getPhone
 * followed by ".db". onCreate builds every table at version 3. onUpgrade brings older files to the
 * same layout by adding the columns and the log table they lack. MyDadabase keeps one helper made
 * by newInstance, and every table class shares it.
 */
package com.calbedor.dealers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.dealers.base.MyApplication;

class MyDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the file's old version on the
	 * next open. onCreate runs only for a file that has no tables yet.
	 */
	private static int DB_VERSION = 3;

	/**
	 * The account phone is read on each call, so a helper made after the account changes opens a
	 * different file.
	 */
	static synchronized MyDBHelper newInstance() {
		String dbname = AccountDB.getInstance().getPhone() + ".db";
		return new MyDBHelper(MyApplication.getInstance(), dbname);
	}

	private MyDBHelper(Context context, String BD_NAME) {
		super(context, BD_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS contact(cid integer PRIMARY KEY not null,"
				+ "phone varchar(20),name varchar(100),pinyinfirst varchar(100),pinyinad varchar(100),pinyinall  varchar(100),"
				+ "notepinyinfirst varchar(100),notepinyinad varchar(100),notepinyinall  varchar(100),"
				+ "orderid integer,ordertype integer,spec varchar(100),intention varchar(100),notename varchar(100),photo varchar(100),"
				+ "phoneattribute varchar(100),intentionarea varchar(100),important integer, hasim integer,contactnum integer,"
				+ "contacttime integer,contactday integer,updatetime integer);");
		db.execSQL("create table IF NOT EXISTS contactback(_id integer PRIMARY KEY AUTOINCREMENT,cid integer,orderid integer,"
				+ "ordertype integer,isfirst integer,contacttime integer,contacttype integer,waitingtime integer,callingtime integer);");
		db.execSQL("create table IF NOT EXISTS intentionback(_id integer PRIMARY KEY AUTOINCREMENT,cid integer,cintention varchar(50));");
		db.execSQL("create table IF NOT EXISTS importantback(_id integer PRIMARY KEY AUTOINCREMENT,cid integer,ismain integer);");
		db.execSQL("create table IF NOT EXISTS detailcache(cid integer PRIMARY KEY not null,contacthistory varchar(4096),"
				+ "orderhistory varchar(4096),remark varchar(500));");
		db.execSQL("create table IF NOT EXISTS pendingcache(cid integer PRIMARY KEY not null,cname varchar(100),"
				+ "pinyinad varchar(100),pinyinall varchar(100),pinyinfirst varchar(100),notepinyinad varchar(100),notepinyinall varchar(100),"
				+ "notepinyinfirst varchar(100),cnotename varchar(100),cphone varchar(100),cphoto varchar(100),"
				+ "ctype integer,hasim integer,datetime integer,orderid integer,ordertype integer,phoneattribute varchar(100),"
				+ "intentionarea varchar(100),spec varchar(100),intention varchar(100),contactnum integer,contacttime integer,contactday integer);");
		db.execSQL("create table IF NOT EXISTS schedule(_id integer PRIMARY KEY AUTOINCREMENT,cid integer,cname varchar(20)," +
				"year integer,month integer,day integer,time varchar(30),datetime integer," +
				"timerange integer,event varchar(100),eventtype integer,remind integer);");
		// template has no primary key, so the same id and type can be inserted more than once;
		// addTemplates in MsgAndMemoCache empties the table before inserting.
		db.execSQL("create table IF NOT EXISTS template (\n" +
				"id varchar(12),\n" +
				"content varchar(600),\n" +
				"type int \n" +
				");");
		
		db.execSQL("create table IF NOT EXISTS readinfo(_id integer PRIMARY KEY AUTOINCREMENT,keyid integer,type integer);");
		
		// log is created here for new files and in onUpgrade for files older than version 3, so
		// both statements must define the same columns.
		db.execSQL("create table IF NOT EXISTS log(_id integer PRIMARY KEY AUTOINCREMENT,logtime varchar(100),time integer,operatetype integer,source varchar(100),info varchar(256),nettype varchar(100),remark varchar(100));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks add up. A version 1 file gets updatetime here and then also passes the next
		// check, so going from 1 to 3 runs both blocks. A version 2 file runs only the second.
		if (oldVersion == 1) {// 增加联系人更新时间字段
			db.execSQL("ALTER TABLE contact ADD updatetime integer");
		}
		if (oldVersion < 3) {
			// 增加日志表
			db.execSQL("create table IF NOT EXISTS log(_id integer PRIMARY KEY AUTOINCREMENT,logtime varchar(100),time integer,operatetype integer,source varchar(100),info varchar(256),nettype varchar(100),remark varchar(100));");
			
			// 增加contact、pendingcache意向表的意向区域字段
			db.execSQL("alter table contact add intentionarea varchar(100)");
			db.execSQL("alter table pendingcache add intentionarea varchar(100)");
			// 给detailcache增加备注
			db.execSQL("alter table detailcache add remark varchar(500)");
		}
	}
}
