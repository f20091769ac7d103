/*
 * Shows a popup with a single copy action beside a message view and reports a tap on it through
 * Listener. popupWindow is static, so every instance shares the one built most recently, and
 * isShowing and dismiss act on that one.
 */
package com.calbedor.dealers.im.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.calbedor.framework.R;

public class CopyPopup {


	private View view;
	private View copyView;
	private static PopupWindow popupWindow;
	
	
	public CopyPopup(final Context context){
		view = LayoutInflater.from(context).inflate(R.layout.im_copy_popup, null);
		copyView = view.findViewById(R.id.im_copy_popup_copy_tv);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//不设置此项mPopupWindow.setOutsideTouchable(true)无效
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}
	
	public void show(View parent,final Listener listener){ 
		
		if(!popupWindow.isShowing()){
			// The click listener is set again on each show, so a tap reports to the latest
			// listener. The popup is dismissed before the callback runs.
			copyView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					listener.onClick();
				}
			});
			// Offsets are measured from the parent's lower left corner: a 500 by 100 view gives x
			// = 100 and y = -80, so the popup overlaps the lower part of the view.
			popupWindow.showAsDropDown(parent,parent.getWidth()/5,(int) (-parent.getHeight()*0.8));
		}
	}
	
	public void dismiss(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	public boolean isShowing(){
		return popupWindow.isShowing();
	}

	public interface Listener{
		public void onClick();
	}
}
