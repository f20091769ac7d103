/*
 * Shows the notices as a paged list with pull-to-refresh and load-more, and marks the ones the
 * user has opened. A refresh reloads the read ids from ReadInfoDB and replaces the list, while
 * load-more appends pages and checks them against the same read ids. Tapping a notice records it
 * as read, greys its title and opens the detail screen. After a non-empty refresh, the first
 * notice's id is saved as "NoticeLastId", which MoreFragment sends when it checks for new notices.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbedor.dealers.db.ReadInfoDB;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.more.adapter.NoticeAdapter;
import com.calbedor.dealers.ui.tabs.more.entity.NoticeEntity;
import com.calbedor.dealers.ui.tabs.more.entity.NoticeJsonParser;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.RefreshListView;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Separate codes let onRequestSucceed tell a replacing refresh from an appending load-more.
	 */
	private final int NOTICE_LIST_REQUEST = 100;
	private final int NOTICE_LIST_MORE_REQUEST = 200;
	private View btback;
	private PullView pullview;
	private RefreshListView lvnotice;
	private NoticeAdapter noticeAdapter;
	private ArrayList<NoticeEntity> noticeList = new ArrayList<NoticeEntity>();
	private View nodataView;
	private View nowifiView;
	private View loadingView;
	/**
	 * Ids of notices already opened, read for type 1 on each refresh and checked against every
	 * incoming notice.
	 */
	private List<Integer> readList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notice_activity);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(this);

		pullview = (PullView) findViewById(R.id.pullview);
		lvnotice = (RefreshListView) findViewById(R.id.lvnotice);
		// The listener below sends refreshes to getNoticeList and load-more to getNoticeMoreList.
		lvnotice.setRefeshListListener(0, pullview, refreshListener);
		lvnotice.setOnItemClickListener(this);

		noticeAdapter = new NoticeAdapter(this);
		lvnotice.setAdapter(noticeAdapter);
		noticeAdapter.setList(noticeList);

		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);

		nodataView = findViewById(R.id.nodata);
		nodataView.setOnClickListener(this);
		nowifiView = findViewById(R.id.nowifi);
		nowifiView.setOnClickListener(this);

		// The first page loads as soon as the views are ready; loadingView stays up until the
		// first reply or error.
		getNoticeList(1);
	}

	private void getNoticeList(int pageIndex) {
		nodataView.setVisibility(View.GONE);
		nowifiView.setVisibility(View.GONE);
		// Cleared before refilling so the list matches the database at the time of this refresh.
		readList.clear();
		readList.addAll(ReadInfoDB.getInstance().getAll(1));

		doGetRequest(NOTICE_LIST_REQUEST, UrlHelper.makeNoticeListUrl(pageIndex), NoticeJsonParser.class);
	}

	private void getNoticeMoreList(int pageIndex) {
		doGetRequest(NOTICE_LIST_MORE_REQUEST, UrlHelper.makeNoticeListUrl(pageIndex), NoticeJsonParser.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.nowifi:
			// The offline view retries from page 1.
			getNoticeList(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		loadingView.setVisibility(View.GONE);
		BaseDataResult<NoticeEntity> entity;
		switch (requestCode) {
		case NOTICE_LIST_REQUEST:
			if (response.getReturnCode() == 0) {
				entity = (BaseDataResult<NoticeEntity>) response.getResult();
				// Each notice's read flag is set from readList, to true or to false.
				for (NoticeEntity notice : entity.getResourceList()) {
					if (readList.contains(notice.getNoticeId())) {
						notice.setRead(true);
					} else {
						notice.setRead(false);
					}
				}

				noticeList.clear();
				noticeList.addAll(entity.getResourceList());
				noticeAdapter.notifyDataSetChanged();
				lvnotice.refreshComplete(entity.getPagecount());

				// An empty first page shows the empty view and leaves the stored last id
				// unchanged; otherwise the entry at index 0 is taken as the newest.
				if (noticeList.size() == 0) {
					nodataView.setVisibility(View.VISIBLE);
				} else {
					// 记录最新一条公告的ID
					SPHelper.getInstance().commitInt("NoticeLastId", noticeList.get(0).getNoticeId());
				}

			} else {
				lvnotice.loadFailed();
				toast(response.getMessage());
			}
			break;
		case NOTICE_LIST_MORE_REQUEST:
			if (response.getReturnCode() == 0) {
				entity = (BaseDataResult<NoticeEntity>) response.getResult();
				for (NoticeEntity notice : entity.getResourceList()) {
					if (readList.contains(notice.getNoticeId())) {
						notice.setRead(true);
					} else {
						notice.setRead(false);
					}
				}

				// Appended to what is already shown; the stored last id is not touched on
				// load-more.
				noticeList.addAll(entity.getResourceList());
				noticeAdapter.notifyDataSetChanged();
				lvnotice.loadMoreComplete(entity.getPagecount());
			} else {
				lvnotice.loadFailed();
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		loadingView.setVisibility(View.GONE);
		// Every failure shows the no-network toast and ends the list's refresh or load-more, but
		// only a failed refresh swaps in the offline view. A failed load-more keeps the current list.
		toastNoneNetwork();
		lvnotice.loadFailed();
		switch (requestCode) {
		case NOTICE_LIST_REQUEST:
			nowifiView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private RefreshListView.RefeshListener refreshListener = new RefreshListView.RefeshListener() {
		@Override
		public void onRefresh(int pageId) {
			getNoticeList(pageId);
		}

		@Override
		public void onLoadMore(int pageId) {
			getNoticeMoreList(pageId);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NoticeEntity entity = (NoticeEntity) noticeAdapter.getItem(position);
		// Saved as read with type 1, the same type getNoticeList reads back.
		ReadInfoDB.getInstance().addReadInfo(entity.getNoticeId(), 1);
		entity.setRead(true);
		// The title of the tapped row is greyed directly, without a full adapter refresh.
		TextView v = (TextView) view.findViewById(R.id.tvtitle);
		v.setTextColor(getResources().getColor(R.color.grey_txt));

		Intent intent = new Intent();
		intent.setClass(NoticeActivity.this, NoticeDetailActivity.class);
		// The detail screen receives only the notice id, under "id".
		intent.putExtra("id", entity.getNoticeId());
		startActivity(intent);
	}

}
