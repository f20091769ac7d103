package com.calbedor.dealers.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.im.utils.SharePreUtils;

/**
 * The chat database of the current chat account (SharePreUtils): one file per account, holding the
 * conversation and chat tables. ChatDB and ConversationDB open it through getDatabase().
 */
public class ChatDbHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static ChatDbHelper instance;

	private final String account;

	private ChatDbHelper(Context context, String account) {
		super(context, "im_" + account + ".db", null, DB_VERSION);
		this.account = account;
	}

	/**
	 * Opens the database of the account now in SharePreUtils. The open one is kept when the account
	 * is the same, so callers on other threads are not cut off.
	 */
	public static synchronized void reNewInstance() {
		Context context = MyApplication.getInstance();
		String account = SharePreUtils.getInstance(context).getCurrentAccount().getPhoneNumber();
		if (instance != null && instance.account.equals(account)) {
			return;
		}
		if (instance != null) {
			instance.close();
		}
		instance = new ChatDbHelper(context, account);
	}

	static synchronized SQLiteDatabase getDatabase() {
		if (instance == null) {
			reNewInstance();
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS conversation(_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "jid varchar(100) UNIQUE not null,phone varchar(100),fromname varchar(100),time integer,"
				+ "unreadnum integer not null DEFAULT 0,isdeleted integer not null DEFAULT 0);");
		db.execSQL("create table IF NOT EXISTS chat(_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "chatitemid varchar(50),conversationid varchar(100),isreceived integer,isplayed integer,"
				+ "sendstate varchar(20),fromjid varchar(100),tojid varchar(100),fromname varchar(100),"
				+ "toname varchar(100),time integer,type varchar(20),content blob);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
