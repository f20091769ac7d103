/*
 * Sends queued customer intention settings to the server in the background as a single batch.
 * begin starts a worker thread unless a run is flagged as in progress; the worker reads every row
 * from IntentionBackDb, packs all of them with the account's sid and did into one request, and
 * deletes all of them after an accepted reply or none of them otherwise.
 */
package com.calbedor.dealers.handler;

import com.calbedor.dealers.data.Constants.OperateType;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.IntentionBackDb;
import com.calbedor.dealers.entity.IntentionBackEntity;
import com.calbedor.dealers.internet.IntentionBackRequest;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.LogF;

import java.util.ArrayList;

/**
 * 意向度设置后台回传处理类
 *
 */
public class IntentionBackHandler {
	private static IntentionBackHandler helper;
	/**
	 * Set while submitIntention runs so begin skips starting another thread; since submitIntention
	 * is synchronized, threads that do start run one after another.
	 */
	private boolean isRuning = false;

	public static synchronized IntentionBackHandler getInstance() {
		if (helper == null) {
			helper = new IntentionBackHandler();
		}
		return helper;

	}

	public void begin() {
		if (!isRuning) {
			new Thread(new Runnable() {
				public void run() {
					submitIntention();
				}
			}).start();
		}
	}

	private IntentionBackHandler() {

	}

	/**
	 * 提交意愿数据
	 */
	private synchronized void submitIntention() {
		isRuning = true;
		String[] reply = null;
		IntentionBackDb intentionBackdb = IntentionBackDb.getInstance();
		ArrayList<IntentionBackEntity> dbList = intentionBackdb.getAll();
		Account account = AccountDB.getInstance().getAccount();
		// The flag is cleared before this early return so later begin calls can start again.
		if (dbList.size() == 0) {
			isRuning = false;
			return;
		}
		LogF.log(OperateType.BackUpload, IntentionBackHandler.class.getSimpleName(),
				"意愿后台回传-数量：" + dbList.size());

		// One payload carries every row, so one failed request keeps the whole batch queued; rows
		// added after getAll are not in dbList and are neither sent nor deleted by this run.
		SubmitIntention submitIntention = new SubmitIntention();
		submitIntention.setSid(account.getSid());
		submitIntention.setDid(account.getDid());
		for (int i = 0; i < dbList.size(); i++) {
			IntentionBackEntity entity = dbList.get(i);
			// Intention is a non-static inner class, so it has to be created through an existing
			// SubmitIntention instance.
			SubmitIntention.Intention intention = submitIntention.new Intention();
			intention.setCid(entity.getCid());
			intention.setCintention(entity.getCintention());
			submitIntention.getDatas().add(intention);
		}
		try {
			reply = IntentionBackRequest.getInstance().submitIntention(
					com.alibaba.fastjson.JSON.toJSONString(submitIntention));
		} catch (ExceptionMgr e) {
			reply = null;
			e.printStackTrace();
		}
		// Accepted means code "0" or message "ServerError"; deletion uses only the ids captured in
		// dbList.
		if (reply != null && (reply[0].equals("0") || reply[1].equals("ServerError"))) {
			for (int i = 0; i < dbList.size(); i++) {
				intentionBackdb.delete(dbList.get(i).get_id());
			}
		} else {
			LogF.log(OperateType.BackUpload,IntentionBackHandler.class.getSimpleName(),
					"意愿后台回传-失败：" + com.alibaba.fastjson.JSON.toJSONString(submitIntention));
		}
		isRuning = false;
	}

	/**
	 * fastjson serialises this through its getters into sid, did and a datas array of objects
	 * keyed cid and cintention.
	 */
	public class SubmitIntention {
		private int sid;
		private int did;
		private ArrayList<Intention> datas;

		public SubmitIntention() {
			datas = new ArrayList<SubmitIntention.Intention>();
		}

		public int getSid() {
			return sid;
		}

		public void setSid(int sid) {
			this.sid = sid;
		}

		public int getDid() {
			return did;
		}

		public void setDid(int did) {
			this.did = did;
		}

		public ArrayList<Intention> getDatas() {
			return datas;
		}

		public void setDatas(ArrayList<Intention> datas) {
			this.datas = datas;
		}

		public class Intention {
			private int cid;
			private String cintention;

			public int getCid() {
				return cid;
			}

			public void setCid(int cid) {
				this.cid = cid;
			}

			public String getCintention() {
				return cintention;
			}

			public void setCintention(String cintention) {
				this.cintention = cintention;
			}
		}
	}
}
