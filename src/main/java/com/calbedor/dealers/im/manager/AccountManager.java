/*
 * Keeps a local account table in step with logins: refresh updates or inserts a row keyed by phone
 * number, and getLast reads back the first stored account, or null when none is stored.
 */
package com.calbedor.dealers.im.manager;

import android.content.Context;

import com.calbedor.dealers.im.database.AccountDb;
import com.calbedor.dealers.im.model.Account;

import java.util.List;

public class AccountManager {

	public AccountManager(Context context){

	}
	/**
	 * 刷新登录用户
	 */
	public void refresh(Account acc){
		if(isExt(acc)){
			AccountDb.getInstance().updateLoginDate(acc.getPhoneNumber(), acc.getName());
		}else{
			// A new row gets the current time for both timestamp fields.
			AccountDb.getInstance().insert(new Account(acc.getPhoneNumber(), acc.getName(), System.currentTimeMillis(), System.currentTimeMillis()));
		}
	}
	
	/**
	 * 是否在数据库中存在
	 */
	public boolean isExt(Account acc){
		return AccountDb.getInstance().isExt(acc.getPhoneNumber());
	}
	/**
	 * 获取当前登录的用户
	 */
	public Account getLast(){
		List<Account> list = AccountDb.getInstance().getAccounts();
		return list.size() >0?list.get(0):null;
	}
	
}
