/*
 * Lets the user pick one of a fixed list of reply texts from a centred popup list and passes the
 * chosen text to Listener. The constructor builds both the list and the popup; show only displays
 * the popup. popupWindow is static, so the newest instance's popup is the one every instance
 * shows, checks and dismisses.
 */
package com.calbedor.dealers.im.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastReplyPopup {


	private View view;
	private int[] position;
	private View parent;
	private static PopupWindow popupWindow;
	
	public FastReplyPopup(final Context context,View parent,final String[] array,final Listener listener){
		view = LayoutInflater.from(context).inflate(R.layout.im_fast_reply_popup, null);
		
		
		// Each text becomes a one-entry map under the key "text". The adapter binds that key to
		// the item's text view, and the list order matches the array.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(String text:array){
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", text);
			list.add(map);
		}
		
		
	    SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.im_fast_reply_popup_item, new String[]{"text"}, new int[]{R.id.fast_reply_popup_item_text});
	    ListView listView = (ListView) view.findViewById(R.id.fast_reply_popup_lv);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	@Override
	    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    		// arg2 is the tapped row, which indexes array directly because the rows follow its
	    		// order. The popup closes before the listener runs.
	    		popupWindow.dismiss();
	    		listener.onClick(array[arg2]);
	    	}
		});
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//不设置此项mPopupWindow.setOutsideTouchable(true)无效
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		
		position = new int[2];
		view.getLocationOnScreen(position);
		this.parent = parent;
	}
	
	public void show(){
		if(!popupWindow.isShowing()){
			// Centred on the parent's window, 40 pixels below the middle, and only if it is not
			// already showing.
			popupWindow.showAtLocation(parent,Gravity.CENTER,0,40);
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
		public void onClick(String text);
	}
}
