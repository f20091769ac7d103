/*
 * Extends ListView to call a Listener's loadRef when the user scrolls to the top of the list. The
 * scroll listener is set in onFinishInflate, so it is attached only when the list is inflated from
 * a layout.
 */
package com.calbedor.dealers.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ChatListView extends ListView {



	private Listener listener;
	
	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public void setListener(Listener listener) {
		this.listener = listener;
	}


	@Override
	protected void onFinishInflate() {
		
		// isLoad makes the callback fire once per visit to the top while scrolling. It resets as
		// soon as onScroll sees the first item gone or scrolling stopped, so a later return to the
		// top fires again. The listener may be null, in which case nothing is called.
		setOnScrollListener(new OnScrollListener(){

			/**
			 * 是否滑动
			 */
			private boolean isScrolling = false;
			
			/**
			 * 是否已经加载过一次
			 */
			private boolean isLoad = false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
	
				default:
					break;
				}
				
			}
	
			/**
			 * 滚动到顶部，并且滚动状态下，只拉取一次。
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				if(firstVisibleItem == 0 && isScrolling){
					if(!isLoad){
						if(listener != null){
							listener.loadRef();
						}
						isLoad = true;
					}
				}else {
					isLoad = false;
				}
				
				
			}
			
		});
		
		super.onFinishInflate();
	}


	public interface Listener{
		public void loadRef();
	}
	

	
}
