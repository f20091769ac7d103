/*
 * Posts and removes status bar notifications through one shared instance that holds the system
 * NotificationManager. notify builds a notification that opens the given intent when tapped, with
 * the app's ring tone, vibration and auto-cancel, and posts it under notifyId. cancle and
 * cancleAll remove notifications.
 */
package com.calbedor.dealers.im.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.framework.R;

public class Notify {
	
	private Context context;
	private NotificationManager notificationManager;
	private static Notify instance = null;
	private Notify(Context context){
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
	}
	
	/**
	 * The context passed on the first call is kept for every later call. The null check is
	 * repeated inside a lock on Object.class.
	 */
	public static Notify getInstance(Context context){
		if(instance == null){
			synchronized(Object.class){
				if(instance == null){
					instance = new Notify(context);
				}
			}
		}
		return instance;
	}
	/**
	 * 显示通知
	 */
	public void notify(int notifyId,String tickerText,String title, String content, Intent pendingIntent) {

		// notifyId is also the request code, so each id keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces that PendingIntent's extras with the new intent's.
		PendingIntent pi = PendingIntent.getActivity(context, notifyId, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notify = new Notification();
		
		boolean voice = true;
		boolean shake = true;
		
		// Both flags are set just above, so the notification plays the packaged ring_tone resource
		// and uses the default vibration.
		if(voice && shake){
			notify.sound = Uri.parse("android.resource://"+context.getPackageName() + "/" + R.raw.ring_tone);
			notify.defaults = Notification.DEFAULT_VIBRATE;
		}
		else {
			if(voice){
				notify.sound = Uri.parse("android.resource://"+context.getPackageName() + "/" + R.raw.ring_tone);
				notify.vibrate = null;
			}
			else if(shake){
				notify.sound = null;
				notify.defaults = Notification.DEFAULT_VIBRATE;
			}
			else {
				notify.vibrate = null;
				notify.sound = null;
				notify.defaults = Notification.DEFAULT_LIGHTS;
			}
		}
		
		
		notify.icon = R.drawable.notify_icon;
		notify.tickerText = tickerText;
		notify.when = System.currentTimeMillis();
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		
		notify.setLatestEventInfo(context, title, content, pi);
		// Posting again under the same id replaces the earlier notification.
		notificationManager.notify(notifyId, notify);
	}

	public void cancle(int notifyId){
		notificationManager.cancel(notifyId);
	}
	
	public void cancleAll(){
		notificationManager.cancelAll();
	}
}
