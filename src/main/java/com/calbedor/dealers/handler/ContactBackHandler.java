/*
 * Uploads pending contact-back records from ContactBackDb to the server on a background thread.
 * begin() starts a thread that runs submitOrder(), which loads every stored ContactBackEntity. For
 * each one it fills a SubmitContactEntity with the account's sid, did and token and sends it as
 * fastjson JSON through ContactBackRequest. The local row is deleted only when the reply is a
 * two-element array; failed records stay stored and are sent again on a later begin(). The
 * synchronized submitOrder runs uploads one after another, and isRuning lets begin() skip starting
 * a thread while one is working.
 */
package com.calbedor.dealers.handler;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.data.Constants.OperateType;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.entity.ContactBackEntity;
import com.calbedor.dealers.internet.ContactBackRequest;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.LogF;

import java.util.ArrayList;

public class ContactBackHandler {
	private static ContactBackHandler helper;
	/**
	 * True from the start of submitOrder until it returns, including its early exit on an empty
	 * list.
	 */
	private boolean isRuning = false;

	private ContactBackHandler() {
	}

	public synchronized static ContactBackHandler getInstance() {
		if (helper == null) {
			helper = new ContactBackHandler();
		}
		return helper;
	}

	/**
	 * 提供外部启动的接口
	 */
	public void begin() {
		// A call made while an upload runs does nothing. Records it would have sent are picked up
		// on the next call.
		if (!isRuning) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					submitOrder();
				}
			}).start();
		}
	}

	/**
	 * 提交未回传的数据
	 */
	private synchronized void submitOrder() {
		isRuning = true;
		ArrayList<ContactBackEntity> contactBackList = ContactBackDb
				.getInstance().getAll();
		Account account = AccountDB.getInstance().getAccount();
		if (contactBackList.size() == 0) {
			isRuning = false;
			return;
		}
		LogF.log(OperateType.BackUpload,
				ContactBackHandler.class.getSimpleName(), "处理后台回传-数量："
						+ contactBackList.size());
		for (int i = 0; i < contactBackList.size(); i++) {
			ContactBackEntity entity = contactBackList.get(i);
			SubmitContactEntity sce = new SubmitContactEntity();
			sce.setSid(account.getSid());
			sce.setDid(account.getDid());
			sce.setCid(entity.getcId());
			sce.setOrderid(entity.getOrderId());
			sce.setOrdertype(entity.getOrderType());
			sce.setIsfirst(entity.getIsFirst());
			sce.setSource("android");
			// Seconds since the contact, computed from contactTime in milliseconds. A contact
			// 90000 ms ago sends 90, and integer division drops the remainder, so 1999 ms sends 1.
			sce.setInterval((System.currentTimeMillis() - entity
					.getContactTime()) / 1000);
			sce.setContacttype(entity.getContactType());
			sce.setWaitingtime(entity.getWaitingTime());
			sce.setCallDuration(entity.getCallDuration());
			sce.setUsertoken(AccountDB.getInstance().getUserToken());
			String[] messageArray = null;
			try {
				messageArray = ContactBackRequest.getInstance()
						.submitContact(JSON.toJSONString(sce));
			} catch (ExceptionMgr e) {
				e.printStackTrace();
			}
			// A reply of exactly two strings counts as success. A null reply (for example after a
			// caught ExceptionMgr) or any other length leaves the row in place and logs the
			// payload, so it is retried later.
			if (messageArray != null && messageArray.length == 2) {
				ContactBackDb.getInstance().delete(entity.get_id());
			} else {
				LogF.log(OperateType.BackUpload,
						ContactBackHandler.class.getSimpleName(), "处理后台回传-失败："
								+ JSON.toJSONString(sce));
			}
		}
		isRuning = false;
	}

	/**
	 * Request body. fastjson serializes it through its getters, so each key is the getter's
	 * property name and callingtime goes out as callDuration.
	 */
	class SubmitContactEntity {
		@SuppressWarnings("unused")
		private int sid;
		@SuppressWarnings("unused")
		private int did;
		private int cid;
		private int orderid;
		private int ordertype;
		private int isfirst;
		private String source;
		private int contacttype;
		@SuppressWarnings("unused")
		private long interval;
		private int waitingtime;
		private int callingtime;
		private String usertoken;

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

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public int getOrderid() {
			return orderid;
		}

		public void setOrderid(int orderid) {
			this.orderid = orderid;
		}

		public int getOrdertype() {
			return ordertype;
		}

		public void setOrdertype(int ordertype) {
			this.ordertype = ordertype;
		}

		public int getIsfirst() {
			return isfirst;
		}

		public void setIsfirst(int isfirst) {
			this.isfirst = isfirst;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public long getInterval() {
			return interval;
		}

		public void setInterval(long interval) {
			this.interval = interval;
		}

		public int getContacttype() {
			return contacttype;
		}

		public void setContacttype(int contacttype) {
			this.contacttype = contacttype;
		}

		public int getWaitingtime() {
			return waitingtime;
		}

		public void setWaitingtime(int waitingtime) {
			this.waitingtime = waitingtime;
		}

		public int getCallDuration() {
			return callingtime;
		}

		public void setCallDuration(int callDuration) {
			this.callingtime = callDuration;
		}

		public String getUsertoken() {
			return usertoken;
		}

		public void setUsertoken(String usertoken) {
			this.usertoken = usertoken;
		}
	}
}
