/*
 * A popup centred over the screen while a voice message is recorded, with three exclusive states:
 * recording with an animated icon, a slide-up cancel hint, and too short. The constructor inflates
 * the layout into a wrap-content PopupWindow and takes the animation from the recording view's
 * background, which must be an AnimationDrawable. Callers show it, switch states as the finger
 * moves, and close it with dismiss or dismissDaly. noticeTvUpdate shows countdown text, which show
 * clears.
 */
package com.calbedor.dealers.im.view.inputview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.framework.R;

public class RecordingDialog { // 录音弹出框
	
	 private TextView recordingTv;
	 private Handler handler;
	 private TextView cancleTv;
	 private TextView shortTv;
	 private TextView noticeTv;
	 private TextView stateTv;
	 private AnimationDrawable recordingAnim;
	 private View parent;
	 private PopupWindow dialog;
	 private Context context;
	
	public RecordingDialog(Context context,View parent){
		this.parent = parent;
		this.context = context;
		View currentView =  LayoutInflater.from(context).inflate(R.layout.im_recording, null);
		 dialog = new PopupWindow(currentView,
				 ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 stateTv = (TextView) currentView.findViewById(R.id.recording_state_tv);
		 recordingTv = (TextView) currentView.findViewById(R.id.recording_tv);
		 cancleTv = (TextView) currentView.findViewById(R.id.recording_cancle_tv);
		 recordingAnim = (AnimationDrawable) recordingTv.getBackground();
		 shortTv = (TextView) currentView.findViewById(R.id.recording_short_tv);
		 noticeTv = (TextView) currentView.findViewById(R.id.recording_notice_tv);
		 // Any message posted here dismisses the popup; dismissDaly is the only sender.
		 handler = new Handler(new Handler.Callback() {
			 @Override
			 public boolean handleMessage(Message msg) {
				 dismiss();
				return false;
			 }	 
		 });
	}
	public void noticeTvUpdate(String str){ // 更新提示
		noticeTv.setText(str);
		noticeTv.setVisibility(View.VISIBLE);
	}
	public void setRecording(){
		stateTv.setText("手指向上，取消发送");
		stateTv.setTextColor(context.getResources().getColor(R.color.white));
		shortTv.setVisibility(View.INVISIBLE);
		cancleTv.setVisibility(View.INVISIBLE);
		recordingTv.setVisibility(View.VISIBLE);
		// The animation starts 100 ms later on the view's queue, and only if it is not running, so
		// repeated calls from move events don't restart it.
		recordingTv.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(!recordingAnim.isRunning()){
					recordingAnim.start();
				}
			}},100);
	}
	public void setCancleRecord(){
		stateTv.setText("松开手指，取消发送");
		stateTv.setTextColor(context.getResources().getColor(R.color.yellow));
		recordingAnim.stop();
		shortTv.setVisibility(View.INVISIBLE);
		recordingTv.setVisibility(View.INVISIBLE);
		cancleTv.setVisibility(View.VISIBLE);
	}
	public void setTooShort(){
		recordingAnim.stop();
		recordingTv.setVisibility(View.INVISIBLE);
		cancleTv.setVisibility(View.INVISIBLE);
		shortTv.setVisibility(View.VISIBLE);
		stateTv.setText("说话时间太短");
		stateTv.setTextColor(context.getResources().getColor(R.color.white));
	}
	public void show(){ // 显示
		noticeTv.setText("");
		// Exceptions from showAtLocation are printed and swallowed, leaving the popup unshown.
		try{
			dialog.showAtLocation(parent, Gravity.CENTER,0, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void dismiss(){  // 隐藏
		recordingAnim.stop();
		// Checks isShowing, so a second dismiss does nothing.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public void dismissDaly(){ // 延迟隐藏
		// Closes the popup 800 ms later through handler.
		handler.sendEmptyMessageDelayed(0, 800);
	}
	
}
