package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlelin.dangcheyuan.activity.AuthorizeActivity;
import com.garlelin.dangcheyuan.activity.CheLiangDetailActivity;
import com.garlelin.dangcheyuan.activity.GeRenZhongXinActivity;
import com.garlelin.dangcheyuan.activity.JiaoYiDongTaiActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.MainActivity;
import com.garlelin.dangcheyuan.activity.ShangPuDetailActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.fragment.GuideFourFragment;
import com.garlelin.dangcheyuan.fragment.GuideOneFragment;
import com.garlelin.dangcheyuan.fragment.GuideThreeFragment;
import com.garlelin.dangcheyuan.fragment.GuideTwoFragment;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.MD5;

import stubserver.Data;
import stubserver.StubServer;

/** The start screen and the four home tabs (home, sell, purchase requests, shops) against the server and location stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String USER = "/App/User/User.aspx";
	static final String SUPPLY = "/App/Product/Supply.aspx";

	@Before
	public void setUp() {
		server();
		Common.currUser = null;
		Common.areaList.clear();
		Common.cityArrayList.clear();
		GuideThreeFragment.pinPaiEntities.clear();
		new File(Common.DIR_CACHE, "user.data").delete();
	}

	// ---- the stand-in's own actions ----

	static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static JSONObject post(String path, String... kv) throws Exception {
		JSONObject ob = new JSONObject(HttpTool.postHttp(path, map(kv)));
		assertEquals(ob.toString(), 0, ob.getInt("ret"));
		return ob;
	}

	/** Registers a user; a company name (and city) also completes the profile, as a seller needs. */
	static String user(String mobile, String company, String cityId) throws Exception {
		HttpTool.msmPostHttp(Common.SMS_URL, map("mobile", mobile, "content", "验证码 123456"));
		String id = post(USER, "action", "reg", "Mobile", mobile, "Password", MD5.getMD5("pw").substring(0, 16),
				"RePassword", MD5.getMD5("pw").substring(0, 16), "MobileVerifyCode", "123456", "Agree", "1")
				.getJSONObject("result").getString("ID");
		if (company != null) {
			post(USER, "action", "saveinfo", "UserID", id, "CityID", cityId, "Address", "天河路1号", "CompanyName", company,
					"ContactName", "张三", "ContactMobile", mobile, "AccountBank", "工商银行", "AccountName", company,
					"AccountID", "6222000011112222");
		}
		return id;
	}

	static String car(String seller, String model, String title, String price, String licence) throws Exception {
		return post(SUPPLY, "action", "merge", "UserID", seller, "ModelID", model, "Title", title, "NowPrice", price,
				"GetLicenseTime", licence, "Minmodel", "30000").getString("result");
	}

	static String purchase(String user, String model, String title, String price, String cityId) throws Exception {
		return post("/App/Product/purchase.aspx", "action", "purchasecreate", "UserID", user, "ModelID", model, "Title", title,
				"Price", price, "CityID", cityId).getString("result");
	}

	static void logIn(String id) {
		UserEntity u = new UserEntity();
		u.setID(id);
		u.setUserName("u" + id);
		u.setPassword("pw");
		u.setLogin(true);
		Common.currUser = u;
	}

	// ---- screen helpers ----

	/** Starts the app's launcher screen and waits until the home list has loaded. */
	static MainActivity main() {
		final MainActivity a = start(MainActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return view(a, GuideOneFragment.class, R.id.common_progressbar).getVisibility() == View.GONE
						&& list(a, GuideThreeFragment.class).getAdapter() != null && list(a, GuideFourFragment.class).getAdapter() != null;
			}
		});
		return a;
	}

	static <T extends Fragment> T frag(MainActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	static View view(MainActivity a, Class<? extends Fragment> cls, int id) {
		return frag(a, cls).getView().findViewById(id);
	}

	static ListView list(MainActivity a, Class<? extends Fragment> cls) {
		return (ListView) ((PullToRefreshListView) view(a, cls, R.id.pull_list_view)).getRefreshableView();
	}

	/** The texts of a list's rows, each row's texts joined by "|". */
	static List<String> rows(ListView lv, int... ids) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItemViewType(i) < 0) {
				continue; // header or footer
			}
			View row = ad.getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			}
			out.add(sb.toString());
		}
		return out;
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the row (or the cell in a row) of a list that shows this text. */
	static void tapRow(ListView lv, String text) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, lv);
			View v = withText(row, text);
			while (v != null && !v.hasOnClickListeners() && v != row) {
				v = (View) v.getParent();
			}
			if (v != null) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row shows " + text);
	}

	static ListView popupList() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return (ListView) w.getContentView().findViewById(R.id.listview01);
	}

	static ListView popupList2() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview02);
	}

	static void awaitRows(final ListView lv, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && rowCount(lv) == count;
			}
		});
	}

	static int rowCount(ListView lv) {
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemViewType(i) >= 0) {
				n++;
			}
		}
		return n;
	}

	static void awaitIntent(final Activity a) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}

	// ---- 1. start ----

	@Test
	public void startFillsAreasAndPhoneTurnsTabsAndExitsOnSecondBack() {
		final MainActivity a = main();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Common.areaList.size() == 8 && "400-800-1234".equals(Common.tel);
			}
		});
		assertEquals("北京", Common.areaList.get(0).getAreaName());
		assertEquals(4, a.viewPager.getAdapter().getCount());
		clickTag(a, "3");
		assertEquals(2, a.viewPager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.dock_main_iv_3)).isChecked());
		assertFalse(((RadioButton) a.findViewById(R.id.dock_main_iv_1)).isChecked());
		clickTag(a, "4");
		assertEquals(3, a.viewPager.getCurrentItem());

		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAfterThreeSecondsAsksAgain() {
		MainActivity a = main();
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		a.onBackPressed();
		assertFalse(a.isFinishing());
	}

	// ---- 2. auto-login ----

	@Test
	public void savedUserIsLoggedInAtStart() throws Exception {
		String id = user("13900000011", null, null);
		UserEntity saved = new UserEntity();
		saved.setUserName("13900000011");
		saved.setPassword("pw");
		saved.setLogin(true);
		UserEntity.saveToLocal(saved);
		main();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Common.currUser.getID() != null;
			}
		});
		assertEquals(id, Common.currUser.getID());
		assertTrue(Common.currUser.isLogin());
		assertEquals(id, UserEntity.toRead().getID());
	}

	@Test
	public void savedUserWithChangedPasswordSeesServerMessage() throws Exception {
		user("13900000012", null, null);
		UserEntity saved = new UserEntity();
		saved.setUserName("13900000012");
		saved.setPassword("old");
		saved.setLogin(true);
		UserEntity.saveToLocal(saved);
		start(MainActivity.class);
		awaitToast("密码错误");
		assertFalse(Common.currUser.isLogin());
	}

	// ---- 3. licence ----

	@Test
	public void licenceRefusedOpensAuthorizeAfterThreeSeconds() {
		MainActivity a = main();
		assertNull(shadowOf(a).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		awaitIntent(a);
		assertEquals(AuthorizeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	// ---- 4. update ----

	MainActivity main;

	Dialog updateDialog(String version) {
		String old = Data.config.put("VersionNo", version);
		try {
			main = main();
		} finally {
			Data.config.put("VersionNo", old);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void sameVersionOffersNoUpdate() {
		assertNull(updateDialog("1.0"));
	}

	@Test
	public void otherVersionOffersUpdateAndCancelCloses() {
		Dialog d = updateDialog("2.0");
		assertTrue(d.isShowing());
		assertEquals("修复已知问题\n优化车辆列表显示", ((TextView) d.findViewById(R.id.dialog_textview_content)).getText().toString());
		click(d.getWindow().getDecorView(), "取消");
		assertFalse(d.isShowing());
	}

	@Test
	public void updateDownloadsAndHandsFileToInstaller() {
		final Dialog d = updateDialog("2.0");
		click(d.getWindow().getDecorView(), "更新");
		assertEquals(View.VISIBLE, d.findViewById(R.id.numberProgressBar).getVisibility());
		awaitToast("下载完成");
		assertFalse(d.isShowing());
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
	}
}
