/*
 * Lists the customers in the recycle bin page by page, and lets the user delete one customer for
 * good or empty the whole bin, each after a ConfirmDialog. Every call goes through doGetRequest
 * with one of four request codes, and onRequestSucceed and onRequestError switch on that code to
 * update recycleList, the adapter and the pull-to-refresh list. recycleList is the one list the
 * adapter shows, so each change to it is followed by notifyDataSetChanged. The clear button is
 * enabled only while recycleList has entries.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.more.adapter.RecycleAdapter;
import com.calbedor.dealers.ui.tabs.more.entity.RecycleJsonParser;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.RefreshListView;
import com.calbedor.framework.R;

import java.util.ArrayList;

/**
 * 页面说明 回收站
 */
public class RecycleActivity extends BaseActivity
{
	/**
	 * These request codes route replies in onRequestSucceed and onRequestError, so each must stay
	 * distinct.
	 */
	private final int RECYCLE_LIST_REQUEST = 100;// 获取回收站客户列表
	private final int RECYCLE_LIST_MORE_REQUEST = 200;// 获取回收站客户更多列表
	private final int DEL_RECYCLE_REQUEST = 300;// 删除回收站单个记录
	private final int CLEAR_RECYCLE_REQUEST = 400;// 清空回收站客户列表
	private View loadingView;
	private View btback;
	private TextView tvclear;
	private RefreshListView lvrecycle;
	private PullView pullview;
	private View nodataView;
	private View nowifiView;

	/** 客户列表 */
	private RecycleAdapter recycleAdapter;
	/**
	 * Handed to the adapter once in fillStaticUI and afterwards only changed in place, never
	 * replaced, so the adapter keeps seeing the same list.
	 */
	private ArrayList<Customer> recycleList = new ArrayList<Customer>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_recycle_activity);
	}

	/** fillStaticUI 中先填充固定的UI */
	@Override
	protected void fillStaticUI()
	{
		super.fillStaticUI();

		btback = findViewById(R.id.btnback);
		btback.setOnClickListener(this);
		tvclear = (TextView) findViewById(R.id.tvclear);
		tvclear.setOnClickListener(this);

		pullview = (PullView) findViewById(R.id.pullview);
		lvrecycle = (RefreshListView) findViewById(R.id.lvrecycle);
		// Pull-down refresh and load-more both reach refreshListener with the page to fetch.
		lvrecycle.setRefeshListListener(0, pullview, refreshListener);
		lvrecycle.setOnItemLongClickListener(onItemLongClick);
		
		recycleAdapter = new RecycleAdapter(this);
		lvrecycle.setAdapter(recycleAdapter);
		recycleAdapter.setList(recycleList);
		
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);

		nodataView = findViewById(R.id.nodata);
		nodataView.setOnClickListener(this);
		nowifiView = findViewById(R.id.nowifi);
		nowifiView.setOnClickListener(this);

		// The first load asks for page 1; its reply replaces whatever the list held.
		getRecycleList(1);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:
			finish();
			break;
		case R.id.nodata:
		// Tapping either empty-state view reloads from page 1, with the spinner shown while it
		// runs.
		case R.id.nowifi:
			loadingView.setVisibility(View.VISIBLE);
			getRecycleList(1);
			break;
		case R.id.tvclear:
			// With an empty list, no dialog is shown and nothing is sent.
			if (recycleList.size() == 0)
			{
				toast("回收站暂无数据");
				return;
			}
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setInfo("温馨提示", "确定要清空回收站么?");
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener()
			{

				@Override
				public void onOkClick()
				{
					Account account = AccountDB.getInstance().getAccount();
					// Clears the bin for the account's sid and did; the local list is only emptied
					// once the server returns code 0.
					doGetRequest(CLEAR_RECYCLE_REQUEST, UrlHelper.makeRecycleClearUrl(account.getSid(), account.getDid()), NoResultParser.class);
				}

				@Override
				public void onCancelClick()
				{
				}
			});
			dialog.show();

			break;
		}
	}

	/** 回调 onRequestSucceed 中处理 UI 的绑定 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs)
	{
		loadingView.setVisibility(View.GONE);
		switch (requestCode)
		{
		case RECYCLE_LIST_REQUEST:
			if (response.getReturnCode() == 0)
			{
				BaseDataResult<Customer> entity = (BaseDataResult<Customer>) response.getResult();
				// A first-page reply replaces the list, and refreshComplete receives the total
				// page count from the reply.
				recycleList.clear();
				recycleList.addAll(entity.getResourceList());
				recycleAdapter.notifyDataSetChanged();
				lvrecycle.refreshComplete(entity.getPagecount());
				
				// Clearing is enabled first; the check below disables it again and shows the
				// nodata view when the page came back empty.
				tvclear.setTextColor(getResources().getColor(R.color.blue_txt));
				tvclear.setEnabled(true);
				
				// 没有数据
				if (recycleList.size() == 0)
				{
					tvclear.setTextColor(getResources().getColor(R.color.grey_txt));
					tvclear.setEnabled(false);
					nodataView.setVisibility(View.VISIBLE);
				}
				
				
			} else
			{
				lvrecycle.loadFailed();
				toast(response.getMessage());
			}
			break;
		case RECYCLE_LIST_MORE_REQUEST:
			if (response.getReturnCode() == 0)
			{
				BaseDataResult<Customer> entity = (BaseDataResult<Customer>) response.getResult();
				// A later page is appended to the earlier ones rather than replacing them.
				recycleList.addAll(entity.getResourceList());
				recycleAdapter.notifyDataSetChanged();
				lvrecycle.loadMoreComplete(entity.getPagecount());		
			} 
			else
			{
				lvrecycle.loadFailed();
				toast(response.getMessage());
			}
			break;
		case DEL_RECYCLE_REQUEST:
			if (response.getReturnCode() == 0)
			{
				// The Customer was passed as the request's extra object when OK was pressed, so
				// the reply removes that same entry.
				Customer c = (Customer) objs[0];
				recycleList.remove(c);
				recycleAdapter.notifyDataSetChanged();
				
				toast("删除联系人成功");
				
				if(recycleList.size() == 0)
				{
					nodataView.setVisibility(View.VISIBLE);
				}
				
			} 
			else
			{
				toast(response.getMessage());
			}
			break;
		case CLEAR_RECYCLE_REQUEST:
			if (response.getReturnCode() == 0)
			{
				recycleList.clear();
				recycleAdapter.notifyDataSetChanged();
				toast("清空成功");
				
				// 没有数据
				nodataView.setVisibility(View.VISIBLE);
				tvclear.setTextColor(getResources().getColor(R.color.grey_txt));
				tvclear.setEnabled(false);
			} 
			else
			{
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
		
		// Runs after every request code, so the clear button's colour and enabled state end up
		// matching the list size, whatever the cases above set.
		if(recycleList.size() > 0)
		{
			tvclear.setTextColor(getResources().getColor(R.color.blue_txt));
			tvclear.setEnabled(true);
		}
		else
		{
			tvclear.setTextColor(getResources().getColor(R.color.grey_txt));
			tvclear.setEnabled(false);
		}
	}
	
	/** 回调 onRequestError 中处理请求失败 */
	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs)
	{
		loadingView.setVisibility(View.GONE);
		toastNoneNetwork();
		// Only a failed first-page load shows the nowifi view; other failures just toast. A failed
		// page load of either kind ends the list's refresh or load-more.
		switch (requestCode)
		{
		case RECYCLE_LIST_REQUEST:
			nowifiView.setVisibility(View.VISIBLE);
			lvrecycle.loadFailed();
			break;
		case RECYCLE_LIST_MORE_REQUEST:
			lvrecycle.loadFailed();
			break;
		}
	}
	
	/**
	 * Page numbers come from RefreshListView. A refresh goes through getRecycleList, which also
	 * hides the empty-state views; load-more leaves those views as they are.
	 */
	private RefreshListView.RefeshListener refreshListener = new RefreshListView.RefeshListener()
	{

		@Override
		public void onRefresh(int pageId)
		{
			getRecycleList(pageId);
		}

		@Override
		public void onLoadMore(int pageId)
		{
			getRecycleMoreList(pageId);
		}
	};

	// 获取客户列表
	private void getRecycleList(int pageIndex)
	{
		nowifiView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		Account account = AccountDB.getInstance().getAccount();
		doGetRequest(RECYCLE_LIST_REQUEST, UrlHelper.makeRecycleListUrl(account.getSid(), account.getDid(), pageIndex), RecycleJsonParser.class);
	}
	
	private void getRecycleMoreList(int pageIndex)
	{
		Account account = AccountDB.getInstance().getAccount();
		// Uses the same URL as the first load but a different code, so the reply is appended
		// instead of replacing the list.
		doGetRequest(RECYCLE_LIST_MORE_REQUEST, UrlHelper.makeRecycleListUrl(account.getSid(), account.getDid(), pageIndex), RecycleJsonParser.class);
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id)
		{
			ConfirmDialog dialog = new ConfirmDialog(RecycleActivity.this);
			dialog.setInfo("温馨提示", "确定要彻底删除该用户么?");
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener()
			{

				@Override
				public void onOkClick()
				{
					// The customer is looked up by position when OK is pressed, not at the moment
					// of the long press.
					Customer c = (Customer) recycleAdapter.getItem(position);
					Account account = AccountDB.getInstance().getAccount();
					doGetRequest(DEL_RECYCLE_REQUEST, UrlHelper.makeRecycleDelListUrl(account.getSid(), account.getDid(), c.getCustomerId()), 
							NoResultParser.class, c);
				}

				@Override
				public void onCancelClick()
				{
				}
			});
			dialog.show();
			// Returning true consumes the long press.
			return true;
		}
	};
}
