/*
 * Records the logging-in account in shared preferences and announces it with a broadcast;
 * getCurrentAccount reads the same stored account back.
 */
package com.calbedor.dealers.im.manager;

import android.content.Context;
import android.content.Intent;

import com.calbedor.dealers.im.model.Account;
import com.calbedor.dealers.im.utils.SharePreUtils;

public class LoginManager {

	private SharePreUtils sharePre;
	private Context context;
	public static final String BROADCAST_ACTION = "com.calbedor.dealers.im.manager.LoginActivity";
	public static final int BROADCAST_ACTION_CODE_CONNECT = 0;
	
	
	public LoginManager(Context context){
		this.context = context;
		this.sharePre = SharePreUtils.getInstance(context);
	}
	
	public void login(Account acc){
		// The account is stored before the broadcast is sent, so receivers run after the save call
		// has returned.
		saveCurrentAccount(acc);
		
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra("code", BROADCAST_ACTION_CODE_CONNECT);
		// Receivers get the account's phone number as username, with code 0
		// (BROADCAST_ACTION_CODE_CONNECT).
		intent.putExtra("username",acc.getPhoneNumber());
		context.sendBroadcast(intent);
	}
	
	public interface Listener{
		void onError();
		void onLogined(String userName);
	}
	
	private void saveCurrentAccount(Account acc){
		sharePre.setCurrentAccount(acc);
	}
	public Account getCurrentAccount(){
		return sharePre.getCurrentAccount();
	}
	
	
}
