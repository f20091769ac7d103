/*
 * Shows a verification dialog whose title counts down the seconds before a code can be requested
 * again. A Timer thread produces the count, and handler carries each value back to the thread that
 * built this object, where the title is set. Closing the dialog by any path stops the timer
 * through the dismiss listener.
 */
package com.calbedor.dealers.im.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MessageCodeAuthPopup {

	private MessageCodeAuthWindow popupWindow;
	private int waitTime = 0;
	private Timer timer;
	private Handler handler;
	
	public MessageCodeAuthPopup(Context context,View parent,Listener listener){
		popupWindow = new MessageCodeAuthWindow(context, parent);
		popupWindow.setOnCancleListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// This also runs for the cancel button, because that button calls dismiss.
				cancle();
			}
		});
		
		// The handler is bound to the looper of the constructing thread, so setTitle runs there
		// and not on the timer thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int time = msg.arg1;
				popupWindow.setTitle(time+"秒后再次获取");
				super.handleMessage(msg);
			}
			
		};
	}
	
	public void show(){
		popupWindow.show();
		
		// Stops any earlier countdown first, so showing twice does not leave two timers writing
		// waitTime.
		cancle();
		waitTime = 60;
		
		timer = new Timer();
		// Ticks every second from now on, posting waitTime and then decrementing it, from 60 down
		// to 0. The tick that posts 0 stops the timer.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = waitTime;
				handler.sendMessage(msg);
				if(waitTime == 0){
					cancle();
				}else {
					waitTime--;
				}
			}
		}, 0,1000);
	}
	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	private void cancle(){
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	public interface Listener{
		public void onEnter(String code);
	}
}
