/*
 * Robolectric tests of the login-side activities against the stub Backend, which is reset before
 * each test. Small helpers do the repeated steps: type focuses a field and sets its text, click
 * uses Robolectric's click, awaitToast polls for a toast text, and nextStarted polls for the next
 * started activity and checks its class. Multi-screen flows are chained by building each next
 * activity from the intent the previous one started. The server's side is read back through
 * Backend helpers and signIn.
 */
package com.calbedor.dealers.ui.login;

import static com.calbedor.dealers.JobTestSupport.backend;
import static com.calbedor.dealers.JobTestSupport.signIn;
import static com.calbedor.dealers.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.SplashActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.calbedor.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * The account jobs against the backend replacement: start, log in, register, forgotten password, change
 * password and the remote-login kick.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() {
		// Each test begins from the backend's initial accounts and replies.
		backend();
	}

	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		// The shadow's current focus is set as well, so the activity's getCurrentFocus reports
		// this field even without window focus.
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	private static void click(Activity a, int id) {
		ShadowView.clickOn(a.findViewById(id));
	}

	private static void awaitToast(final String text) throws Exception {
		try {
			waitUntil(text, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			// On timeout the error also shows the latest toast and dialog, which tells what
			// appeared instead.
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast() + ", dialog: " + ShadowDialog.getLatestDialog(), e);
		}
	}

	private static Intent nextStarted(final Activity a, final Class<?> cls) throws Exception {
		// A one-slot array, because the anonymous Callable cannot assign a local variable.
		final Intent[] next = new Intent[1];
		waitUntil(cls.getSimpleName() + " started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call sees the
				// following start; it returns null while nothing was started.
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Fails if the first activity started is of another class.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static int color(int res) {
		return RuntimeEnvironment.getApplication().getResources().getColor(res);
	}

	@Test
	public void startShowsVersionAsksStartAndPicksTheScreenByLoginAge() throws Exception {
		Backend.setStart("2.1", 0, "修复问题");
		AccountDB.getInstance().clearLoginDate();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The version label is shown at once, before any reply.
		assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.tvversion)).getText().toString());
		waitUntil("Start reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2.1".equals(SPHelper.getInstance().getString("NewVersion", ""));
			}
		});
		// Half a second of looper time lets the splash's delayed navigation run; with no login
		// date it goes to login and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		nextStarted(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());

		// a login under a week old goes straight in; one over a week old asks again
		Account account = signIn("13800000001", "123456");
		// Six days old is under the one-week limit and goes to the main screen; eight days, below,
		// goes back to login.
		account.setSloginDate(System.currentTimeMillis() - 6 * DateUtils.DAY_IN_MILLIS);
		AccountDB.getInstance().writeAccount(account);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		nextStarted(splash, MainActivity.class);
		account.setSloginDate(System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
		AccountDB.getInstance().writeAccount(account);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		nextStarted(splash, LoginActivity.class);
	}

	@Test
	public void loginChecksThePhoneAndPasswordThenStoresTheAccount() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View btnlogin = login.findViewById(R.id.btnlogin);
		type(login, R.id.etphone, "138abc");
		// The phone is checked as it is typed, so the toast is there without waiting.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etphone, "13800000002");
		type(login, R.id.etpwd, "");
		// An empty or five-character password keeps the login button disabled.
		assertFalse(btnlogin.isEnabled());
		type(login, R.id.etpwd, "12345");
		assertFalse(btnlogin.isEnabled());

		type(login, R.id.etpwd, "654321");
		click(login, R.id.btnlogin);
		// A wrong password gets only a toast and no next screen.
		awaitToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.etpwd, "123456");
		click(login, R.id.btnlogin);
		nextStarted(login, MainActivity.class);
		assertTrue(login.isFinishing());
		// The stored account holds the server's user id 102, the password hashed twice with MD5,
		// and a login time within the last minute.
		assertEquals("13800000002", AccountDB.getInstance().getPhone());
		assertEquals(102, AccountDB.getInstance().getUserID());
		assertEquals(MD5.md5(MD5.md5("123456")), AccountDB.getInstance().getPwd());
		assertTrue(System.currentTimeMillis() - AccountDB.getInstance().getLoginDate() < 60000);
	}

	@Test
	public void registerPicksADealerGetsACodeAndLogsInWithTheNewAccount() throws Exception {
		// The controller is kept, because registration ends by sending a new intent to this same
		// login instance.
		ActivityController<LoginActivity> loginCtl = Robolectric.buildActivity(LoginActivity.class).setup();
		click(loginCtl.get(), R.id.btnregister);
		Intent next = nextStarted(loginCtl.get(), Register4SActivity.class);

		final Activity shop = Robolectric.buildActivity(Register4SActivity.class, next).setup().get();
		final ListView list = (ListView) shop.findViewById(R.id.listsearch);
		type(shop, R.id.et4s, "北京");
		// The dealer search answers asynchronously; two matches are expected.
		waitUntil("dealers of 北京", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertFalse(shop.findViewById(R.id.btnnext).isEnabled());
		// Picking row 1 fills the field with that dealer's name and passes its DealerID 2 to the
		// next screen.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals("北京瑞达本田4S店", ((EditText) shop.findViewById(R.id.et4s)).getText().toString());
		click(shop, R.id.btnnext);
		next = nextStarted(shop, RegisterInfoActivity.class);
		assertEquals(2, next.getIntExtra("DealerID", 0));

		Activity info = Robolectric.buildActivity(RegisterInfoActivity.class, next).setup().get();
		type(info, R.id.etphone, "13700000009");
		type(info, R.id.etpwd, "abc123");
		// Next stays disabled until the name is also given.
		assertFalse(info.findViewById(R.id.btnnext).isEnabled());
		type(info, R.id.etname, "刘洋");
		click(info, R.id.btnnext);
		next = nextStarted(info, RegisterIdcodeActivity.class);

		// the first code does not come: after the 60 s countdown the user asks again with a code typed
		final Activity idcode = Robolectric.buildActivity(RegisterIdcodeActivity.class, next).setup().get();
		final TextView regetcode = (TextView) idcode.findViewById(R.id.btnregetcode);
		final TextView register = (TextView) idcode.findViewById(R.id.btnregister);
		waitUntil("first code", new Callable<Boolean>() {
			// Counts polls after the backend has issued the first code.
			int settled;

			@Override
			public Boolean call() {
				// a few more turns of the looper after the server issued it, for the reply to land
				return Backend.lastCode("13700000009") != null && ++settled > 10;
			}
		});
		// 61 s of looper time outlasts the 60 s countdown, so the button's label is restored.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals("获取验证码", regetcode.getText().toString());
		type(idcode, R.id.etidcode, "0000");
		click(idcode, R.id.btnregetcode);
		waitUntil("second code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A grey text colour on either button is taken as the sign that the second
				// request's reply arrived.
				int grey = color(R.color.grey_txt);
				return regetcode.getCurrentTextColor() == grey || register.getCurrentTextColor() == grey;
			}
		});
		String code = Backend.lastCode("13700000009");
		// If the new code happens to equal the typed 0000, another value is typed so the register
		// click below still sends a wrong code.
		if (code.equals("0000")) {
			type(idcode, R.id.etidcode, "1111");
		}
		// While the countdown runs, register is enabled in blue and reget is disabled.
		assertTrue(register.isEnabled());
		assertEquals(color(R.color.blue_txt), register.getCurrentTextColor());
		assertFalse(regetcode.isEnabled());
		click(idcode, R.id.btnregister);
		awaitToast("验证码错误");

		// The right code finishes registration and starts the login screen.
		type(idcode, R.id.etidcode, code);
		click(idcode, R.id.btnregister);
		next = nextStarted(idcode, LoginActivity.class);

		// LoginActivity is singleTask: the one below gets the phone through onNewIntent
		LoginActivity login = loginCtl.newIntent(next).get();
		// The new phone arrives already filled in.
		assertEquals("13700000009", ((EditText) login.findViewById(R.id.etphone)).getText().toString());
		type(login, R.id.etpwd, "abc123");
		click(login, R.id.btnlogin);
		nextStarted(login, MainActivity.class);
		assertEquals("13700000009", AccountDB.getInstance().getPhone());
		// The dealer picked during registration is stored with the account.
		assertEquals(2, AccountDB.getInstance().getDealerID());
	}

	@Test
	public void forgottenPasswordIsResetByTheServer() throws Exception {
		Activity forget = Robolectric.buildActivity(LoginForgetPwdActivity.class).setup().get();
		TextView regetcode = (TextView) forget.findViewById(R.id.btnregetcode);
		type(forget, R.id.etphone, "13800000009");
		// An unregistered phone gets a toast, and the code button stays usable with its original
		// label.
		awaitToast("该手机号未注册");
		assertTrue(regetcode.isEnabled());
		assertEquals("获取验证码", regetcode.getText().toString());

		type(forget, R.id.etphone, "13800000002");
		awaitToast("验证码已经发送给（+86）13800000002，请注意查收！");
		// After a code is sent, the button is disabled for the countdown.
		assertFalse(regetcode.isEnabled());
		type(forget, R.id.etidcode, Backend.lastCode("13800000002"));
		click(forget, R.id.btnsubmit);
		Intent next = nextStarted(forget, LoginActivity.class);
		assertEquals("13800000002", next.getStringExtra("DealerPhone"));

		String sent = Backend.lastPassword("13800000002");
		assertNotNull(sent);
		// The new password, issued by the server, works for sign-in.
		assertEquals(102, signIn("13800000002", sent).getSid());
	}

	@Test
	public void changePasswordIsCheckedByTheServerAndLogsOut() throws Exception {
		signIn("13900000003", "123456");
		Activity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.etoldpwd, "123456");
		type(change, R.id.etnewpwd, "abcdef");
		type(change, R.id.etnewpwdagain, "abcdeg");
		click(change, R.id.tvok);
		// The mismatch is caught locally, so the toast is checked without waiting.
		assertEquals("两次新密码输入不一致，请重试.", ShadowToast.getTextOfLatestToast());

		type(change, R.id.etoldpwd, "654321");
		type(change, R.id.etnewpwdagain, "abcdef");
		click(change, R.id.tvok);
		// The server refuses the wrong old password; the screen stays open.
		awaitToast("原密码错误");
		assertFalse(change.isFinishing());

		type(change, R.id.etoldpwd, "123456");
		click(change, R.id.tvok);
		awaitToast("密码修改成功，请用新密码登录！");
		// On success the screen finishes and sends the logout broadcast, found among the
		// application's broadcasts.
		assertTrue(change.isFinishing());
		boolean logout = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			logout |= "com.calbedor.dealer.Logout".equals(i.getAction());
		}
		assertTrue(logout);
		assertEquals(103, signIn("13900000003", "abcdef").getSid());
	}

	@Test
	public void aStaleTokenShowsRemoteLoginAndItsOkReturnsToLogin() throws Exception {
		signIn("13800000001", "123456");
		// the same account signs in on another device: the stored token goes stale
		new URL(UrlHelper.makeLoginUrl("13800000001", MD5.md5(MD5.md5("123456")))).openStream().close();

		// A request made with the stale token gets a reply that brings up the remote-login dialog.
		Activity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.etoldpwd, "123456");
		type(change, R.id.etnewpwd, "abcdef");
		type(change, R.id.etnewpwdagain, "abcdef");
		click(change, R.id.tvok);
		waitUntil("remote login dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof RemoteLoginDialog;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号已在其他设备登录，请重新登录",
				((TextView) dialog.findViewById(R.id.tvmsg)).getText().toString());
		// OK closes the dialog, starts login, finishes this screen and clears the stored login
		// date.
		ShadowView.clickOn(dialog.findViewById(R.id.btnok));
		assertFalse(dialog.isShowing());
		nextStarted(change, LoginActivity.class);
		assertTrue(change.isFinishing());
		assertEquals(0, AccountDB.getInstance().getLoginDate());
	}
}
