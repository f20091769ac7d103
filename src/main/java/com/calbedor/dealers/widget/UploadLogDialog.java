/*
 * Asks the user to confirm a log upload, then shows its progress and outcome while LogHandler does
 * the work. Construction inflates the layout and registers callbacks with the LogHandler instance.
 * Tapping OK hides the message and buttons, shows the progress bar, starts the upload and blocks
 * cancel. On error the title shows the message in red, the buttons return and OK gets the retry
 * label. On finish the title changes and the dialog dismisses after 500 ms, resetting its views to
 * the confirm state. Cancel just dismisses.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.handler.LogHandler;
import com.calbedor.framework.R;

public class UploadLogDialog extends Dialog implements android.view.View.OnClickListener{
	private Context mContext;
	private TextView tvtitle;
	private TextView tvmsg;
	/**
	 * Button row container, hidden while an upload runs and shown again after an error or a
	 * finish.
	 */
	private View btn;
	private LinearLayout oklayout;
	private LinearLayout cancellayout;
	private TextView btnok;
	private ProgressBar progressbar;
	public UploadLogDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext=context;
		init();
	}

	public UploadLogDialog(Context context, int theme) {
		super(context, theme);
		mContext=context;
		init();
	}

	public UploadLogDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext=context;
		init();
	}
	
	private void init(){
		View  view= LayoutInflater.from(mContext).inflate(R.layout.widget_uploadlog_dialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvtitle=(TextView)view.findViewById(R.id.tvtitle);
		tvmsg=(TextView)view.findViewById(R.id.tvmsg);
		progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
		// Looked up on the dialog rather than on view; this works because view was added as
		// content just above.
		btn=findViewById(R.id.llbtn);
		oklayout=(LinearLayout)view.findViewById(R.id.oklayout);
		// Label inside the OK layout; onError switches it to the retry label and onFinish switches
		// it back, which is how a retry reuses the same button.
		btnok=(TextView)oklayout.findViewById(R.id.tvok);
		oklayout.setOnClickListener(this);
		cancellayout=(LinearLayout)view.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(this);
		// Hidden until an upload starts.
		progressbar.setVisibility(View.GONE);
		LogHandler.getInstance().setUploadCallback(new LogHandler.UploadLogCallback() {
			
			@Override
			public void onProgress(int total, int progress) {
				 // The maximum is reset on every call, so total may change between calls; total
				 // 200 with progress 50 fills a quarter of the bar.
				 progressbar.setMax(total);
				 progressbar.setProgress(progress);
			}
			
			@Override
			public void onFinish() {
				tvtitle.setText("上传成功");
				if(btnok.getText().equals("重试")){
					btnok.setText("确定");
				}
				// Posting on a view delays the reset by 500 ms so the success title stays visible
				// briefly; the views are restored after dismiss so the next show starts from the
				// confirm state.
				tvtitle.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismiss();
						tvmsg.setVisibility(View.VISIBLE);
						btn.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						tvtitle.setText("上传日志");
					}
				},500);
			}
			
			@Override
			public void onError(String error) {
				tvtitle.setText(error);
				tvtitle.setTextColor(mContext.getResources().getColor(R.color.red_txt));
				btn.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
				btnok.setText("重试");
			}
		});
	}
    
	@Override
	public void onClick(View v) {
	    switch(v.getId()){
	    case R.id.cancellayout://取消
	        dismiss();
	    	break;
	    // Also acts as retry after onError, which leaves the dialog open and shows the buttons
	    // again.
	    case R.id.oklayout:
	    	tvmsg.setVisibility(View.GONE);
	    	progressbar.setVisibility(View.VISIBLE);
	    	LogHandler.getInstance().uploadLog();
	    	btn.setVisibility(View.GONE);
			tvtitle.setText("日志上传中...");
			tvtitle.setTextColor(mContext.getResources().getColor(R.color.blue_txt));
			//不可以取消
			this.setCancelable(false);
	    	break;
	    }
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        // 80% of the display width, so 720 px gives 576.
        int width=(int) (d.getWidth() * 0.8);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width =width;
        getWindow().setAttributes(lp);
	}




}
