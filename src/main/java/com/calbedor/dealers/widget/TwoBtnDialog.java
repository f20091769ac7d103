/*
 * Shows a titled dialog with two tappable text buttons and passes each tap to an
 * OnForwordClickListener. The constructor inflates the layout and wires both buttons to onClick.
 * setTitle and setBtnName fill in the text, and show widens the window once it is displayed. A tap
 * calls the matching listener method and then dismisses, but only when a listener has been set.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbedor.framework.R;

public class TwoBtnDialog extends Dialog implements android.view.View.OnClickListener{
	private Context mContext;
	private OnForwordClickListener clickListener;
	private TextView tvtitle;
	private TextView tvFirst;
	private TextView tvSecond;
	
	/**
	 * Callback for the two buttons; each method runs before the dialog is dismissed.
	 */
	public interface OnForwordClickListener{
		void onFirstBtnClick();
		void onSecondBtnClick();
	}
	
	public void setOnClickListener(OnForwordClickListener listener){
		clickListener=listener;
	}

	public TwoBtnDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext=context;
		init();
	}
	
	/**
	 * The layout must contain tvname, btnfirst and btnsecond; a missing id leaves a null field,
	 * and the setOnClickListener calls below then throw.
	 */
	private void init(){
		View  view= LayoutInflater.from(mContext).inflate(R.layout.two_btn_dialog, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvtitle=(TextView)view.findViewById(R.id.tvname);
		tvFirst=(TextView) view.findViewById(R.id.btnfirst);
		tvSecond=(TextView) view.findViewById(R.id.btnsecond);
		tvFirst.setOnClickListener(this);
		tvSecond.setOnClickListener(this);
	}
	
	public void setTitle(String title){
		tvtitle.setText(title);
	}
	
	public void setBtnName(String firstBtnName,String secondBtnName){
		tvFirst.setText(firstBtnName);
		tvSecond.setText(secondBtnName);
	}

	@Override
	public void onClick(View v) {
	    // With no listener set, a tap neither reports nor dismisses, so the dialog stays open.
	    switch(v.getId()){
	    case R.id.btnfirst:
	    	if(clickListener!=null){
	    		clickListener.onFirstBtnClick();
	    		dismiss();
	    	}
	    	break;
	    case R.id.btnsecond:
	    	if(clickListener!=null){
	    		clickListener.onSecondBtnClick();
	    		dismiss();
	    	}
	    	break;
	    }
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        // The width is 80% of the display width, truncated to int, so 1080 px gives 864; the
        // height is left as the window had it.
        int width=(int) (d.getWidth() * 0.8);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width =width;
        getWindow().setAttributes(lp);
	}

}
