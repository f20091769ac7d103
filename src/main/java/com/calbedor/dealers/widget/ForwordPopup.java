/*
 * Shows a full-screen popup listing sales staff as swipeable pages of up to six names, and
 * forwards a given customer to whichever one the user confirms. show() stores the customer id and
 * either reuses the cached sales list or requests it. Replies come back through one lazily built
 * HttpRequest, whose listener handles return code -200 globally and otherwise routes by request
 * code to onRequestSucceed or onRequestError. The result of a forward, or any cancel, reaches the
 * caller through ForwordListener.
 */
package com.calbedor.dealers.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.getui.receiver.GeTuiManager;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.Sales;
import com.calbedor.dealers.ui.tabs.customer.entity.SalesesJsonParser;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.Map;

public class ForwordPopup extends PopupWindow implements
		android.view.View.OnClickListener {
	/**
	 * Cached sales list; it stays set between show() calls, so the list is fetched at most once
	 * while it holds at least one entry.
	 */
	private ArrayList<Sales> mSales = null;
	private SalesAdapter adpater;
	private Activity mContext;
	/**
	 * Customer id from the last show() call, sent with the forward request; -1 until show() is
	 * called.
	 */
	private int mCustomerID = -1;
	private HttpRequest httpRequest;
	private RelativeLayout nodata, nowifi, loading;
	private ViewPager vp;
	private LinearLayout pageindicator;
	/**
	 * Set once pages have been built from a non-empty list, so showSales() never adds the same
	 * names to the adapter twice.
	 */
	private boolean isScalesShowing = false;
	/**
	 * Request codes that tell onRequestSucceed and onRequestError which call a reply belongs to.
	 */
	private static final int GetSales = 0xaabb;
	private static final int Forword = 0xaacc;
	private ForwordListener mForwordListener = null;

	public void setForwordListener(ForwordListener listener) {
		this.mForwordListener = listener;
	}

	public ForwordPopup(Context context) {
		super(context);
		// The context must be an Activity: show() looks up its content view and the -200 handler
		// finishes it.
		mContext = (Activity) context;
		init(mContext);
	}

	private void init(Context context) {
		final View mainView = LayoutInflater.from(context).inflate(
				R.layout.widget_forword_popup, null);
		nodata = (RelativeLayout) mainView.findViewById(R.id.nodata);
		nowifi = (RelativeLayout) mainView.findViewById(R.id.nowifi);
		loading = (RelativeLayout) mainView.findViewById(R.id.loading);
		vp = (ViewPager) mainView.findViewById(R.id.viewpager);
		adpater = new SalesAdapter();
		vp.setAdapter(adpater);
		// Keeps the dot indicator in step with the page the user swipes to.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pageindicator = (LinearLayout) mainView.findViewById(R.id.points);

		mainView.findViewById(R.id.btncancel).setOnClickListener(this);

		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

		this.setOutsideTouchable(true);
		this.setFocusable(true);

		// Gives the focusable, outside-touchable popup a background so that outside touches and
		// back can dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(mainView);
	}

	/**
	 * Hides all three status overlays first, then shows only the requested ones, so passing all
	 * false leaves the pager uncovered.
	 */
	protected void setStatusViewVisable(boolean wifi, boolean nd, boolean ld) {
		nodata.setVisibility(View.GONE);
		nowifi.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		if (wifi) {
			nowifi.setVisibility(View.VISIBLE);
		}
		if (nd) {
			nodata.setVisibility(View.VISIBLE);
		}
		if (ld) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Anchors the popup to the activity's content view at the bottom centre, then loads data: the
	 * cached list is shown directly, otherwise the loading overlay stays up until the GetSales
	 * reply arrives.
	 */
	public void show(int cid) {
		mCustomerID = cid;
		showAtLocation((View) mContext.findViewById(android.R.id.content),
				Gravity.CENTER | Gravity.BOTTOM, 0, 0);
		if (mSales != null && mSales.size() >= 1) {
			showSales();
		} else {
			setStatusViewVisable(false, false, true);
			doGetRequest(GetSales, UrlHelper.makeGetSalesUrl(),
					SalesesJsonParser.class);
		}
	}

	/**
	 * Gives the dot at position the enabled drawable and every other dot the disabled one; a
	 * position with no dot leaves all dots disabled.
	 */
	private void setIndicator(int position) {
		int count = pageindicator.getChildCount();
		for (int i = 0; i < count; i++) {
			if (position == i) {
				pageindicator.getChildAt(i)
						.setBackgroundDrawable(
								mContext.getResources().getDrawable(
										R.drawable.point_enable));
			} else {
				pageindicator.getChildAt(i).setBackgroundDrawable(
						mContext.getResources().getDrawable(
								R.drawable.point_unable));
			}
		}
	}

	/**
	 * Pushes every cached name into the adapter, which builds pages and dots as it goes. With an
	 * empty list nothing is added and the flag stays false, so the next show() requests the list
	 * again.
	 */
	private void showSales() {
		if (!isScalesShowing) {
			for (Sales sales : mSales) {
				adpater.addItem(sales.getSName());
			}
			adpater.notifyDataSetChanged();
			setStatusViewVisable(false, false, false);
			isScalesShowing = mSales.size() > 0;
			vp.setCurrentItem(0);
			setIndicator(0);
		}
	}

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz) {
		doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
	}

	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {
		switch (requestCode) {
		// A non-zero return code shows the server message and the no-data overlay and leaves
		// mSales as it was.
		case GetSales:
			if (response.getReturnCode() == 0) {
				mSales = (ArrayList<Sales>) response.getResult();
				showSales();
				setIndicator(0);
			} else {
				toast(response.getMessage());
				setStatusViewVisable(false, true, false);
			}
			break;
		// The popup is already dismissed when this reply arrives, so the outcome reaches the
		// caller only through the listener, plus a toast on failure.
		case Forword:
			if (response.getReturnCode() == 0) {
				if (mForwordListener != null) {
					mForwordListener.forwordSuccess();
				}
			} else {
				if (mForwordListener != null) {
					mForwordListener.forwordFailed();
				}
				toast(response.getMessage());
			}
			break;
		default:
			break;
		}
	}

	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {
		// Only a failed sales fetch changes the view; a failed forward is not reported to
		// mForwordListener here.
		switch (requestCode) {
		case GetSales:
			setStatusViewVisable(false, true, false);
			break;
		default:
			break;
		}
	}

	private void toast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Logs each post parameter before sending; params must not be null because its keys are
	 * iterated.
	 */
	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		initHttpRequest();
		for (String key : params.keySet()) {
			Logger.i(this, "post param:" + key + "=" + params.get(key));
		}
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
				objs);
	}

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}

	/**
	 * Double-checked lazy creation, so every request from this popup shares one HttpRequest and
	 * its listener.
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
									// A -200 reply is handled here and never reaches
									// onRequestSucceed: push registration and the XMPP service are
									// stopped, and the dialog's OK clears login data, broadcasts
									// event 0xee to the pending and order lists, and moves to
									// LoginActivity.
									if (response.getReturnCode() == -200) {
										GeTuiManager.getInstance(mContext)
												.unreg();
										XmppService.stopService(mContext);

										RemoteLoginDialog dialog = new RemoteLoginDialog(
												mContext);
										dialog.setMsg(response.getMessage());
										dialog.setOnReLoginOKListener(new RemoteLoginDialog.OnReLoginOKListener() {

											@Override
											public void onOkClick() {
												AccountDB.getInstance()
														.clearLoginDate();
												CustomerFragment
														.notifyAllSub();

												// 通知活动列表远程登录
												Intent pending = new Intent();
												pending.setAction("com.calbedor.dealer.PendingHandle");
												pending.putExtra("Event", 0xee);
												mContext.sendBroadcast(pending);

												// 通知订单列表远程登录
												final Intent order = new Intent();
												order.setAction("com.calbedor.dealer.OrderHandle");
												order.putExtra("Event", 0xee);
												mContext.sendBroadcast(order);

												final Intent intent = new Intent();
												intent.setClass(mContext,
														LoginActivity.class);
												mContext.startActivity(intent);
												mContext.finish();
											}

										});
										dialog.show();
									} else {
										ForwordPopup.this.onRequestSucceed(
												requestCode, response, objs);
									}
								}

								@Override
								public void onRequestError(int requestCode,
										RequestError error, Object... objs) {
									// Only network and JSON errors are reported to analytics and
									// passed on with return code -1; any other RequestError value
									// ends here with no callback.
									switch (error) {
									case NETWORK_ERROR:
										submitUMError(1000);
										ForwordPopup.this.onRequestError(
												requestCode, -1, "网络错误!",
												objs);
										break;
									case JSON_ERROR:
										submitUMError(-2000);
										ForwordPopup.this
												.onRequestError(requestCode,
														-1, "数据解析错误!", objs);
										break;
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Maps the internal codes -3000, -2000 and 1000 to fixed labels for one analytics event; any
	 * other code is sent as its decimal text, so 42 becomes "42".
	 */
	public void submitUMError(int errorCode) {
		switch (errorCode) {
		case -3000:
			UMHelper.onEvent(mContext, "Click_NetError", "UI错误");
			break;
		case -2000:
			UMHelper.onEvent(mContext, "Click_NetError", "Json错误");
			break;
		case 1000:
			UMHelper.onEvent(mContext, "Click_NetError", "网络错误");
			break;
		default:
			UMHelper.onEvent(mContext, "Click_NetError", errorCode + "");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancelling counts as a failed forward for the listener before the popup closes.
		case R.id.btncancel:
			if (mForwordListener != null) {
				mForwordListener.forwordFailed();
			}
			dismiss();
			break;
		}
	}

	/**
	 * Pager of DoubleLineLinearLayout pages that are built up front and kept in pages;
	 * instantiateItem and destroyItem only attach and detach those views.
	 */
	private class SalesAdapter extends PagerAdapter {
		/**
		 * Running total of names added across all pages; it decides when a new page starts and is
		 * the index handed to each page.
		 */
		private int count = 0;
		private ArrayList<DoubleLineLinearLayout> pages = new ArrayList<DoubleLineLinearLayout>();

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 每页最多六个销售，每新建一页同时添加一个页码指示点
		public void addItem(String salesName) {
			// A page and its dot are created when count is 0, 6, 12 and so on. For 7 names, count
			// 0 opens page 1, count 6 opens page 2, and page 2 holds only index 6.
			if (count % 6 == 0) {
				final DoubleLineLinearLayout dl = new DoubleLineLinearLayout(
						mContext);
				pages.add(dl);
				dl.setOnItemClickListener(new DoubleLineLinearLayout.OnItemClickListener() {

					@Override
					public void onItemClick(int index) {
						// The index is looked up in mSales, the same list whose order fed the
						// running count passed to current.addItem.
						final Sales s = mSales.get(index);
						final ConfirmDialog confirmDialog = new ConfirmDialog(
								mContext);
						confirmDialog.setInfo("温馨提示", "确定要将该客户转给"
								+ s.getSName() + "?");
						confirmDialog
								.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

									@Override
									public void onOkClick() {
										// The popup closes as soon as the request is sent; the
										// result is delivered later under the Forword request
										// code.
										doPostRequest(Forword,
												UrlHelper.makeForwordCustomerUrl(),
												PostParamsHelper
														.makeForwordCustomerParam(
																mCustomerID,
																s.getSId()),
												NoResultParser.class);
										ForwordPopup.this.dismiss();
									}

									@Override
									public void onCancelClick() {
										// Declining the confirmation reports a failure but leaves
										// the popup open so another name can be picked.
										if (mForwordListener != null) {
											mForwordListener.forwordFailed();
										}
									}
								});
						confirmDialog.show();
					}
				});

				// Each new page gets an 8dp square dot, shown disabled until setIndicator selects
				// it.
				TextView indicator = new TextView(mContext);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						SystemHelper.dip2px(mContext, 8),
						SystemHelper.dip2px(mContext, 8));
				p.rightMargin = mContext.getResources().getDimensionPixelSize(
						R.dimen.margin);
				indicator.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.point_unable));
				indicator.setLayoutParams(p);
				pageindicator.addView(indicator);
			}
			DoubleLineLinearLayout current = pages.get(pages.size() - 1);
			current.addItem(count, salesName);
			count++;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Uses the PagerAdapter default, which reports every page as unchanged, so
			// notifyDataSetChanged only picks up pages appended at the end.
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "position:" + position;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}

	/**
	 * Callback for the forward outcome; forwordFailed also fires when the user cancels the popup
	 * or declines the confirmation.
	 */
	public interface ForwordListener {
		public void forwordSuccess();

		public void forwordFailed();
	}
}
