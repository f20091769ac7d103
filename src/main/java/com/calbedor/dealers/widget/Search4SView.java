/*
 * Shows a search box above a list, passing every edit of the keywords to an OnKeywordsChanged
 * callback and listing the values held in an id-to-text map. A tapped row is turned back into its
 * map key by walking the key set to that position, and the key and its text go to OnItemSelected.
 * Rows follow HashMap iteration order, not the order entries were added. put, putAll and clear
 * change the map and refresh the list.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.framework.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Search4SView extends RelativeLayout {

	private ListView mSearchList = null;
	private EditText mEditKeywords = null;
	private View mContentView = null;
	private Search4SAdapter mAdapter = new Search4SAdapter();
	private HashMap<Integer,String> mDatas = new HashMap<Integer, String>();

	private OnKeywordsChanged mChanged = null;
	private OnItemSelected mSelected = null;
	
	public Search4SView(Context context) {
		super(context);
		init(context);
	}
	
	public Search4SView(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	public interface OnKeywordsChanged{
		void onkeywordsChanged(String keywords);
	}
	
	public interface OnItemSelected{
		void onItemSelected(Integer index,String data);
	}
	
	public void setOnKeywordsChanged(OnKeywordsChanged callback){
		mChanged = callback;
	}
	
	public void setOnItemSelected(OnItemSelected onselected){
		mSelected = onselected;
	}
	 
	private void init(Context context){
		mContentView = LayoutInflater.from(context).inflate(R.layout.widget_search4spopup, null);
		mSearchList = (ListView)mContentView.findViewById(R.id.lvsearch);
		mEditKeywords = (EditText)mContentView.findViewById(R.id.etsearch);		
		mEditKeywords.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(mChanged != null){
					mChanged.onkeywordsChanged(s.toString());
				}
			}			
		});	
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if(mSelected != null){
					// The row's id is its map key, so the text is looked up by key rather than by
					// position.
					Integer i = (int)mAdapter.getItemId(position);
					String data = mDatas.get(i);
					mSelected.onItemSelected(i, data);
				}
			}			
		});
		mSearchList.setAdapter(mAdapter);
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		addView(mContentView,p);
	}
	
	/**
	 * An existing id gets its text replaced rather than a second row.
	 */
	public void put(Integer id,String data){
		mDatas.put(id, data);
		mAdapter.notifyDataSetChanged();
	}
	
	public void putAll(HashMap<Integer,String> datas){
		mDatas.putAll(datas);
		mAdapter.notifyDataSetChanged();
	}
	
	public void clear(){
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	private class Search4SAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// getView shows this value with toString, so each stored value must be non-null.
			Integer id = (int)getItemId(position);
			return mDatas.get(id);
		}

		@Override
		public long getItemId(int position) {
			Set<Integer> keys = mDatas.keySet();
			Iterator<Integer> it = keys.iterator();
			
			for(int i=0;i<position;i++){
				if(!it.hasNext())
					break;
				it.next();
			}
			
			if(it.hasNext()){
				return it.next();
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt = null;
			// The row's TextView is kept in the row's tag so a reused row skips findViewById.
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.widget_search4spopup_item, null);
				txt = (TextView)convertView.findViewById(R.id.tvdata);
				convertView.setTag(txt);
			}else{
				txt = (TextView)convertView.getTag();
			}
			txt.setText(getItem(position).toString());
			return convertView;
		}	
	}
}
