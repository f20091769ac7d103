/*
 * Posts three kinds of status-bar notifications through the Notify helper: instant-message alerts
 * that open the main screen, a running count of customers to contact, and notice alerts that open
 * a notice detail screen with the notice id as an extra. The last two are skipped when the stored
 * account has its pending-notify setting off.
 */
package com.calbedor.dealers.im.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.view.Notify;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.more.NoticeDetailActivity;

public class Notifys {

	private static final String imTitle = "车商汇即时消息";

	private static final String pendingTitle = "车商汇";
	private static final String pendingContent = "您有%s个客户需要联系";
	public static int newPendingNumber = 0;

	public static void sendImNotify(Context context, int notifyId, String content) {

		Intent intent = new Intent(context, MainActivity.class);

		Notify notify = Notify.getInstance(context);
		notify.notify(notifyId, content, imTitle, content, intent);
	}

	// 发送新的 （待联系 通知）
	public static void sendPendingNotify(Context context, String content) {
		Account acc = AccountDB.getInstance().getAccount();

		if(!acc.isPendingNotify()) {
			return;
		}
		
		// A fixed id taken from the title makes each pending alert replace the previous one. The
		// counter is incremented before formatting, so the first call shows 1, the second shows 2,
		// and so on.
		int notifyId = pendingTitle.hashCode();

		String s = String.format(pendingContent, ++newPendingNumber);

		Intent intent = new Intent(context, MainActivity.class);

		Notify notify = Notify.getInstance(context);
		notify.notify(notifyId, s, pendingTitle, s, intent);

	}
	
	// 发送公告通知
		public static void sendNoticeNotify(Context context, String content,int nid) {
			Account acc = AccountDB.getInstance().getAccount();

			if(!acc.isPendingNotify()) {
				return;
			}
			
			int notifyId = (int) SystemClock.currentThreadTimeMillis();

			Intent intent = new Intent(context, NoticeDetailActivity.class);
			intent.putExtra("id",nid);
			
			Notify notify = Notify.getInstance(context);
			notify.notify(notifyId, content, pendingTitle, content, intent);
		}

	public static void cancleAll(Context context) {
		Notify.getInstance(context).cancleAll();
	}

}
