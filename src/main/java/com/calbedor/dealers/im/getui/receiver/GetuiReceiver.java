/*
 * Receives push-service broadcasts and switches on the integer "action" extra. Action 10001
 * carries a payload: its bytes are read as a JSON array of n/v pairs, mapped by the "t" code to a
 * PushMessage, then turned into app broadcasts and notifications. Action 10002 carries a new
 * client id, which is stored in AccountDB. GeTuiManager then logs in and registers it, either now
 * or when the network first becomes available. Exceptions from parsing or handling a payload are
 * caught and printed, so a bad payload only drops that message.
 */
package com.calbedor.dealers.im.getui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.Notifys;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetuiReceiver extends BroadcastReceiver {

	/**
	 * Push type codes matching the payload's "t" value; parse and handle both switch on these
	 * constants.
	 */
	private static final int noticePush = 208;
	private static final int pending = 209;
	private static final int order = 210;
	private static final int driver = 211;
	private static final int phone400 = 213;
	
	private static final int imText = 214;
	private static final int imImage = 215;
	private static final int imVoice = 216;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int code = bundle.getInt("action");
		if (code == 10001) {
			// 获取透传(payload)数据
			byte[] payload = bundle.getByteArray("payload");
			// A missing payload becomes an empty string, which JSONArray rejects; the exception is
			// caught below and nothing is handled.
			String data = "";
			if (payload == null) {
				data = "";
			} else {
				// The bytes are decoded with the platform's default charset.
				data = new String(payload);
			}
			Logger.i("data:", data);
			try {
				PushMessage pushMessage = parse(data);
				// parse returns null for a type code it does not know, so such pushes are dropped
				// silently.
				if (pushMessage != null) {
					handle(context, pushMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (code == 10002) {
			// 当cid更改时，1.更新数据库新cid；2.会话登录；3.注册cid。
			String cid = bundle.getString("clientid");
			// The new client id is stored before reg runs, because reg reads the token from
			// AccountDB.
			AccountDB.getInstance().updateDeviceToken(cid);
			final GeTuiManager manager = GeTuiManager.getInstance(context);
			if (NetworkStateWatcher.isNetworkEnable()) {
				manager.login();
				manager.reg();
			} else {
				// When offline, login and reg wait for the first network-enable event; the isdone
				// flag makes this listener act only once, and later events are ignored.
				NetworkStateWatcher.NetworkChangedListener listener = new NetworkStateWatcher.NetworkChangedListener() {
					private boolean isdone=false;
					@Override
					public void onNetworkEnable(boolean isNetworkEnable) {
						if (isNetworkEnable&&!isdone) {
							manager.login();
							manager.reg();
							isdone=true;
						}
					}
				};
				NetworkStateWatcher.register(listener);
			}
		}
	}

	private static void handle(Context context, PushMessage pushMessage) {
		int notifyId = 0;
		switch (pushMessage.getType()) {
		// These three types share handling: a PendingHandle broadcast with Event 170, then a
		// pending notification.
		case pending:
		case phone400:
		case driver:
			LogF.log(Log.WARN, GetuiReceiver.class.getSimpleName(), "分配订单推送");
			Intent pendingBroadcast = new Intent();
			pendingBroadcast.setAction("com.calbedor.dealer.PendingHandle");
			pendingBroadcast.putExtra("Event", 170);
			if (context != null) {
				context.sendBroadcast(pendingBroadcast);
			}
			Notifys.sendPendingNotify(context, pushMessage.getContent());
			break;
		// Orders use their own broadcast action but the same Event value and the same pending
		// notification.
		case order:
			LogF.log(Log.WARN, GetuiReceiver.class.getSimpleName(), "IM下单推送");
			Intent orderBroadcast = new Intent();
			orderBroadcast.setAction("com.calbedor.dealer.OrderHandle");
			orderBroadcast.putExtra("Event", 170);
			if (context != null) {
				context.sendBroadcast(orderBroadcast);
			}
			Notifys.sendPendingNotify(context, pushMessage.getContent());
			break;
		case noticePush:
			LogF.log(Log.WARN, GetuiReceiver.class.getSimpleName(), "公告推送");
			Intent intent = new Intent();
			intent.setAction(NewNoticeReceiver.Action);
			intent.putExtra(NewNoticeReceiver.Key, 1);
			context.sendBroadcast(intent);
			// The "nid" value is parsed as an int; a missing or non-numeric value throws here, and
			// onReceive catches it after the notice broadcast has already gone out.
			Notifys.sendNoticeNotify(context, pushMessage.getContent(),
					Integer.parseInt(pushMessage.getParam()));
			break;
		case imText:
		case imImage:
		case imVoice:
			LogF.log(Log.WARN, GetuiReceiver.class.getSimpleName(), "IM消息推送");
			// IM会话登录后，不弹推送
			if (!XmppService.isRuning()) {
				// Casting the current millisecond time to int keeps its low 32 bits, so pushes in
				// different milliseconds get separate notifications instead of replacing one
				// another.
				notifyId = (int) System.currentTimeMillis();
				Notifys.sendImNotify(context, notifyId, pushMessage.getContent());
			}
			break;
		default:
			break;
		}
	}

	private static PushMessage parse(String data) throws Exception {
		Map<String, String> datas = toMap(data);
		String notifyContent = datas.get("content");
		// "content" is the notification text for every type; "nid" is read only for notice pushes.
		int type = StringHelper.getInt(datas.get("t"), -1);
		PushMessage pushMessage = null;
		switch (type) {
		case noticePush:
			pushMessage = new PushMessage(PushMessage.Type.noticePush, notifyContent, datas.get("nid"));
			break;
		case pending:
			pushMessage = new PushMessage(PushMessage.Type.pending, notifyContent, null);
			break;
		case driver:
			pushMessage = new PushMessage(PushMessage.Type.driver, notifyContent, null);
			break;
		case phone400:
			pushMessage = new PushMessage(PushMessage.Type.phone400, notifyContent, null);
			break;
		case order:
			pushMessage = new PushMessage(PushMessage.Type.order, notifyContent, null);
			break;
		case imText:
			pushMessage = new PushMessage(PushMessage.Type.imText, notifyContent, null);
			break;
		case imImage:
			pushMessage = new PushMessage(PushMessage.Type.imImage, notifyContent, null);
			break;
		case imVoice:
			pushMessage = new PushMessage(PushMessage.Type.imVoice, notifyContent, null);
			break;
		}
		return pushMessage;
	}

	private static Map<String, String> toMap(String data) throws Exception {
		Map<String, String> datas = new HashMap<String, String>();
		// The payload must be a JSON array of objects with "n" and "v". An element missing either
		// key is skipped, and a repeated "n" overwrites the earlier value. Example:
		// [{"n":"t","v":"214"},{"n":"content","v":"hi"}] gives t=214 and content=hi, which parse
		// turns into an imText message.
		JSONArray jsonArr = new JSONArray(data);
		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String key = jsonObj.getString("n");
				String value = jsonObj.getString("v");
				datas.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	public interface OnPendingPushListener {
		void onPending();
	}
}
