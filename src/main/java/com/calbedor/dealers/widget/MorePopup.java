/*
 * Full-screen popup that offers three actions on one customer: toggling the important flag,
 * forwarding, and deleting. init inflates the layout, wires the three option rows to onClick, and
 * builds a ForwordPopup whose success callback clears local records and finishes the host
 * Activity. The important toggle updates ContactDb and notifies listeners before posting to the
 * server. If the post fails or returns a nonzero code, the wanted flag is written to
 * ImportantBackDb and TimerHandler is started when the network is up. Every post goes through one
 * lazily created HttpRequest, whose listener intercepts return code -200 before dispatching to
 * onRequestSucceed or onRequestError.
 */
package com.calbedor.dealers.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.handler.TimerHandler;
import com.calbedor.dealers.im.getui.receiver.GeTuiManager;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.framework.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户的更多操作弹出框
 * 
 */
public class MorePopup extends PopupWindow implements OnClickListener {

	/**
	 * Request codes passed to doPostRequest and switched on in onRequestSucceed and onRequestError
	 * to tell the three server calls apart.
	 */
	private final static int MarkToImportant = 0;
	private final static int RemoveFromImportant = 1;
	private final static int DeleteCustomer = 2;
	/**
	 * Held as an Activity because show needs findViewById on the content root and several paths
	 * call finish; the constructor cast throws ClassCastException for any other Context.
	 */
	private Activity mContext;
	private LinearLayout llimportant;
	private LinearLayout lldelcustomer;
	private LinearLayout llforward;
	private DelCustomerListener mDelCustomerListener = null;
	/**
	 * Dereferenced without a null check in requestMarkToImportantCustomer and onRequestSucceed, so
	 * setCustomerStateListener must be called before the important row is tapped;
	 * mDelCustomerListener, by contrast, is null-checked at every use.
	 */
	private CustomerStateListener mCustomerStateListener = null;
	/**
	 * Created on the first post by initHttpRequest and reused for every later request from this
	 * popup.
	 */
	private HttpRequest httpRequest;
	private TextView tvimportant;
	private Customer mCustomer;
	/**
	 * Built once in init and reused for every forward tap.
	 */
	private ForwordPopup forwordPopup;
	private ImageView vmore_line_1;

	public void setDelCustomerListener(DelCustomerListener mDelCustomerListener) {
		this.mDelCustomerListener = mDelCustomerListener;
	}

	public void setCustomerStateListener(
			CustomerStateListener customerStateListener) {
		this.mCustomerStateListener = customerStateListener;
	}

	/**
	 * 客户的更多操作弹出框
	 * 
	 * @param context
	 *            上下文
	 * @param customer
	 *            客户对象
	 */
	public MorePopup(Context context, Customer customer) {
		super(context);
		mContext = (Activity) context;
		// Assigned before init because setImporttantState reads the customer id while the view is
		// being set up.
		mCustomer = customer;
		init(mContext);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_customer_more_popup, null);
		llimportant = (LinearLayout) view.findViewById(R.id.llimportant);
		llforward = (LinearLayout) view.findViewById(R.id.llforward);
		lldelcustomer = (LinearLayout) view.findViewById(R.id.lldelcustomer);
		tvimportant = (TextView) view.findViewById(R.id.tvimportant);
		vmore_line_1 = (ImageView) view.findViewById(R.id.more_line_1);
		// Hides option rows based on the current ContactDb flag; show repeats this so the label
		// matches any change made after construction.
		setImporttantState();
		llimportant.setOnClickListener(this);
		llforward.setOnClickListener(this);
		lldelcustomer.setOnClickListener(this);
		// Full-screen size means taps around the option rows land on the root view, whose listener
		// below dismisses the popup.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// A non-null background is set together with outside-touchable and focusable, which
		// PopupWindow uses when handling outside touches and the back key.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		forwordPopup = new ForwordPopup(this.mContext);
		forwordPopup.setForwordListener(new ForwordPopup.ForwordListener() {

			@Override
			public void forwordSuccess() {
				// Type 1 customers only get event 204 broadcast. Other types are removed from
				// ContactDb, and event 204 is sent only if PendingCacheDB holds the id. Schedules
				// are deleted, their alarms cancelled, and the activity finishes in every case.
				if (mCustomer.getCustomerType() == 1) {
					sendBroadcast(204, mCustomer.getCustomerId());

				} else {
					if (PendingCacheDB.getInstance().isExit(
							mCustomer.getCustomerId())) {
						sendBroadcast(204, mCustomer.getCustomerId());
						ContactDb.getInstance()
								.delete(mCustomer.getCustomerId());
						CustomerFragment.notifyAllSub();
					} else {
						ContactDb.getInstance()
								.delete(mCustomer.getCustomerId());
						CustomerFragment.notifyAllSub();
					}

				}
				AlarmManager.getInstance().deleteSchedules(mCustomer.getCustomerId());
				mContext.finish();
			}

			@Override
			public void forwordFailed() {

			}
		});
		// Taps on the root view hide any open soft keyboard and close the popup; the option rows
		// have their own listeners, so their clicks do not reach this one.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				dismiss();
			}
		});
	}

	/**
	 * 在界面底部显示弹出框
	 */
	public void show() {
		// Re-reads the flag so the row label reflects a toggle made since the popup was last
		// shown.
		setImporttantState();
		showAtLocation((View) mContext.findViewById(android.R.id.content),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz) {
		// Convenience overload that forwards an empty extras array.
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[0]);
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		initHttpRequest();

		for (String key : params.keySet()) {
			Logger.i(this, "post param:" + key + "=" + params.get(key));
		}
		// The extra objects travel with the request and come back unchanged in the listener
		// callbacks.
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
				objs);
	}

	/**
	 * Double null check around a lock on this popup, so only one HttpRequest and one listener are
	 * created and shared by all posts.
	 */
	private void initHttpRequest() {
		if (httpRequest == null) {
			synchronized (this) {
				if (httpRequest == null) {
					httpRequest = new HttpRequest(mContext,
							new HttpRequest.RequestListener() {

								@Override
								public void onRequestSucceed(int requestCode,
										Response response, Object... objs) {
									// Return code -200 is handled here for every request. It
									// unregisters push, stops XmppService and shows the re-login
									// dialog, and onRequestSucceed is not called for that
									// response.
									if (response.getReturnCode() == -200) {
										GeTuiManager.getInstance(mContext)
												.unreg();
										XmppService.stopService(mContext);
										RemoteLoginDialog mRemoteLoginDialog = new RemoteLoginDialog(
												mContext);
										mRemoteLoginDialog.setMsg(response
												.getMessage());
										mRemoteLoginDialog
												.setOnReLoginOKListener(new RemoteLoginDialog.OnReLoginOKListener() {

													@Override
													public void onOkClick() {
														// On OK, stored login data is cleared, customer list
														// subscribers are refreshed, event 238 is broadcast
														// on both the PendingHandle and OrderHandle actions,
														// and then LoginActivity is opened and this Activity
														// is finished.
														AccountDB.getInstance()
																.clearLoginDate();
														CustomerFragment
																.notifyAllSub();
														Intent i = new Intent();
														i.setAction("com.calbedor.dealer.PendingHandle");
														i.putExtra("Event",
																238);
														mContext.sendBroadcast(i);
														Intent order = new Intent();
														order.setAction("com.calbedor.dealer.OrderHandle");
														order.putExtra("Event", 238);
														mContext.sendBroadcast(order);
														Intent intent = new Intent();
														intent.setClass(
																mContext,
																LoginActivity.class);
														mContext.startActivity(intent);
														mContext.finish();
													}
												});
										mRemoteLoginDialog.show();
									} else {
										MorePopup.this.onRequestSucceed(
												requestCode, response, objs);
									}

								}

								@Override
								public void onRequestError(int requestCode,
										RequestError error, Object... objs) {
									// JSON and network errors are reported through submitUMError
									// (-2000 and 1000) and turned into return code -1 with a
									// message. Any other RequestError is dropped, so
									// onRequestError is not called for it.
									switch (error) {
									case JSON_ERROR:
										submitUMError(-2000);
										MorePopup.this.onRequestError(
												requestCode, -1,
												"数据解析错误", objs);
										break;

									case NETWORK_ERROR:
										submitUMError(1000);
										MorePopup.this.onRequestError(
												requestCode, -1, "网络错误",
												objs);
										break;
									default:
										break;
									}

								}
							});
				}
			}
		}
	}

	/**
	 * 网络请求成功回调处理
	 * 
	 * @param requestCode
	 * @param response
	 * @param objs
	 */
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		// For the important toggle, local state was already changed in
		// requestMarkToImportantCustomer, so code 0 only repeats setStateSuccess. Any other code
		// records the wanted flag (1 for mark, 0 for remove) in ImportantBackDb, starts
		// TimerHandler if the network is enabled and refreshes the customer list; ContactDb is not
		// reverted.
		switch (requestCode) {
		case MarkToImportant:
			if (response.getReturnCode() == 0) {
				mCustomerStateListener.setStateSuccess();
				Logger.i(this, "mark succeed!");

			} else {
				ImportantBackDb.getInstance().addImportant(
						mCustomer.getCustomerId(), 1);
				if (NetworkStateWatcher.isNetworkEnable()) {
					TimerHandler.getInstance().start();
				}
				CustomerFragment.notifyAllSub();
			}

			break;
		case RemoveFromImportant:
			if (response.getReturnCode() == 0) {
				mCustomerStateListener.setStateSuccess();
			} else {
				ImportantBackDb.getInstance().addImportant(
						mCustomer.getCustomerId(), 0);
				if (NetworkStateWatcher.isNetworkEnable()) {
					TimerHandler.getInstance().start();
				}
				CustomerFragment.notifyAllSub();
			}
			break;

		// Delete has no local change beforehand, so success and failure are only passed to the
		// listener, with the server message shown on failure.
		case DeleteCustomer:
			if (response.getReturnCode() == 0) {
				if (mDelCustomerListener != null) {
					mDelCustomerListener.delCustomerSuccess();
				}
			} else {
				if (mDelCustomerListener != null) {
					mDelCustomerListener.delCustomerFaild();
				}
				toast(response.getMessage());
			}
			break;
		}

	}

	/**
	 * 网络请求失败回调处理
	 * 
	 * @param requestCode
	 * @param returnCode
	 * @param message
	 * @param objs
	 */
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		// Mirrors the nonzero-return path of the toggle, except that CustomerFragment subscribers
		// are not refreshed. A failed delete shows the message built in initHttpRequest, such as
		// the network error text.
		switch (requestCode) {
		case MarkToImportant:
			ImportantBackDb.getInstance().addImportant(
					mCustomer.getCustomerId(), 1);
			if (NetworkStateWatcher.isNetworkEnable()) {
				TimerHandler.getInstance().start();
			}
			break;
		case RemoveFromImportant:
			ImportantBackDb.getInstance().addImportant(
					mCustomer.getCustomerId(), 0);
			if (NetworkStateWatcher.isNetworkEnable()) {
				TimerHandler.getInstance().start();
			}
			break;
		case DeleteCustomer:
			if (mDelCustomerListener != null) {
				mDelCustomerListener.delCustomerFaild();
			}
			toast(message);
			break;
		}
	}

	/**
	 * Sends a Click_NetError event; 1000, -2000 and -3000 get fixed labels, while 1 and every
	 * other code are sent as their decimal text, so 404 is sent as "404".
	 */
	public void submitUMError(int errorTypeCode) {
		switch (errorTypeCode) {
		case 1:
			UMHelper.onEvent(mContext, "Click_NetError",
					errorTypeCode + "");
			break;
		case 1000:
			UMHelper.onEvent(mContext, "Click_NetError", "网络错误");
			break;

		case -2000:
			UMHelper.onEvent(mContext, "Click_NetError", "Json错误");
			break;
		case -3000:
			UMHelper.onEvent(mContext, "Click_NetError", "UI错误");
			break;
		default:
			UMHelper.onEvent(mContext, "Click_NetError", errorTypeCode
					+ "");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llimportant:
			// The current flag decides the request: true asks to remove and false asks to mark. A
			// null flag does nothing and leaves the popup open, though setImporttantState hides
			// this row in that case.
			Boolean important = ContactDb.getInstance().isImportantCustomer(
					mCustomer.getCustomerId());
			if (important != null) {
				requestMarkToImportantCustomer(!important);
				dismiss();
			}
			break;
		case R.id.llforward:
			UMHelper.onEvent(mContext, UMHelper.Click_FWD,
					UMHelper.CustomerDetailPage);
			// Only the id is handed over; cleanup after a successful forward happens in the
			// ForwordPopup listener set up in init.
			forwordPopup.show(mCustomer.getCustomerId());
			dismiss();
			break;
		case R.id.lldelcustomer:
			UMHelper.onEvent(mContext, UMHelper.Click_DEL,
					UMHelper.CustomerDetailPage);
			String showName;
			// The confirmation text uses the note name when StringHelper accepts it and falls back
			// to the customer name otherwise.
			if (StringHelper.isValid(mCustomer.getCustomerNoteName())) {
				showName = mCustomer.getCustomerNoteName();
			} else {
				showName = mCustomer.getCustomerName();
			}
			DeleteConfirmDialog mDelCustomerDialog = new DeleteConfirmDialog(
					this.mContext);
			mDelCustomerDialog.setInfo("温馨提示", "确定要删除客户" + showName + "?");
			mDelCustomerDialog
					.setonConfirmClickListener(new DeleteConfirmDialog.ConfirmClickListener() {

						@Override
						public void onOkClick() {
							UMHelper.onEvent(mContext,
									UMHelper.Event_DEL_T,
									UMHelper.CustomerDetailPage);
							// The delete is posted only after confirmation; cancelling reports
							// failure to the listener without any request.
							doPostRequest(DeleteCustomer,
									UrlHelper.makeDeleteCustomerUrl(),
									PostParamsHelper
											.makeDeleteCustomerParam(mCustomer
													.getCustomerId()),
									NoResultParser.class);
						}

						@Override
						public void onCancelClick() {
							if (mDelCustomerListener != null) {
								mDelCustomerListener.delCustomerFaild();
							}
						}
					});
			mDelCustomerDialog.show();
			// The popup closes right after the dialog opens; the dialog callbacks still use this
			// object's customer, listeners and HttpRequest.
			dismiss();
			break;
		}
	}

	/**
	 * 设置重要客户标记信息
	 */
	private void setImporttantState() {
		// A null flag hides the important row and its divider. A non-null flag hides the forward
		// row instead, and labels the important row with the remove text when true and the add
		// text when false, so only one of the two rows is shown.
		Boolean important = ContactDb.getInstance().isImportantCustomer(
				mCustomer.getCustomerId());
		if (important == null) {
			llimportant.setVisibility(View.GONE);
			vmore_line_1.setVisibility(View.GONE);
		} else {
			llforward.setVisibility(View.GONE);
			if (important) {
				tvimportant.setText(R.string.customer_remove_from_important);
			} else {
				tvimportant.setText(R.string.customer_add_to_important);
			}
		}

	}

	/**
	 * 联网标记或取消重要客户
	 * 
	 * @param important
	 */
	private void requestMarkToImportantCustomer(boolean important) {
		// Builds sid (user id), did (dealer id), datas (customer id) and ismain; for example
		// important true gives ismain "1" and request code MarkToImportant. ContactDb, the
		// listener, the list and the toast are all updated before the post, and server failure is
		// handled later through ImportantBackDb.
		AccountDB accDB = AccountDB.getInstance();
		int sid = accDB.getUserID();
		int did = accDB.getDealerID();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", sid + "");
		params.put("did", did + "");
		params.put("datas", mCustomer.getCustomerId() + "");
		params.put("ismain", important ? "1" : "0");
		int requestCode = important ? MarkToImportant : RemoveFromImportant;
		if (important) {
			ContactDb.getInstance().updateCustomerImportantState(
					mCustomer.getCustomerId(), true);
			mCustomerStateListener.setStateSuccess();
			CustomerFragment.notifyAllSub();
			toast("添加成功!");
		} else {
			ContactDb.getInstance().updateCustomerImportantState(
					mCustomer.getCustomerId(), false);
			mCustomerStateListener.setStateSuccess();
			CustomerFragment.notifyAllSub();
			toast("移除成功!");
		}
		doPostRequest(requestCode, UrlHelper.makeMarkCustomerToImportantUrl(),
				params, NoResultParser.class);
	}

	/**
	 * 提示操作信息
	 * 
	 * @param msg
	 */
	private void toast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 客户状态监听接口
	 * 
	 */
	public interface CustomerStateListener {
		public void setStateSuccess();

		public void setStateFaild();
	}

	public interface DelCustomerListener {
		public void delCustomerSuccess();

		public void delCustomerFaild();
	}

	/**
	 * Broadcasts on the PendingHandle action with Event and Data extras; forward success uses
	 * event 204 with the customer id as data.
	 */
	private void sendBroadcast(int event, int data) {
		Intent i = new Intent();
		i.setAction("com.calbedor.dealer.PendingHandle");
		i.putExtra("Event", event);
		i.putExtra("Data", data);
		mContext.sendBroadcast(i);
	}
}
