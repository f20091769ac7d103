/*
 * Shows the pending-customer list in sections, filling it from the server when the network is up
 * and from PendingCacheDB otherwise. A fetch runs doRequest, then onRequestSucceed, which writes
 * the server list into the cache on a worker thread, regroups the whole cache with GroupsHandler,
 * and passes the groups to the main-thread handler that sets the adapter data; onRequestError
 * falls back to the cache instead. Broadcasts on the pending-handle action and unread-message
 * changes trigger a refetch or a local reload, and while no view exists they set a static flag so
 * the next onCreateView refetches. List changes are reported to the tab through synTabTitle.
 * Clicks store the chosen section, row and customer in fields that the delete dialog, the forward
 * popup and onModifyCustomer read later.
 */
package com.calbedor.dealers.ui.tabs.pending;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.DetailCacheDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.SubPendingReceiver;
import com.calbedor.dealers.receiver.UnreadMessageReceiver;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.pending.adapter.PendingAdapter;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonParser;
import com.calbedor.dealers.ui.tabs.pending.entity.PendingGroup;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.DeleteConfirmDialog;
import com.calbedor.dealers.widget.ForwordPopup;
import com.calbedor.dealers.widget.OneBtnDialog;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.dealers.widget.TwoBtnDialog;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待处理列表
 */
public class SubPendingFragment extends BaseFragment implements PullView.UpdateHandle,
		View.OnClickListener {

	private PullView pullView;
	private RelativeLayout nodata, nowifi, loading;
	private PendingAdapter mPendingAdapter;

	/**
	 * GetPengdingList and DeleteCustomer tag network requests so onRequestSucceed and
	 * onRequestError can branch on them; GotoDetail is the request code used when opening the
	 * detail screen.
	 */
	private static final int GetPengdingList = 43707;
	public static final int GotoDetail = 43981;
	public static final int HandlerPending = 65535;
	public static final int ForwordCustomer = 64250;
	public static final int DeleteCustomer = 61166;
	public static final int ModifyCustomer = 64507;
	/**
	 * 1000 * 60 * 10 = 600000 ms; onResume refetches when the last pull is older than this.
	 */
	private static final long TenMinutes = 1000 * 60 * 10;
	
	/**
	 * True from onCreateView until onDestroyView; the broadcast receiver refreshes at once when
	 * true and defers through reLoadData when false.
	 */
	private boolean onVisiable = false;

	// 临时数据
	private int mClickSection = -1;
	/**
	 * Both start at -1 until a row is clicked, then hold the section and the row inside it, and
	 * later calls reuse them, so they must still match the customer the user picked.
	 */
	private int mClickPosition = -1;
	private Customer mCurrentCustmer; // 当前长按的客户

	private ForwordPopup mForwordPopup; // 转发弹出框
	private DeleteConfirmDialog mDelCustomerDialog = null; // 删除客户弹出框
	/**
	 * Static, so it is shared by all instances and outlives a destroyed view; set by the receiver
	 * while hidden, read and cleared in onCreateView.
	 */
	private static boolean reLoadData = false;		//是否后台刷新
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPendingAdapter = new PendingAdapter(this);
		// Registered in onCreate and unregistered in onDestroy, so it keeps running while the view
		// is torn down; the adapter is built on the line before so refreshFromLocal has one to
		// fill.
		unreadReceiver = new UnreadMessageReceiver(getActivity(), new UnreadMessageReceiver.Listener() {
			
			@Override
			public void onChange(int aNumberOfMessages) {
				refreshFromLocal();
			}
		});
		unreadReceiver.register();
		//注册广播
		mSubPendingReceiver = new SubPendingReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without an "Event" extra, or arriving before the adapter exists, are
				// ignored.
				if(intent == null || !intent.hasExtra("Event") || mPendingAdapter == null) return;
				switch (intent.getIntExtra("Event", -1)) {
				case 170:
					//推送消息
					if(onVisiable){
						setStatusViewVisable(false, false, true);
						LogF.log(Constants.OperateType.RequstPendingList, SubPendingFragment.class.getSimpleName(), "前台推送刷新");
						doRequest();
					}else{
						reLoadData = true;
					}
					break;
				// Reloads from the local cache only, with no network request.
				case 187:
					if(onVisiable){
						refreshFromLocal();
					}else{
						reLoadData = true;
					}
					
					break;
				case 204:
					// The "Data" extra is a customer id, -1 if absent; the count and status views
					// are refreshed only when the adapter reports that it removed something.
					int id = intent.getIntExtra("Data", -1);
					if(mPendingAdapter.remove(id)){
						mPendingAdapter.notifyDataSetChanged();
						synTabTitle();
						refreshUI();
					}
					break;
				case 238:
					//重置待处理
					mPendingAdapter.clear();
					mPendingAdapter.notifyDataSetChanged();
					// With the list emptied, the no-data view is shown and the tab count drops to
					// zero.
					setStatusViewVisable(false, true, false);
					synTabTitle();
					break;

				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.calbedor.dealer.PendingHandle");
		// Registered only while attached; onDestroy unregisters under the same check.
		if(getActivity() != null)
			getActivity().registerReceiver(mSubPendingReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pending_subpending_frag, container,
				false);
		// The fields still point at the previous view's status layouts here, so their visibility
		// is read before rebinding and reapplied to the new layouts below; on the first call all
		// three are null and everything stays hidden.
		boolean bnodata = nodata != null && nodata.getVisibility() == View.VISIBLE;
		boolean bnowifi = nowifi != null && nowifi.getVisibility() == View.VISIBLE;

		boolean bloading = loading != null
				&& loading.getVisibility() == View.VISIBLE;

		nodata = (RelativeLayout) v.findViewById(R.id.nodata);
		((TextView) nodata.findViewById(R.id.tvnodata)).setText("点击，获取数据。");
		nowifi = (RelativeLayout) v.findViewById(R.id.nowifi);
		loading = (RelativeLayout) v.findViewById(R.id.loading);

		loading.setOnClickListener(this);
		nodata.setOnClickListener(this);
		nowifi.setOnClickListener(this);

		setStatusViewVisable(bnowifi, bnodata, bloading);

		if (mPendingAdapter == null)
			mPendingAdapter = new PendingAdapter(this);

		PinnedHeaderListView listview = (PinnedHeaderListView) v.findViewById(R.id.lvcustomer);
		pullView = (PullView) v.findViewById(R.id.pullview);
		pullView.setUpdateHandle(this);
		
		listview.setOnItemClickListener(onItemClick);
		listview.setOnItemLongClickListener(onItemLongClick);
		listview.setAdapter(mPendingAdapter);
		
		onVisiable  = true;
		synTabTitle();
		
		// A refresh deferred while the view was gone runs now, with the loading view shown, and
		// the flag is cleared so it runs once.
		if(reLoadData){
			//静默刷新
			setStatusViewVisable(false, false, true);
			LogF.log(Constants.OperateType.RequstPendingList, getClass().getSimpleName(), "后台推送刷新");
			doRequest();
			reLoadData  = false;
		}
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		onVisiable = false;
		super.onDestroyView();
	}
	
	private PinnedHeaderListView.OnItemClickListener onItemClick= new PinnedHeaderListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, int id, long posid) {
			// The listener's position argument is the section and id is the row inside it;
			// getPendingObject takes them in that order.
			mClickPosition = id;
			mClickSection = position;

			Customer customer = mPendingAdapter.getPendingObject(position, id);
			Intent intent = new Intent();
			intent.setClass(getActivity(), CustomerDetailActivtity.class);
			intent.putExtra("_Customer", customer);
			intent.putExtra("IsPending", true);
			startActivityForResult(intent, GotoDetail);
			
		}
	};

	private PinnedHeaderListView.OnItemLongClickListener onItemLongClick = new PinnedHeaderListView.OnItemLongClickListener() {

		@Override
		public void onItemLongClick(AdapterView<?> parent, View view,
				int position, int id, long posid) {
			mClickPosition = id;
			mClickSection = position;

			mCurrentCustmer = mPendingAdapter.getPendingObject(position, id);
			// Customers of type New get a two-button dialog offering delete and forward; all
			// others get a one-button dialog offering delete only. Titles prefer the note name
			// when it is valid.
			boolean isNewCustomer = mCurrentCustmer
					.getCustomerType() == Constants.CustomerType.New;
			if (!isNewCustomer) {
				OneBtnDialog dialog = new OneBtnDialog(getActivity());
				dialog.setTitle(
						StringHelper.isValid(mCurrentCustmer
								.getCustomerNoteName()) ? mCurrentCustmer
								.getCustomerNoteName() : mCurrentCustmer.getCustomerName(),
								getResources().getString(R.string.delete));
				dialog.setOnClickListener(new OneBtnDialog.OnClickListener() {

					@Override
					public void onClick() {
						UMHelper.onEvent(getActivity(), UMHelper.Click_DEL, UMHelper.PendingPage);
						String name = StringHelper.isValid(mCurrentCustmer
								.getCustomerNoteName()) ? mCurrentCustmer
								.getCustomerNoteName() : mCurrentCustmer.getCustomerName();
						// Only fills and shows the confirm dialog; the delete request is sent from
						// its OK handler set up in onActivityCreated.
						mDelCustomerDialog.setInfo("温馨提示", "确定要删除客户"
								+ name + "?");
						mDelCustomerDialog.show();
					}
				});
				dialog.show();
			} else {
				TwoBtnDialog dialog = new TwoBtnDialog(getActivity());
				dialog.setTitle(mCurrentCustmer.getCustomerName());
				dialog.setOnClickListener(new TwoBtnDialog.OnForwordClickListener() {

					@Override
					public void onSecondBtnClick() {
						UMHelper.onEvent(getActivity(), UMHelper.Click_FWD, UMHelper.PendingPage);
						mForwordPopup.show(mCurrentCustmer.getCustomerId());
					}

					@Override
					public void onFirstBtnClick() {
						UMHelper.onEvent(getActivity(), UMHelper.Click_DEL, UMHelper.PendingPage);
						String name = StringHelper.isValid(mCurrentCustmer
								.getCustomerNoteName()) ? mCurrentCustmer
								.getCustomerNoteName() : mCurrentCustmer.getCustomerName();
						mDelCustomerDialog.setInfo("温馨提示", "确定要删除客户"
								+ name + "?");
						mDelCustomerDialog.show();
					}
				});
				dialog.show();
			}
		}

	};

	@Override
	public void submitUMError(int errCode) {
		super.submitUMError(errCode);
	}

	/**
	 * Sends two broadcasts carrying the current item count, one as a plain number and one as a tab
	 * title for TabID 171; with five items the title reads "待处理客户(5)". Nothing is sent when the
	 * adapter is null or the fragment is detached.
	 */
	public void synTabTitle() {
		if (mPendingAdapter != null) {
			Intent data = new Intent();
			data.setAction("com.calbedor.dealer.PendingCounter");
			data.putExtra("PendingCount", mPendingAdapter.getItemCount());
			if(getActivity() != null)
				getActivity().sendBroadcast(data);
			
			data = new Intent();
			//同步待处理客户Tab标志
			data.setAction("com.calbedor.dealer.PendingTile");
			data.putExtra("TabID", 171);
			data.putExtra("TabTitle", "待处理客户(" + mPendingAdapter.getItemCount() + ")");
			if(getActivity() != null)
				getActivity().sendBroadcast(data);
		}
	}

	@Override
	protected void onRequestSucceed(int aRequestId, Response aResponse,
			Object[] aParam) {
		Logger.i(this, "onRequestSucceed!");
		switch (aRequestId) {
		case GetPengdingList:
			// The pull-to-refresh animation is stopped whatever the return code.
			if (pullView != null) {
				pullView.endUpdate();
			}
			
			if (aResponse.getReturnCode() == 0) {
				final List<Customer> pendings = (List<Customer>) aResponse.getResult();
				LogF.log(Constants.OperateType.RequstPendingList, SubPendingFragment.class.getSimpleName(), "请求结果：数量-" + pendings.size(),
						"缓存数量-" + PendingCacheDB.getInstance().getCount());
				
				// The cache list is cleared here on the main thread and refilled on the worker
				// thread after the server list is merged into PendingCacheDB; the groups shown
				// come from the whole cache, not just this response, and reach the adapter through
				// handle as message 0.
				pendingsCache.clear();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						PendingCacheDB.getInstance().add(pendings);
						List<Customer> list = PendingCacheDB.getInstance().getAll();
						pendingsCache.addAll(list);
						
						List<PendingGroup> _pendingGroups = GroupsHandler.toUpdateTimeImStateAndGroupByCtime(getActivity(), list);
						handle.obtainMessage(0, _pendingGroups).sendToTarget();
					}
				}).start();
				
			} else {
				toast(aResponse.getMessage());
				// A nonzero return code shows the server message and the no-data view without
				// touching the cached list.
				setStatusViewVisable(false, true, false);
				LogF.log(Constants.OperateType.RequstPendingList, SubPendingFragment.class.getSimpleName(), "请求失败-" + aResponse.getMessage(),
						"缓存数量-" + PendingCacheDB.getInstance().getCount());
			}
			break;
		case DeleteCustomer:
			if(aResponse.getReturnCode() == 0){
				// By id: the list may have changed since the delete was asked for.
				int customerId = (Integer) aParam[2];
				// After a confirmed delete, the customer is also dropped from the contact store,
				// the schedules and the detail cache; the id is aParam[2] because the post sends
				// section, row and id in that order.
				ContactDb.getInstance().delete(customerId);
				mPendingAdapter.remove(customerId);
				
				AlarmManager.getInstance().deleteSchedules(customerId);
				DetailCacheDB.getInstance().deleteDetailCache(customerId);
			}else{
				toast(aResponse.getMessage());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built once per fragment instance; the null checks keep the same popup and dialog if the
		// activity is created again.
		if (mForwordPopup == null) {
			mForwordPopup = new ForwordPopup(getActivity());
			mForwordPopup.setForwordListener(mForwordListener);
		}
		if (mDelCustomerDialog == null) {
			mDelCustomerDialog = new DeleteConfirmDialog(getActivity());
			mDelCustomerDialog.setonConfirmClickListener(new DeleteConfirmDialog.ConfirmClickListener() {

				@Override
				public void onOkClick() {
					UMHelper.onEvent(getActivity(), UMHelper.Event_DEL_T, UMHelper.PendingPage);
					// Sends the delete for the long-pressed customer, passing section, row and id
					// as extra params for the success handler.
					doPostRequest(DeleteCustomer, UrlHelper
							.makeDeleteCustomerUrl(), PostParamsHelper
							.makeDeleteCustomerParam(mCurrentCustmer
									.getCustomerId()), NoResultParser.class,
							mClickSection, mClickPosition, mCurrentCustmer.getCustomerId());
				}

				@Override
				public void onCancelClick() {
				}
			});
		}
	}

	//转发监听器
	private ForwordPopup.ForwordListener mForwordListener = new ForwordPopup.ForwordListener() {

		@Override
		public void forwordSuccess() {
			UMHelper.onEvent(getActivity(), UMHelper.Event_FWD_T, UMHelper.PendingPage);
			if(mPendingAdapter != null){
				Customer customer = mPendingAdapter.getPendingObject(mClickSection, mClickPosition);
				if(customer != null){
					//删除客户日程
					AlarmManager.getInstance().deleteSchedules(customer.getCustomerId());
				}
			}
			
			removeItem();

		}

		@Override
		public void forwordFailed() {
		}

	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		// LastPullPending defaults to 0, so the first resume always fetches; a last pull 11
		// minutes ago gives 660000 > 600000 and fetches too.
		if(System.currentTimeMillis()-SPHelper.getInstance().getLong("LastPullPending", 0)>TenMinutes){
			LogF.log(Constants.OperateType.RequstPendingList, getClass().getSimpleName(), "唤醒自动刷新");
			doRequest();
		}
		
	}

	@Override
	protected void onRequestError(int requestId, int errorType,
			String errorMessage, Object[] aParam) {
		Logger.i(this, "onRequestError!");
		switch (requestId) {
		case GetPengdingList:
			LogF.log(Constants.OperateType.RequstPendingList, SubPendingFragment.class.getSimpleName(), "请求失败-" + errorMessage,
					"缓存数量-" + PendingCacheDB.getInstance().getCount());
			if (pullView != null) {
				pullView.endUpdate();
			}
			
			// On a failed fetch the cached list is shown; the status set inside loadCache is then
			// overridden, and an empty list shows both the no-network and no-data views.
			loadCache();
			if(mPendingAdapter.getItemCount()>0){
				setStatusViewVisable(false, false, false);
			}else{
				setStatusViewVisable(true, true, false);
				
			}
			
			toastNoneNetwork();// 显示网络错误
			
			break;
		case DeleteCustomer:
			toast(errorMessage);
			break;
		default:
			break;
		}
	}

	@Override
	public void doNetworkInitRequest() {
		Logger.i(this, "doNetworkInitRequest");
		// Shows the loading view before fetching, the same way a push-triggered refresh does.
		setStatusViewVisable(false, false, true);
		LogF.log(Constants.OperateType.RequstPendingList, getClass().getSimpleName(), "应用启动初始化");
		doRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unreadReceiver.unregister();
		if(getActivity() != null)
			getActivity().unregisterReceiver(mSubPendingReceiver);
	}

	/**
	 * All three views are hidden first and then each flagged one is shown, so more than one can be
	 * visible; before onCreateView binds them this does nothing.
	 */
	protected void setStatusViewVisable(boolean wifi, boolean nodata,
			boolean loading) {
		if (this.nodata != null && this.nowifi != null && this.loading != null) {
			this.nodata.setVisibility(View.GONE);
			this.nowifi.setVisibility(View.GONE);
			this.loading.setVisibility(View.GONE);
			if (wifi) {
				this.nowifi.setVisibility(View.VISIBLE);
			}
			if (nodata) {
				this.nodata.setVisibility(View.VISIBLE);
			}
			if (loading) {
				this.loading.setVisibility(View.VISIBLE);
			}
		}

	}

	private void doRequest() {
		Logger.i(this, "doRequest!");
		// The timestamp is saved before the network check, so an offline attempt also restarts the
		// ten-minute window used by onResume.
		SPHelper.getInstance().commitLong("LastPullPending", System.currentTimeMillis());
		if (NetworkStateWatcher.isNetworkEnable()) {
			// 网络可以访问
			doGetRequest(GetPengdingList, UrlHelper.makeGetPendingListUrl(),
					CustomerJsonParser.class);
		} else {
			// Offline, the cache is shown at once and the pull animation is ended after 100 ms.
			loadCache();
			pullView.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullView.endUpdate();
				}
			}, 100);

		}
	}

	/**
	 * Runs on the calling thread; an empty cache shows the no-network view.
	 */
	private void loadCache() {
		if (mPendingAdapter != null) {
			List<Customer> datas = PendingCacheDB.getInstance().getAll();
			pendingsCache.clear();
			pendingsCache.addAll(datas);
			List<PendingGroup> _pendingGroups = GroupsHandler
					.toUpdateTimeImStateAndGroupByCtime(getActivity(), datas);
			mPendingAdapter.setData(_pendingGroups);
			if(mPendingAdapter.getItemCount()>0){
				this.setStatusViewVisable(false, false, false);
			}else{
				this.setStatusViewVisable(true, false, false);
			}
		}
	}

	@Override
	public void onUpdate() {
		UMHelper.onEvent(getActivity(), UMHelper.Click_PendingPage_PendingSubPage_Refresh);
		LogF.log(Constants.OperateType.RequstPendingList, getClass().getSimpleName(), "下拉刷新");
		doRequest();
	}

	/**
	 * Removes by the stored section and row and does not notify the adapter itself.
	 */
	public void removeItem() {
		if (mPendingAdapter != null) {
			mPendingAdapter.remove(mClickSection, mClickPosition);
		}
		
	}

	public void refreshUI() {
		
		if (mPendingAdapter.getItemCount() == 0) {
			this.setStatusViewVisable(false, true, false);
		} else {
			this.setStatusViewVisable(false, false, false);

		}
	}

	/**
	 * A photo is applied only when non-empty, while any non-null note name is applied, even an
	 * empty one; the list redraws only when a field changed.
	 */
	public void onModifyCustomer(String photo, String notename) {
		if (mPendingAdapter != null) {
			Customer c = mPendingAdapter.getPendingObject(mClickSection, mClickPosition);
			if(c != null) {
				boolean refresh = false;
				if(photo != null && photo.length() > 0) {
					c.setCustomerPhoto(photo);
					refresh = true;
				}
				if(notename != null) {
					c.setCustomerNoteName(notename);
					refresh = true;
				}
				if (refresh) {
					mPendingAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Mirrors the rows last read from PendingCacheDB; replaced by refreshFromLocal and
	 * refreshCache, cleared and refilled by loadCache and by a successful fetch.
	 */
	private List<Customer> pendingsCache = new ArrayList<Customer>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nodata:
		case R.id.nowifi:
		case R.id.loading:
			// The loading view appears at once and the fetch starts 100 ms later.
			setStatusViewVisable(false, false, true);
			
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LogF.log(Constants.OperateType.RequstPendingList, SubPendingFragment.class.getSimpleName(), "点击刷新");
				doRequest();
				}
			}, 100);
			break;
		}
	}
	
	private void refreshFromLocal(){
		pendingsCache = PendingCacheDB.getInstance().getAll();
		List<PendingGroup> _pendingGroups = GroupsHandler
				.toUpdateTimeImStateAndGroupByCtime(getActivity(), pendingsCache);
		mPendingAdapter.setData(_pendingGroups);
		mPendingAdapter.notifyDataSetChanged();
		// While the loading view is showing, the status views are left as they are so a fetch in
		// progress keeps its indicator.
		if(loading != null && loading.getVisibility() != View.VISIBLE){
			refreshUI();
		}
		
	}
	
	//处理从服务返回的数据
	private Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built the fragment, so adapter updates from
			// the fetch worker happen there; fewer than one item shows the no-data view.
			mPendingAdapter.setData((List<PendingGroup>) msg.obj);
			if (mPendingAdapter.getItemCount() < 1) {
				setStatusViewVisable(false, true, false);
			} else {
				setStatusViewVisable(false, false, false);
			}
			super.handleMessage(msg);
		}
	};
	
	private UnreadMessageReceiver unreadReceiver;
	private SubPendingReceiver mSubPendingReceiver = null;
	
	/**
	 * Like refreshFromLocal, but also broadcasts the tab count and always updates the status
	 * views.
	 */
	public void refreshCache(){
		pendingsCache = PendingCacheDB.getInstance().getAll();
		List<PendingGroup> _pendingGroups = GroupsHandler
				.toUpdateTimeImStateAndGroupByCtime(getActivity(), pendingsCache);
		
		mPendingAdapter.setData(_pendingGroups);
		mPendingAdapter.notifyDataSetChanged();
		synTabTitle();
		refreshUI();
	}

}
