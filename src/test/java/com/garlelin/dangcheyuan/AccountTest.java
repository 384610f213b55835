/*
 * Drives the app's registration, login, QQ sign-in and password screens with Robolectric and
 * checks each outcome against the records StubServer keeps. The static helpers chain into one
 * flow: register reads an SMS code back through smsCode before it submits the form, login only
 * submits, and assertLoggedIn waits for the login screen to close and then compares IDs. Other
 * tests reuse these helpers, so they are static and take the activity or intent they act on. Each
 * test uses its own mobile number, so an account one test creates is never the one another test
 * looks up.
 */
package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.garlelin.dangcheyuan.activity.FindPasswordActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.RegisteActivity;
import com.garlelin.dangcheyuan.activity.ResetPasswordActivity;
import com.garlelin.dangcheyuan.activity.WebViewContantTitleActivity;
import com.garlelin.dangcheyuan.common.Common;

import stubserver.StubServer;

/** The account screens against the server stand-in: register, log in, third-party login, lost and changed passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Common.currUser is a static field that outlives each activity, so it is cleared here;
		// otherwise one test's login would carry into the next.
		server();
		Common.currUser = null;
	}

	/** Asks for the SMS code on the screen and reads it from the SMS gateway's log, as a tester would. */
	static String smsCode(Activity a, final String mobile) {
		// The same field id is typed into on FindPasswordActivity, which is why
		// lostPasswordIsReplaced can reuse this helper on that screen.
		type(a, R.id.et_activity_registe_username, mobile);
		click(a, "获取验证码");
		// Polls until StubServer has logged a code for this mobile that equals Common.SMSNUM; the
		// null check guards the equals call while no code has been logged yet.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.lastCode(mobile) != null && StubServer.lastCode(mobile).equals(Common.SMSNUM);
			}
		});
		return StubServer.lastCode(mobile);
	}

	/** Registers through RegisteActivity, started with the given intent. */
	static void register(Intent intent, String mobile, String password) {
		// The intent is passed through unchanged, so a caller can hand over the type, id and name
		// extras that the QQ sign-in puts on it, as the third-party test does.
		RegisteActivity a = start(RegisteActivity.class, intent);
		String code = smsCode(a, mobile);
		type(a, R.id.et_activity_registe_password, password);
		type(a, R.id.querenmima, password);
		type(a, R.id.et_activity_registe_code, code);
		((CheckBox) a.findViewById(R.id.yonghuxieyi)).setChecked(true);
		// By now the agreement box has been checked on the view itself rather than tapped, so the
		// form goes in with it checked.
		click(a, "注册");
		awaitToast("注册成功");
		// isFinishing shows that the screen closed itself once the success toast appeared.
		assertTrue(a.isFinishing());
	}

	/**
	 * Returns without waiting, so a caller can either await a failure toast or pass the screen to
	 * assertLoggedIn.
	 */
	static LoginActivity login(String mobile, String password) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.et_activity_login_username, mobile);
		type(a, R.id.et_activity_login_password, password);
		click(a, "登录");
		return a;
	}

	static void assertLoggedIn(final LoginActivity a, String mobile) {
		// Waits for the login screen to finish, then checks that Common.currUser carries the ID
		// StubServer stored for this mobile and is marked as logged in.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(StubServer.findUser(mobile).ID, Common.currUser.getID());
		assertTrue(Common.currUser.isLogin());
	}

	@Test
	public void registerThenLogIn() {
		// A bare intent carries no sign-in extras, so this is a plain registration.
		register(new Intent(), "13800000001", "secret1");
		assertNotNull(StubServer.findUser("13800000001"));
		assertLoggedIn(login("13800000001", "secret1"), "13800000001");
	}

	@Test
	public void registerRefusesWrongCodeAndShowsAgreement() {
		RegisteActivity a = start(RegisteActivity.class);
		smsCode(a, "13800000002");
		type(a, R.id.et_activity_registe_password, "pw");
		type(a, R.id.querenmima, "pw");
		// The typed code differs from the one smsCode fetched, so registration must fail and
		// StubServer must hold no user for this number.
		type(a, R.id.et_activity_registe_code, "000000x");
		((CheckBox) a.findViewById(R.id.yonghuxieyi)).setChecked(true);
		click(a, "注册");
		awaitToast("验证码错误");
		assertNull(StubServer.findUser("13800000002"));

		// The agreement link still works after the failed attempt; nextStarted yields the intent
		// it fired, which must target the web view with the agreement page under Common.HOST.
		click(a, "《用户协议》");
		Intent web = nextStarted(a);
		assertEquals(WebViewContantTitleActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Common.HOST + "StaticPage/agreement.aspx", web.getStringExtra("url"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		register(new Intent(), "13800000003", "right");
		// Registered with "right" but logged in with "wrong", so the server's message is shown as
		// a toast, the screen stays open and no user is set.
		LoginActivity a = login("13800000003", "wrong");
		awaitToast("密码错误");
		assertFalse(a.isFinishing());
		assertNull(Common.currUser);
	}

	@Test
	public void thirdPartyLoginOfUnboundIdentityRegistersAndBinds() {
		// These system properties set the identity the QQ sign-in yields in this run, as the
		// extras asserted below show; the finally block clears them so no other test sees them.
		System.setProperty("signin.QQ.id", "qq-777");
		System.setProperty("signin.QQ.name", "小王");
		try {
			LoginActivity a = start(LoginActivity.class);
			// Tag "1" is the QQ button here, as the "qq" type extra on the registration intent
			// shows.
			clickTag(a, "1");
			await(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
				}
			});
			Dialog d = ShadowDialog.getLatestDialog();
			// For an identity that no account holds, a dialog offers registration instead of
			// logging in.
			assertNotNull(find(d.getWindow().getDecorView(), "您的帐号还未绑定用户！"));
			click(d.getWindow().getDecorView(), "立即注册");
			Intent reg = nextStarted(a);
			assertEquals("qq", reg.getStringExtra("type"));
			assertEquals("qq-777", reg.getStringExtra("id"));
			assertEquals("小王", reg.getStringExtra("name"));

			// Registering with the intent from that dialog binds the QQ id to the new account, so
			// the second tap of the same tag logs straight in with no dialog.
			register(reg, "13800000004", "pw4");
			final LoginActivity again = start(LoginActivity.class);
			clickTag(again, "1");
			await(new Callable<Boolean>() {
				public Boolean call() {
					return again.isFinishing();
				}
			});
			assertEquals(StubServer.findUser("13800000004").ID, Common.currUser.getID());
			// the account's name, the push alias with it
			assertEquals("13800000004", Common.currUser.getUserName());
			// The push alias is stored in the "jpush_stub" preferences under "alias" and must
			// equal the account's user name.
			assertEquals("13800000004", again.getSharedPreferences("jpush_stub", 0).getString("alias", null));
		} finally {
			System.clearProperty("signin.QQ.id");
			System.clearProperty("signin.QQ.name");
		}
	}

	@Test
	public void thirdPartyLoginOfflineSaysSo() {
		// A null active network makes the device look offline, so the QQ button must toast and
		// open no dialog.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LoginActivity a = start(LoginActivity.class);
		clickTag(a, "1");
		awaitToast("当前网络不可用");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void lostPasswordIsReplaced() {
		register(new Intent(), "13800000005", "old5");
		FindPasswordActivity a = start(FindPasswordActivity.class);
		// The SMS code is read on this screen too, and the new password is entered twice before it
		// is confirmed.
		String code = smsCode(a, "13800000005");
		type(a, R.id.et_activity_registe_password, "new5");
		type(a, R.id.password_again, "new5");
		type(a, R.id.et_activity_registe_code, code);
		click(a, "确认修改");
		awaitToast("修改成功");
		assertLoggedIn(login("13800000005", "new5"), "13800000005");
	}

	@Test
	public void changedPasswordTakesEffect() {
		register(new Intent(), "13800000006", "old6");
		assertLoggedIn(login("13800000006", "old6"), "13800000006");
		ResetPasswordActivity r = start(ResetPasswordActivity.class);
		type(r, R.id.yuanmima, "old6");
		type(r, R.id.xinmima, "new6");
		type(r, R.id.querenmima, "new6");
		click(r, "提交");
		awaitToast("修改成功，请重新登录");
		// ResetPasswordActivity sets result code 100 after a successful change.
		assertEquals(100, org.robolectric.Shadows.shadowOf(r).getResultCode());

		// Cleared by hand so the next two logins start logged out, as they would after this screen
		// asks the user to log in again.
		Common.currUser = null;
		LoginActivity old = login("13800000006", "old6");
		awaitToast("密码错误");
		assertFalse(old.isFinishing());
		assertLoggedIn(login("13800000006", "new6"), "13800000006");
	}
}
