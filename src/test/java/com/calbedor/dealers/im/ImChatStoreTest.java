/*
 * Tests the local chat store under Robolectric with a signed-in account, and checks that the app's
 * own message types survive Smack. The first test sets the current account and renews the database
 * helper before it gets any store, then runs conversations, history and common phrases in an order
 * where each step builds on the state left by the one before. The second test serialises an image
 * message to XML and parses it back with Smack's parser before reading its body again. It then
 * sends a voice message through a chat on a connection whose packet sending is captured in a list.
 */
package com.calbedor.dealers.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calbedor.dealers.im.database.ChangyongyuDB;
import com.calbedor.dealers.im.database.ChatDB;
import com.calbedor.dealers.im.database.ChatDbHelper;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.imcore.ChatPacketFilter;
import com.calbedor.dealers.im.model.Account;
import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.model.Image;
import com.calbedor.dealers.im.model.Voice;
import com.calbedor.dealers.im.utils.MessageParses;
import com.calbedor.dealers.im.utils.SharePreUtils;
import com.calbedor.framework.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The chat store (conversations, history, common phrases) and the app's message types through Smack.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatStoreTest {

	private static final String JID = "13800000000@im.example";

	/**
	 * Builds an outgoing item from the fixed sender to the peer; the time also names the item, so
	 * time 1 gives id "c1", which the later lookups by id rely on.
	 */
	private static ChatItem item(String peer, Message.Type type, Object content, long time) {
		Chat chat = new Chat();
		chat.setFromJID("b13900000000");
		chat.setToJID(peer);
		chat.setFromName("销售");
		chat.setTime(time);
		chat.setType(type);
		chat.setContent(content);
		// Items start in the sending state, so the later update to failed is a visible change.
		ChatItem item = new ChatItem(false, peer, false, false, chat, ChatItem.SendState.sending);
		item.setChatItemId("c" + time);
		return item;
	}

	@Test
	public void storeKeepsUnreadByJidOrPhoneHistoryPagesAndPhrases() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharePreUtils.getInstance(ctx).setCurrentAccount(new Account("b13900000000", "销售"));
		ChatDbHelper.reNewInstance();

		// conversations: counted by JID, read by phone; soft delete clears and hides, a revive shows
		ConversationDB conversations = ConversationDB.getInstance(ctx);
		Conversation c = new Conversation();
		c.setFromJID(JID);
		c.setFromName("张三");
		conversations.insert(c);
		conversations.addUnreadnum(JID);
		conversations.addUnreadnum(JID);
		// The count is the same whether read by the bare phone number or by the full JID.
		assertEquals(2, conversations.getUnreadNum("13800000000"));
		assertEquals(2, conversations.getUnreadNum(JID));
		assertEquals(Integer.valueOf(2), conversations.getPhonesOfHasUnread().get("13800000000"));
		assertTrue(conversations.getLastContactTimes().containsKey("13800000000"));
		// A fragment from the middle of the number still finds the one conversation.
		assertEquals(1, conversations.getConversations("3800").size());
		// Delete is soft: the row stays with its deleted flag set, the listing leaves it out and
		// its unread count reads 0.
		conversations.delete(JID);
		assertTrue(conversations.getConversation(JID).isIsdeleted());
		assertEquals(0, conversations.getConversations().size());
		assertEquals(0, conversations.getUnreadNum("13800000000"));
		// Reviving and renaming make it the only listed conversation again, under the new name.
		conversations.updateUndeleted(JID);
		conversations.updateName(JID, "张总");
		assertEquals("张总", conversations.getConversations().get(0).getFromName());
		conversations.addUnreadnum(JID);
		conversations.resetUnreadnum(JID);
		assertEquals(0, conversations.getUnreadNum("13800000000"));

		// history: newest page first, each page oldest first, then the page above the top item
		ChatDB chats = ChatDB.getInstance(ctx);
		ChatItem image = item(JID, Message.Type.ah_image, new Image("/sd/a.jpg", "/sd/s.jpg", 12.5, "/sd/a.jpg"), 1);
		chats.insert(image);
		chats.insert(item(JID, Message.Type.ah_voice, new Voice(null, "/sd/v.amr", 3), 2));
		// Items 3 to 20 are text "m3" to "m20", so with the image at 1 and the voice at 2 this
		// peer holds 20 items.
		for (int i = 3; i <= 20; i++) {
			chats.insert(item(JID, Message.Type.chat, "m" + i, i));
		}
		// Belongs to another peer, so it must not appear in this peer's pages or be removed by its
		// delete.
		chats.insert(item("other@im.example", Message.Type.chat, "x", 21));
		// The first page, with -1 as the anchor, holds the newest 15 of the 20 (times 6 to 20) in
		// oldest-first order, so it runs from "m6" to "m20".
		List<ChatItem> page = chats.getChatItems(1, JID, -1);
		assertEquals(15, page.size());
		assertEquals("m6", page.get(0).getChat().getContent());
		assertEquals("m20", page.get(14).getChat().getContent());
		assertTrue(page.get(0).isFirstOfPage());
		// Anchored at the top item of page 1, the next page holds the remaining 5 (times 1 to 5):
		// the image first, "m5" last; the page above the image is empty.
		List<ChatItem> older = chats.getChatItems(2, JID, page.get(0).getId());
		assertEquals(5, older.size());
		assertEquals(image.getId(), older.get(0).getId());
		assertEquals("m5", older.get(4).getChat().getContent());
		assertEquals(0, chats.getChatItems(3, JID, older.get(0).getId()).size());
		// local file paths survive, which the message body drops; send state and played flag update
		assertEquals("/sd/a.jpg", ((Image) older.get(0).getChat().getContent()).getLocalPath());
		assertEquals("/sd/v.amr", ((Voice) older.get(1).getChat().getContent()).getPath());
		// Both updates address the item by peer JID and item id ("c1" is the image, "c2" the
		// voice).
		chats.update(ChatItem.SendState.failed, JID, "c1");
		chats.updateVoiceState(JID, "c2");
		assertEquals(ChatItem.SendState.failed, chats.getChatItem(JID, "c1").getSendState());
		assertTrue(chats.getChatItem(JID, "c2").isPlayed());
		// The newest item for this peer is "m20"; delete by JID clears only this peer's history.
		assertEquals("m20", chats.getLastChatItem(JID).getChat().getContent());
		chats.delete(JID);
		assertNull(chats.getLastChatItem(JID));
		assertEquals("x", chats.getLastChatItem("other@im.example").getChat().getContent());

		// common phrases: seeded from the resource with ids -1, -2, ...; edit and delete by id
		ChangyongyuDB phrases = new ChangyongyuDB(ctx);
		// The phrase table is expected to start filled with this resource array, in the same
		// order.
		String[] init = ctx.getResources().getStringArray(R.array.changyongyu_init);
		Map<Integer, String> data = phrases.getData();
		assertEquals(Arrays.asList(init), new ArrayList<String>(data.values()));
		assertEquals(Integer.valueOf(-1), data.keySet().iterator().next());
		// Edit and delete take the id as a string, while getData keys it as an integer.
		phrases.edit("-2", "改过的");
		phrases.delete("-1");
		data = phrases.getData();
		assertEquals(init.length - 1, data.size());
		assertFalse(data.containsKey(-1));
		assertEquals("改过的", data.get(-2));
	}

	@Test
	public void appMessageTypesSurviveSmackParseAndChatSend() throws Exception {
		Chat chat = new Chat();
		chat.setFromName("张三");
		chat.setType(Message.Type.ah_image);
		chat.setContent(new Image("http://u/o.jpg", "http://u/s.jpg", 8, "/sd/o.jpg"));
		Message out = new Message(JID, Message.Type.ah_image);
		// The body is the JSON made from the chat, which carries the sender's name and the image
		// content.
		out.setBody(MessageParses.getBodyJson(chat));

		XmlPullParser parser = new MXParser();
		// Namespace processing is on and next() moves to the message's start tag before
		// parseMessage reads it.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(out.toXML()));
		parser.next();
		Message in = (Message) PacketParserUtils.parseMessage(parser);
		assertEquals(Message.Type.ah_image, in.getType());
		// The chat filter accepts the app's image type as a chat packet.
		assertTrue(new ChatPacketFilter().accept(in));
		Chat received = new Chat();
		received.setType(in.getType());
		// The body fills the name and content back in; the received chat takes its type from the
		// parsed message before the body is read.
		MessageParses.parserFillFromNameAndContent(received, in.getBody());
		assertEquals("http://u/s.jpg", ((Image) received.getContent()).getSmallUrl());

		// the chat's send keeps the given type
		final List<Packet> sent = new ArrayList<Packet>();
		// Overriding sendPacket captures what the chat sends without any network; the connection
		// is never connected.
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("localhost", 5222)) {
			@Override
			public void sendPacket(Packet packet) {
				sent.add(packet);
			}
		};
		Message voice = new Message();
		voice.setType(Message.Type.ah_voice);
		voice.setBody("{}");
		// A message that already has a type is sent through a new chat, and the first captured
		// packet must keep that type.
		connection.getChatManager().createChat(JID, null).sendMessage(voice);
		assertEquals(Message.Type.ah_voice, ((Message) sent.get(0)).getType());
	}
}
