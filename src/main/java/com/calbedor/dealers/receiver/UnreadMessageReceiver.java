package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.service.XmppService;

import java.util.Map;

/**
 * Watches the IM broadcasts that change unread counts (a message received, a chat opened, a
 * conversation deleted) and hands the listener the total number of unread messages.
 */
public class UnreadMessageReceiver extends BroadcastReceiver {

	public interface Listener {
		void onChange(int unReadTotalNum);
	}

	private Context mContext;
	private Listener mListener;

	public UnreadMessageReceiver(Context context, Listener listener) {
		mContext = context;
		mListener = listener;
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(XmppService.BROADCAST_ACTION);
		filter.addAction(ChatActivity.BROADCAST_ACTION);
		filter.addAction(ChatListActivity.BROADCAST_ACTION);
		mContext.registerReceiver(this, filter);
	}

	public void unregister() {
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int code = intent.getIntExtra("code", -1);
		// Each action also carries codes that leave the counts alone (connection state, sending).
		boolean changed = (XmppService.BROADCAST_ACTION.equals(action)
				&& code == XmppService.BROADCAST_ACTION_CODE_RECEIVE_MESSAGE)
				|| (ChatActivity.BROADCAST_ACTION.equals(action)
						&& code == ChatActivity.BROADCAST_ACTION_CODE_RESET_UNREAD_NUM)
				|| (ChatListActivity.BROADCAST_ACTION.equals(action)
						&& code == ChatListActivity.BROADCAST_ACTION_CODE_DELETE_CONVERSATION);
		if (!changed) {
			return;
		}
		int total = 0;
		Map<String, Integer> unread = ConversationDB.getInstance(context).getPhonesOfHasUnread();
		for (Integer n : unread.values()) {
			total += n;
		}
		mListener.onChange(total);
	}
}
