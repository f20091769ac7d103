/*
 * Hosts the app's four-tab main screen and wires up its background services and broadcast
 * receivers. onCreate builds the tabs, starts the IM and push services, arms contact re-upload on
 * network change, may schedule an update prompt, and registers receivers that drive the tab badges
 * and logout. onResume and onPause pair the connectivity receiver and set the static isVisible
 * flag; onResume also starts a throttled login check. Requests go through one lazily built
 * HttpRequest whose listener sorts each reply by return code before routing it to onRequestSucceed
 * or onRequestError by request code. onDestroy stops the IM service, unregisters the receivers and
 * exits the process if the user confirmed exit.
 */
package com.calbedor.dealers.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MyDadabase;
import com.calbedor.dealers.handler.ContactSyncLoadHandler;
import com.calbedor.dealers.im.getui.receiver.GeTuiManager;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.Notifys;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.LogoutReveiver;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.receiver.PendingCounterReceiver;
import com.calbedor.dealers.receiver.UnreadMessageReceiver;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.calendar.CalendarFragment;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivtity;
import com.calbedor.dealers.ui.tabs.more.MoreFragment;
import com.calbedor.dealers.ui.tabs.pending.PendingFragment;
import com.calbedor.dealers.util.LoadContactSp;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.util.UploadToastConfig;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.FocusUpdateDialog;
import com.calbedor.framework.R;
import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Also observes the pending watcher through update(), which sets the same pending badge as the
 * pending-count broadcast receiver.
 */
public class MainActivity extends FragmentActivity implements Observer {

	
	/**
	 * Set up in initTab; tabs are added in the order pending, customer, calendar, more, so indexes
	 * 0 to 3 follow that order.
	 */
	private FragmentTabHost mTabHost = null;
	private View pendingLayout = null;
	private View customerLayout = null;
	private View calendarLayout = null;
	private View moreLayout = null;
	
	/**
	 * Badge views inside each tab indicator; only the pending and more badges are changed after
	 * setup.
	 */
	private TextView pendingNewCount = null;
	private TextView customerNewCount = null;
	private TextView calendarNewCount = null;
	private TextView moreNewCount = null;
	
	/**
	 * Title and icon views are toggled together by the tab change listener to show which tab is
	 * selected.
	 */
	private TextView pendingTitle = null;
	private TextView customerTitle = null;
	private TextView calendarTitle = null;
	private TextView moreTitle = null;
	
	private ImageView pendingImg = null;
	private ImageView customerImg = null;
	private ImageView calendarImg = null;
	private ImageView moreImg = null;
	
	/**
	 * Request codes used only to route HttpRequest replies inside onRequestSucceed and
	 * onRequestError.
	 */
	private static final int LoginCheck = 64170;
	private static final int Logout = 44221;
	/**
	 * Minimum gap, in milliseconds (600000), between two login checks started from onResume.
	 */
	private static final long TenMinutes = 10 * 60 * 1000;
	private UnreadMessageReceiver unreadMessageReceiver;

	/**
	 * Set only when the user confirms the exit dialog; onDestroy reads it to decide whether to end
	 * the process.
	 */
	private boolean isExit = false;

	private NewNoticeReceiver mNewNoticeReceiver = null;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives connectivity changes
	 * while the activity is in the foreground.
	 */
	private NetworkStateWatcher mNetworkStateWatcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(this, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initTab();
		initIMService();
		initReLoadContactService();
		initUnreadNumberListener();

		// Created here but registered only in onResume, which always runs after onCreate.
		mNetworkStateWatcher = new NetworkStateWatcher();

		// 如果是从闹钟接收到提醒跳转到该页面，则打开客户的详细信息页面
		Intent data = this.getIntent();
		// An alarm launch carries the customer in "_Customer"; it is passed through unchanged to
		// the detail screen.
		if(data != null 
				&& data.hasExtra("_From") 
				&& data.getStringExtra("_From").equals("Alarm")){
			Intent intent = new Intent();
			intent.setClass(this, CustomerDetailActivtity.class);
			intent.putExtra("_Customer", data.getSerializableExtra("_Customer"));
			startActivity(intent);
		}

		// 判断是否需要升级新版本
		String currentVersion = SystemHelper.getVersionName();
		// Falls back to the current version, so with no stored value the two numbers are equal and
		// no prompt is shown.
		String newVersion = SPHelper.getInstance().getString(
				"NewVersion", currentVersion);
		// Dots are removed before parsing, e.g. "2.1.0" gives 210 and "2.2.0" gives 220, so 220 >
		// 210 schedules the prompt; unparsable text becomes 0.
		int cversion = StringHelper.getInt(currentVersion.replace(".", ""), 0);
		int nversion = StringHelper.getInt(newVersion.replace(".", ""), 0);
		if (nversion > cversion) {
			// The handler is made on the main thread here, so the dialog opens on the UI thread
			// one second later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showUpdataDialog();
				}
			}, 1000);
		}

		// 友盟更新监听
		UmengUpdateAgent.setUpdateAutoPopup(true);
		// The Umeng update check may run on any network type and shows its own popup when it finds
		// an update.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// 待处理消息数量的监听器
		mPendingCounterReceiver = new PendingCounterReceiver() {

			// Badge rule: 0 hides the badge, e.g. 150 shows "99+" at 0.8 text size, and 42 shows
			// "42".
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				if (intent != null
						&& intent.hasExtra("PendingCount")) {
					// Guards against a broadcast arriving before initTab has created the badge.
					if (null == pendingNewCount) {
						return;
					}
					int pendingCount = intent.getIntExtra("PendingCount",
							0);
					// Made visible first so the non-zero branches need not set visibility again.
					pendingNewCount.setVisibility(View.VISIBLE);
					if (pendingCount == 0) {
						pendingNewCount.setVisibility(View.INVISIBLE);
					} else if (pendingCount > 99) {
						SpannableString sp = new SpannableString("99+");
						sp.setSpan(new RelativeSizeSpan(0.8F), 0, 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pendingNewCount.setText(sp);
					} else {
						pendingNewCount.setText(pendingCount + "");
					}
				}
			}

		};
		// Registered in onCreate and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(
				"com.calbedor.dealer.PendingCounter");
		registerReceiver(mPendingCounterReceiver, filter);
		
		//登出
		IntentFilter logoutFilter = new IntentFilter("com.calbedor.dealer.Logout");
		// Registered with LogoutReveiver.PERMISSION, so only senders holding that permission reach
		// the logout handler.
		registerReceiver(mLogoutReveiver, logoutFilter, LogoutReveiver.PERMISSION, null);

		// Event 1 shows an empty dot on the more tab, event -1 hides it, and other values are
		// ignored; the unread-message listener writes the same badge, so the latest event wins.
		mNewNoticeReceiver = new NewNoticeReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.hasExtra(NewNoticeReceiver.Key)){
					int event = intent.getIntExtra(NewNoticeReceiver.Key, 0);
					switch (event) {
					case 1:
						// Setting the text only when hidden leaves an already visible badge
						// unchanged.
						if(moreNewCount.getVisibility() == View.INVISIBLE || moreNewCount.getVisibility() == View.GONE ){
							moreNewCount.setText(" ");
							moreNewCount.setVisibility(View.VISIBLE);
						}
						break;

					case -1:
						moreNewCount.setVisibility(View.INVISIBLE);
						break;
					}
				}
			}
		};
		IntentFilter noticefilter = new IntentFilter(
				NewNoticeReceiver.Action);
		registerReceiver(mNewNoticeReceiver, noticefilter);
	}
	
	/**
	 * description :显示升级提示界面
	 * 
	 */
	private void showUpdataDialog() {
		// UpdateForce 0 shows a dismissible prompt, 1 shows a prompt that cannot be cancelled, and
		// any other value shows nothing.
		int focus = SPHelper.getInstance().getInt("UpdateForce",
				0);
		if (focus == 0) {
			ConfirmDialog dialog = new ConfirmDialog(this,
					R.style.confirmDialogStyle);
			dialog.setInfo("升级提示", SPHelper.getInstance().getString(
					"UpdateInfo", "有新版本可以下载啦."));
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

				@Override
				public void onOkClick() {
					// The download address comes from the stored "UpdateUrl" and is opened with a
					// view intent, leaving the download to whatever app handles the link.
					Uri apkUri = Uri
							.parse(SPHelper
									.getInstance()
									.getString(
											"UpdateUrl",
											"http://app.example/download/dealer.apk"));
					Intent returnIt = new Intent(Intent.ACTION_VIEW, apkUri);
					startActivity(returnIt);
				}

				@Override
				public void onCancelClick() {

				}
			});
			dialog.show();
		} else if (focus == 1) {
			FocusUpdateDialog focusDialog = new FocusUpdateDialog(this,
					R.style.confirmDialogStyle);
			focusDialog.setMsg(SPHelper.getInstance().getString(
					"UpdateInfo", "有新版本可以下载啦."));
			// Neither the back key nor an outside touch closes this dialog, so OK is its only way
			// out.
			focusDialog.setCancelable(false);
			focusDialog.setCanceledOnTouchOutside(false);
			focusDialog
					.setOnDialOKListener(new FocusUpdateDialog.OnDialOKListener() {
						@Override
						public void onOkClick() {
							Uri apkUri = Uri
									.parse(SPHelper
											.getInstance()
											.getString(
													"UpdateUrl",
													"http://app.example/download/dealer.apk"));
							Intent returnIt = new Intent(Intent.ACTION_VIEW,
									apkUri);
							startActivity(returnIt);
							// After opening the download link, the activity is closed and the
							// process ended, so the app cannot keep running on the old version.
							finish();
							System.exit(0);
						}
					});
			focusDialog.show();
		}
	}
	
	/**
	 * 功能描述：监听接收到未读消息数的变化，刷新UI
	 */
	private void initUnreadNumberListener() {
		// Any positive unread total shows an empty dot on the more tab; zero or less hides it.
		// Unregistered in onDestroy.
		unreadMessageReceiver = new UnreadMessageReceiver(this,
				new UnreadMessageReceiver.Listener() {
					@Override
					public void onChange(int unReadTotalNum) {
						if (unReadTotalNum > 0) {
							moreNewCount.setText(" ");
							moreNewCount.setVisibility(View.VISIBLE);
						} else {
							moreNewCount.setVisibility(View.INVISIBLE);
						}
					}
				});
		unreadMessageReceiver.register();
	}

	/**
	 * 当网络从断网到连上网，启动联系人上传
	 */
	private void initReLoadContactService() {
		// The enable flag is only logged; sync starts only when the contact upload has not yet
		// succeeded and no sync is running, so repeated network events do not start overlapping
		// uploads.
		NetworkStateWatcher.NetworkChangedListener newworkchanged = new NetworkStateWatcher.NetworkChangedListener() {

			@Override
			public void onNetworkEnable(boolean enable) {
				Logger.i(MainActivity.this, "onNetworkEnable:" + enable);
				if (LoadContactSp.getInstance(MainActivity.this)
						.isLoadsucceed()) {
					Logger.i(MainActivity.this, "isLoadSucceed");
				} else if (ContactSyncLoadHandler.getInstance(MainActivity.this)
						.isLoading()) {
					Logger.i(MainActivity.this, "isLoading");
				} else {
					Logger.i(MainActivity.this,
							"initReLoadContactService.onNetworkEnable startSync");
					ContactSyncLoadHandler.getInstance(MainActivity.this)
							.startSync();
				}
			}
		};

		NetworkStateWatcher.register(newworkchanged);
	}

	/**
	 * 功能描述：初始化即时通讯服务
	 */
	private void initIMService() {
		// Starts the XMPP service, then initializes the Getui push SDK with the application
		// context and registers this client with it; logout and onDestroy stop the XMPP service.
		XmppService.startService(this);
		MessageManager.getInstance().initialize(getApplicationContext());// 个推SDK初始化
		GeTuiManager.getInstance(MainActivity.this).reg();//向Getui注册
	}

	private void initTab() {
		// The tab host must be set up with the fragment manager and content container before any
		// tab is added.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  

		// Each tab inflates its own copy of the same indicator layout, so title, badge and icon
		// views are separate per tab.
		pendingLayout = LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, null);
		pendingTitle = (TextView) pendingLayout.findViewById(R.id.tvtitle);
		pendingNewCount = (TextView) pendingLayout
				.findViewById(R.id.tvnewcount);
		pendingImg = (ImageView) pendingLayout.findViewById(R.id.imgtab);
		pendingImg.setBackgroundResource(R.drawable.tab_pending_selector);
		pendingTitle.setText("待处理");
		pendingNewCount.setVisibility(View.INVISIBLE);

		customerLayout = LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, null);
		customerTitle = (TextView) customerLayout.findViewById(R.id.tvtitle);
		customerNewCount = (TextView) customerLayout
				.findViewById(R.id.tvnewcount);
		customerImg = (ImageView) customerLayout.findViewById(R.id.imgtab);
		customerImg.setBackgroundResource(R.drawable.tab_customer_selector);
		customerTitle.setText("我的客户");
		customerNewCount.setVisibility(View.INVISIBLE);

		calendarLayout = LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, null);
		calendarTitle = (TextView) calendarLayout.findViewById(R.id.tvtitle);
		calendarNewCount = (TextView) calendarLayout
				.findViewById(R.id.tvnewcount);
		calendarImg = (ImageView) calendarLayout.findViewById(R.id.imgtab);
		calendarImg.setBackgroundResource(R.drawable.tab_calendar_selector);
		calendarTitle.setText("日历");
		calendarNewCount.setVisibility(View.INVISIBLE);

		moreLayout = LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, null);
		moreTitle = (TextView) moreLayout.findViewById(R.id.tvtitle);
		moreNewCount = (TextView) moreLayout.findViewById(R.id.tvnewcount);
		moreImg = (ImageView) moreLayout.findViewById(R.id.imgtab);
		moreImg.setBackgroundResource(R.drawable.tab_more_selector);
		moreTitle.setText("更多");

		// The tag strings given here are the ids the change listener compares against.
		TabHost.TabSpec tspecRecent = mTabHost.newTabSpec("pending");
		tspecRecent.setIndicator(pendingLayout);
		mTabHost.addTab(tspecRecent, PendingFragment.class, null);

		TabHost.TabSpec tspecVip = mTabHost.newTabSpec("customer");
		tspecVip.setIndicator(customerLayout);
		mTabHost.addTab(tspecVip, CustomerFragment.class, null);

		TabHost.TabSpec tspecCalendar = mTabHost.newTabSpec("calendar");
		tspecCalendar.setIndicator(calendarLayout);
		mTabHost.addTab(tspecCalendar, CalendarFragment.class, null);

		TabHost.TabSpec tspecSetting = mTabHost.newTabSpec("more");
		tspecSetting.setIndicator(moreLayout);
		mTabHost.addTab(tspecSetting, MoreFragment.class, null);

		// On every change all four tabs are deselected first, then only the chosen tab's icon and
		// title are marked selected and a Umeng click event is logged.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				reset();
				if (tabId.equals("pending")) {
					UMHelper.onEvent(MainActivity.this,
							UMHelper.Click_PendingTab);
					pendingImg.setSelected(true);
					pendingTitle.setSelected(true);
				} else if (tabId.equals("customer")) {
					UMHelper.onEvent(MainActivity.this, UMHelper.Click_MCTab);
					customerImg.setSelected(true);
					customerTitle.setSelected(true);
				} else if (tabId.equals("calendar")) {
					UMHelper.onEvent(MainActivity.this, UMHelper.Click_CalTab);
					calendarImg.setSelected(true);
					calendarTitle.setSelected(true);
				}
				else if (tabId.equals("more")) {
					UMHelper.onEvent(MainActivity.this, UMHelper.Click_MoreTab);
					moreImg.setSelected(true);
					moreTitle.setSelected(true);
				}
			}

			private void reset() {
				pendingImg.setSelected(false);
				pendingTitle.setSelected(false);

				customerImg.setSelected(false);
				customerTitle.setSelected(false);

				calendarImg.setSelected(false);
				calendarTitle.setSelected(false);

				moreImg.setSelected(false);
				moreTitle.setSelected(false);
			}
		});

		// Opens on the pending tab, index 0.
		mTabHost.setCurrentTab(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first key-down of a back press opens the dialog, so holding the key does
			// not stack dialogs.
			ConfirmDialog dialog = new ConfirmDialog(this,
					R.style.confirmDialogStyle);
			dialog.setInfo("温馨提示", "确定要退出吗?");
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

				@Override
				public void onOkClick() {
					// The flag must be set before finish so onDestroy sees it and ends the
					// process.
					isExit = true;
					finish();
				}

				@Override
				public void onCancelClick() {

				}
			});
			dialog.show();
		}
		// Every back press is consumed, including repeats, so the activity never closes on back
		// alone; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i(this, "onNewIntent");
		super.onNewIntent(intent);
		if (intent != null) {
			// "Frgt" picks the tab by index in the order set in initTab; with no extra it is 0,
			// the pending tab.
			int frgtID = intent.getIntExtra("Frgt", 0);
			int subfrgt = intent.getIntExtra("SubFrgt", 0);
			// The tab switches before the alarm check, so the detail screen opens over the chosen
			// tab.
			mTabHost.setCurrentTab(frgtID);
			//如果是从闹钟接收到提醒跳转到该页面，则打开客户的详细信息页面
			if(intent != null 
					&& intent.hasExtra("_From") 
					&& intent.getStringExtra("_From").equals("Alarm")){
				Intent i = new Intent();
				i.setClass(MainActivity.this, CustomerDetailActivtity.class);
				i.putExtra("_Customer", intent.getSerializableExtra("_Customer"));
				startActivity(i);
			}
		}
	}
	

	/**
	 * Receives only replies the HttpRequest listener judged successful, i.e. return code 0 or a
	 * code whose digits begin with 9.
	 */
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		switch (requestCode) {
		case LoginCheck: {
			// A code beginning with 9 reaches here but is non-zero, so it still sends the user to
			// the login screen.
			if (response.getReturnCode() != 0) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			// The timestamp is stored whether or not login was required, so onResume skips the
			// check for the next ten minutes.
			SPHelper.getInstance().commitLong(
					"LastCheckAccount",
					System.currentTimeMillis());
		}
			break;
		}
	}

	/**
	 * Network and parse failures arrive with returnCode -1; server-side failures arrive with the
	 * server's code.
	 */
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		switch (requestCode) {
		case LoginCheck:
			if(returnCode != 0){
			Logger.e(MainActivity.class, "登录失败：" + message);
			}
			break;
		}
	}
	
	/**
	 * 发送http get请求
	 * 
	 * @param requestCode
	 *            请求Code
	 * @param url
	 *            请求Url
	 * @param jsonParserClazz
	 *            解析类型
	 */
	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz) {
		// Supplies an empty array so the listener always receives a non-null objs.
		doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
	}

	/**
	 * 发送http get请求
	 * 
	 * @param requestCode
	 *            请求Code
	 * @param url
	 *            请求Url
	 * @param jsonParserClazz
	 *            解析类型
	 * @param objs
	 *            需要传递到HttpRequestListener里的参数
	 */
	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		// The HttpRequest is built on first use, so callers need no setup step before requesting.
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}

	/**
	 * 发送http post请求
	 * 
	 * @param requestCode
	 *            请求Code
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param jsonParserClazz
	 *            解析类型
	 */
	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
	}

	/**
	 * 发送http post请求
	 * 
	 * @param requestCode
	 *            请求Code
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param jsonParserClazz
	 *            解析类型
	 * @param objs
	 *            需要传递到HttpRequestListener里的参数
	 */
	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		// params must not be null, since its keys are iterated for logging before the request is
		// sent.
		initHttpRequest();
		for (String key : params.keySet()) {
			Logger.i(this, "post param:" + key + "=" + params.get(key));
		}
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
				objs);
	}

	private HttpRequest httpRequest;

	/**
	 * Checks the field twice so that only one HttpRequest and listener are ever created for this
	 * activity.
	 */
	private void initHttpRequest() {
		if (httpRequest == null) {
			synchronized (this) {
				if (httpRequest == null) {
					httpRequest = new HttpRequest(this,
							new HttpRequest.RequestListener() {

								// Example: 0 and 901 go to onRequestSucceed; 500 is reported to
								// Umeng as "500" and then sent to onRequestError with the server
								// message.
								@Override
								public void onRequestSucceed(int requestCode,
										Response response, Object... objs) {
									// 返回码非0且不以9开头时按错误处理
									if (response.getReturnCode() != 0
											&& !String.valueOf(
													response.getReturnCode())
													.startsWith("9")) {
										submitUMError(response.getReturnCode());
										MainActivity.this.onRequestError(requestCode,
												response.getReturnCode(),
												response.getMessage(), objs);
									} else {
										MainActivity.this.onRequestSucceed(
												requestCode, response, objs);
									}
								}

								@Override
								public void onRequestError(int requestCode,
										RequestError error, Object... objs) {
									// Each failure kind is counted in Umeng under its own code
									// before the caller receives -1 and a readable message.
									switch (error) {
									case NETWORK_ERROR:
										submitUMError(1000);
										MainActivity.this.onRequestError(requestCode, -1,
												"网络错误!", objs);
										break;
									case JSON_ERROR:
										submitUMError(-2000);
										MainActivity.this.onRequestError(requestCode, -1,
												"数据解析错误!", objs);
										break;
									}
								}
							});
				}
			}
		}
	}

	/**
	 * 提交错误值
	 * 
	 * @param errorCode
	 */
	public void submitUMError(int errorCode) {
		// Known codes get a fixed label; any other code is recorded as its own decimal text, e.g.
		// 500 becomes "500".
		switch (errorCode) {
		case 1000:
			UMHelper.onEvent(this, "Click_NetError", "网络错误");
			break;
		case -3000:
			UMHelper.onEvent(this, "Click_NetError", "UI错误");
			break;
		case -2000:
			UMHelper.onEvent(this, "Click_NetError", "Json错误");
			break;
		default:
			UMHelper.onEvent(this, "Click_NetError", errorCode + "");
		}
	}

	/**
	 * Both toast helpers show long-duration toasts with this activity as context.
	 */
	public void toastNoneNetwork() {
		Toast.makeText(this, "无法连接网络，请检查网络设置", Toast.LENGTH_LONG).show();
	}
	
	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	/**
	 * Assigned in onCreate to an anonymous subclass that updates the pending badge.
	 */
	private PendingCounterReceiver mPendingCounterReceiver = null;

	/**
	 * Built when the activity is constructed, so it exists before onCreate registers it.
	 */
	private LogoutReveiver mLogoutReveiver = new LogoutReveiver() {
		
		// Clears the session in order: tells the server, drops the database and stored login,
		// empties customer, pending and order caches, leaves Getui, then opens login, stops XMPP
		// and closes this screen. The logout reply lands in onRequestSucceed, which has no case
		// for it.
		@Override
		public void onReceive(Context context, Intent intent) {
			//通知服务端登出
			doGetRequest(Logout, UrlHelper.makeLogoutUrl(), NoResultParser.class);
			//清除文件DB对象
			MyDadabase.destroy();
			//清除登陆本地信息
			AccountDB.getInstance().clearLoginDate();
			//清除客户缓存数据
			CustomerFragment.notifyAllSub();
			
			//通知待处理页面清除缓存
			Intent pending = new Intent();
			pending.setAction("com.calbedor.dealer.PendingHandle");
			// Both cache-clearing broadcasts carry the same event value in "Event"; receivers that
			// handle it must check both the action and this value.
			pending.putExtra("Event", 238);
			sendBroadcast(pending);
			
			//通知订单页面清除缓存
			Intent order = new Intent();
			order.setAction("com.calbedor.dealer.OrderHandle");
			order.putExtra("Event", 238);
			sendBroadcast(order);
			
			//从Getui退出
			GeTuiManager.getInstance(MainActivity.this).unreg();
			
			// The login screen is started before finish, so the user is never left without a
			// screen.
			Intent login = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(login);
            
            //关闭xmpp服务
            XmppService.stopService(MainActivity.this);
            
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause; registering again without that pairing would fail
		// or leak.
		this.registerReceiver(mNetworkStateWatcher, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		MobclickAgent.onResume(this);
		if (NetworkStateWatcher.isNetworkEnable()) {
			// A stored time of 0 (never checked) always exceeds the gap, so the first resume with
			// network runs the check.
			if (System.currentTimeMillis()
					- SPHelper.getInstance().getLong(
							"LastCheckAccount", 0L) > TenMinutes) {
				doGetRequest(LoginCheck, UrlHelper.makeAutoLoginUrl(),
						NoResultParser.class);
			}
		}
		// Static, so other classes can read whether the main screen is in the foreground; set true
		// here and false in onPause.
		isVisible = true;
		// Opening the screen resets the new-pending counter and clears all notifications, since
		// the user can now see them.
		Notifys.newPendingNumber = 0;
		Notifys.cancleAll(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);		
		isVisible = false;
		// Must match the register in onResume; both run each time the activity enters and leaves
		// the foreground.
		unregisterReceiver(mNetworkStateWatcher);
		super.onPause();
	}

	/**
	 * Starts true, so it reads as visible before the first onResume.
	 */
	public static boolean isVisible = true;

	@Override
	protected void onDestroy() {
		// Stops the XMPP service and the unread listener whenever the activity is destroyed, not
		// only on exit.
		XmppService.stopService(this);
		unreadMessageReceiver.unregister();
		super.onDestroy();
		// When the user confirmed exit, the upload toast config is closed and the whole process is
		// ended.
		if (isExit) {
			UploadToastConfig.getInstance().close();
			System.exit(0);
			isExit = false;
		}
		// These three receivers were registered in onCreate.
		unregisterReceiver(mPendingCounterReceiver);
		unregisterReceiver(mLogoutReveiver);
		unregisterReceiver(mNewNoticeReceiver);
	}

	@Override
	public void update(Observable observable, Object data) {

		// Assumes every observed object is a PendingWatcher; any other Observable would cause a
		// ClassCastException.
		PendingFragment.PendingWatcher watcher = (PendingFragment.PendingWatcher)observable;
		int pendingCount = watcher.getPendingCount();
		// Same badge rule as the pending broadcast: 0 hides, above 99 shows "99+", otherwise the
		// number.
		pendingNewCount.setVisibility(View.VISIBLE);
		if (pendingCount == 0) {
			pendingNewCount.setVisibility(View.INVISIBLE);
		} else if (pendingCount > 99) {
			SpannableString sp = new SpannableString("99+");
			sp.setSpan(new RelativeSizeSpan(0.8F), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pendingNewCount.setText(sp);
		} else {
			pendingNewCount.setText(pendingCount + "");
		}
	}
	
	
}
