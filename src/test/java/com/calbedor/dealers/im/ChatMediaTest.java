package com.calbedor.dealers.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.im.activity.BigImageActivity;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.activity.OneBigImageActivity;
import com.calbedor.dealers.im.adapter.MessageAdapter;
import com.calbedor.dealers.im.database.ChatDB;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.Voice;
import com.calbedor.dealers.volley.utils.PostFileHelper;
import com.calbedor.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Pictures, voices and car cards in a chat with a customer's own client: sent from the album, the
 * camera and the microphone, received, played, opened large and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.Microphone.class)
public class ChatMediaTest extends ImJobsBase {

	private static final byte[] RECORDED = { '#', '!', 'A', 'M', 'R', '\n', 1 };

	/** The microphone: a recording writes its AMR file; a stop fails while stopFails is set. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		static boolean stopFails;

		@Implementation
		@Override
		protected void stop() {
			if (stopFails) {
				throw new RuntimeException("stop failed"); // as a recorder that got no data yet
			}
			super.stop();
		}

		@Implementation
		@Override
		protected void start() {
			super.start();
			try {
				Files.write(new File(getOutputPath()).toPath(), RECORDED);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The host's media store: pictures by row id (picked, or scanned for the camera). */
	public static class Media extends ContentProvider {
		static final List<File> rows = new ArrayList<File>();

		static Uri add(File file) {
			rows.add(file);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size() - 1);
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) { // scan_file
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { rows.get((int) ContentUris.parseId(uri)).getPath() });
			return c;
		}

		// not called
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private XMPPConnection customer;
	private PacketCollector heard;
	private ActivityController<ChatActivity> chatScreen;
	private ChatActivity chat;
	private Sensor ear;
	private ListView history;
	private MessageAdapter messages;
	private int base;

	/** A new customer writes; 张三 opens the chat from the conversation list. */
	@Before
	public void openChat() throws Exception {
		Media.rows.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		customer = peer("1396" + (System.nanoTime() / 1000 % 10000000 + 10000000 + "").substring(1));
		heard = customer.createPacketCollector(new PacketTypeFilter(Message.class));
		say(Message.Type.chat, new JSONObject().put("text", "在吗"));
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.chat_list_lv);
		until(() -> rows.getAdapter().getCount() > 1 && "周先生".equals(text(rows.getAdapter().getView(1, null, rows),
				R.id.group_child_item_name_tv)));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ear = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(ear).setMaximumRange(5);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ear);
		chatScreen = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		chat = chatScreen.get();
		history = (ListView) chat.findViewById(R.id.chat_lv);
		messages = (MessageAdapter) history.getAdapter();
		shadowOf(Looper.getMainLooper()).idle();
		base = messages.getCount();
	}

	private void say(Message.Type type, JSONObject body) throws Exception {
		Message m = new Message("b13800000001@im.example", type);
		m.setBody(new JSONObject().put("fromName", "周先生").put("body", body).toString());
		customer.sendPacket(m);
	}

	/** The body of the next message of that type that the customer gets. */
	private JSONObject heard(Message.Type type) throws Exception {
		for (Message m; (m = (Message) heard.nextResult(10000)) != null;) {
			if (m.getType() == type) {
				return new JSONObject(m.getBody()).getJSONObject("body");
			}
		}
		throw new AssertionError("not heard: " + type);
	}

	/** The customer's client uploads a file: the reply's result. */
	private static JSONObject upload(String kind, File file) throws Exception {
		Bundle form = new Bundle();
		form.putString("imId", "customer");
		form.putSerializable("myfile", file);
		return new JSONObject(new String(PostFileHelper.postPart("http://upload.example:84/openfireService/upload"
				+ kind + "File.action", form), "UTF-8")).getJSONObject("result");
	}

	private static byte[] bytes(String urlOrPath) throws Exception {
		return urlOrPath.startsWith("http") ? new URL(urlOrPath).openStream().readAllBytes()
				: Files.readAllBytes(new File(urlOrPath).toPath());
	}

	private static int width(String url) throws Exception {
		return ImageIO.read(new URL(url)).getWidth();
	}

	private static File file(String name, int w, int h, byte... content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		if (w > 0) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		out.write(content);
		out.close();
		return file;
	}

	private View row(int position) {
		return messages.getView(position, null, history);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The album: the gallery answers with its row of the picture. */
	private void pick(File file) {
		chat.findViewById(R.id.chat_photoalbum_ll).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Media.add(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The path that the latest success toast names; fails unless that path was scanned for the gallery. */
	private static String savedPath() {
		String path = ShadowToast.getTextOfLatestToast().replace("图片成功保存于:", "");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		return path;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesGoOutFromAlbumAndCameraComeInAndOpenLarge() throws Exception {
		chat.findViewById(R.id.chat_expend_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);

		// the album: a .gif is refused; a photo goes out scaled for the mobile network, with a small copy
		pick(file("anim.gif", 0, 0, (byte) 'G'));
		assertEquals("请选择.jpg,.png格式的图片！", ShadowToast.getTextOfLatestToast());
		pick(file("car.jpg", 1600, 1200));
		JSONObject sent = heard(Message.Type.ah_image);
		assertEquals(800, width(sent.getString("originalUrl")));
		assertEquals(160, width(sent.getString("smallUrl")));

		// the camera writes where the app asks; on wifi the photo keeps 1280 px
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		chat.findViewById(R.id.chat_camera_ll).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri output = (Uri) camera.getExtras().get(MediaStore.EXTRA_OUTPUT);
		Files.write(Media.rows.get((int) ContentUris.parseId(output)).toPath(),
				bytes(file("shot.jpg", 1600, 1200).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1280, width(heard(Message.Type.ah_image).getString("originalUrl")));
		until(() -> messages.getData().get(base + 1).getSendState() == ChatItem.SendState.succeed);

		// the customer sends a photo and a car: the small photo loads, the car shows as a card
		JSONObject photo = upload("Image", file("reply.jpg", 300, 200));
		say(Message.Type.ah_image, new JSONObject().put("smallUrl", photo.getString("smallUri"))
				.put("originalUrl", photo.getString("uri")).put("fileSize", 12.5));
		say(Message.Type.ah_spec, new JSONObject().put("seriesName", "卡罗拉").put("specName", "2014款 1.6L GL-i")
				.put("dealerPrice", 11.98).put("guidPrice", 12.98).put("dealerId", "1").put("dealerName", "华通丰田")
				.put("seriesId", "526").put("specId", "18541"));
		until(() -> messages.getCount() == base + 4);
		View in = row(base + 2);
		until(() -> ((ImageView) in.findViewById(R.id.chat_item_in_iv)).getDrawable() != null);
		assertEquals("12.5K", text(in, R.id.chat_item_in_size_tv));
		View card = row(base + 3);
		assertEquals(View.VISIBLE, card.findViewById(R.id.chat_item_spec_ll).getVisibility());
		assertEquals("卡罗拉 2014款 1.6L GL-i", text(card, R.id.chat_item_spec_content_tv));

		// a row scrolled on to a picture gone from the server no longer shows the one before
		String gone = "http://upload.example:84/files/gone.jpg";
		say(Message.Type.ah_image, new JSONObject().put("smallUrl", gone).put("originalUrl", gone).put("fileSize", 1));
		until(() -> messages.getCount() == base + 5);
		View reused = row(base + 2);
		until(() -> ((ImageView) reused.findViewById(R.id.chat_item_in_iv)).getDrawable() != null);
		messages.getView(base + 4, reused, history);
		assertNull(((ImageView) reused.findViewById(R.id.chat_item_in_iv)).getDrawable());

		// the photo opens large, loads and is saved into the gallery
		in.findViewById(R.id.chat_item_in_popup_ll).performClick();
		Activity one = Robolectric.buildActivity(OneBigImageActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		until(() -> ((ImageView) one.findViewById(R.id.ivimg)).getDrawable() != null);
		one.findViewById(R.id.title_right_btn).performClick();
		assertArrayEquals(bytes(photo.getString("uri")), bytes(savedPath()));

		// a viewer closed before its picture is here leaves the placeholder whole for the next one
		ActivityController<OneBigImageActivity> early = Robolectric.buildActivity(OneBigImageActivity.class).setup();
		early.get().findViewById(R.id.title_left_back_rl).performClick();
		early.pause().stop().destroy();
		assertFalse(((BitmapDrawable) app.getDrawable(R.drawable.bg_big_img)).getBitmap().isRecycled());

		// the pager (as 张三's own photo opens it, with more pictures): pages turn; a picture gone from
		// the server is not saved
		Intent pager = new Intent(chat, BigImageActivity.class).putExtra("index", 1).putExtra("images",
				new ArrayList<String>(Arrays.asList(sent.getString("originalUrl"), photo.getString("uri"),
						"http://upload.example:84/files/gone.jpg")));
		Activity pages = Robolectric.buildActivity(BigImageActivity.class, pager).setup().get();
		View title = pages.getWindow().getDecorView();
		assertEquals("2/3", text(title, R.id.title_text_tv));
		((Gallery) pages.findViewById(R.id.gallery)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", text(title, R.id.title_text_tv));
		pages.findViewById(R.id.title_right_btn).performClick();
		until(() -> "图片保存失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		((Gallery) pages.findViewById(R.id.gallery)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pages.findViewById(R.id.title_right_btn).performClick();
		until(() -> ShadowToast.getTextOfLatestToast().startsWith("图片成功保存于:"));
		assertArrayEquals(bytes(sent.getString("originalUrl")), bytes(savedPath()));
	}

	private static void touch(View button, int action, float y) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String state() {
		return text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.recording_state_tv);
	}

	@Test
	public void voicesAreHeldToRecordAndReceivedOnesPlayInTurn() throws Exception {
		chat.findViewById(R.id.chat_chatmodel_btn).performClick();
		View button = chat.findViewById(R.id.chat_input_voice_btn);

		// released within a second: too short; slid up: cancelled; nothing sent, no file kept
		touch(button, MotionEvent.ACTION_DOWN, 10);
		assertEquals("手指向上，取消发送", state());
		touch(button, MotionEvent.ACTION_UP, 10);
		assertEquals("说话时间太短", state());
		Thread.sleep(800); // presses closer than 800 ms are ignored (the app measures real time)
		touch(button, MotionEvent.ACTION_DOWN, 10);
		touch(button, MotionEvent.ACTION_MOVE, -80);
		assertEquals("松开手指，取消发送", state());
		touch(button, MotionEvent.ACTION_UP, -80);
		assertEquals(base, messages.getCount());
		assertEquals(0, com.calbedor.dealers.im.Config.getDir(com.calbedor.dealers.im.Config.Dir.imVoiceSendDir)
				.list().length);

		// held over a second: the customer gets the recording; held past 60 s: sent when time is up,
		// and the late release sends nothing more
		Thread.sleep(800);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		Thread.sleep(1100);
		touch(button, MotionEvent.ACTION_UP, 10);
		JSONObject voice = heard(Message.Type.ah_voice);
		assertEquals(1, voice.getInt("duration"));
		assertArrayEquals(RECORDED, bytes(voice.getString("url")));
		Thread.sleep(800);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		heard(Message.Type.ah_voice);
		touch(button, MotionEvent.ACTION_UP, 10);
		assertEquals(base + 2, messages.getCount());

		// a recording whose stop fails is not sent
		Microphone.stopFails = true;
		Thread.sleep(800);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		Thread.sleep(1100);
		touch(button, MotionEvent.ACTION_UP, 10);
		Microphone.stopFails = false;
		assertEquals(base + 2, messages.getCount());

		// voices come in, each stored once its file is here; one whose file is gone is kept too
		String[] urls = { upload("Voice", file("a.amr", 0, 0, (byte) 1)).getString("uri"),
				upload("Voice", file("b.amr", 0, 0, (byte) 2)).getString("uri"), "http://upload.example:84/files/gone.amr" };
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < urls.length; i++) {
			say(Message.Type.ah_voice, new JSONObject().put("url", urls[i]).put("duration", 2 + i));
			int count = base + 3 + i;
			until(() -> messages.getCount() == count);
			paths.add(((Voice) messages.getData().get(count - 1).getChat().getContent()).getPath());
		}
		assertArrayEquals(bytes(urls[1]), bytes(paths.get(1)));
		assertNull(paths.get(2));
		assertEquals(View.VISIBLE, row(base + 2).findViewById(R.id.chat_item_in_isplayed_tv).getVisibility());

		// a tap plays the first and marks it played; when it ends the next unplayed one plays
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		row(base + 2).findViewById(R.id.chat_item_in_popup_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(DataSource.toDataSource(paths.get(0))), played);
		assertEquals(View.GONE, row(base + 2).findViewById(R.id.chat_item_in_isplayed_tv).getVisibility());
		assertTrue(ChatDB.getInstance(app).getChatItems(1, messages.getData().get(0).getConversationId(), -1)
				.get(base + 2).isPlayed());
		shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
		assertEquals(DataSource.toDataSource(paths.get(1)), played.get(1));
		assertTrue(messages.getData().get(base + 3).isPlayed());

		// held to the ear a voice plays in the earpiece; leaving the chat gives other sound the speaker back
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(ear).setValues(new float[] { 0 }).build());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		chatScreen.pause();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}
}
