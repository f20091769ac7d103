/*
 * Builds a settings-style screen. It shows the logged-in account's profile from AccountDB, opens a
 * screen for each tapped row, and keeps three badges: the unread chat count, a new-notice dot and
 * a new-version dot. Two receivers feed the badges. The notice receiver lives from onCreate to
 * onDestroy, and the unread receiver from onCreateView to onDestroyView, so each is registered and
 * unregistered in a matching lifecycle pair. Result codes go out through startActivityForResult
 * and come back in onActivityResult; request codes go out through BaseFragment's doGetRequest and
 * come back in onRequestSucceed or onRequestError. The notice check sends the last notice id that
 * NoticeActivity stores.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.data.Global;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.receiver.UnreadMessageReceiver;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.login.ChangePwdActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.AppHelper;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.framework.R;
import com.scan.activity.ScannerActivity;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout dealerlayout, scanlayout, imlayout, noticelayout, passwordlayout,
			erweimalayout, feedbacklayout, sharelayout, recyclelayout, calculatorlayout,
			introducelayout, notifylayout, aboutlayout, newversionlayout, mobanlayout;
	private RemoteImageView ivheader;
	private TextView tvusername, tvsex, tvoffice, tvphone, tvdealername, tvimnewcount,tvlogout;

	private ImageView ivnewversionpoint, ivnoticepoint;
	/**
	 * Version names with their dots removed and read as ints, e.g. "2.3.1" becomes 231; set in
	 * onCreateView and compared again when the version row is tapped.
	 */
	private int cversion, nversion;
	private NewNoticeReceiver mNewNoticeReceiver;

	private UnreadMessageReceiver unreadReceiver;
	/**
	 * ModifyQR and ScanQR tag activity results, while UploadQR and NoticeQR tag network requests;
	 * the four values differ, so a code never lands in the wrong case of onActivityResult or the
	 * request callbacks.
	 */
	private final static int ScanQR = 0x0000abcd;
	private final static int ModifyQR = 0x0000adef;
	private final static int UploadQR = 0x0000cdef;
	private final static int NoticeQR = 0x0000bcef;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only broadcasts carrying NewNoticeReceiver.Key change the dot, and only the values 1 and
		// -1 do; any other value leaves the dot as it is.
		mNewNoticeReceiver = new NewNoticeReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra(NewNoticeReceiver.Key)) {
					// -1代表无；1代表有
					int event = intent.getIntExtra(NewNoticeReceiver.Key, 0);
					switch (event) {
					case 1:
						ivnoticepoint.setVisibility(View.VISIBLE);
						break;
					case -1:
						ivnoticepoint.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			}
		};
		IntentFilter noticefilter = new IntentFilter(NewNoticeReceiver.Action);
		// Registered on the host activity here and unregistered in onDestroy, so the dot follows
		// broadcasts for the fragment's whole life rather than its view's.
		getActivity().registerReceiver(mNewNoticeReceiver, noticefilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_frgt, container, false);

		dealerlayout = (RelativeLayout) view.findViewById(R.id.dealerlayout);
		dealerlayout.setOnClickListener(this);
		ivheader = (RemoteImageView) view.findViewById(R.id.ivheader);
		tvusername = (TextView) view.findViewById(R.id.tvusername);
		tvsex = (TextView) view.findViewById(R.id.tvsex);
		tvoffice = (TextView) view.findViewById(R.id.tvoffice);
		tvphone = (TextView) view.findViewById(R.id.tvphone);
		tvdealername = (TextView) view.findViewById(R.id.tvdealername);
		tvimnewcount = (TextView) view.findViewById(R.id.tvim_new_count);

		imlayout = (RelativeLayout) view.findViewById(R.id.imlayout);
		imlayout.setOnClickListener(this);
		sharelayout = (RelativeLayout) view.findViewById(R.id.sharelayout);
		sharelayout.setOnClickListener(this);
		scanlayout = (RelativeLayout) view.findViewById(R.id.scanlayout);
		scanlayout.setOnClickListener(this);
		// Global flags decide whether the chat and scan rows appear at all; their click listeners
		// are set either way.
		if (Global.IMVisible) {
			imlayout.setVisibility(View.VISIBLE);
		} else {
			imlayout.setVisibility(View.GONE);
		}
		if (Global.ScanVisible) {
			scanlayout.setVisibility(View.VISIBLE);
		} else {
			scanlayout.setVisibility(View.GONE);
		}

		noticelayout = (RelativeLayout) view.findViewById(R.id.noticelayout);
		noticelayout.setOnClickListener(this);
		passwordlayout = (RelativeLayout) view.findViewById(R.id.passwordlayout);
		passwordlayout.setOnClickListener(this);
		notifylayout = (RelativeLayout) view.findViewById(R.id.notifylayout);
		notifylayout.setOnClickListener(this);
		ivnoticepoint = (ImageView) view.findViewById(R.id.ivnoticepoint);
		erweimalayout = (RelativeLayout) view.findViewById(R.id.erweimalayout);
		erweimalayout.setOnClickListener(this);
		
		calculatorlayout = (RelativeLayout) view.findViewById(R.id.calculatorlayout);
		calculatorlayout.setOnClickListener(this);
		feedbacklayout = (RelativeLayout) view.findViewById(R.id.feedbacklayout);
		feedbacklayout.setOnClickListener(this);
		newversionlayout = (RelativeLayout) view.findViewById(R.id.newversionlayout);
		ivnewversionpoint = (ImageView) view.findViewById(R.id.ivnewversionpoint);
		// Hidden by default and shown just below, but only when the stored version is higher.
		ivnewversionpoint.setVisibility(View.GONE);
		newversionlayout.setOnClickListener(this);

		String currentVersion = SystemHelper.getVersionName();
		// The stored "NewVersion" falls back to the running version, so with nothing stored the
		// two numbers are equal and no dot appears.
		String newVersion = SPHelper.getInstance().getString("NewVersion", currentVersion);
		// Dots are stripped before parsing: current "2.3.1" gives 231 and stored "2.4.0" gives
		// 240, and 240 > 231 shows the dot; 0 is the default handed to StringHelper.getInt.
		cversion = StringHelper.getInt(currentVersion.replace(".", ""), 0);
		nversion = StringHelper.getInt(newVersion.replace(".", ""), 0);

		if (nversion > cversion) {
			ivnewversionpoint.setVisibility(View.VISIBLE);
		}

		recyclelayout = (RelativeLayout) view.findViewById(R.id.recyclelayout);
		recyclelayout.setOnClickListener(this);
		introducelayout = (RelativeLayout) view.findViewById(R.id.introducelayout);
		introducelayout.setOnClickListener(this);
		aboutlayout = (RelativeLayout) view.findViewById(R.id.aboutlayout);
		aboutlayout.setOnClickListener(this);
		mobanlayout = (RelativeLayout) view.findViewById(R.id.mobanlayout);
		mobanlayout.setOnClickListener(this);

		// Any positive unread total is shown as text; zero or less hides the badge with INVISIBLE,
		// so it keeps its space in the layout.
		unreadReceiver = new UnreadMessageReceiver(getActivity(), new UnreadMessageReceiver.Listener() {

			@Override
			public void onChange(int unReadTotalNum) {
				if (unReadTotalNum > 0) {
					tvimnewcount.setText(unReadTotalNum + "");
					tvimnewcount.setVisibility(View.VISIBLE);
				} else {
					tvimnewcount.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Paired with unregister in onDestroyView, because the listener writes to views of this
		// view hierarchy.
		unreadReceiver.register();

		tvlogout = (TextView) view.findViewById(R.id.tvlogout);
		tvlogout.setOnClickListener(this);

		// Runs after every profile view has been looked up above.
		initSalerInfo();

		return view;
	}

	/**
	 * Fills the profile header from the stored account; also called when ModifyActivity returns
	 * OK, so edits show without rebuilding the view.
	 */
	private void initSalerInfo() {
		Account account = AccountDB.getInstance().getAccount();
		// The default avatar goes in as background, and the view is tagged with the same photo URL
		// it is then asked to load.
		ivheader.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.people));
		ivheader.setTag(account.getSphoto());
		ivheader.setImageUrl(account.getSphoto());
		tvusername.setText(account.getSname());
		tvsex.setText(AppHelper.getSex(account.getSsex()));
		// The position line is hidden when StringHelper.isValid rejects the value; its text is set
		// either way.
		if (StringHelper.isValid(account.getSposition())) {
			tvoffice.setVisibility(View.VISIBLE);
		} else {
			tvoffice.setVisibility(View.GONE);
		}

		tvoffice.setText(account.getSposition());
		tvphone.setText(account.getSphone());
		tvdealername.setText(account.getDname());
	}

	@Override
	public void onDestroyView() {
		unreadReceiver.unregister();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getActivity returns null once the fragment is detached, so the unregister is skipped in
		// that case.
		Context context = getActivity();
		if (context != null) {
			context.unregisterReceiver(mNewNoticeReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		// Most rows log an event through UMHelper and then open their screen; the share row logs
		// nothing, and only the profile and scanner rows expect a result back.
		switch (v.getId()) {
		case R.id.dealerlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_PInfoEditPage);
			// Returns under ModifyQR, which makes onActivityResult reload the header.
			startActivityForResult(new Intent(getActivity(), ModifyActivity.class), ModifyQR);
			break;
		case R.id.scanlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_ScanQRCode);
			startActivity(new Intent(getActivity(), UserCodeActivity.class));
			break;
		case R.id.calculatorlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_CalcPage);
			startActivity(new Intent(getActivity(), CalculatorMainActivity.class));
			break;
		case R.id.imlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_IMList);
			startActivity(new Intent(getActivity(), ChatListActivity.class));
			break;
		case R.id.noticelayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_SYSIMList);
			// The dot is cleared as soon as the notice list is opened, before any reply from the
			// server.
			ivnoticepoint.setVisibility(View.GONE);
			startActivity(new Intent(getActivity(), NoticeActivity.class));
			break;
		case R.id.passwordlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_CHGPWDPage);
			startActivity(new Intent(getActivity(), ChangePwdActivity.class));
			break;
		case R.id.notifylayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_AlertSetPage);
			startActivity(new Intent(getActivity(), NotifySettingActivity.class));
			break;
			
		case R.id.mobanlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Template);
			startActivity(new Intent(getActivity(), TemplateSetActivity.class));
			break;
			
		case R.id.erweimalayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_ScanQRCode);
			// The scanned text returns under ScanQR and is uploaded from onActivityResult.
			startActivityForResult(new Intent(getActivity(), ScannerActivity.class), ScanQR);
			break;
		case R.id.feedbacklayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Feedback);
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			// Feedback opens a chat with the fixed contact given by Constants.
			intent.putExtra("fromJID", Constants.XIAO_MI_SHU_JID);
			intent.putExtra("fromName", Constants.XIAO_MI_SHU_NAME);
			startActivity(intent);
			break;
		case R.id.sharelayout:
			// smsto: with no number lets the user pick the recipients; sms_body pre-fills the
			// message text.
			Uri smsToUri = Uri.parse("smsto:");
			Intent returnIt = new Intent(Intent.ACTION_SENDTO, smsToUri);
			returnIt.putExtra("sms_body",
					"汽车之家#车商汇APP#，卖车神器！有好货不私藏！http://app.example/download/csh.apk<-安卓版点击这里；https://appsto.re/cn/od1iI.i <-iOS版点击这里");
			startActivity(returnIt);
			break;
		case R.id.newversionlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Update);
			// Uses the numbers computed in onCreateView, not a fresh read, so a version stored
			// while this view exists counts only after the view is rebuilt.
			if (nversion > cversion) {
				final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.confirmDialogStyle);
				dialog.setInfo("升级提示", SPHelper.getInstance().getString("UpdateInfo", "有新版本可以下载啦."));
				dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

					@Override
					public void onOkClick() {
						// Opens the stored "UpdateUrl", or the built-in default, in whatever app
						// handles ACTION_VIEW for it.
						Uri updateUri = Uri.parse(SPHelper.getInstance().getString("UpdateUrl", "http://app.example/download/androidcheshanghui.apk"));
						Intent returnIt = new Intent(Intent.ACTION_VIEW, updateUri);
						startActivity(returnIt);
					}

					@Override
					public void onCancelClick() {

					}
				});
				dialog.show();
			} else if (nversion <= cversion) {
				toast("已是最新版本！");
			}

			break;
		case R.id.recyclelayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Trash);
			startActivity(new Intent(getActivity(), RecycleActivity.class));
			break;
		case R.id.introducelayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_Brief);
			startActivity(new Intent(getActivity(), IntroduceActivity.class));
			break;
		case R.id.aboutlayout:
			UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_AboutUs);
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.tvlogout:
			// Logging out needs confirmation; only OK logs the event and sends the logout
			// broadcast, and this fragment clears no data itself.
			final ConfirmDialog logoutDialog = new ConfirmDialog(getActivity(), R.style.confirmDialogStyle);
			logoutDialog.setInfo("温馨提示", "确定要退出账户吗?");
			logoutDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

				@Override
				public void onOkClick() {
					UMHelper.onEvent(getActivity(), UMHelper.Click_MorePage_LogOut);
					Intent it = new Intent();
					it.setAction("com.calbedor.dealer.Logout");
					getActivity().sendBroadcast(it);
				}

				@Override
				public void onCancelClick() {

				}
			});
			logoutDialog.show();

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored for both result codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ModifyQR:
				initSalerInfo();
				break;
			case ScanQR:
				// With RESULT_OK, data is read directly; only a missing extras bundle skips the
				// upload, and the "result" extra is placed into the upload URL.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String uploadinfo = bundle.getString("result");
					doGetRequest(UploadQR, UrlHelper.makeQRuploadUrl(uploadinfo), NoResultParser.class);
				}
				break;
			default:
				break;

			}
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case UploadQR:
			// Both branches toast the server's message, so success and refusal look alike to the
			// user.
			if (response.getReturnCode() == 0) {
				toast(response.getMessage());
			} else {
				toast(response.getMessage());
			}
			break;
		case NoticeQR:
			// A zero return code whose message holds the server's no-update phrase hides the dot,
			// any other message shows it, and a non-zero code hides it.
			if (response.getReturnCode() == 0) {
				String msg = response.getMessage();
				if (msg.contains("系统公告没有更新")) {
					ivnoticepoint.setVisibility(View.GONE);
				} else {
					ivnoticepoint.setVisibility(View.VISIBLE);
				}
			} else {
				ivnoticepoint.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		switch (requestCode) {
		case UploadQR:
			toast(message);
			break;
		// A failed notice check just hides the dot and shows no error.
		case NoticeQR:
			ivnoticepoint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void doNetworkInitRequest() {
		getNotice();
	}

	private void getNotice() {
		// NoticeActivity saves the newest notice id under this key; 1 is sent until a list has
		// been loaded.
		int lastNoticeId = SPHelper.getInstance().getInt("NoticeLastId", 1);
		doGetRequest(NoticeQR, UrlHelper.makeNoticeNewUrl(lastNoticeId), NoResultParser.class);
	}
}
