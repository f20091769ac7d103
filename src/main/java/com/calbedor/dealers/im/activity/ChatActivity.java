/*
 * Runs a one-to-one chat screen with the peer whose JID arrives in the intent, and keeps its
 * message list in step with the local database and the XMPP service. History is read from ChatDB a
 * page at a time and handed to the main-thread handler, which appends newer items at the bottom or
 * inserts older ones at the top of the MessageAdapter. Outgoing text, voice, image and quick-reply
 * messages are first shown in the list in the sending state, then broadcast within this package
 * for the service to deliver. A receiver listens for the service's broadcasts to show incoming
 * messages for this peer and to mark sends as succeeded or failed. The static fromJID and isStart
 * fields expose which chat is open and whether the screen is visible, and the proximity sensor
 * switches audio to the earpiece when the phone is held close.
 */
package com.calbedor.dealers.im.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.adapter.MessageAdapter;
import com.calbedor.dealers.im.database.ChangyongyuDB;
import com.calbedor.dealers.im.database.ChatDB;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.media.AudioRecorder;
import com.calbedor.dealers.im.media.ImSoundPool;
import com.calbedor.dealers.im.model.Account;
import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.ChatItem.SendState;
import com.calbedor.dealers.im.model.Image;
import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.im.model.Voice;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.FileUtils;
import com.calbedor.dealers.im.utils.ImageUtils;
import com.calbedor.dealers.im.utils.NetUtils;
import com.calbedor.dealers.im.utils.SharePreUtils;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.view.ChatListView;
import com.calbedor.dealers.im.view.ResizeLayout;
import com.calbedor.dealers.im.view.inputview.ChatInputRelativelayout;
import com.calbedor.dealers.im.view.inputview.SoftKeybordUtils;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.framework.R;

import org.jivesoftware.smack.packet.Message.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 聊天
 */
public class ChatActivity extends BaseActivity implements
		View.OnClickListener, MessageAdapter.ResendListener,SensorEventListener, View.OnTouchListener {

	/**
	 * Handler message code for the network-error toast; unlike the other codes it is not sent
	 * anywhere in this class.
	 */
	private static final int ERROR = 20;
	
	/**
	 * Set true in onStart and false in onStop, and public static so it can be read without a
	 * reference to this screen.
	 */
	public static boolean isStart;

	private static final int INSERT_MESSAGE = 2;
	private static final int APPEND_MESSAGE = 7;

	private static final int FILE_SELECT = 3;

	private static final int TAKE_PICTURE = 6;

	private static final int UPDATE_MESSAGE_SEND_STATE = 9;

	private static final int SCROLL_TO_BOTTUM = 10;

	private static final int TO_MINGPIAN = 11;

	private static final int FAST_REPLAY = 14;

	/**
	 * Action for every broadcast this screen sends, each marked with one of the three code extras
	 * below.
	 */
	public static final String BROADCAST_ACTION = "com.calbedor.dealers.im.activity.ChatActivity";
	public static final int BROADCAST_ACTION_CODE_SEND_MESSAGE = 0;
	public static final int BROADCAST_ACTION_CODE_RESEND_MESSAGE = 1;
	public static final int BROADCAST_ACTION_CODE_RESET_UNREAD_NUM = 2;

	// 当前聊天对象的jid
	public static String fromJID ;

	private AudioRecorder audioRecorder;
	private ResizeLayout resizeLayout;
	private ChatListView chatLv;
	private ChatInputRelativelayout chatInputRl;
	private MessageAdapter adapter;
	/**
	 * Next history page to read, starting at 1; each load post-increments it and takes the step
	 * back when the page comes back empty.
	 */
	private int pageId = 1;
	/**
	 * Target file for the camera, created before the capture starts and read when TAKE_PICTURE
	 * returns.
	 */
	private File tackPic;
	private ChangyongyuDB changyongyuDB;
	private Account currentAccount;
	private String fromName;
	/**
	 * Quick-reply phrases, built once in onCreate and passed to FastReplayListActivity.
	 */
	private String[] fastReply;
	private ImSoundPool imSoundPool;
	private BroadcastReceiver receiver;
	/**
	 * One-shot callback, static so it can be set before this screen exists; it is cleared after
	 * one successful send response and in onDestroy.
	 */
	private static HandleCallback handleCallback;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Older history for the top of the list; an empty page steps pageId back so the next
			// pull asks for the same page again.
			case INSERT_MESSAGE:
				List<ChatItem> sendMsg = (List<ChatItem>) msg.obj;
				if (sendMsg.size() == 0) {
					pageId--;
					return;
				}
				// Selects the row just past the inserted block so the view stays near where it was
				// instead of jumping; for example 10 older items select position 11.
				int posi = sendMsg.size() + 1;
				Logger.i(this, "");
				adapter.insert(sendMsg);
				adapter.notifyDataSetChanged();
				chatLv.setSelection(posi);
				break;
			case ERROR:
				Toast.makeText(ChatActivity.this,
						"无法连接网络，请检查网络设置", Toast.LENGTH_LONG).show();
				break;

			// Newer items go to the bottom and the list scrolls to them; an empty list is ignored.
			case APPEND_MESSAGE:
				List<ChatItem> items = (List<ChatItem>) msg.obj;
				if (items.size() == 0)
					return;
				adapter.append(items);
				adapter.notifyDataSetChanged();
				scrollToBottum();
				break;
			case SCROLL_TO_BOTTUM:
				int position = adapter.getCount() - 1;
				chatLv.setSelection(position);
				Logger.i("aaa", "滑动到底部:" + position);

				break;
			case UPDATE_MESSAGE_SEND_STATE:
				adapter.notifyDataSetChanged();
			    break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);
		View backView = findViewById(R.id.btnback);
		backView.setOnClickListener(this);

		resizeLayout = (ResizeLayout) findViewById(R.id.chat_resize_rl);
		chatLv = (ChatListView) findViewById(R.id.chat_lv);
		chatInputRl = (ChatInputRelativelayout) findViewById(R.id.chat_input_rl);
		
		currentAccount = SharePreUtils.getInstance(this).getCurrentAccount();

		// fromJID must be present in the intent, because isXiaoMishu and the receiver call equals
		// on it.
		fromJID = getIntent().getStringExtra("fromJID");
		fromName = getIntent().getStringExtra("fromName");

		// The assistant chat hides the quick-reply entry and shows an extra header row above the
		// messages.
		if(isXiaoMishu()){
			chatInputRl.hiddenFastReply();
			View headerView = LayoutInflater.from(this).inflate(R.layout.im_chat_header, null);
			chatLv.addHeaderView(headerView);			
		}
		
		chatLv.setOnTouchListener(this);
		chatLv.setListener(new ChatListView.Listener() {
			
			@Override
			public void loadRef() {
				// Passes the id of the oldest message on screen as the anchor for the older page,
				// or -1 when the list is empty.
				int currentId = -1;
				if(adapter.getCount() > 0){
					currentId = adapter.getData().get(0).getId();				
				}
				insertData(currentId);
			}
		});
		
		chatInputRl.setListener(new ChatInputRelativelayout.ChatInputListener() {

			// 开始录音
			@Override
			public synchronized void onStartRecord() {
				// Any earlier recorder is released first so that only one records at a time.
				if (audioRecorder != null) {
					audioRecorder.release();
					audioRecorder = null;
				}
				audioRecorder = getAudioRecorder();
				// isRecording keeps onSensorChanged in normal audio mode while the user holds the
				// phone close to record.
				isRecording = true;
				audioRecorder.start();
				Logger.i(ChatActivity.this, "onStartRecord");
			}

			// 停止录音
			@Override
			public synchronized void onStopRecord(boolean isSend) {
				Logger.i(ChatActivity.this, "onStopRecord");
				// The isSend flag reaches the listener built in getAudioRecorder, which deletes
				// the file when it is false.
				isRecording = false;
				if (audioRecorder != null) {
					audioRecorder.stop(isSend);
					audioRecorder.release();
					audioRecorder = null;
				}
			}

			// 发送文本
			@Override
			public void onSend(final String content) {
				// The item is shown before it is broadcast, so it appears at once in the sending
				// state and the service's response later updates it by chatItemId.
				ChatItem chatItem = createMessageItem(
						Type.chat, content);
				sendMessageToAdapter(chatItem);
				sendMessageToXmppServer(chatItem);
			}

			// 选取图片

			@Override
			public void onPicSelect() {
				UMHelper.onEvent(ChatActivity.this, UMHelper.Click_IMDetailPage_IMAlbum);
				showPhotoChooser();
			}

			// 拍照

			@Override
			public void onCameraPic() {
				UMHelper.onEvent(ChatActivity.this, UMHelper.Click_IMDetailPage_IMCamera);
				tackPic();
			}

			@Override
			public void onSwitchChatModel() {
			
				
			}

			@Override
			public void onExpendClick() {
			
			}

			@Override
			public void onfastReply() {
				UMHelper.onEvent(ChatActivity.this, UMHelper.Click_IMDetailPage_IMQuickReply);
				Intent intent = new Intent(ChatActivity.this,
						FastReplayListActivity.class);
				intent.putExtra("data", fastReply);
				startActivityForResult(intent, FAST_REPLAY);
			}

			@Override
			public void onResize(boolean bigger) {
				Logger.i("sizeChange", "chatInputRl onResize");
				scrollToBottum();
			}
		});
		
		String name = fromName;
		// The title uses the contact's note name, looked up by the phone number taken from the
		// JID, when one is set, and otherwise fromName.
		String notename = ContactDb.getInstance().getNoteName(StringUtils.getPhoneNumber(fromJID));
		if (StringUtils.isValid(notename)) {
			name = notename;
		}
		TextView titleView = (TextView) findViewById(R.id.tvtitle);
		titleView.setText(name);

		adapter = new MessageAdapter(this, this);
		chatLv.setAdapter(adapter);

		resizeLayout.setListener(new ResizeLayout.ResizeListener() {

			@Override
			public void onSizeChanged(boolean bigger) {
				Logger.i("sizeChange", "view onSizeChanged");
				scrollToBottum();
			}

		});

		changyongyuDB = new ChangyongyuDB(this);
		fastReply = getFastReplay();

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Broadcasts with an unknown code or no code read as -1 and are ignored.
				int code = intent.getIntExtra("code", -1);
				if (code == XmppService.BROADCAST_ACTION_CODE_RECEIVE_MESSAGE) {
					// 接收新消息，更新未读消息条数
					final ChatItem msg = (ChatItem) intent
							.getSerializableExtra("chatItem");
					// Messages for other conversations are ignored; one from this peer clears the
					// unread count before it is shown, since the user is looking at it.
					if (fromJID.equals(msg.getChat().getFromJID())) {
						restUnreadNum();
						sendMessageToAdapter(msg);
					}

				} else if (code == XmppService.BROADCAST_ACTION_CODE_SEND_RESPONSE) {
					boolean isSucceed = intent.getBooleanExtra(
							"isSucceed", false);
					// A successful send runs the pending callback once and clears it; the
					// assistant chat never runs it.
					if (isSucceed && handleCallback != null && !ChatActivity.this.isXiaoMishu()) {
						handleCallback.handled();
						handleCallback = null;
					}
					String chatItemId = intent.getStringExtra("chatItemId");
					// The adapter index maps chatItemId to the item on screen; a response for an
					// item no longer loaded changes no state but still triggers a refresh.
					ChatItem chatItem = adapter.getIndex().get(chatItemId);
					if(chatItem != null){
						chatItem.setSendState(isSucceed ? SendState.succeed
								: SendState.failed);
					}
					handler.obtainMessage(UPDATE_MESSAGE_SEND_STATE).sendToTarget();
				}

			}
		};
		// Only this app's service may send here.
		XmppService.registerOwnReceiver(this, receiver, new IntentFilter(
				XmppService.BROADCAST_ACTION));

		// Clears the unread count on opening, then loads the newest page through the APPEND path,
		// which scrolls to the bottom.
		restUnreadNum();
		appendData();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        _sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The proximity sensor is registered in onResume and unregistered in onPause.
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        imSoundPool = new ImSoundPool(getApplicationContext());

	}
	
	/**
	 * Builds a new recorder each time; when recording finishes, its listener either deletes the
	 * file or sends it as a voice message with its length.
	 */
	private AudioRecorder getAudioRecorder() {
		return new AudioRecorder(new AudioRecorder.OnRecorderListener() {

			@Override
			public void onCompled(File audioFile, long voicelength,
					boolean isSend) {
				Logger.i("audioRecorder", "audioFile:"
						+ audioFile.getAbsolutePath() + " voicelength:"
						+ voicelength);
				// 不发送时删除录音文件
				if (!isSend) {
					if (audioFile.isFile()) {
						audioFile.delete();
					}
					return;
				}
				
				ChatItem chatItem = createMessageItem(
						Type.ah_voice, new Voice(null, audioFile.getAbsolutePath(),
								voicelength));
				sendMessageToAdapter(chatItem);
				sendMessageToXmppServer(chatItem);
			}
		});
	}
	
	private void scrollToBottum() {
		// Scrolls now and again after 400 and 800 ms so the list still ends on the last row if the
		// keyboard or input panel changes its height in between; a touch on the list cancels the
		// pending repeats.
		handler.sendEmptyMessage(SCROLL_TO_BOTTUM);
		handler.sendEmptyMessageDelayed(SCROLL_TO_BOTTUM, 400);
		handler.sendEmptyMessageDelayed(SCROLL_TO_BOTTUM, 800);

	}

	@Override
	protected void onStart() {
		isStart = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isStart = false;
		super.onStop();
	}

	private boolean isXiaoMishu(){
		// Compares the current peer with the assistant's fixed JID from Constants.
		Logger.i(this, "isXiaoMishu:" + fromJID + " " + Constants.XIAO_MI_SHU_JID);
		return fromJID.equals(Constants.XIAO_MI_SHU_JID);
		
	}
	
	@Override
	protected void onResume() {
		UMHelper.onEvent(this, UMHelper.View_IMDetailPage);
		super.onResume();
		// A rate of 0 is SENSOR_DELAY_FASTEST.
		_sensorManager.registerListener(this, mProximiny, 0);
	}

	@Override
	protected void onPause() {
		// Stops any audio the adapter is playing before the screen leaves the foreground.
		adapter.stopAndReleaseAll();
		super.onPause();
		_sensorManager.unregisterListener(this);
		// the earpiece mode set near the ear is this screen's: onResume's sensor sets it again
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	private String[] getFastReplay() {
		// Phrases stored in ChangyongyuDB come first, then the contents of template 4; for example
		// 3 stored phrases and 2 templates fill an array of 5, with the stored ones at indexes 0
		// to 2.
		ArrayList<MsgMemoEntity> list = MsgAndMemoCache.getInstance(this).getTemplate(4);
		Map<Integer, String> data = changyongyuDB.getData();
		String[] fastReply = new String[list.size() + data.size()];
		int i = 0;
		for (String value : data.values()) {
			fastReply[i] = value;
			i++;
		}
		for(MsgMemoEntity entity : list){
			fastReply[i] = entity.getContent();
			i++;
		}
		return fastReply;
	}

	/**
	 * 重置未读消息条数为0
	 */
	private void restUnreadNum() {
		// Clears the stored unread count for this peer, then sends a broadcast limited to this
		// package with code 2 so other parts of the app can refresh their counts.
		ConversationDB.getInstance(getApplicationContext())
				.resetUnreadnum(fromJID);
		Intent intent = new Intent(ChatActivity.BROADCAST_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("code", ChatActivity.BROADCAST_ACTION_CODE_RESET_UNREAD_NUM);
		sendBroadcast(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list closes the input panel and cancels pending scroll-to-bottom messages,
		// so the list does not jump while the user scrolls; returning false leaves the touch for
		// the list itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			chatInputRl.hidden();
			handler.removeMessages(SCROLL_TO_BOTTUM);

		}
		return false;
	}

	private void insertData(final int currentId) {
		Logger.i(this, "insertData start :" + currentId);
		// Reads the current page and then advances pageId; for example, after the first load uses
		// page 1, the first pull uses page 2 and leaves pageId at 3.
		List<ChatItem> item = ChatDB.getInstance(this).getChatItems(
				pageId++, fromJID, currentId);
		Message msg = handler.obtainMessage(INSERT_MESSAGE, item);
		msg.sendToTarget();
		Logger.i(this, "insertData end ");
	}

	private void appendData() {
		// An anchor of -1 asks for the newest messages; an empty page is stepped back here, and
		// the handler then ignores the empty list.
		List<ChatItem> item = ChatDB.getInstance(this)
				.getChatItems(pageId++, fromJID, -1);
		if (item.size() == 0) {
			pageId--;
		}
		Message msg = handler.obtainMessage(APPEND_MESSAGE, item);
		msg.sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			// The soft keyboard is hidden before finishing so it does not stay open over the
			// previous screen.
			SoftKeybordUtils.hideSoftKeybord(this, resizeLayout);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReSend(ChatItem chatItem) {
		// Marks the item as sending again at once; only its ids are broadcast, and the send
		// response updates the state later.
		chatItem.setSendState(SendState.sending);
		adapter.notifyDataSetChanged();
		reSendMessage(chatItem.getChatItemId(), chatItem.getConversationId());
		UMHelper.onEvent(this, UMHelper.Click_IMDetailPage_IMRepeat);
	}

	/**
	 * Set from outside; the receiver runs it after the next successful send in a chat other than
	 * the assistant's.
	 */
	public static void setHandleCallback(HandleCallback handleCallback) {
		ChatActivity.handleCallback = handleCallback;
	}

	private ChatItem createMessageItem(Type type, Object obj) {
		Chat chat = new Chat();
		chat.setContent(obj);
		// The local account is the sender, with its phone number as the sender JID, and the open
		// peer is the recipient; every new item starts in the sending state.
		chat.setFromName(currentAccount.getName());
		chat.setFromJID(currentAccount.getPhoneNumber());
		chat.setTime(System.currentTimeMillis());
		chat.setToName(fromName);
		chat.setToJID(fromJID);
		chat.setType(type);
		return new ChatItem(false, chat.getToJID(), false,
				false, chat,SendState.sending);
	}

	private void sendMessageToXmppServer(ChatItem chatItem) {
		// Limited to this package; carries code 0 and the whole item, and the service reports back
		// with a send response keyed by chatItemId.
		Intent intent = new Intent(ChatActivity.BROADCAST_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("code",
				ChatActivity.BROADCAST_ACTION_CODE_SEND_MESSAGE);
		intent.putExtra("chatItem", chatItem);
		sendBroadcast(intent);
		imSoundPool.play();
	}

	private void reSendMessage(String chatItemId, String conversationId) {
		Intent intent = new Intent(ChatActivity.BROADCAST_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("code",
				ChatActivity.BROADCAST_ACTION_CODE_RESEND_MESSAGE);
		intent.putExtra("chatItemId", chatItemId);
		intent.putExtra("conversationId", conversationId);
		sendBroadcast(intent);
		imSoundPool.play();
	}

	/**
	 * Wraps one item in a list and posts it to the handler, so both sent and received items use
	 * the main-thread APPEND path and its scrolling.
	 */
	private void sendMessageToAdapter(ChatItem chatItem) {
		List<ChatItem> items = new ArrayList<ChatItem>();
		items.add(chatItem);
		Message msg = handler.obtainMessage();
		msg.what = APPEND_MESSAGE;
		msg.obj = items;
		msg.sendToTarget();
	}


	/** 打开图库 */
	private void showPhotoChooser() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// If the chooser cannot be started, the exception is only logged and nothing is sent.
		try {
			// 使用startActivityForResult() 是为了获得被选中图像的URI
			startActivityForResult(Intent.createChooser(intent, "选择文件"),
					FILE_SELECT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case FILE_SELECT:
		case TAKE_PICTURE:
			File file = null;
			try {
				// A gallery image is copied into the image directory before it is processed; a
				// camera image is already at tackPic.
				if (requestCode == FILE_SELECT) {
					// 原文件
					File sourceFile = FileUtils.getPhoto(this, data);
					// 拷贝源文件
					file = FileUtils.copyFile(
							Config.getDir(Config.Dir.imImageTake), sourceFile);
				} else if (requestCode == TAKE_PICTURE) {
					file = tackPic;
				}
				if(file == null) return;
				String fileName = file.getName();
				// Only .jpg and .png names are accepted, in any case; anything else shows a toast
				// and sends nothing.
				if (!(fileName.toLowerCase().endsWith(".jpg") || fileName
						.toLowerCase().endsWith(".png"))) {
					Toast.makeText(this, "请选择.jpg,.png格式的图片！",
							Toast.LENGTH_LONG).show();
					break;
				}
				Logger.i(this, "图片压缩前：" + file.length());
				// The compressed copy is made with the mobile-network flag, and a 70 by 70
				// thumbnail is then made from it.
				File backFile = ImageUtils.getSmallImage(
						Config.getDir(Config.Dir.imImageTake),
						file.getAbsolutePath(),
						NetUtils.isMobile(ChatActivity.this));
				Logger.i(this, "图片压缩后：" + backFile.length());
				File smallFile = ImageUtils.thumb(
						Config.getDir(Config.Dir.imImageSmall),
						backFile.getAbsolutePath(), 70, 70);
				Logger.i(this, "small:" + smallFile);
				// The size is stored as bytes divided by 1000, so a 250000-byte file gives 250.0.
				Image image = new Image(backFile.getAbsolutePath(),
						smallFile.getAbsolutePath(), (double) backFile.length()
								/ 1000, backFile.getAbsolutePath());
				ChatItem chatItem = createMessageItem(
						Type.ah_image, image);
				sendMessageToAdapter(chatItem);
				sendMessageToXmppServer(chatItem);
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "找不到该相片", Toast.LENGTH_LONG).show();
			}
			break;
		case TO_MINGPIAN:
			// When the returning screen asks for it, clears the loaded messages and refreshes the
			// list.
			boolean isClearCache = data.getBooleanExtra("isClearCache", false);
			if (isClearCache) {
				adapter.getData().clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case FAST_REPLAY:
			
			// The text chosen in the quick-reply list is sent like a typed message.
			String text = data.getStringExtra("text");
			ChatItem chatItem = createMessageItem(
					Type.chat, text);
			sendMessageToAdapter(chatItem);
			sendMessageToXmppServer(chatItem);
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void tackPic() {
		// Names the file with the current time in milliseconds and keeps it in a field, because
		// the camera result carries no path.
		tackPic = new File(Config.getDir(Config.Dir.imImageTake),
				System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tackPic));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onDestroy() {
		// Clears the static callback and fromJID so that nothing reached through the class still
		// refers to this closed chat.
		handleCallback = null;
		unregisterReceiver(receiver);
		if(audioRecorder != null){
			audioRecorder.release();
		}		
		fromJID = null;
		imSoundPool.release();
		super.onDestroy();
	}
	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	AudioManager audioManager = null;
	/**
	 * Latest proximity reading, in the same units as the sensor's maximum range.
	 */
	float f_proximiny;
	private boolean isRecording = false;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	
		
		f_proximiny = event.values[0];
        
        // A reading at or above the maximum range means nothing is near and keeps normal mode; a
        // near reading switches to in-call mode, which plays through the earpiece, unless a
        // recording is in progress. For example, with a maximum of 5.0, a reading of 0.0 while not
        // recording gives MODE_IN_CALL.
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else if(isRecording) {
        	audioManager.setMode(AudioManager.MODE_NORMAL);
        } else{
        	audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    
	}
	
	/**
	 * Run once by the send-response broadcast after a successful send.
	 */
	public interface HandleCallback {
		public void handled();
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		
		
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String msg,
			Object[] objs) {
		
		
	}
}
