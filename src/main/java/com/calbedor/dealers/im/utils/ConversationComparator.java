package com.calbedor.dealers.im.utils;

import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.Conversation;

import java.util.Comparator;

/**
 * Newest first, by the last message's time, or the conversation's own time when it has no
 * message left.
 */
public class ConversationComparator implements Comparator<Conversation> {

	@Override
	public int compare(Conversation lhs, Conversation rhs) {
		long l = getTime(lhs);
		long r = getTime(rhs);
		return l < r ? 1 : (l == r ? 0 : -1);
	}

	private long getTime(Conversation conversation) {
		Chat last = conversation.getLastMessage();
		return last == null ? conversation.getTime() : last.getTime();
	}

}
