package com.calbedor.dealers.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversations of the current chat account, keyed by the peer's bare JID. The phone column (the
 * JID's node) answers the callers that ask by customer phone.
 */
public class ConversationDB {

	private static final String TABLE = "conversation";
	private static ConversationDB instance;

	private ConversationDB() {
	}

	public static synchronized ConversationDB getInstance(Context context) {
		if (instance == null) {
			instance = new ConversationDB();
		}
		return instance;
	}

	/**
	 * Also returns a soft-deleted conversation; null if the JID was never seen.
	 */
	public synchronized Conversation getConversation(String jid) {
		Cursor cursor = ChatDbHelper.getDatabase().rawQuery(
				"select * from conversation where jid=?", new String[] { jid });
		try {
			return cursor.moveToFirst() ? toConversation(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The time is that of the last message, or now without one.
	 */
	public synchronized void insert(Conversation conversation) {
		ContentValues values = new ContentValues();
		values.put("jid", conversation.getFromJID());
		values.put("phone", StringUtils.getPhoneNumber(conversation.getFromJID()));
		values.put("fromname", conversation.getFromName());
		values.put("time", conversation.getLastMessage() != null ? conversation
				.getLastMessage().getTime() : System.currentTimeMillis());
		ChatDbHelper.getDatabase().insert(TABLE, null, values);
	}

	public synchronized void updateUndeleted(String jid) {
		update(jid, "isdeleted", 0);
	}

	public synchronized void updateName(String jid, String name) {
		ContentValues values = new ContentValues();
		values.put("fromname", name);
		ChatDbHelper.getDatabase().update(TABLE, values, "jid=?", new String[] { jid });
	}

	public synchronized void updateTime(String jid) {
		update(jid, "time", System.currentTimeMillis());
	}

	public synchronized void addUnreadnum(String jid) {
		ChatDbHelper.getDatabase().execSQL(
				"update conversation set unreadnum=unreadnum+1 where jid=?", new Object[] { jid });
	}

	public synchronized void resetUnreadnum(String jid) {
		update(jid, "unreadnum", 0);
	}

	/**
	 * Soft delete: the row stays (a new message revives it), its unread count goes to 0 with its
	 * messages.
	 */
	public synchronized void delete(String jid) {
		ContentValues values = new ContentValues();
		values.put("isdeleted", 1);
		values.put("unreadnum", 0);
		ChatDbHelper.getDatabase().update(TABLE, values, "jid=?", new String[] { jid });
	}

	/**
	 * Conversations not deleted, newest first.
	 */
	public synchronized List<Conversation> getConversations() {
		return query("select * from conversation where isdeleted=0 order by time desc", null);
	}

	/**
	 * Conversations not deleted whose name or phone contains the keyword.
	 */
	public synchronized List<Conversation> getConversations(String keyword) {
		String like = "%" + keyword + "%";
		return query("select * from conversation where isdeleted=0 and (fromname like ? or phone like ?)"
				+ " order by time desc", new String[] { like, like });
	}

	/**
	 * Unread count for a customer phone (a JID is cut to its node first).
	 */
	public synchronized int getUnreadNum(String phone) {
		Cursor cursor = ChatDbHelper.getDatabase().rawQuery(
				"select sum(unreadnum) from conversation where phone=?",
				new String[] { StringUtils.getPhoneNumber(phone) });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * phone -> unread count, for conversations with unread messages.
	 */
	public synchronized Map<String, Integer> getPhonesOfHasUnread() {
		Map<String, Integer> phones = new HashMap<String, Integer>();
		Cursor cursor = ChatDbHelper.getDatabase().rawQuery(
				"select phone,unreadnum from conversation where unreadnum>0", null);
		while (cursor.moveToNext()) {
			phones.put(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
		return phones;
	}

	/**
	 * phone -> last contact time, for every conversation.
	 */
	public synchronized Map<String, Long> getLastContactTimes() {
		Map<String, Long> times = new HashMap<String, Long>();
		Cursor cursor = ChatDbHelper.getDatabase().rawQuery(
				"select phone,time from conversation", null);
		while (cursor.moveToNext()) {
			times.put(cursor.getString(0), cursor.getLong(1));
		}
		cursor.close();
		return times;
	}

	private void update(String jid, String column, long value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		ChatDbHelper.getDatabase().update(TABLE, values, "jid=?", new String[] { jid });
	}

	private List<Conversation> query(String sql, String[] args) {
		List<Conversation> conversations = new ArrayList<Conversation>();
		Cursor cursor = ChatDbHelper.getDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			conversations.add(toConversation(cursor));
		}
		cursor.close();
		return conversations;
	}

	private Conversation toConversation(Cursor cursor) {
		Conversation conversation = new Conversation();
		conversation.setFromJID(cursor.getString(cursor.getColumnIndex("jid")));
		conversation.setFromName(cursor.getString(cursor.getColumnIndex("fromname")));
		conversation.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		conversation.setUnreadNum(cursor.getInt(cursor.getColumnIndex("unreadnum")));
		conversation.setIsdeleted(cursor.getInt(cursor.getColumnIndex("isdeleted")) == 1);
		return conversation;
	}

}
