/*
 * Shows one notice, fetched by the id in the launching intent. onCreate reads the id and sends a
 * broadcast to NewNoticeReceiver. fillStaticUI binds the views and starts the first fetch through
 * getDetail, whose reply comes back in onRequestSucceed or onRequestError under DETAIL_REQUEST. A
 * failed fetch reveals the nowifi view, and tapping it calls getDetail again, so the same request
 * can be retried any number of times.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.more.entity.NoticeDetailParser;
import com.calbedor.dealers.ui.tabs.more.entity.NoticeEntity;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.framework.R;

/**公告详情
 */
public class NoticeDetailActivity extends BaseActivity
{
	private final int DETAIL_REQUEST = 100;
	
	private int mNoticeId ;
	
	private View btback;
	private TextView tvnoticetitle;//标题
	private TextView tvnoticetime;//时间
	private TextView tvnoticecontent;//内容
	private View loadingView;
	private View nowifiView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A missing "id" extra gives 0, and 0 is still sent to the server as the notice id.
		mNoticeId = getIntent().getIntExtra("id", 0);

		setContentView(R.layout.more_noticedetail_activity);
		
		// Broadcasts with the receiver's action and a value of -1 under its key; what -1 means is
		// left to NewNoticeReceiver.
		Intent intent = new Intent();
		intent.setAction(NewNoticeReceiver.Action);
		intent.putExtra(NewNoticeReceiver.Key, -1);
		sendBroadcast(intent);
	}
	
	@Override
	protected void fillStaticUI()
	{
		super.fillStaticUI();
		
		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(this);
		
		tvnoticetitle = (TextView) findViewById(R.id.tvnoticetitle);
		tvnoticetime = (TextView) findViewById(R.id.tvnoticetime);
		tvnoticecontent = (TextView) findViewById(R.id.tvnoticecontent);
		
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		nowifiView = findViewById(R.id.nowifi);
		nowifiView.setOnClickListener(this);
		
		getDetail();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:
			finish();
			break;
		case R.id.nowifi:
			getDetail();
			break;
		default:
			break;
		}
	}
	
	/** 获取公告详情 */
	private void getDetail()
	{
		// Resets the view state before each attempt, so a retry from the nowifi view hides that
		// view and shows the spinner again.
		loadingView.setVisibility(View.VISIBLE);
		nowifiView.setVisibility(View.GONE);
		doGetRequest(DETAIL_REQUEST, UrlHelper.makeNoticeDetailUrl(mNoticeId), NoticeDetailParser.class);			
	}
	
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs)
	{
		loadingView.setVisibility(View.GONE);
		switch (requestCode)		
		{		
		case DETAIL_REQUEST:
			// Return code 0 is success; any other code is shown as a toast and leaves the title,
			// time and content fields as they were.
			if (response.getReturnCode() == 0)
			{
				NoticeEntity entity = (NoticeEntity) response.getResult();
				tvnoticetitle.setText(entity.getNoticeTitle());
				tvnoticetime.setText(TimeUtil.toFormatDay(entity.getNoticeTime()));
				// The content is HTML, so it goes through Html.fromHtml rather than being shown as
				// raw markup.
				tvnoticecontent.setText(Html.fromHtml(entity.getNoticeContent()));
			} else
			{
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs)
	{
		// Every failure, whatever its request code, hides the spinner and shows the nowifi view as
		// the retry target.
		loadingView.setVisibility(View.GONE);
		toastNoneNetwork();
		nowifiView.setVisibility(View.VISIBLE);
	}
}
