/*
 * Runs the chat connection as a started Android service that clients reach only through
 * broadcasts. onStart builds the current account from the stored login account and asks
 * LoginManager to log in; when LoginManager broadcasts its connect code, the receiver calls
 * xmppManager.startConnect. Incoming XMPP messages become ChatItems, pass through the file
 * engine's download step, then are stored, broadcast and may raise a notification. Outgoing items
 * from ChatActivity are stored, uploaded through the file engine and only then sent to the server,
 * with the outcome saved and broadcast. The static isRuning flag lies between onCreate and
 * onDestroy and keeps startService and stopService from repeating.
 */
package com.calbedor.dealers.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.database.ChatDB;
import com.calbedor.dealers.im.database.ChatDbHelper;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.filehandle.ChatItemFileEngine;
import com.calbedor.dealers.im.imcore.ConnectivityReceiver;
import com.calbedor.dealers.im.imcore.XmppConfig;
import com.calbedor.dealers.im.imcore.XmppManager;
import com.calbedor.dealers.im.manager.LoginManager;
import com.calbedor.dealers.im.model.Account;
import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.utils.DataHelper;
import com.calbedor.dealers.im.utils.MessageParses;
import com.calbedor.dealers.im.utils.Notifys;
import com.calbedor.dealers.im.utils.SharePreUtils;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.util.Logger;

import org.jivesoftware.smack.packet.Message;

/**
 * 
 * 登录服务 需要startService,stopService
 * 
 */
public class XmppService extends Service {
	/**
	 * Action used only by startService and stopService to address this service, within this app's
	 * package (a service Intent must be explicit from Android 5).
	 */
	private static final String XMPP_SERVICE_ACTION = "cn.autohome.im.service.xmppservice.action";

	/**
	 * Action of every broadcast this service sends; its int extra "code" carries one of the
	 * BROADCAST_ACTION_CODE_* values so receivers can tell the events apart.
	 */
	public static final String BROADCAST_ACTION = "com.calbedor.dealers.im.service.XmppService";
	/**
	 * The signature permission (declared in the manifest) that a sender needs to reach the app's
	 * chat receivers below Android 13, where a receiver cannot be registered as not exported.
	 */
	public static final String PERMISSION = "com.calbedor.dealers.permission.IM";
	public static final int BROADCAST_ACTION_CODE_CONNECTED = 9;
	public static final int BROADCAST_ACTION_CODE_DISCONNECTED = 8;
	/**
	 * Sent in reply to ChatListActivity's check request, with the current connection state in the
	 * boolean extra "isOnNet".
	 */
	public static final int BROADCAST_ACTION_CODE_CONNECTION_STATE = 7;
	public static final int BROADCAST_ACTION_CODE_START_CONNECT = 10;

	/**
	 * Received-message broadcasts carry the serializable "chatItem"; send responses carry
	 * "isSucceed" and "chatItemId".
	 */
	public static final int BROADCAST_ACTION_CODE_RECEIVE_MESSAGE = 13;
	public static final int BROADCAST_ACTION_CODE_SEND_RESPONSE = 14;

	/**
	 * Static, so one flag per process: set at the end of onCreate and cleared in onDestroy.
	 */
	private static boolean isRuning;
	private XmppManager xmppManager;
	private ChatItemFileEngine chatItemFileEngine;
	private ConnectivityReceiver connectivityReceiver;
	private BroadcastReceiver receiver;

	/**
	 * Filled in onStart before login is requested; sendHuanyinyv takes the sender name of its
	 * reply from it.
	 */
	private Account acc;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service cannot be bound; everything goes through start, stop and
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		XmppConfig config = new XmppConfig("chat.host.example", Config.xmppPort);
		// 2、实例化
		xmppManager = XmppManager.getInstance(this, config,
				new XmppManager.Listener() {

					@Override
					public void onRegistSucceed() {

					}

					@Override
					public void onReceive(Message message) {
						// Goes through the file engine first; storing and broadcasting happen
						// later in onDownloadedHandle.
						handleReceiveMessage(message);
					}

					@Override
					public void onRegistError() {

					}

					@Override
					public void onDisconnect() {
						Logger.i(this, "onDisconnect");
						Intent intent = new Intent(BROADCAST_ACTION);
						intent.putExtra("code",
								XmppService.BROADCAST_ACTION_CODE_DISCONNECTED);
						XmppService.this.sendBroadcast(intent);
					}

					@Override
					public void onConnected() {
						Logger.i(this, "onConnected");
						// The chat database helper is renewed here and also in onStart after the
						// current account has been stored.
						ChatDbHelper.reNewInstance();
						sendBroadcastLoginInfo(BROADCAST_ACTION_CODE_CONNECTED);
					}

					@Override
					public void onStartConnect() {
						Logger.i(this, "onStartConnect");
						sendBroadcastLoginInfo(BROADCAST_ACTION_CODE_START_CONNECT);
					}
				});

		chatItemFileEngine = new ChatItemFileEngine(
				new ChatItemFileEngine.HandleListener() {

					@Override
					public void onUploadHandled(boolean isSucceed,
							ChatItem chatItem) {
						// Stays false when the upload failed, so the item is marked failed without
						// any XMPP send.
						boolean isSendSucceed=false;
						if (isSucceed) {
							isSendSucceed = sendToXmppServer(chatItem
									.getChat());
						}
						// The state is saved before the response broadcast, so a receiver that
						// reloads the item sees the final state.
						ChatDB.getInstance(getBaseContext()).update(
								isSendSucceed ? ChatItem.SendState.succeed
										: ChatItem.SendState.failed,
								chatItem.getConversationId(),
								chatItem.getChatItemId());
						responseMessageSend(chatItem.getChatItemId(),isSendSucceed);
					}

					@Override
					public void onDownloadedHandle(boolean isSucceed,
							ChatItem chatItem) {
						// Runs whatever isSucceed says, so a received item is stored and shown
						// even if its download failed.
						handleReceiveMessage(chatItem);
					}

				});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A missing code reads as -1, which matches none of the codes checked below.
				int code = intent.getIntExtra("code", -1);
				if (LoginManager.BROADCAST_ACTION.equals(action)){
					if(code==LoginManager.BROADCAST_ACTION_CODE_CONNECT){
						String username = intent.getStringExtra("username");
						// This is the step that opens the XMPP connection, with the username
						// LoginManager puts in its broadcast.
						xmppManager.startConnect(username);
					}
				}else if (ChatListActivity.BROADCAST_ACTION.equals(action)) {
					if(code==ChatListActivity.BROADCAST_ACTION_CODE_CHECK_CONNECT_STATE){
						Logger.i(XmppService.class,"isOnNet:"+xmppManager.isOnNet());
						Intent mIntent = new Intent(BROADCAST_ACTION);
						mIntent.putExtra("code", XmppService.BROADCAST_ACTION_CODE_CONNECTION_STATE);
						mIntent.putExtra("isOnNet", xmppManager.isOnNet());
						sendBroadcast(mIntent);
					}
				} else if (ChatActivity.class.getName().equals(action)) {
					// ChatActivity uses its class name as the action; handleSendMessage picks send
					// or resend by the code.
					handleSendMessage(intent);
				}
			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoginManager.BROADCAST_ACTION);
		intentFilter.addAction(ChatActivity.class.getName());
		intentFilter.addAction(ChatListActivity.BROADCAST_ACTION);
		registerOwnReceiver(this, receiver, intentFilter);
		connectivityReceiver = new ConnectivityReceiver(xmppManager);
		// Registered with its own filter and given the manager, unlike the app-only receiver
		// above.
		registerReceiver(connectivityReceiver, connectivityReceiver.getFilter());
		isRuning = true;
		Logger.i(this, "onCreate");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		// The IM account id is "b" plus the login phone, for example phone 13800000000 gives
		// "b13800000000".
		com.calbedor.dealers.ui.login.entity.Account account = AccountDB.getInstance()
				.getAccount();
		acc=new Account("b"+account.getSphone(),account.getSname());
		// Stored as the current account before the chat database helper is renewed.
		SharePreUtils.getInstance(this).setCurrentAccount(acc);
		ChatDbHelper.reNewInstance();
		Logger.i(this, "phoneNumber:" + acc.getPhoneNumber()
				+ "  name:" + acc.getName());

		//请求登录，登录成功的广播到达后调用xmppManager.startConnect(username)
		new LoginManager(this).login(acc);
		Logger.i(this, "onStart");
	}

	private void handleReceiveMessage(Message message) {
		Chat chat = new Chat();
		chat.setFromJID(StringUtils.getSimpleJID(message.getFrom()));
		// The time is local receipt time, not taken from the message.
		chat.setTime(System.currentTimeMillis());
		chat.setToJID(StringUtils.getSimpleJID(message.getTo()));
		chat.setType(message.getType());
		String fromJID = StringUtils.getSimpleJID(message.getFrom());

		// The body is read by the same helper class that builds outgoing bodies in
		// sendToXmppServer.
		MessageParses.parserFillFromNameAndContent(chat, message.getBody());

		// The second argument is the other party's JID, as in sendHuanyinyv where it is the
		// recipient.
		ChatItem chatItem = new ChatItem(false, fromJID, true, false, chat,
				ChatItem.SendState.succeed);

		chatItemFileEngine.downloadHandle(chatItem);// handle files
	}

	/**
	 * Registers a receiver that takes broadcasts from this app only: not exported on Android 13 and
	 * above, and below that only from senders holding PERMISSION, which only this app's signature gets.
	 */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// TIRAMISU is API level 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, PERMISSION, null);
		}
	}

	public static boolean isRuning() {
		return isRuning;
	}

	public static void startService(Context context) {
		Logger.i(XmppService.class, "startService isRuning:" + isRuning);
		if (!isRuning) {
			// Made explicit with setPackage so only this app's service matches the action.
			context.startService(new Intent(XMPP_SERVICE_ACTION).setPackage(context.getPackageName()));
		}
	}
	public static void stopService(Context context) {
		Logger.i(XmppService.class, "stopService  isRuning:" + isRuning);
		if (isRuning) {
			context.stopService(new Intent(XMPP_SERVICE_ACTION).setPackage(context.getPackageName()));
		}
	}

	@Override
	public void onDestroy() {
		// Both receivers are unregistered before disconnecting so no broadcast reaches a closing
		// manager, and the flag is cleared so startService can start it again.
		unregisterReceiver(receiver);
		unregisterReceiver(connectivityReceiver);
		xmppManager.disconnect();
		isRuning = false;
		Logger.i(this, "onDestroy");
		super.onDestroy();
	}

	/**
	 * 
	 * @param actionCode
	 *            BROADCAST_ACTION_CODE_CONNECTED or BROADCAST_ACTION_CODE_START_CONNECT
	 */
	private void sendBroadcastLoginInfo(int actionCode) {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra("code", actionCode);
		sendBroadcast(intent);
	}

	/**
	 * Keyed by the sender's JID: the conversation row is added or updated first, then the chat
	 * row, unread count, UI broadcast, welcome reply for new conversations, and notification.
	 */
	private void handleReceiveMessage(ChatItem chatItem) {
		Conversation conversation = new Conversation();
		conversation.setFromJID(chatItem.getChat().getFromJID());
		conversation.setFromName(chatItem.getChat().getFromName());
		conversation.setLastMessage(chatItem.getChat());

		// True only when no row existed; a deleted row is restored and counts as existing.
		boolean isNew = updateConversationsDbIfNotExt(conversation);// update or
																	// insert

		ChatDB.getInstance(this).insert(chatItem); // chatDb update

		// Raised by one for each received item.
		ConversationDB.getInstance(this).addUnreadnum(
				chatItem.getChat().getFromJID()); // num++

		sendReceiveMessageBroadcast(chatItem);// show msg

		if (isNew) {
			sendHuanyinyv(conversation);
		}
		sendNotify(chatItem);
	}

	private void sendNotify(ChatItem chatItem) {
		Chat chat = chatItem.getChat();
		if (chat == null) {
			return;
		}

		String fromJID = chat.getFromJID();
		// Notifies when no chat screen is open or the open one shows another sender; for example,
		// with ChatActivity open on A, a message from B notifies and one from A does not.
		if (!ChatActivity.isStart
				|| (fromJID != null && !fromJID.equals(ChatActivity.fromJID))) {
			String content;
			  Message.Type type = chat.getType();
			    // Only these four types give text; any other type returns without a notification.
			    switch (type){
			         case   chat: 
			        	 content = (String) chat.getContent();
				         break;
			         case ah_voice:
			        	 content = "[语音]";
				         break;
			         case ah_image:
			        	 content = "[图片]";
				         break;
			         case  ah_spec:
			        	 content = "[车型]";
			        	 break;
			         default:  
			        	 return;
				}
			  
			  
			
			// Built as "sender:content", for example "sender:[图片]"; a sender who gave no name shows
			// as his phone number, as in the conversation list.
			String name = chat.getFromName();
			StringBuilder msg = new StringBuilder(name != null ? name : StringUtils.getPhoneNumber(fromJID))
				.append(":").append(content);
				// The id comes from the sender's JID, so all messages from one sender share one
				// notification id.
				Notifys.sendImNotify(getApplicationContext(), fromJID.hashCode(),
						msg.toString());
			
		}
	}

	private void sendReceiveMessageBroadcast(ChatItem chatItem) {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra("code",
				XmppService.BROADCAST_ACTION_CODE_RECEIVE_MESSAGE);
		intent.putExtra("chatItem", chatItem);
		sendBroadcast(intent);

	}

	/**
	 * insert or update
	 * 
	 * @param conversation
	 * @return ない：true，ある：false
	 */
	private boolean updateConversationsDbIfNotExt(Conversation conversation) {
		// Looked up by fromJID, which for outgoing messages holds the recipient's JID.
		ConversationDB conversationDB = ConversationDB.getInstance(this);
		Conversation con = conversationDB.getConversation(conversation
				.getFromJID());
		boolean isNew = false;
		if (con == null) {// insert
			conversationDB.insert(conversation);
			isNew = true;
		} else {// update
			if (con.isIsdeleted()) {
				conversationDB.updateUndeleted(conversation.getFromJID());
			}
			String fromName = conversation.getFromName();
			// The name changes only when a non-null name differs from the stored one.
			if (fromName != null && !fromName.equals(con.getFromName())) {// update
				conversationDB.updateName(conversation.getFromJID(), fromName);
			}
			// Every existing conversation gets its time refreshed, restored or not.
			conversationDB.updateTime(conversation.getFromJID());
		}
		return isNew;
	}// end updateConversationsDbIfNotExt

	/**
	 * send welcome message
	 * 
	 * @param conversation
	 */
	private void sendHuanyinyv(Conversation conversation) {
		// Nothing is sent when the configured text is not valid.
		String conntent = DataHelper.getHuanyinyu(this.getBaseContext());
		if (StringUtils.isValid(conntent)) {
			Chat chat = new Chat();
			chat.setContent(conntent);
			chat.setFromName(acc.getName());
			// Sent from the JID the incoming message was addressed to, back to its sender.
			chat.setFromJID(conversation.getLastMessage().getToJID());
			chat.setTime(System.currentTimeMillis());
			chat.setToName(conversation.getFromName());
			chat.setToJID(conversation.getFromJID());
			chat.setType(Message.Type.chat);
			ChatItem item = new ChatItem(false, chat.getToJID(), false, false,
					chat, ChatItem.SendState.sending);

			// Goes through the same path as a user's message, so its outcome arrives as a
			// send-response broadcast.
			sendMessage(item);
		}
	}

	private void responseMessageSend(String chatItemId, boolean isSucceed) {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra("code", XmppService.BROADCAST_ACTION_CODE_SEND_RESPONSE);
		intent.putExtra("isSucceed", isSucceed);
		intent.putExtra("chatItemId", chatItemId);
		sendBroadcast(intent);
	}

	private void handleSendMessage(Intent intent) {
		int code = intent.getIntExtra("code", -1);

		if (code == ChatActivity.BROADCAST_ACTION_CODE_SEND_MESSAGE) {
			ChatItem chatItem = (ChatItem) intent
					.getSerializableExtra("chatItem");

			// A new message is stored and then uploaded.
			sendMessage(chatItem);
		} else if (code == ChatActivity.BROADCAST_ACTION_CODE_RESEND_MESSAGE) {
			String chatItemId = intent.getStringExtra("chatItemId");
			String conversationId = intent.getStringExtra("conversationId");
			// A resend reloads the stored item by conversation and item id and skips the insert,
			// going straight to upload.
			ChatItem chatItem = ChatDB.getInstance(this).getChatItem(
					conversationId, chatItemId);
			chatItemFileEngine.uploadHandle(chatItem);
		}
	}

	/**
	 * update local conversation and chat DB, then hand the item to the file
	 * engine for sending
	 * 
	 * @param chatItem
	 */
	private void sendMessage(ChatItem chatItem) {
		Conversation conversation = new Conversation();
		// From our side the conversation is keyed by the recipient's JID.
		conversation.setFromJID(chatItem.getChat().getToJID());
		conversation.setFromName(chatItem.getChat().getToName());
		conversation.setLastMessage(chatItem.getChat());

		// The new-conversation result is ignored, so outgoing messages never trigger a welcome
		// reply.
		updateConversationsDbIfNotExt(conversation);// conversation DB update

		ChatDB.getInstance(this).insert(chatItem);// Chat DB update

		// The XMPP send happens only in onUploadHandled, after the upload step reports success.
		chatItemFileEngine.uploadHandle(chatItem);
	}

	private boolean sendToXmppServer(Chat ahMessage) {
		// 1、封装消息
		String body = MessageParses.getBodyJson(ahMessage);
		Message message = new Message();
		message.setFrom(ahMessage.getFromJID());
		message.setTo(ahMessage.getToJID());
		message.setBody(body);
		message.setType(ahMessage.getType());

		// 2、通过XmppManager向服务器端发送消息
		Logger.i(this, "chat.sendMessage:" + message.toXML());
		// This return value decides whether the item is saved as succeeded or failed.
		return xmppManager.sendMessage(message);
	}

}
