package com.calbedor.dealers.im.utils;

import android.content.Context;

import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.im.model.MsgMemoEntity;

import java.util.List;

public class DataHelper {

	/**
	 * 欢迎语: the last stored welcome template (type 3), the same one the template screen edits.
	 * Null when none is stored.
	 */
	public static String getHuanyinyu(Context context) {
		List<MsgMemoEntity> list = MsgAndMemoCache.getInstance(context).getTemplate(3);
		if (list.size() == 0) {
			return null;
		}
		return list.get(list.size() - 1).getContent();
	}

}
