/*
 * Keeps text templates in the template table, each row tagged with an id and a type such as
 * TYPE_BEIZHU or TYPE_SMS, so one table holds several kinds of entry side by side. Every public
 * method is synchronized on the single instance and pairs getDatabase with close in a finally
 * block. addTemplates replaces the whole table and add appends one row. update and the two delete
 * methods match rows by type, and by id where given. getTemplate reads back every row of one type.
 */
package com.calbedor.dealers.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calbedor.dealers.im.model.MsgMemoEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgAndMemoCache extends MyDadabase {
	private static MsgAndMemoCache instance;
	public static final int TYPE_BEIZHU = 1;
	public static final int TYPE_SMS = 2;

	/**
	 * Double-checked locking creates one instance; the context is passed to the constructor, which
	 * does not store it.
	 */
	public static MsgAndMemoCache getInstance(Context context) {
		if (instance == null) {
			synchronized (MsgAndMemoCache.class) {
				if (instance == null) {
					instance = new MsgAndMemoCache(context);
				}
			}
		}

		return instance;
	}

	private MsgAndMemoCache(Context c) {
		super();
	}

	public synchronized void addTemplates(List<MsgMemoEntity> entitys) {
		final SQLiteDatabase db = super.getDatabase();
		try {
			// Every row of every type is cleared first, so afterwards the table holds only the
			// given list. Each insert runs on its own, so a failure partway keeps the rows already
			// inserted and drops the rest.
			db.delete("template", null, null); // 先清空
			for (MsgMemoEntity entity : entitys) {
				String sql = "insert into template(id,content,type) values(?,?,?)";
				db.execSQL(sql, new String[] { entity.getId() + "", entity.getContent(), entity.getType() + "" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	public synchronized void add(MsgMemoEntity entity, int type) {
		final SQLiteDatabase db = super.getDatabase();
		try {
			String sql = "insert into template(id,content,type) values(?,?,?)";
			// The type comes from the argument, not from the entity, unlike in addTemplates.
			db.execSQL(sql, new String[] { entity.getId() + "", entity.getContent(), type + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	public synchronized int update(int id, int type, String content) {
		final SQLiteDatabase db = super.getDatabase();
		int result = 0;
		try {
			String sql = "update template set content=?  where id=? and type=?";
			db.execSQL(sql, new String[] { content + "", id + "", type + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return result;
	}

	public synchronized void clearCache(int type) {
		final SQLiteDatabase db = super.getDatabase();
		try {
			String sql = "delete from template where type=?";
			db.execSQL(sql, new String[] { type + "" });
		} finally {
			close();
		}
	}

	public synchronized void removeTemplate(int id, int type) {
		final SQLiteDatabase db = super.getDatabase();
		try {
			String sql = "delete from template where id=? and type=?";
			db.execSQL(sql, new String[] { id + "", type + "" });
		} finally {
			close();
		}
	}

	public synchronized ArrayList<MsgMemoEntity> getTemplate(int type) {
		ArrayList<MsgMemoEntity> entityList = new ArrayList<MsgMemoEntity>();
		final SQLiteDatabase db = super.getDatabase();
		try {
			String sql = "select id,content from template where type=?";
			Cursor c = db.rawQuery(sql, new String[] { type + "" });
			while (c.moveToNext()) {
				MsgMemoEntity entity = new MsgMemoEntity();
				// Columns are read by position, matching the select list: 0 is id and 1 is
				// content. The type is not selected, so it is filled from the argument.
				entity.setId(c.getInt(0));
				entity.setContent(c.getString(1));
				entity.setType(type);
				entityList.add(entity);
			}
			c.close();
		} catch (Exception e) {
			Log.i(this.getClass().getSimpleName(), e.toString());
		} finally {
			close();
		}
		return entityList;
	}

}
