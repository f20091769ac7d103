/*
 * Shows one customer's detail screen: name, note name, photo, phone attribute, intention, remark,
 * reminders, contact history and order history. onCreate takes the Customer from the intent, draws
 * its local fields and schedules, then either requests the server detail or, when offline or on
 * error, fills the same views from DetailCacheDB. A successful detail response writes changed
 * fields into ContactDb and notifies CustomerFragment subscribers once. Edits go through child
 * activities started for result, whose answers update the views, the local databases and the
 * resultCode/resultData returned on back. Call, SMS and IM actions go through ContactHandler and,
 * on success, clear the pending entry, broadcast and request the detail again.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.DetailCacheDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.ScheduleActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.CustomerFragment;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomer;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetail;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetailJsonParser;
import com.calbedor.dealers.ui.tabs.customer.entity.HistoryContact;
import com.calbedor.dealers.ui.tabs.customer.entity.HistoryContactGroup;
import com.calbedor.dealers.ui.tabs.customer.entity.HistoryOrder;
import com.calbedor.dealers.ui.tabs.pending.SubPendingFragment;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.util.ZhixiashiCheckUtil;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.DeleteConfirmDialog;
import com.calbedor.dealers.widget.ForwordPopup;
import com.calbedor.dealers.widget.MorePopup;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.framework.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class CustomerDetailActivtity extends BaseActivity {
	/**
	 * Request codes shared by the doGetRequest/doPostRequest callbacks and startActivityForResult.
	 * GotoSchedule serves both AddScheduleActivity and ScheduleActivity. The values must stay
	 * distinct because each callback's switch picks its branch by them.
	 */
	private static final int GetDetail = 0;
	private static final int ModiyCustomer = 1;
	private static final int ModiyDesire = 2;
	private static final int DeleteCustomer = 5;
	private static final int GotoSchedule = 6;
	private static final int ModifyRemark = 7;
	
	/**
	 * Title prefixes for the remark and reminder rows; their lengths set where the grey "none"
	 * span starts in showRemark and showSchedule.
	 */
	private static final String RemarkTile = "备注";
	private static final String ScheduleTile = "日历提醒";

	private RemoteImageView remotephoto;
	private TextView tvname;
	private TextView tvnotename;
	private TextView tvphone;
	private TextView tvphoneattribute;
	private TextView tvremind;
	private TextView tvdesire;
	private LinearLayout llremark;
	private TextView tvremark;
	private TextView tvremarktext;
	private ImageView imgremark;
	private TextView tvcontacthistory;

	private LinearLayout listinquiry;
	private LinearLayout listschedules;

	private ImageView ivImportant;
	private ImageView imgdesire;

	private RelativeLayout rlcall;
	private ImageView imgim;
	private TextView tvim;
	private RelativeLayout rlimorsms;
	private RelativeLayout rlmore;

	private ForwordPopup forwordPopuo;

	private MorePopup mMorePopup;

	private RelativeLayout nodata;
	private RelativeLayout nowifi;
	private RelativeLayout loading;
	private View loadingcontent;

	private boolean needRefresh = false;

	private DeleteConfirmDialog mDelCustomerDialog = null;
	private boolean isPending = false;// 是否是待办客户
	/**
	 * Re-read from PendingCacheDB at creation and on every detail response or error, then passed
	 * to ContactHandler for calls and SMS.
	 */
	private boolean hasPendingData = false;
	/**
	 * Starts at RESULT_OK, so a plain back press still reports OK.
	 * resultData is only set after a successful edit in ModifyCustomerActivity.
	 */
	private int resultCode = RESULT_OK;
	private Intent resultData = null;

	/**
	 * Holds either the parsed server result or an object filled in place from DetailCacheDB;
	 * showContactHistory reads the contact count from it, so it must be set before that call.
	 */
	private CustomerDetail detailInfo;

	/**
	 * Taken from the "_Customer" extra, changed in place by the edit results and passed on to
	 * child activities.
	 */
	private Customer mCustomer;

	/**
	 * Set just before the first detail request so the handlers can log how long it took.
	 */
	long start = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The customer is read before the layout is set because fillStaticUI dereferences
		// mCustomer; the show methods afterwards write into the views it looks up.
		Intent data = getIntent();
		if (data != null) {
			mCustomer = (Customer) data.getSerializableExtra("_Customer");
			isPending = data.getBooleanExtra("IsPending", false);
			hasPendingData = PendingCacheDB.getInstance().isExit(mCustomer.getCustomerId());// 是否有待办历史
		}

		setContentView(R.layout.customer_detail_activity);
		if (mCustomer != null) {
			showCustomer();
			showSchedule();
			// The loading overlay stays up until a response, an error or the cache path replaces
			// it.
			setStatusViewVisable(false, false, true);
			// Offline goes straight to the cache, which is also the path onRequestError takes for
			// GetDetail.
			if (NetworkStateWatcher.isNetworkEnable()) {
				start = System.currentTimeMillis();
				doGetRequest(GetDetail, UrlHelper.makeGetDetailUrl(mCustomer.getCustomerId()), CustomerDetailJsonParser.class);
			} else {
				loadCache();
			}
		}
	}

	private void showCustomer() {
		String cnotename = mCustomer.getCustomerNoteName();
		String cname = mCustomer.getCustomerName();
		// A non-empty note name wins: note "Boss" with name "Li" shows "Boss" large and "(Li)"
		// beside it; an empty note hides the second view.
		if (cnotename.length() > 0) {
			tvname.setText(cnotename);
			tvnotename.setText("(" + mCustomer.getCustomerName() + ")");
		} else {
			tvname.setText(cname);
			tvnotename.setVisibility(View.GONE);
		}

		String cphoto = mCustomer.getCustomerPhoto();
		String cphone = mCustomer.getCustomerPhone();
		String phoneAttribute = mCustomer.getPhoneAttribute();
		String desire = mCustomer.getIntention();
		// A null intention leaves the views as laid out; an empty one gets the add icon, a
		// non-empty one the arrow icon.
		if (desire != null) {
			tvdesire.setText(desire);
			if (desire.length() > 0) {
				imgdesire.setImageResource(R.drawable.rightgo);
			} else {
				imgdesire.setImageResource(R.drawable.add);
			}
		}
		tvphone.setText(cphone);
		tvphoneattribute.setText(ZhixiashiCheckUtil.checkZhixiashi(phoneAttribute));
		// The placeholder is set first so the default picture shows until setImageUrl loads the
		// remote photo tagged with the same URL.
		remotephoto.setImageDrawable(getResources().getDrawable(R.drawable.people));
		remotephoto.setTag(cphoto);
		remotephoto.setImageUrl(cphoto);

	}

	private void loadCache() {
		detailInfo = new CustomerDetail();
		detailInfo.setCId(mCustomer.getCustomerId());
		// getDetail fills detailInfo in place, keyed by the customer id set just above, and
		// reports whether a cached record existed.
		if (DetailCacheDB.getInstance().getDetail(detailInfo)) {
			showRemark();
			showContactHistory(detailInfo.getContactHistory());
			showOrderHistory(detailInfo.getOrderHistory());
			// The overlay is hidden after a 100 ms delay; with a cache hit the content is shown,
			// with a miss it is hidden and a no-network toast is shown.
			this.loading.postDelayed(new Runnable() {

				@Override
				public void run() {
					setStatusViewVisable(false, false, false);
					loadingcontent.setVisibility(View.VISIBLE);
				}
			}, 100);
		} else {
			this.loading.postDelayed(new Runnable() {

				@Override
				public void run() {
					setStatusViewVisable(false, false, false);
					loadingcontent.setVisibility(View.GONE);
					// 提示
					toastNoneNetwork();
				}
			}, 100);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends the page-view analytics event every time the screen returns to the foreground, not
		// only on creation.
		UMHelper.onEvent(this, UMHelper.View_CustomerDetailPage);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		tvname = (TextView) findViewById(R.id.tvname);
		tvnotename = (TextView) findViewById(R.id.tvnotename);
		tvphone = (TextView) findViewById(R.id.tvphone);
		tvphoneattribute = (TextView) findViewById(R.id.tvphoneattribute);
		tvremind = (TextView) findViewById(R.id.tvremind);
		tvdesire = (TextView) findViewById(R.id.tvdesire);
		tvcontacthistory = (TextView) findViewById(R.id.tvcontacthistory);

		listinquiry = (LinearLayout) findViewById(R.id.listinquiry);
		listschedules = (LinearLayout) findViewById(R.id.listschedules);

		remotephoto = (RemoteImageView) findViewById(R.id.imgphoto);
		ivImportant = (ImageView) findViewById(R.id.ivimportant);
		imgdesire = (ImageView) findViewById(R.id.imgdesire);
		llremark = (LinearLayout) findViewById(R.id.llremark);
		tvremark = (TextView) findViewById(R.id.tvremark);
		tvremarktext = (TextView) findViewById(R.id.tvremarktext);

		imgremark = (ImageView) findViewById(R.id.imgremark);
		llremark.setOnClickListener(this);

		rlcall = (RelativeLayout) findViewById(R.id.rlcall);
		imgim = (ImageView) findViewById(R.id.imgim);
		tvim = (TextView) findViewById(R.id.tvim);
		rlimorsms = (RelativeLayout) findViewById(R.id.rlimorsms);
		// The same button means IM for customers with IM and SMS otherwise; for IM customers a
		// long press still sends an SMS.
		if (!mCustomer.isHasIM()) {
			imgim.setImageResource(R.drawable.sms_bottom);
			tvim.setText("发送短信");
		} else {
			imgim.setImageResource(R.drawable.im_bg);
			tvim.setText("在线联系");
			rlimorsms.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ContactHandler.getInstance().sendSMS(CustomerDetailActivtity.this, mCustomer, hasPendingData, CustomerDetailActivtity.this, new ContactHandler.ContactCallback() {

						@Override
						public void onSuccess() {
							// After a long-press SMS succeeds, the caller receives HandlerPending
							// on back, and the detail is reloaded to pick up the new contact
							// entry.
							resultCode = SubPendingFragment.HandlerPending;
							doGetRequest(GetDetail, UrlHelper.makeGetDetailUrl(mCustomer.getCustomerId()), CustomerDetailJsonParser.class);
						}

						@Override
						public void onCancel() {

						}
					});
					return true;
				}
			});
		}
		rlmore = (RelativeLayout) findViewById(R.id.rlmore);

		rlcall.setOnClickListener(this);
		rlimorsms.setOnClickListener(this);
		rlmore.setOnClickListener(this);
		findViewById(R.id.rleditphoto).setOnClickListener(this);
		findViewById(R.id.rldesire).setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.tvremind).setOnClickListener(this);

		// The button is disabled only when the customer has neither a phone number StringHelper
		// accepts nor IM.
		if (!StringHelper.getIsPhone(mCustomer.getCustomerPhone()) && !mCustomer.isHasIM()) {
			imgim.setImageResource(R.drawable.sms_bg_unable);
			tvim.setTextColor(getResources().getColor(R.color.grey_txt));
			findViewById(R.id.rlimorsms).setEnabled(false);
		}

		nodata = (RelativeLayout) findViewById(R.id.nodata);
		nowifi = (RelativeLayout) findViewById(R.id.nowifi);
		loading = (RelativeLayout) findViewById(R.id.loading);
		loadingcontent = findViewById(R.id.loadingcontent);
		nowifi.setOnClickListener(this);

		forwordPopuo = new ForwordPopup(this);
		forwordPopuo.setForwordListener(new ForwordPopup.ForwordListener() {

			// A successful forward broadcasts event 204 with the customer id, drops the customer's
			// alarms and closes without setting a result.
			@Override
			public void forwordSuccess() {
				UMHelper.onEvent(CustomerDetailActivtity.this, UMHelper.Event_FWD_T, UMHelper.CustomerDetailPage);
				sendBroadcast(204, mCustomer.getCustomerId());
				AlarmManager.getInstance().deleteSchedules(mCustomer.getCustomerId());
				finish();
			}

			@Override
			public void forwordFailed() {
			}
		});

		findViewById(R.id.btnback).setOnClickListener(this);

		setTvaddtoimporttantState();
		// The popup and dialog are built only once, even if this method runs again.
		if (mMorePopup == null) {
			mMorePopup = new MorePopup(this, mCustomer);
			mMorePopup.setDelCustomerListener(mDelCustomerListener);
			mMorePopup.setCustomerStateListener(mCustomerStateListener);
		}

		if (mDelCustomerDialog == null) {
			mDelCustomerDialog = new DeleteConfirmDialog(this);
			mDelCustomerDialog.setonConfirmClickListener(new DeleteConfirmDialog.ConfirmClickListener() {

				@Override
				public void onOkClick() {
					UMHelper.onEvent(CustomerDetailActivtity.this, UMHelper.Event_DEL_T, UMHelper.CustomerDetailPage);
					doPostRequest(DeleteCustomer, UrlHelper.makeDeleteCustomerUrl(), PostParamsHelper.makeDeleteCustomerParam(mCustomer.getCustomerId()), NoResultParser.class);
				}

				@Override
				public void onCancelClick() {
				}
			});
		}
	}

	/**
	 * Run after MorePopup deletes the customer: each local store is cleared, broadcasting or
	 * notifying only when rows were actually removed, and then the screen closes.
	 */
	private MorePopup.DelCustomerListener mDelCustomerListener = new MorePopup.DelCustomerListener() {

		@Override
		public void delCustomerSuccess() {
			if (PendingCacheDB.getInstance().remove(mCustomer.getCustomerId()) > 0) {
				Logger.i(this, "删除待办库，并刷新");
				sendBroadcast(204, mCustomer.getCustomerId());
			}

			if (ContactDb.getInstance().delete(mCustomer.getCustomerId()) != 0) {
				CustomerFragment.notifyAllSub();
			}

			AlarmManager.getInstance().deleteSchedules(mCustomer.getCustomerId());

			// Also drops the cached detail so a later offline visit finds nothing for this id.
			DetailCacheDB.getInstance().deleteDetailCache(mCustomer.getCustomerId());

			finish();

		}

		@Override
		public void delCustomerFaild() {

		}
	};

	private MorePopup.CustomerStateListener mCustomerStateListener = new MorePopup.CustomerStateListener() {

		@Override
		public void setStateSuccess() {
			setTvaddtoimporttantState();
		}

		@Override
		public void setStateFaild() {
			setTvaddtoimporttantState();
		}
	};

	private void setTvaddtoimporttantState() {
		Boolean important = ContactDb.getInstance().isImportantCustomer(mCustomer.getCustomerId());
		// Both a null answer (customer not in ContactDb) and false hide the important marker; only
		// true shows it.
		if (important == null) {
			ivImportant.setVisibility(View.GONE);
		} else if (important) {
			ivImportant.setVisibility(View.VISIBLE);
		} else {
			ivImportant.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back returns resultCode, plus resultData only after a customer edit, so callers can tell
		// a plain back from an edit or a handled pending customer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultData != null) {
				setResult(resultCode, resultData);
			} else {
				setResult(resultCode);
			}
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case GetDetail:
			Log.e("Congle", "请求：" + (System.currentTimeMillis() - start));
			// Pending state may have changed while the request was in flight (for example after a
			// call), so it is read again first.
			hasPendingData = PendingCacheDB.getInstance().isExit(mCustomer.getCustomerId());// 是否有待办历史

			// Return code 0 is the only success; any other code shows the server message and the
			// no-data view.
			if (response.getReturnCode() == 0) {
				detailInfo = (CustomerDetail) response.getResult();
				// A local flag, set whenever a ContactDb update touches rows, so CustomerFragment
				// is notified at most once per response.
				boolean needRefresh = false;
				String cnotename = detailInfo.getCNoteName();
				String cname = detailInfo.getCName();
				if (cnotename.length() > 0) {
					tvname.setText(cnotename);
					tvnotename.setVisibility(View.VISIBLE);
					tvnotename.setText("(" + mCustomer.getCustomerName() + ")");
					int ret = ContactDb.getInstance().updateNoteName(detailInfo.getCId(), detailInfo.getCNoteName());
					if (ret > 0) {
						needRefresh = true;
					}
				} else {
					tvname.setText(cname);
					tvnotename.setVisibility(View.GONE);
				}

				String photo = detailInfo.getCPhoto();
				// An empty server photo keeps whatever showCustomer already displayed.
				if (photo.length() > 0) {
					remotephoto.setImageDrawable(getResources().getDrawable(R.drawable.people));
					remotephoto.setTag(detailInfo.getCPhoto());
					remotephoto.setImageUrl(detailInfo.getCPhoto());
					int ret = ContactDb.getInstance().updatePhoto(detailInfo.getCId(), photo);
					if (ret > 0) {
						needRefresh = true;
					}
				}

				String desire = detailInfo.getCintention();
				int ret = ContactDb.getInstance().updateIntention(detailInfo.getCId(), desire);
				// The intention views change when the database row changed or the value is
				// accepted by StringHelper.isValid; otherwise they stay as they were.
				if (ret > 0 || StringHelper.isValid(desire)) {
					tvdesire.setText(desire);
					if (desire.length() > 0) {
						imgdesire.setImageResource(R.drawable.rightgo);
					} else {
						imgdesire.setImageResource(R.drawable.add);
					}
					if (ret > 0) {
						needRefresh = true;
					}
				}

				// 归属地刷新
				if (ContactDb.getInstance().updatePhoneAttribute(detailInfo.getCId(), detailInfo.getPhoneAttribute()) > 0) {
					needRefresh = true;
				}
				// The attribute label is always refreshed from the server value, whether or not
				// the database row changed.
				tvphoneattribute.setText(ZhixiashiCheckUtil.checkZhixiashi(detailInfo.getPhoneAttribute()));

				if (needRefresh) {
					CustomerFragment.notifyAllSub();
				}
				showRemark();
				showContactHistory(detailInfo.getContactHistory());
				showOrderHistory(detailInfo.getOrderHistory());
				setStatusViewVisable(false, false, false);
				loadingcontent.setVisibility(View.VISIBLE);
			} else {
				toast(response.getMessage());
				setStatusViewVisable(false, true, false);
			}
			break;
		case DeleteCustomer:
			// On failure the message is shown and the screen stays open with nothing deleted
			// locally.
			if (response.getReturnCode() != 0) {
				toast(response.getMessage());
				break;
			}
			if (PendingCacheDB.getInstance().remove(mCustomer.getCustomerId()) > 0) {
				Logger.i(this, "删除待办库，并刷新");
				sendBroadcast(204, mCustomer.getCustomerId());
			}

			if (ContactDb.getInstance().delete(mCustomer.getCustomerId()) != 0) {
				CustomerFragment.notifyAllSub();
			}

			// Alarms for the customer are cancelled before closing so no reminder fires for a
			// deleted customer.
			AlarmManager.getInstance().deleteSchedules(mCustomer.getCustomerId());

			finish();
			break;
		}
	}

	private void showContactHistory(List<HistoryContactGroup> contacts) {
		String space = "";
		String contactsinfo = "";
		// Groups are walked from last to first while the number starts at the total contact count
		// and drops by one per entry. Example: total 3 with groups A (one entry) and B (two
		// entries) prints B's date, "第3次", "第2次", a blank line, then A's date and "第1次".
		if (contacts != null) {
			int times = detailInfo.getCantactTimes();
			int count = contacts.size();
			for (int i = count - 1; i >= 0; i--) {
				HistoryContactGroup cg = contacts.get(i);
				contactsinfo += TimeUtil.toFormatDate(cg.getDateTime()) + "\n";
				int size = cg.getCount();
				for (int j = 0; j < size; j++) {
					// Fewer tabs for wider numbers keep the times aligned: 7 gets four tabs, 42
					// three, 100–999 two, 1000 and more one.
					if (times >= 1000) {
						space = " \t";
					} else if (times >= 100) {
						space = " \t\t";
					} else if (times >= 10) {
						space = " \t\t\t";
					} else {
						space = " \t\t\t\t";
					}
					HistoryContact hc = cg.getHistoryContact(j);
					// A contact type outside these three adds no text but still takes a number and
					// a line break.
					switch (hc.getContacttype()) {
					case Constants.ContactType.Phone:// 电话
						contactsinfo += "第" + times + "次" + space + TimeUtil.toFormatTime(hc.getTime()) + "  电话联系    " + formatDuration(hc.getContactduration());
						break;
					case Constants.ContactType.SMS:// 短信
						contactsinfo += "第" + times + "次" + space + TimeUtil.toFormatTime(hc.getTime()) + "  短信联系";
						break;
					case Constants.ContactType.IM:// IM
						contactsinfo += "第" + times + "次" + space + TimeUtil.toFormatTime(hc.getTime()) + "  IM联系";
						break;
					}
					if (j != size - 1) {
						contactsinfo += "\n";
					}
					times--;
				}
				if (i != 0) {
					contactsinfo += "\n\n";
				}
			}
		}
		// A null list or no entries shows the placeholder text instead of an empty view.
		if (contactsinfo.equals("")) {
			contactsinfo = "暂未联系";
		}
		tvcontacthistory.setText(contactsinfo);
	}

	private void showOrderHistory(List<HistoryOrder> orders) {
		// A null list leaves the previous rows, because removeAllViews is called only when there
		// is a new list.
		if (orders != null) {
			listinquiry.removeAllViews();
			int count = orders.size();
			for (int i = 0; i < count; i++) {
				HistoryOrder order = orders.get(i);
				View convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.customer_detail_order_item, null);
				TextView tvspec = (TextView) convertView.findViewById(R.id.tvspec);
				TextView tvdatetime = (TextView) convertView.findViewById(R.id.tvdatetime);
				TextView tvinquirytimes = (TextView) convertView.findViewById(R.id.tvinquirytimes);

				tvspec.setText(order.getOrderInfo());
				tvdatetime.setText(TimeUtil.toFormatDateTime(order.getDateTime()));
				String orderType;
				// Unknown order types get the same label as InquiryOrder; each row reads as the
				// count, "次", then the label.
				switch (order.getOrderType()) {
				case Constants.OrderType.InquiryOrder:
					orderType = "询价";
					break;
				case Constants.OrderType.DriverOrder:
					orderType = "试驾";
					break;
				case Constants.OrderType.Phone400Order:
					orderType = "400询价";
					break;
				case Constants.OrderType.IMOrder:
					orderType = "IM询价";
					break;
				default:
					orderType = "询价";
					break;
				}
				tvinquirytimes.setText(order.getTimes() + "次" + orderType);
				// The connector lines are hidden above the first row and below the last, so a
				// single row loses both.
				if (i == count - 1) {
					convertView.findViewById(R.id.linebottom).setVisibility(View.INVISIBLE);
				}
				if (i == 0) {
					convertView.findViewById(R.id.linetop).setVisibility(View.INVISIBLE);
				}
				listinquiry.addView(convertView);
			}
		}
	}

	private void showSchedule() {
		listschedules.removeAllViews();
		// Reminders come from the local ScheduleDB, so this works the same online and offline and
		// can be rerun after schedule edits.
		List<Schedule> schedules = ScheduleDB.getInstance().getLastestScheduleByCid(mCustomer.getCustomerId());

		int count = schedules.size();
		if (count == 0) {
			SpannableString sps = new SpannableString(ScheduleTile + ":" + "  " + "无");
			// The span starts just after the colon: "日历提醒:  无" has 8 characters, so indices 5 to
			// 8, the two spaces and the final character, become normal size and grey.
			sps.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.normal)), ScheduleTile.length() + 1, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sps.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_txt)), ScheduleTile.length() + 1, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvremind.setText(sps);
		} else {
			tvremind.setText(ScheduleTile);
			// One formatter is built per call and shared by every row.
			SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
			for (int i = 0; i < count; i++) {
				final Schedule schedule = schedules.get(i);
				View convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.customer_schedule_item, null);
				TextView tvtime = (TextView) convertView.findViewById(R.id.tvtime);
				TextView tvschedule = (TextView) convertView.findViewById(R.id.tvschedule);

				tvtime.setText(formater.format(schedule.getDatetime()));
				tvschedule.setText(schedule.getEvent());
				// Opening a reminder uses GotoSchedule, so the list is rebuilt when that activity
				// returns, whatever its result.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("_Schedule", schedule);
						i.setClass(CustomerDetailActivtity.this, ScheduleActivity.class);
						startActivityForResult(i, GotoSchedule);
					}
				});
				listschedules.addView(convertView);
			}

		}
	}

	private void showRemark() {
		// The row is first reset to its empty state (grey "none", add icon, no text) and then
		// overwritten if a remark exists, so a cleared remark stops showing. "备注:  无" has 6
		// characters, so the span covers indices 3 to 6.
		SpannableString sps = new SpannableString(RemarkTile + ":" + "  " + "无");
		sps.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.normal)), RemarkTile.length() + 1, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_txt)), RemarkTile.length() + 1, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvremark.setText(sps);
		imgremark.setImageResource(R.drawable.add);
		tvremarktext.setVisibility(View.GONE);

		// The remark comes from DetailCacheDB, not from detailInfo, so it reflects edits saved by
		// CustomerRemarkActivity.
		String remark = DetailCacheDB.getInstance().getRemark(mCustomer.getCustomerId());
		if (remark.length() == 0) {
		} else {
			tvremark.setText(RemarkTile);
			imgremark.setImageResource(R.drawable.rightgo);
			tvremarktext.setText(remark);
			tvremarktext.setVisibility(View.VISIBLE);
		}
	}

	private String formatDuration(long duration) {
		return "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		switch (requestCode) {
		// A failed detail request falls back to the cache exactly like the offline path in
		// onCreate.
		case GetDetail:
			Logger.i(this, "请求：" + (System.currentTimeMillis() - start));
			hasPendingData = PendingCacheDB.getInstance().isExit(mCustomer.getCustomerId());// 是否有待办历史
			loadCache();
			break;
		case DeleteCustomer:
			toast(message);
			break;
		}
	}

	protected void setStatusViewVisable(boolean nowifi, boolean nodata, boolean loading) {
		// All three views are hidden first, so each call fully replaces the previous state;
		// several flags may be true at once.
		this.nodata.setVisibility(View.GONE);
		this.nowifi.setVisibility(View.GONE);
		this.loading.setVisibility(View.GONE);

		if (nowifi) {
			this.nowifi.setVisibility(View.VISIBLE);
		}
		if (nodata) {
			this.nodata.setVisibility(View.VISIBLE);
		}
		if (loading) {
			this.loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent r = null;
		Intent i = null;
		Intent d = null;
		Intent re = null;

		switch (v.getId()) {
		case R.id.btnback:
			// Same result handling as the back key in onKeyDown.
			if (resultData != null) {
				setResult(resultCode, resultData);
			} else {
				setResult(resultCode);
			}
			finish();
			break;
		case R.id.tvremind:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_AddCal);
			r = new Intent();
			r.setClass(this, AddScheduleActivity.class);
			r.putExtra("_Customer", mCustomer);
			startActivityForResult(r, GotoSchedule);
			break;
		case R.id.rleditphoto:
			i = new Intent();
			i.setClass(this, ModifyCustomerActivity.class);
			i.putExtra("_Customer", mCustomer);
			startActivityForResult(i, ModiyCustomer);
			break;
		case R.id.rldesire:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_AddIntention);
			d = new Intent();
			// The intention is passed as currently displayed, so the editor opens with what the
			// user sees.
			String desire = tvdesire.getText().toString();
			d.putExtra("CustomerDesire", desire);
			d.putExtra("CustomerID", mCustomer.getCustomerId());
			d.setClass(this, CustomerDesireActivity.class);
			startActivityForResult(d, ModiyDesire);
			break;
		case R.id.llremark:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_AddRemark);
			re = new Intent();
			re.setClass(this, CustomerRemarkActivity.class);
			re.putExtra("CustomerID", mCustomer.getCustomerId());
			// A missing remark is sent as an empty string, so the extra is always present.
			String remark = DetailCacheDB.getInstance().getRemark(mCustomer.getCustomerId());
			if (remark == null) {
				re.putExtra("CustomerRemark", "");
			} else {
				re.putExtra("CustomerRemark", remark);
			}

			startActivityForResult(re, ModifyRemark);

			break;
		// Tapping the no-network view retries the detail request.
		case R.id.nowifi:
			doGetRequest(GetDetail, UrlHelper.makeGetDetailUrl(mCustomer.getCustomerId()), CustomerDetailJsonParser.class);
			break;
		case R.id.rlcall:
			UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_TEL);
			needRefresh = true;
			ContactHandler.getInstance().call(CustomerDetailActivtity.this, mCustomer, hasPendingData, CustomerDetailActivtity.this, new ContactHandler.ContactCallback() {

				@Override
				public void onSuccess() {
					UMHelper.onEvent(CustomerDetailActivtity.this, UMHelper.Event_CustomerDetailPage_TEL_T);
					// After a successful call the customer is stamped with the current time,
					// stored in ContactDb as a contacted customer and removed from the pending
					// cache before the detail is reloaded.
					mCustomer.setContacttime(System.currentTimeMillis());
					ContactCustomer cCustomer = new ContactCustomer();
					cCustomer.fromPendingCustomer(mCustomer);
					ContactDb.getInstance().add(cCustomer);
					if (PendingCacheDB.getInstance().remove(mCustomer.getCustomerId()) > 0) {
						Logger.i(this, "删除待办库，并刷新");
						sendBroadcast(204, mCustomer.getCustomerId());
					}
					doGetRequest(GetDetail, UrlHelper.makeGetDetailUrl(mCustomer.getCustomerId()), CustomerDetailJsonParser.class);
				}

				@Override
				public void onCancel() {

				}
			});
			break;
		case R.id.rlimorsms:
			needRefresh = true;
			if (mCustomer.isHasIM()) {
				UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_IM);
				ContactHandler.getInstance().imHandleOrder(this, mCustomer, CustomerDetailActivtity.this, new ContactHandler.ContactCallback() {

					@Override
					public void onSuccess() {
						refreshCustomerPage();
						// IM success broadcasts event 170 with -1 as data, then reloads the
						// detail.
						sendBroadcast(170, -1);
						doGetRequest(GetDetail, UrlHelper.makeGetDetailUrl(mCustomer.getCustomerId()), CustomerDetailJsonParser.class);
					}

					@Override
					public void onCancel() {

					}
				});
			} else {
				UMHelper.onEvent(this, UMHelper.Click_CustomerDetailPage_SMS);
				ContactHandler.getInstance().sendSMS(CustomerDetailActivtity.this, mCustomer, hasPendingData, CustomerDetailActivtity.this, new ContactHandler.ContactCallback() {

					@Override
					public void onSuccess() {
						UMHelper.onEvent(CustomerDetailActivtity.this, UMHelper.Event_CustomerDetailPage_SMS_T);
						mCustomer.setContacttime(System.currentTimeMillis());
						ContactCustomer cCustomer = new ContactCustomer();
						cCustomer.fromPendingCustomer(mCustomer);
						ContactDb.getInstance().add(cCustomer);
						if (PendingCacheDB.getInstance().remove(mCustomer.getCustomerId()) > 0) {
							Logger.i(this, "删除待办库，并刷新");
							sendBroadcast(204, mCustomer.getCustomerId());
						}

						doGetRequest(GetDetail, UrlHelper.makeGetDetailUrl(mCustomer.getCustomerId()), CustomerDetailJsonParser.class);
					}

					@Override
					public void onCancel() {
					}
				});
			}
			break;
		case R.id.rlmore:// 更多
			mMorePopup.show();
			break;
		}
	}

	/**
	 * Every event goes out on the PendingHandle action with "Event" and "Data" extras; Data is
	 * either a customer id or -1.
	 */
	private void sendBroadcast(int event, int data) {
		Intent intent = new Intent();
		intent.setAction("com.calbedor.dealer.PendingHandle");
		intent.putExtra("Event", event);
		intent.putExtra("Data", data);
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bare resultCode here is the child activity's result; this.resultCode is the field
		// handed back to this screen's caller.
		switch (requestCode) {
		case ModiyCustomer:
			if (resultCode == RESULT_OK) {
				// 修改备注、图像
				String notename = data.getStringExtra("CustomerNoteName");
				mCustomer.setCustomerNoteName(notename);
				String cnotename = mCustomer.getCustomerNoteName();
				String cname = mCustomer.getCustomerName();
				if (cnotename.length() > 0) {
					tvname.setText(cnotename);
					tvnotename.setVisibility(View.VISIBLE);
					tvnotename.setText("(" + mCustomer.getCustomerName() + ")");
				} else {
					tvname.setText(cname);
					tvnotename.setVisibility(View.GONE);
				}

				String url = data.getStringExtra("CustomerPhoto");
				// The photo changes only for a non-empty URL, but updateCustomerInfo below still
				// receives the URL as given, possibly null.
				if (url != null && url.length() > 0) {
					remotephoto.setTag(url);
					remotephoto.setImageUrl(url);
					mCustomer.setCustomerPhoto(url);
				}

				ContactDb.getInstance().updateCustomerInfo(mCustomer.getCustomerId(), url, mCustomer.getCustomerName(), notename);
				refreshCustomerPage();
				// From now on back reports ModifyCustomer with the new note name and photo, so the
				// caller can update its own row.
				this.resultCode = SubPendingFragment.ModifyCustomer;
				resultData = new Intent();
				resultData.putExtra("CustomerNoteName", notename);
				resultData.putExtra("CustomerPhoto", url);
			}
			break;
		case ModiyDesire:
			if (resultCode == RESULT_OK) {
				String desire = data.getStringExtra("CustomerDesire");
				// ContactDb is updated with any returned value, but the views and mCustomer change
				// only for a non-empty intention; event 187 is broadcast only if pending rows
				// changed.
				ContactDb.getInstance().updateIntention(mCustomer.getCustomerId(), desire);
				if (PendingCacheDB.getInstance().updateIntention(mCustomer.getCustomerId(), desire) > 0) {
					Logger.i(this, "刷新待处理列表");
					sendBroadcast(187, -1);
				}
				refreshCustomerPage();
				if (desire != null && desire.length() > 0) {
					tvdesire.setText(desire);
					if (desire.length() > 0) {
						imgdesire.setImageResource(R.drawable.rightgo);
					} else {
						imgdesire.setImageResource(R.drawable.add);
					}

					mCustomer.setIntention(desire);
				}
			}
			break;
		case GotoSchedule:
			// Reminders are reloaded even when the child returned no OK, because deleting or
			// adding may already have happened there.
			showSchedule();
			break;
		case ModifyRemark:
			if (resultCode == RESULT_OK) {
				// Only an OK result reloads the remark from DetailCacheDB.
				showRemark();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gives the local edit paths a single call for notifying CustomerFragment subscribers.
	 */
	private void refreshCustomerPage() {
		CustomerFragment.notifyAllSub();
	}
}
