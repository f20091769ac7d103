/*
 * Activity base that, on its first onStart, attaches a left sliding menu to the content and sends
 * four of its entries to MainActivity with the page to show, then finishes itself.
 */
package com.calbedor.dealers.ui.base;

import android.content.Intent;
import android.view.View;

import com.calbedor.dealers.data.SystemConstant.FrgtID;
import com.calbedor.dealers.thirdlib.slidingmenu.SlidingMenu;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.framework.R;

public abstract class BaseSlidingActivity extends BaseActivity {

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground; the null check builds and wires the menu
		// only once per instance.
		if(mSlidingMenu == null){
			mSlidingMenu = new SlidingMenu(this);
			mSlidingMenu.setMode(SlidingMenu.LEFT);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Widths are given in dp and converted to pixels for the screen's density.
			mSlidingMenu.setShadowWidth(SystemHelper.dip2px(getBaseContext(),300));
			mSlidingMenu.setBehindOffset(SystemHelper.dip2px(getBaseContext(), 100));
			mSlidingMenu.setFadeDegree(0.35f);
			mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			mSlidingMenu.setMenu(R.layout.leftmenu);
			
			// Nine entries share one listener, but only four ids are handled in onClick.
			mSlidingMenu.findViewById(R.id.llabout).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.lladdcalendar).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llcalendar).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llcontacts).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llrecent).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llrecentconversition).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llsetting).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llsuggestion).setOnClickListener(mOnClick);
			mSlidingMenu.findViewById(R.id.llvip).setOnClickListener(mOnClick);
		}
	}

	private SlidingMenu mSlidingMenu = null;
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.llcalendar:
				startFragmetn(FrgtID.CalendarFragment, 0);
				break;
			case R.id.llrecent:
				startFragmetn(FrgtID.RecentFragment, 0);
				break;
			case R.id.llsetting:
				startFragmetn(FrgtID.SettingFragment, 0);
				break;
			case R.id.llvip:
				startFragmetn(FrgtID.VipFragment, 0);
				break;
			// The other five registered entries return here without finishing the activity.
			default:
				return;
			}
			// Finishing after MainActivity is started removes this screen from the back stack.
			finish();
		}
	};
	
	private void startActivity(Class<? extends BaseActivity> cls){
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	/**
	 * Passes the page id as "Frgt" and the sub-page index as "SubFrgt"; the menu always sends
	 * index 0.
	 */
	private void startFragmetn(int position, int index){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("Frgt", position);
		intent.putExtra("SubFrgt", index);
		startActivity(intent);
	}
}
