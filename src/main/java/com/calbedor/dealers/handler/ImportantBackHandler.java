/*
 * Sends queued important-customer marks to the server in the background, one request per queued
 * row. begin starts a worker thread unless a run is flagged as in progress; the worker reads all
 * rows from ImportantBackDb, posts each one with the account's sid and did, and deletes a row only
 * after an accepted reply, so other rows stay queued for a later begin call.
 */
package com.calbedor.dealers.handler;

import com.calbedor.dealers.data.Constants.OperateType;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.entity.ImportantBackEntity;
import com.calbedor.dealers.internet.ImportantBackRequest;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.LogF;

import java.util.ArrayList;

/**
 * 标记重点客户后台处理类
 *
 */
public class ImportantBackHandler {
	private static ImportantBackHandler helper;
	/**
	 * Set while submitImportant runs so begin skips starting another thread; since submitImportant
	 * is synchronized, threads that do start run one after another.
	 */
	private boolean isRuning = false;

	public static synchronized ImportantBackHandler getInstance() {
		if (helper == null) {
			helper = new ImportantBackHandler();
		}
		return helper;

	}

	public void begin() {
		if (!isRuning) {
			new Thread(new Runnable() {
				public void run() {
					submitImportant();
				}
			}).start();
		}
	}

	private ImportantBackHandler() {
		
	}
	/**
	 * 提交重点客户数据
	 */
	private synchronized void submitImportant() {
		isRuning = true;
		String[] reply = null;
		ImportantBackDb importantBackDb = ImportantBackDb.getInstance();
		ArrayList<ImportantBackEntity> dbList = importantBackDb.getAll();
		Account account = AccountDB.getInstance().getAccount();
		// The flag is cleared before this early return so later begin calls can start again.
		if (dbList.size() == 0) {
			isRuning = false;
			return;
		}
		LogF.log(OperateType.BackUpload, ImportantBackHandler.class.getSimpleName(),
				"标记重点客户后台回传-数量：" + dbList.size());
		for (int i = 0; i < dbList.size(); i++) {
			ImportantBackEntity entity = dbList.get(i);
			SubmitImportent submit = new SubmitImportent();
			submit.setSid(account.getSid());
			submit.setDid(account.getDid());
			submit.setDatas(entity.getcId());
			submit.setIsmain(entity.getIsMain());
			try {
				reply = ImportantBackRequest.getInstance().submitImportant(com.alibaba.fastjson.JSON.toJSONString(submit));
			} catch (ExceptionMgr e) {
				reply = null;
				e.printStackTrace();
			}
			// A row counts as done when the code is "0" or the message is "ServerError"; a null
			// reply, including one after a caught ExceptionMgr, keeps the row.
			if (reply != null && (reply[0].equals("0") || reply[1].equals("ServerError"))) {
				importantBackDb.delete(entity.get_Id());
			} else {
				LogF.log(OperateType.BackUpload, ImportantBackHandler.class.getSimpleName(),
						"标记重点客户后台回传-失败：" + com.alibaba.fastjson.JSON.toJSONString(submit));
			}
		}
		isRuning = false;
	}

	/**
	 * fastjson serialises this through its getters, so sid, did, datas and ismain become the JSON
	 * keys; datas carries one customer id.
	 */
	public class SubmitImportent {
		private int sid;
		private int did;
		private int datas;
		private int ismain;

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

		public int getDatas() {
			return datas;
		}

		public void setDatas(int datas) {
			this.datas = datas;
		}

		public int getIsmain() {
			return ismain;
		}

		public void setIsmain(int ismain) {
			this.ismain = ismain;
		}
	}
}
