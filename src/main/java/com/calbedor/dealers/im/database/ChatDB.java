package com.calbedor.dealers.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.ChatItem;

import org.jivesoftware.smack.packet.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat history of the current chat account. An item's conversationId is the peer's bare JID. The
 * content (String, Voice, Image or TempSpec) is kept serialized whole, so the local file paths
 * (Voice.path, Image.localPath) that the message body does not carry, and the urls still unset
 * before upload, come back as stored.
 */
public class ChatDB {

	private static final String TABLE = "chat";
	/** Items per page of getChatItems. */
	private static final int PAGE_SIZE = 15;
	private static ChatDB instance;

	private ChatDB() {
	}

	public static synchronized ChatDB getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDB();
		}
		return instance;
	}

	/**
	 * Stores the item and gives it its row id.
	 */
	public synchronized void insert(ChatItem chatItem) {
		Chat chat = chatItem.getChat();
		ContentValues values = new ContentValues();
		values.put("chatitemid", chatItem.getChatItemId());
		values.put("conversationid", chatItem.getConversationId());
		values.put("isreceived", chatItem.isReceived() ? 1 : 0);
		values.put("isplayed", chatItem.isPlayed() ? 1 : 0);
		values.put("sendstate", chatItem.getSendState().name());
		values.put("fromjid", chat.getFromJID());
		values.put("tojid", chat.getToJID());
		values.put("fromname", chat.getFromName());
		values.put("toname", chat.getToName());
		values.put("time", chat.getTime());
		values.put("type", chat.getType().name());
		values.put("content", toBytes(chat.getContent()));
		long id = ChatDbHelper.getDatabase().insert(TABLE, null, values);
		chatItem.setId((int) id);
	}

	public synchronized void update(ChatItem.SendState sendState, String conversationId, String chatItemId) {
		ContentValues values = new ContentValues();
		values.put("sendstate", sendState.name());
		ChatDbHelper.getDatabase().update(TABLE, values, "conversationid=? and chatitemid=?",
				new String[] { conversationId, chatItemId });
	}

	public synchronized void updateVoiceState(String conversationId, String chatItemId) {
		ContentValues values = new ContentValues();
		values.put("isplayed", 1);
		ChatDbHelper.getDatabase().update(TABLE, values, "conversationid=? and chatitemid=?",
				new String[] { conversationId, chatItemId });
	}

	public synchronized ChatItem getChatItem(String conversationId, String chatItemId) {
		List<ChatItem> items = query("select * from chat where conversationid=? and chatitemid=?",
				new String[] { conversationId, chatItemId });
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * The newest item of a conversation, or null.
	 */
	public synchronized ChatItem getLastChatItem(String jid) {
		List<ChatItem> items = query("select * from chat where conversationid=? order by _id desc limit 1",
				new String[] { jid });
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * One page of a conversation, oldest first: the newest items when currentId is -1, else the
	 * items just before the item with id currentId (the top one shown). Empty when there is no more.
	 * The first item is marked first of page. Paging goes by currentId alone, so pageId is not used.
	 */
	public synchronized List<ChatItem> getChatItems(int pageId, String jid, int currentId) {
		List<ChatItem> items;
		if (currentId == -1) {
			items = query("select * from chat where conversationid=? order by _id desc limit " + PAGE_SIZE,
					new String[] { jid });
		} else {
			items = query("select * from chat where conversationid=? and _id<? order by _id desc limit "
					+ PAGE_SIZE, new String[] { jid, String.valueOf(currentId) });
		}
		Collections.reverse(items);
		if (!items.isEmpty()) {
			items.get(0).setFirstOfPage(true);
		}
		return items;
	}

	/**
	 * Removes every item of a conversation.
	 */
	public synchronized void delete(String jid) {
		ChatDbHelper.getDatabase().delete(TABLE, "conversationid=?", new String[] { jid });
	}

	private List<ChatItem> query(String sql, String[] args) {
		List<ChatItem> items = new ArrayList<ChatItem>();
		Cursor cursor = ChatDbHelper.getDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			items.add(toChatItem(cursor));
		}
		cursor.close();
		return items;
	}

	private ChatItem toChatItem(Cursor c) {
		Chat chat = new Chat();
		chat.setFromJID(c.getString(c.getColumnIndex("fromjid")));
		chat.setToJID(c.getString(c.getColumnIndex("tojid")));
		chat.setToName(c.getString(c.getColumnIndex("toname")));
		chat.setTime(c.getLong(c.getColumnIndex("time")));
		chat.setType(Message.Type.fromString(c.getString(c.getColumnIndex("type"))));
		chat.setFromName(c.getString(c.getColumnIndex("fromname")));
		chat.setContent(fromBytes(c.getBlob(c.getColumnIndex("content"))));

		ChatItem item = new ChatItem(false, c.getString(c.getColumnIndex("conversationid")),
				c.getInt(c.getColumnIndex("isreceived")) == 1, c.getInt(c.getColumnIndex("isplayed")) == 1,
				chat, ChatItem.SendState.valueOf(c.getString(c.getColumnIndex("sendstate"))));
		item.setId(c.getInt(c.getColumnIndex("_id")));
		item.setChatItemId(c.getString(c.getColumnIndex("chatitemid")));
		return item;
	}

	private static byte[] toBytes(Object content) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(content);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * null when the stored content cannot be read back.
	 */
	private static Object fromBytes(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
