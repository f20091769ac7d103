/*
 * Robolectric tests that drive the More tab and the screens it opens as a signed-in user. Each
 * test builds a screen, clicks views by id, then follows the intent the screen started by building
 * the next activity from it. Answers from the server arrive on other threads, so tests wait with
 * waitUntil on a toast, a list count or a finishing activity. State outlives each test: the static
 * SPHelper, AccountDB, the template caches, the Global flags and the JVM's proxy properties, so
 * setup and failedPull reset what a later test would otherwise inherit.
 */
package com.calbedor.dealers.ui.tabs.more;

import static com.calbedor.dealers.JobTestSupport.waitUntil;
import static com.calbedor.framework.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.calbedor.dealers.JobTestSupport;
import com.calbedor.dealers.data.Global;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.im.activity.ChatActivity;
import com.calbedor.dealers.im.activity.ChatListActivity;
import com.calbedor.dealers.im.database.ChangyongyuDB;
import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.internet.RequestHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.receiver.NewNoticeReceiver;
import com.calbedor.dealers.ui.login.ChangePwdActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.more.TemplateModifyActivity.OperateType;
import com.calbedor.dealers.ui.tabs.more.TemplatesActivity.Source;
import com.calbedor.dealers.ui.tabs.more.entity.StartJsonParser;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.widget.PullView;
import com.calbedor.framework.R;
import com.scan.activity.ScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The More tab and its screens, run against the backend replacement as 张三. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Before
	public void signIn() throws Exception {
		// System properties live for the whole JVM, so a proxy left from an earlier test would
		// make every request in this one fail too.
		System.clearProperty("http.proxyHost"); // failedPull's cut, should a test stop inside it
		// The test backend is set up before signing in, because signIn already talks to it.
		JobTestSupport.backend();
		JobTestSupport.signIn("13800000001", "123456");
		// SPHelper keeps its preferences in a static, which outlives a test
		SPHelper.getInstance().commitInt("NoticeLastId", 1);
	}

	/**
	 * Anything that is neither an Activity nor a Dialog is cast to View, so passing another type
	 * throws ClassCastException.
	 */
	private static View view(Object screen, int id) {
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	/**
	 * Returns the clicked view so a test can check it afterwards, as the refused saves do with
	 * isClickable.
	 */
	private static View click(Object screen, int id) {
		View v = view(screen, id);
		v.performClick();
		return v;
	}

	private static String text(Object screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	private static void type(Object screen, int id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	/**
	 * Only the most recently shown dialog is found, so after a click that opens a second dialog
	 * (btnfirst, then oklayout) this returns the new one.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Gives null before any toast, which the equals call in waitToast tolerates.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitToast(String text) throws Exception {
		// Polls rather than checking once, since the toast appears only after a background request
		// answers.
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as posted results and list layout, before
		// a test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a request whose answer shows nothing reach the server. */
	private static void settle() throws Exception {
		// Idles 50 times with 20 ms sleeps between, about one second in all: a fixed wait, because
		// such a request leaves nothing on screen to wait for.
		for (int i = 0; i < 50; i++, Thread.sleep(20)) {
			idle();
		}
	}

	private static Intent next(Activity a) {
		// Takes the intent off Robolectric's queue, so each call sees only activities started
		// since the last one, and null when none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through create, start and resume; a null intent gives it an
		// empty starting intent.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void longPress(ListView lv, int row) {
		// Idling first lays out the rows; the listener is then called directly with the row as
		// position and id, which matches only while the list sits at its top.
		idle();
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
	}

	private static void scan(Activity from, int row, String qr) {
		// The row's click starts the scanner; its intent is then built into a real ScannerActivity
		// after handResult is given the code, and the scanner's result is handed back to the
		// screen that opened it.
		click(from, row);
		Intent open = next(from);
		ScannerActivity.handResult(qr);
		ScannerActivity scanner = start(ScannerActivity.class, open);
		shadowOf(from).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** Pulls the list down while the network fails, and gives the pull header's text after. */
	private static String failedPull(Activity a) throws Exception {
		// Sending HTTP through a local proxy address makes the pull's request fail to connect,
		// which brings up the app's no-network toast.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		// Cleared so that waitToast cannot match the same toast left from earlier.
		ShadowToast.reset();
		((PullView) view(a, pullview)).update();
		waitToast("无法连接网络，请检查网络设置");
		// Removing the proxy host restores direct connections for the rest of the test.
		System.clearProperty("http.proxyHost");
		// The tests expect the header to be back at its pull-to-refresh prompt after the failure.
		return text(a, refesh_text);
	}

	/** The More tab as MainActivity joins it: a fragment of a FragmentActivity. */
	private static FragmentActivity moreTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// MoreFragment is added to the content frame the way a hosting activity would add it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
		// The commit is asynchronous; without running it now, the fragment's views would not exist
		// and findViewById would return null.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static String read(InputStream in) throws Exception {
		try (Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token; an empty stream
			// makes next() throw.
			return s.useDelimiter("\\A").next();
		}
	}

	private static Intent template(Source source, OperateType type, int id, String content) {
		// These are the extras TemplateModifyActivity is started with; content is null when
		// adding.
		return new Intent().putExtra("source", source).putExtra("operateType", type).putExtra("id", id)
				.putExtra("content", content);
	}

	@Test
	public void moreTabShowsTheAccountAndOpensEachScreen() throws Exception {
		// The start URL's answer goes through StartJsonParser before the tab is built, so the tab
		// shows the account's office and rows.
		new StartJsonParser().parser(read(new URL(UrlHelper.makeStartUrl()).openStream()));
		FragmentActivity host = moreTab();
		assertEquals("张三", text(host, tvusername));
		assertEquals(View.VISIBLE, view(host, tvoffice).getVisibility());
		assertEquals("销售顾问", text(host, tvoffice));
		assertEquals(View.VISIBLE, view(host, imlayout).getVisibility());
		assertEquals(View.VISIBLE, view(host, scanlayout).getVisibility());
		// notice 2 is newer than the last one seen
		waitUntil("notice dot", () -> view(host, ivnoticepoint).getVisibility() == View.VISIBLE);

		// Each entry pairs a row's layout id with the activity that row must open.
		Object[][] rows = { { dealerlayout, ModifyActivity.class }, { scanlayout, UserCodeActivity.class },
				{ calculatorlayout, CalculatorMainActivity.class }, { noticelayout, NoticeActivity.class },
				{ imlayout, ChatListActivity.class }, { passwordlayout, ChangePwdActivity.class },
				{ notifylayout, NotifySettingActivity.class }, { mobanlayout, TemplateSetActivity.class },
				{ recyclelayout, RecycleActivity.class }, { introducelayout, IntroduceActivity.class },
				{ aboutlayout, AboutActivity.class }, { feedbacklayout, ChatActivity.class } };
		// With this on, starting an activity the manifest does not declare fails, so each row's
		// intent must resolve.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: only declared screens open
		for (Object[] row : rows) {
			click(host, (Integer) row[0]);
			// next() consumes the intent, so each iteration checks only the row just clicked.
			assertEquals(((Class<?>) row[1]).getName(), next(host).getComponent().getClassName());
		}
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // no messaging app here
		// Clicking the notice row in the loop has cleared the dot.
		assertEquals(View.GONE, view(host, ivnoticepoint).getVisibility());
		click(host, sharelayout);
		// Share starts an SMS intent whose body carries the download link.
		assertTrue(next(host).getStringExtra("sms_body").contains("http://app.example/download/csh.apk"));
		scan(host, erweimalayout, "ATHMDEALER_A1B2C3D4E5");
		waitToast("购车码验证成功：周女士 139****0004");

		// The two Global flags are turned off before a second tab is built, and that tab hides
		// both rows.
		Global.IMVisible = false;
		Global.ScanVisible = false;
		FragmentActivity hidden = moreTab();
		assertEquals(View.GONE, view(hidden, imlayout).getVisibility());
		assertEquals(View.GONE, view(hidden, scanlayout).getVisibility());
	}

	/** A picker's row fills the dialog's width. */
	private static void fillsTheDialog(int row) {
		idle();
		// Idling gives the dialog its layout, so a zero width would mean the row was never laid
		// out.
		assertTrue(view(dialog(), row).getWidth() > 0);
		assertEquals(view(dialog(), android.R.id.content).getWidth(), view(dialog(), row).getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileSavesNameSexAndPhotoAndTheCardShowsThem() throws Exception {
		FragmentActivity host = moreTab();
		click(host, dealerlayout);
		Intent open = next(host);
		ModifyActivity a = start(ModifyActivity.class, open);
		// An empty name is refused with a toast and nothing is saved.
		type(a, etname, "");
		click(a, tvsave);
		assertEquals("请输入姓名", toast());
		type(a, etname, "张三丰");
		click(a, sexlayout);
		fillsTheDialog(tvboy);
		click(dialog(), tvgirl);
		click(a, iconlayout);
		fillsTheDialog(tvcamera);
		click(dialog(), tvgallery);
		Intent gallery = next(a);
		// The gallery answers with a content URI, after which the screen starts a crop.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Intent crop = next(a);
		// The crop writes to temp.jpg rather than over the picked photo.
		assertEquals("temp.jpg", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()); // not the picked photo
		// The crop result carries a 300 by 300 blue bitmap as its data extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		click(a, tvsave);
		// The screen finishes only after the save is answered.
		waitUntil("saved", a::isFinishing);

		Account account = AccountDB.getInstance().getAccount();
		assertEquals("张三丰", account.getSname());
		// Choosing tvgirl stores sex 2.
		assertEquals(2, account.getSsex());
		// The saved photo URL must be readable from the server with content.
		assertTrue(read(new URL(account.getSphoto()).openStream()).length() > 0);
		// Returning the profile's result to the host makes the card reload the name, sex and
		// photo.
		shadowOf(host).receiveResult(open, shadowOf(a).getResultCode(), null);
		assertEquals("张三丰", text(host, tvusername));
		assertEquals("女", text(host, tvsex));
		waitUntil("the new photo", () -> JobTestSupport.shows((ImageView) view(host, ivheader), Color.BLUE));
	}

	@Test
	public void noticesAreListedReadAndClearTheDot() throws Exception {
		FragmentActivity host = moreTab();
		waitUntil("notice dot", () -> view(host, ivnoticepoint).getVisibility() == View.VISIBLE);
		click(host, noticelayout);
		NoticeActivity list = start(NoticeActivity.class, next(host));
		ListView lv = (ListView) view(list, lvnotice);
		waitUntil("notices", () -> lv.getChildCount() >= 2);
		// the newest id is what the tab's next check sends
		assertEquals(2, SPHelper.getInstance().getInt("NoticeLastId", 1));
		assertEquals("系统升级通知", text(lv.getChildAt(1), tvtitle));
		assertEquals("下拉刷新", failedPull(list));
		// Opening row 1 starts the detail screen, which is built only after the broadcast below.
		lv.performItemClick(lv.getChildAt(1), 1, 1);

		// a pushed notice shows the dot again; opening a notice clears it
		host.sendBroadcast(new Intent(NewNoticeReceiver.Action).putExtra(NewNoticeReceiver.Key, 1));
		waitUntil("pushed dot", () -> view(host, ivnoticepoint).getVisibility() == View.VISIBLE);
		// Because the broadcast set the dot first, this checks that opening the detail clears it.
		NoticeDetailActivity detail = start(NoticeDetailActivity.class, next(list));
		waitUntil("detail", () -> text(detail, tvnoticecontent).contains("系统升级"));
		assertEquals(View.GONE, view(host, ivnoticepoint).getVisibility());

		// opened again, only the notice read is grey
		int grey = list.getResources().getColor(R.color.grey_txt);
		// A fresh list with a null intent must show row 1 grey as read and row 0 not.
		ListView again = (ListView) view(start(NoticeActivity.class, null), lvnotice);
		waitUntil("notices again", () -> again.getChildCount() >= 2);
		assertTrue(grey != ((TextView) again.getChildAt(0).findViewById(tvtitle)).getCurrentTextColor());
		assertEquals(grey, ((TextView) again.getChildAt(1).findViewById(tvtitle)).getCurrentTextColor());
	}

	@Test
	public void memoTemplatesAreAddedAndDeleted() throws Exception {
		TemplateSetActivity set = start(TemplateSetActivity.class, null);
		click(set, template_set_bz_ll);
		ActivityController<TemplatesActivity> screen = Robolectric.buildActivity(TemplatesActivity.class, next(set)).setup();
		ListView lv = (ListView) view(screen.get(), msgListView);
		// The server starts with one memo template.
		assertEquals(1, lv.getCount());
		click(screen.get(), new_msgtemplate);
		TemplateModifyActivity add = start(TemplateModifyActivity.class, next(screen.get()));
		click(add, tvsave);
		assertEquals("请输入内容", toast());
		// The text holds an emoji as a surrogate pair, and the field keeps only the Chinese
		// characters around it.
		type(add, et_memo_modify, "明天来店\uD83D\uDE00试驾");
		assertEquals("明天来店试驾", text(add, et_memo_modify));
		click(add, tvsave);
		waitUntil("added", add::isFinishing);
		// Pausing and resuming the list screen reloads its rows from the cache.
		screen.pause().resume();
		assertEquals(2, lv.getCount());
		longPress(lv, 0);
		// btnfirst opens a confirm dialog, whose oklayout confirms the delete.
		click(dialog(), btnfirst);
		click(dialog(), oklayout);
		waitUntil("deleted", () -> lv.getCount() == 1);
		// The template left in the cache for type 1 is the one added.
		assertEquals("明天来店试驾", MsgAndMemoCache.getInstance(set).getTemplate(1).get(0).getContent());
	}

	@Test
	public void commonPhrasesEditLocallyAndAnEmptyWelcomeDeletesIt() throws Exception {
		TemplateSetActivity set = start(TemplateSetActivity.class, null);
		click(set, template_set_changyongyu_ll);
		TemplatesActivity list = start(TemplatesActivity.class, next(set));
		ListView lv = (ListView) view(list, msgListView);
		// four local phrases, then the server's one
		assertEquals(5, lv.getCount());
		idle();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		TemplateModifyActivity edit = start(TemplateModifyActivity.class, next(list));
		type(edit, et_memo_modify, "您好，想看哪款车？");
		click(edit, tvsave);
		assertTrue(edit.isFinishing());
		// The edited phrase is kept only in the local ChangyongyuDB, under key -1.
		assertEquals("您好，想看哪款车？", new ChangyongyuDB(list).getData().get(-1));

		click(set, template_set_huanyingyu_ll);
		TemplateModifyActivity welcome = start(TemplateModifyActivity.class, next(set));
		// The welcome screen opens filled with the current welcome text.
		assertEquals("您好，我是张三，很高兴为您服务！", text(welcome, et_memo_modify));
		type(welcome, et_memo_modify, "");
		click(welcome, tvsave);
		waitUntil("deleted", welcome::isFinishing);
		// Saving it empty deletes it from the cache for type 3.
		assertTrue(MsgAndMemoCache.getInstance(set).getTemplate(3).isEmpty());
		// Signing in again fetches the templates from the server, which must hold no type 3
		// either.
		for (MsgMemoEntity t : JobTestSupport.signIn("13800000001", "123456").getMsgMemos()) {
			assertTrue(t.getType() != 3);
		}
	}

	@Test
	public void refusedTemplateChangesKeepTheRowAndTheSaveButton() throws Exception {
		// a memo the server no longer has, still in the local cache
		MsgMemoEntity gone = new MsgMemoEntity();
		// Id 99 is one the server does not have, so every change to it is refused.
		gone.setId(99);
		gone.setContent("旧模板");
		MsgAndMemoCache.getInstance(RuntimeEnvironment.getApplication()).add(gone, 1);
		TemplatesActivity list = start(TemplatesActivity.class, new Intent().putExtra("source", Source.memo));
		ListView lv = (ListView) view(list, msgListView);
		longPress(lv, 1);
		click(dialog(), btnfirst);
		click(dialog(), oklayout);
		waitToast("模板不存在");
		// The refused delete keeps the row, and the cache still holds both templates.
		assertEquals(2, lv.getCount());
		assertEquals(2, MsgAndMemoCache.getInstance(list).getTemplate(1).size());

		TemplateModifyActivity edit = start(TemplateModifyActivity.class, template(Source.memo, OperateType.update, 99, "旧模板"));
		type(edit, et_memo_modify, "新内容");
		// Reset so that waitToast waits for this save's toast and not the delete's.
		ShadowToast.reset();
		View save = click(edit, tvsave);
		waitToast("模板不存在");
		// After a refusal the save button is clickable again and the screen stays open for another
		// try.
		assertTrue(save.isClickable());
		assertFalse(edit.isFinishing());

		// emptied, a welcome text is deleted: refused too
		TemplateModifyActivity welcome = start(TemplateModifyActivity.class, template(Source.huanyingyu, OperateType.update, 99, "旧欢迎语"));
		type(welcome, et_memo_modify, "");
		ShadowToast.reset();
		save = click(welcome, tvsave);
		waitToast("模板不存在");
		assertTrue(save.isClickable());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void templateLengthFollowsItsKind() {
		// Each kind pairs a source with the counter it should show once text longer than its limit
		// is typed.
		Object[][] kinds = { { Source.msg, "280/280 (4)" }, { Source.memo, "50/50" }, { Source.changyongyu, "30/30" },
				{ Source.huanyingyu, "100/100" } };
		// A 300-character string of one repeated character, made by replacing the zero chars of a
		// new array.
		String longText = new String(new char[300]).replace('\0', '好');
		for (Object[] kind : kinds) {
			TemplateModifyActivity a = start(TemplateModifyActivity.class, template((Source) kind[0], OperateType.add, 0, null));
			type(a, et_memo_modify, longText);
			// The field cuts the text to the kind's limit; for SMS the counter adds the number of
			// parts, 4 for 280.
			assertEquals(kind[1], text(a, tv_memo_number));
		}
		// an SMS counts its 70-character parts
		TemplateModifyActivity sms = start(TemplateModifyActivity.class, template(Source.msg, OperateType.add, 0, null));
		type(sms, et_memo_modify, longText.substring(0, 71));
		// 71 characters need two 70-character parts, so the counter shows (2).
		assertEquals("71/280 (2)", text(sms, tv_memo_number));
	}

	@Test
	public void smsFromATemplateOpensTheMessagingAppAndRecordsTheContact() throws Exception {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// With the SIM ready, sending is limited only by the phone number.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Customer wu = new Customer();
		wu.setCustomerId(1005);
		wu.setCustomerPhone("010-62345678");
		// A one-element array, so the anonymous callback can set a flag the test reads.
		boolean[] sent = new boolean[1];
		ContactHandler.ContactCallback callback = new ContactHandler.ContactCallback() {
			public void onSuccess() {
				sent[0] = true;
			}

			public void onCancel() {
			}
		};
		ContactHandler.getInstance().sendSMS(from, wu, false, from, callback);
		// A landline number is refused with a toast, and no activity is started.
		assertEquals("该客户提供的不是有效的手机号，请使用电话联系!", toast());
		assertNull(next(from));

		wu.setCustomerPhone("13911110005");
		ContactHandler.getInstance().sendSMS(from, wu, false, from, callback);
		SMSSendActivity pick = start(SMSSendActivity.class, next(from));
		ListView lv = (ListView) view(pick, lst_msg);
		idle();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent sms = next(pick);
		// The template's text goes to the messaging app through an smsto URI and the sms_body
		// extra.
		assertEquals("smsto:13911110005", sms.getDataString());
		assertEquals("您好，我是华通丰田的张三，欢迎来店看车。", sms.getStringExtra("sms_body"));
		waitUntil("recorded", () -> sent[0]);
		// The contact record shows nothing, so settle gives it time to reach the server before the
		// detail is read.
		settle();
		assertTrue(read(new URL(UrlHelper.makeGetDetailUrl(1005)).openStream()).contains("已联系2次"));
	}

	@Test
	public void purchaseCodesAreQueriedEnteredAndScanned() throws Exception {
		UserCodeActivity a = start(UserCodeActivity.class, null);
		click(a, querylayout);
		Dialog query = dialog();
		type(query, tvmsg, "2391111000");
		// The error shows while typing, before OK is pressed; pressing OK with 10 digits gives the
		// 11-digit error.
		assertEquals("请输入正确手机号", text(query, tverror));
		click(query, oklayout);
		assertEquals("请输入11位正确的手机号", text(query, tverror));
		type(query, tvmsg, "13911110004");
		click(query, oklayout);
		waitToast("购车码已重新发送至139****0004");

		click(a, inputlayout);
		Dialog input = dialog();
		type(input, tvmsg, "A1B2-C3");
		// Characters other than digits and letters are flagged while typing; pressing OK then
		// reports the length.
		assertEquals("请输入数字或字母", text(input, tverror));
		click(input, oklayout);
		assertEquals("请输入10位客户识别码", text(input, tverror));
		type(input, tvmsg, "A1B2C3D4E5");
		click(input, oklayout);
		waitToast("购车码验证成功：周女士 139****0004");

		// a QR without the prefix never reaches the server
		scan(a, scanlayout, "http://example.com/A1B2C3D4E5");
		assertEquals("购车码无效", toast());
		scan(a, scanlayout, "ATHMDEALER_Z9Y8X7W6V5");
		waitToast("该购车码已使用");
	}

	@Test
	public void recycleBinDeletesOneAndClearsAll() throws Exception {
		// 钱女士 deleted too: the bin holds her and 冯先生, the latest first
		RequestHelper.getInstance().post(UrlHelper.makeDeleteCustomerUrl(), "{\"sid\":\"101\",\"did\":\"1\",\"cid\":\"1002\"}");
		RecycleActivity a = start(RecycleActivity.class, null);
		ListView lv = (ListView) view(a, lvrecycle);
		waitUntil("bin", () -> lv.getAdapter().getCount() == 3);
		idle();
		assertEquals("钱女士", text(lv.getChildAt(0), tvtitle));
		assertEquals("139****0002", text(lv.getChildAt(0), tvphone));
		((Customer) lv.getItemAtPosition(1)).setCustomerPhone(""); // 冯先生 without a phone, in 钱女士's row
		lv.getAdapter().getView(1, lv.getChildAt(0), lv);
		assertEquals("", text(lv.getChildAt(0), tvphone));
		assertEquals("下拉刷新", failedPull(a));
		longPress(lv, 0);
		// A long press opens the confirm dialog, whose OK deletes that one contact.
		click(dialog(), oklayout);
		waitToast("删除联系人成功");
		assertEquals("冯先生", ((Customer) lv.getItemAtPosition(0)).getCustomerName());
		click(a, tvclear);
		click(dialog(), oklayout);
		waitToast("清空成功");

		RecycleActivity empty = start(RecycleActivity.class, null);
		// Clearing an empty bin only shows a toast; the empty view appears and the clear button is
		// disabled.
		click(empty, tvclear);
		assertEquals("回收站暂无数据", toast());
		waitUntil("empty bin", () -> view(empty, nodata).getVisibility() == View.VISIBLE);
		assertFalse(view(empty, tvclear).isEnabled());
	}

	@Test
	public void notificationSwitchesAreSavedLocallyAndOnTheServer() throws Exception {
		NotifySettingActivity a = start(NotifySettingActivity.class, null);
		click(a, swPending);
		click(a, swCalendar);
		// Each toggle is written to the local account at once; the sixth and seventh entries
		// changed.
		assertEquals("1,1,1,1,0,1,0", AccountDB.getInstance().getAccount().getAppSettings());
		settle(); // each toggle's request is answered before the next goes out, as a user's taps are
		click(a, swCalendar);
		settle();
		// After toggling the calendar back, the server's copy read at sign-in has the final state.
		assertEquals("1,1,1,1,0,1,1", JobTestSupport.signIn("13800000001", "123456").getAppSettings());
	}

	@Test
	public void everyHelpRowOpensItsBundledPage() throws Exception {
		IntroduceActivity a = start(IntroduceActivity.class, null);
		int[] rows = { login0, login1, wait0, custom0, custom1, custom2, custom3, custom4, calendar0, more0, more1,
				more2, more3 };
		for (int row : rows) {
			click(a, row);
			IntroduceDetailActivity page = start(IntroduceDetailActivity.class, next(a));
			String url = shadowOf((WebView) view(page, webview)).getLastLoadedUrl();
			// The prefix is stripped from the file URL to read the same page from the bundled
			// assets.
			String html = read(page.getAssets().open(url.substring("file:///android_asset/".length())));
			// The page must contain the title shown above it; the URL is the failure message.
			assertTrue(url, html.contains(text(page, tvtitle)));
		}
	}

	@Test
	public void aboutShowsTheVersionAndUploadsTheLog() throws Exception {
		AboutActivity a = start(AboutActivity.class, null);
		assertEquals("V " + SystemHelper.getVersionName(), text(a, tvaboutversion));
		click(a, tvupload);
		Dialog upload = dialog();
		click(upload, oklayout);
		// The title changes as soon as OK is pressed, before the upload is answered.
		assertEquals("日志上传中...", text(upload, tvtitle));
		waitUntil("uploaded", () -> "上传成功".equals(text(upload, tvtitle)));
		// Looper time is advanced 500 ms, after which the dialog has closed itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(upload.isShowing());
	}
}
