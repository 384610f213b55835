package com.garlelin.dangcheyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.StubServer;

/** Helpers for the screen tests: the server stand-in, waiting on background work, finding and using views. */
public class TestUi {

	/** Starts the server stand-in (once a JVM) and empties its store; the app's shared state starts as in a new process. */
	public static void server() {
		StubServer.start();
		StubServer.reset();
		Common.currUser = null;
		Common.SMSNUM = "";
		Common.tel = null;
		Common.msCount = 0;
		Common.city = null;
		Common.pinPaiEntities.clear();
		Common.areaList.clear();
		Common.cityArrayList.clear();
		Common.cityEntity = Common.qiugouCityEntity = Common.diquEntity = null;
		Common.cheXiEntity = Common.qiugouCheXiEntity = null;
		Common.imageToSeeList.clear();
		Common.selectIndex = 0;
		Common.imageToSeeIshowSave = Common.imageToSeeIshowDetele = false;
		// the server's image paths start again with its store: the image loader starts anew, caching in this test's folders
		ImageLoader.getInstance().destroy();
		MyApplication.getInstance().onCreate();
	}

	/** Runs the main looper until the condition holds (background tasks and replies run meanwhile). */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	public static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the clickable view showing this text, as a person would tap it. */
	public static void click(View root, String text) {
		View v = find(root, text, true);
		if (v == null) {
			fail("no view shows " + text);
		}
		v.performClick();
	}

	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Clicks the view with this onClick tag. */
	public static void clickTag(Activity a, String tag) {
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	public static View find(View v, String text) {
		return find(v, text, false);
	}

	static View find(View v, String text, boolean clickable) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()
				&& (!clickable || v.isClickable())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the next activity this one starts and checks its class. */
	public static Intent started(final Activity a, Class<?> cls) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent in = nextStarted(a);
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the view showing this text, or the clickable row around it. */
	public static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * A finger pulling a PullToRefreshListView: down from the top (dy > 0) or up from the bottom (dy < 0).
	 * Holding the stand-in's lock while the touches run keeps the reply from arriving before the screen
	 * has drawn the pull, as a real network would.
	 */
	public static void pull(View v, int dy) {
		ListView list = ((PullToRefreshListView) v).getRefreshableView();
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		synchronized (StubServer.LOCK) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 5; i++) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// ---- the server stand-in's own actions ----

	public static final String USER = "/App/User/User.aspx";

	public static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Parses a reply and checks that the stand-in accepted the request. */
	public static JSONObject ok(String reply) throws Exception {
		JSONObject ob = new JSONObject(reply);
		assertEquals(ob.toString(), 0, ob.getInt("ret"));
		return ob;
	}

	public static JSONObject post(String path, String... kv) throws Exception {
		return ok(HttpTool.postHttp(path, map(kv)));
	}

	/** Registers a user (the code through the SMS gateway); a company name also completes the profile, as a seller needs. */
	public static String user(String mobile, String company, String cityId) throws Exception {
		HttpTool.msmPostHttp(Common.SMS_URL, map("mobile", mobile, "content", "验证码 123456"));
		String pw = MD5.getMD5("pw").substring(0, 16);
		String id = post(USER, "action", "reg", "Mobile", mobile, "Password", pw, "RePassword", pw,
				"MobileVerifyCode", "123456", "Agree", "1").getJSONObject("result").getString("ID");
		if (company != null) {
			post(USER, "action", "saveinfo", "UserID", id, "CityID", cityId, "Address", "天河路1号", "CompanyName", company,
					"ContactName", "张三", "ContactMobile", mobile, "AccountBank", "工商银行", "AccountName", company,
					"AccountID", "6222000011112222");
		}
		return id;
	}

	public static String user(String mobile, String company) throws Exception {
		return user(mobile, company, "4401");
	}

	/** Logged in as LoginActivity leaves the user. */
	public static void logIn(String id) {
		UserEntity u = new UserEntity();
		u.setID(id);
		u.setUserName("u" + id);
		u.setPassword("pw");
		u.setLogin(true);
		Common.currUser = u;
	}
}
