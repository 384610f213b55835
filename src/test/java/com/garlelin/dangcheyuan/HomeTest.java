/*
 * Tests MainActivity, its start-up work and its four tab fragments with Robolectric against
 * StubServer. Tests seed sellers, cars and purchase requests with post before the screen opens,
 * then read the lists back through their adapters, skipping header and footer rows. Tabs are
 * switched by clickTag with tags "1" to "4", and each fragment is found in the support fragment
 * manager by class, with its views looked up inside it. setUp clears the static caches and the
 * saved user file, because they outlive each activity, and the update tests swap entries in
 * Data.config and restore them in finally. Waiting is done by polling conditions through await.
 */
package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.GridView;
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
import com.garlelin.dangcheyuan.activity.ImageToSeeActivity;
import com.ralvotro.multiphotopicker.view.ImageBucketChooseActivity;
import com.garlelin.dangcheyuan.activity.ZhiLiaoActivity;
import com.garlelin.dangcheyuan.car.AddCarActivity;
import com.garlelin.dangcheyuan.car.CityActivity;
import com.garlelin.dangcheyuan.util.ImageTool;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.garlelin.dangcheyuan.activity.FaBuCaiGouActivity;
import com.garlelin.dangcheyuan.activity.QiuGouDetailActivity;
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

import stubserver.Data;
import stubserver.StubServer;

/** The start screen and the four home tabs (home, sell, purchase requests, shops) against the server and location stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String SUPPLY = "/App/Product/Supply.aspx";

	@Before
	public void setUp() {
		// Common.areaList, Common.cityArrayList and GuideThreeFragment.pinPaiEntities are static
		// and would keep the previous test's entries; user.data is deleted so no saved user is
		// logged in at start.
		server();
		Common.currUser = null;
		Common.areaList.clear();
		Common.cityArrayList.clear();
		GuideThreeFragment.pinPaiEntities.clear();
		new File(Common.DIR_CACHE, "user.data").delete();
	}

	// ---- the stand-in's own actions ----

	static String car(String seller, String model, String title, String price, String licence, String cityId) throws Exception {
		// Leaves out type, displacement and contents, which the list tests do not read; returns
		// the new car's ID.
		return post(SUPPLY, "action", "merge", "UserID", seller, "ModelID", model, "Title", title, "NowPrice", price,
				"GetLicenseTime", licence, "Minmodel", "30000", "CityID", cityId).getString("result");
	}

	static String purchase(String user, String model, String title, String price, String cityId) throws Exception {
		// Returns the new request's ID from the reply's "result" field.
		return post("/App/Product/purchase.aspx", "action", "purchasecreate", "UserID", user, "ModelID", model, "Title", title,
				"Price", price, "CityID", cityId).getString("result");
	}

	// ---- screen helpers ----

	/** Starts the app's launcher screen and waits until the home list has loaded. */
	static MainActivity main() {
		// Starts MainActivity directly and waits through loaded.
		return loaded(start(MainActivity.class));
	}

	static MainActivity loaded(final MainActivity a) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Loading counts as done only when the home progress bar is gone and both the
				// request tab's and the shop tab's lists have adapters.
				return view(a, GuideOneFragment.class, R.id.common_progressbar).getVisibility() == View.GONE
						&& list(a, GuideThreeFragment.class).getAdapter() != null && list(a, GuideFourFragment.class).getAdapter() != null;
			}
		});
		return a;
	}

	static <T extends Fragment> T frag(MainActivity a, Class<T> cls) {
		// Returns the first attached fragment of the class and throws AssertionError if none is
		// attached, so a missing tab fails the test at once.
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
		// The layout id names the PullToRefreshListView wrapper; the rows live in the ListView
		// that getRefreshableView returns.
		return ((PullToRefreshListView) view(a, cls, R.id.pull_list_view)).getRefreshableView();
	}

	/** The texts of a list's rows, each row's texts joined by "|". */
	static List<String> rows(ListView lv, int... ids) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		// A null adapter gives an empty list. ListView's header-and-footer adapter reports a
		// negative view type for those rows, so only data rows are read. For example, ids
		// tv_title, tv_company and tv_money give "车10|顺达车行|出售价格10.0万".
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
		// Depth-first search that returns the first TextView whose whole text equals the given
		// one, or null.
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
			// Climbs from the matched text to the nearest ancestor with a click listener, stopping
			// at the row, so a cell with its own listener, such as a shop name inside a car row,
			// gets the tap rather than the row.
			while (v != null && !v.hasOnClickListeners() && v != row) {
				v = (View) v.getParent();
			}
			if (v != null) {
				v.performClick();
				// Idling the main looper runs whatever the click posted before the caller goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row shows " + text);
	}

	static ListView popupList() {
		// Fails unless the latest popup is still showing; listview01 is the panel's first column.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return (ListView) w.getContentView().findViewById(R.id.listview01);
	}

	static ListView popupList2() {
		// The second column, used for series, is read without the showing check because it sits in
		// the same popup.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview02);
	}

	static void awaitRows(final ListView lv, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Counts data rows only, so a footer such as a loading row does not satisfy the
				// wait.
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
				// peekNextStartedActivity leaves the intent in place, so the caller can still take
				// it with nextStarted.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}

	// ---- start ----

	@Test
	public void startFillsAreasAndPhoneTurnsTabsAndExitsOnSecondBack() {
		final MainActivity a = main();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Start-up fills eight areas, with 北京 first, and the service number before the
				// test goes on.
				return Common.areaList.size() == 8 && "400-800-1234".equals(Common.tel);
			}
		});
		assertEquals("北京", Common.areaList.get(0).getAreaName());
		assertEquals(4, a.viewPager.getAdapter().getCount());
		// Tags are 1-based while pager items are 0-based: tag "3" selects item 2 and checks its
		// dock button alone.
		clickTag(a, "3");
		assertEquals(2, a.viewPager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.dock_main_iv_3)).isChecked());
		assertFalse(((RadioButton) a.findViewById(R.id.dock_main_iv_1)).isChecked());
		clickTag(a, "4");
		assertEquals(3, a.viewPager.getCurrentItem());

		// The first back press only shows a toast; a second one right after finishes the activity.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Created again (as on rotation): the areas are not listed twice, and the tabs the pager restored answer. */
	@Test
	public void recreatedKeepsAreasAndRestoredTabsAnswer() {
		// recreate rebuilds the activity as on rotation, and areaList must still hold eight
		// entries rather than sixteen.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		loaded(c.get());
		MainActivity a = loaded(c.recreate().get());
		assertEquals(8, Common.areaList.size());
		clickTag(a, "2");
		// Tapping the add cell on the restored sell tab must open the photo dialog, so the
		// fragment restored by the pager still answers taps.
		tapCell(a, 0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_tv_0));
	}

	@Test
	public void backAfterThreeSecondsAsksAgain() {
		MainActivity a = main();
		a.onBackPressed();
		// After 3 s the first press no longer counts, so the second press only asks again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		a.onBackPressed();
		assertFalse(a.isFinishing());
	}

	// ---- auto-login ----

	@Test
	public void savedUserIsLoggedInAtStart() throws Exception {
		// A user with no shop name and no city.
		String id = user("13900000011", null, null);
		UserEntity saved = new UserEntity();
		saved.setUserName("13900000011");
		saved.setPassword("pw");
		saved.setLogin(true);
		// The saved user has a password but no ID, so the ID check below shows that auto-login ran
		// against the server.
		UserEntity.saveToLocal(saved);
		main();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Common.currUser.getID() != null;
			}
		});
		assertEquals(id, Common.currUser.getID());
		assertTrue(Common.currUser.isLogin());
		// The ID is written back to the saved file, so UserEntity.toRead returns it too.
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
		// start rather than main, since the test waits only for the failure toast, after which the
		// user is no longer marked as logged in.
		start(MainActivity.class);
		awaitToast("密码错误");
		assertFalse(Common.currUser.isLogin());
	}

	// ---- licence ----

	@Test
	public void licenceRefusedOpensAuthorizeAfterThreeSeconds() {
		MainActivity a = main();
		assertNull(shadowOf(a).peekNextStartedActivity());
		// Nothing is started at once; after 3 s of main-looper time the authorisation screen is
		// opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		awaitIntent(a);
		assertEquals(AuthorizeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	// ---- update ----

	MainActivity main;

	Dialog updateDialog(String version) {
		// Map.put returns the previous value, which the finally block puts back so that later
		// tests see the configured version.
		String old = Data.config.put("VersionNo", version);
		try {
			main = main();
		} finally {
			Data.config.put("VersionNo", old);
		}
		// Null if no dialog was shown, as when "1.0" is the version.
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
		// The progress bar appears only after the update button is tapped.
		assertEquals(View.VISIBLE, d.findViewById(R.id.numberProgressBar).getVisibility());
		awaitToast("下载完成");
		assertFalse(d.isShowing());
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file's path comes from the install intent's data and must not be empty.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void largeUpdateInstallsOnceAndFailedDownloadSaysSo() {
		// A 500000-byte file is served under "big.apk", and ApkUrl points the update at it.
		StubServer.files.put("big.apk", new byte[500000]);
		String old = Data.config.put("ApkUrl", StubServer.HOST + "big.apk");
		try {
			click(updateDialog("2.0").getWindow().getDecorView(), "更新");
			awaitToast("下载完成");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
			// Exactly one install intent follows the download, even for this larger file.
			assertNull(nextStarted(main));
			// "none.apk" was never put into StubServer.files, so this download must fail and close
			// the dialog.
			Data.config.put("ApkUrl", StubServer.HOST + "none.apk");
			Dialog d = updateDialog("2.0");
			click(d.getWindow().getDecorView(), "更新");
			awaitToast("下载失败");
			assertFalse(d.isShowing());
		} finally {
			Data.config.put("ApkUrl", old);
		}
	}

	// ---- home tab ----

	@Test
	public void homeListPagesAndRowsOpenCarAndShop() throws Exception {
		String seller = user("13900000021", "顺达车行", "4401");
		// Eleven cars in all and ten rows per page: the first page shows ten, newest first, so
		// "车10" heads the list at 100000, that is 10.0万.
		String first = car(seller, "101", "车0", "100000", "2020-1-1", "4401");
		for (int i = 1; i <= 10; i++) {
			car(seller, "101", "车" + i, "100000", "2020-1-1", "4401");
		}
		MainActivity a = main();
		ListView lv = list(a, GuideOneFragment.class);
		assertEquals(10, rowCount(lv));
		assertEquals("车10|顺达车行|出售价格10.0万", rows(lv, R.id.tv_title, R.id.tv_company, R.id.tv_money).get(0));
		// Pulling up by 400 loads page two, bringing the list to 11; a second pull finds no more
		// and toasts; pulling down reloads page one back to 10.
		pull(view(a, GuideOneFragment.class, R.id.pull_list_view), -400);
		awaitRows(lv, 11);
		pull(view(a, GuideOneFragment.class, R.id.pull_list_view), -400);
		awaitToast("已经是最后一页");
		pull(view(a, GuideOneFragment.class, R.id.pull_list_view), 400);
		awaitRows(lv, 10);

		tapRow(lv, "车10");
		// Car IDs are consecutive here, so the eleventh car, "车10", has the first car's ID plus
		// 10.
		assertEquals(String.valueOf(Integer.parseInt(first) + 10), started(a, CheLiangDetailActivity.class).getStringExtra("id"));
		// The shop name inside the row has its own listener and opens the shop detail rather than
		// the car.
		tapRow(lv, "顺达车行");
		assertEquals(seller, started(a, ShangPuDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void searchByWords() throws Exception {
		String seller = user("13900000022", "顺达车行", "4401");
		car(seller, "101", "奥迪A4L 2018款", "150000", "2018-1-1", "4401");
		car(seller, "201", "宝马3系 2019款", "250000", "2019-1-1", "4401");
		MainActivity a = main();
		ListView lv = list(a, GuideOneFragment.class);
		assertEquals(2, rowCount(lv));
		((EditText) view(a, GuideOneFragment.class, R.id.search_et)).setText("宝马");
		// The search runs from the search image; the box is emptied afterwards, as the last
		// assertion checks.
		view(a, GuideOneFragment.class, R.id.search_img).performClick();
		awaitRows(lv, 1);
		assertEquals("宝马3系 2019款", rows(lv, R.id.tv_title).get(0));
		assertEquals("", ((EditText) view(a, GuideOneFragment.class, R.id.search_et)).getText().toString());
	}

	@Test
	public void searchedCarsAndRequestsPageOnWithTheirWords() throws Exception {
		String u = user("13900000025", "顺达车行", "4401");
		car(u, "101", "奥迪A4L", "150000", "2018-1-1", "4401");
		purchase(u, "101", "求购奥迪A4L", "100000", "4401");
		for (int i = 0; i < 11; i++) {
			car(u, "201", "宝马3系 " + i, "250000", "2019-1-1", "4401");
			purchase(u, "201", "求购宝马3系 " + i, "300000", "4401");
		}
		MainActivity a = main();
		// The same search-and-page check runs on the home tab (t = 0) and the request tab (t = 1);
		// each has eleven BMW entries and one Audi entry, so a second page holding eleven rows
		// shows the search kept its words.
		for (int t = 0; t < 2; t++) {
			Class<? extends Fragment> tab = t == 0 ? GuideOneFragment.class : GuideThreeFragment.class;
			if (t == 1) {
				clickTag(a, "3");
			}
			ListView lv = list(a, tab);
			final EditText box = (EditText) view(a, tab, R.id.search_et);
			box.setText("宝马");
			synchronized (StubServer.LOCK) { // the rows change only along with the list's notify
				view(a, tab, R.id.search_img).performClick();
				assertEquals(lv.getCount(), lv.getAdapter().getCount());
			}
			await(new Callable<Boolean>() {
				public Boolean call() {
					return box.length() == 0;
				}
			});
			pull(view(a, tab, R.id.pull_list_view), -400);
			awaitRows(lv, 11); // the next page is searched too
		}
	}

	/** Picks a row of a filter panel opened by the label; the panel closes and the list reloads. */
	static void filter(MainActivity a, int label, String row, int rows) {
		// The label opens a popup panel; the pick must close it and reload the home list to the
		// expected number of rows.
		view(a, GuideOneFragment.class, label).performClick();
		ListView panel = popupList();
		tapRow(panel, row);
		awaitRows(list(a, GuideOneFragment.class), rows);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void filtersByBrandSeriesPriceAgeAndRegion() throws Exception {
		String seller = user("13900000023", "顺达车行", "4401");
		// A licence date six months back falls under "1年内", while both 2010 cars fall under
		// "8年以上".
		String recent = LocalDate.now().minusMonths(6).toString();
		car(seller, "101", "奥迪A4L", "120000", recent, "4401");
		car(seller, "201", "宝马3系", "300000", "2010-1-1", "3101");
		car(seller, "202", "宝马5系", "450000", "2010-1-1", "3101");
		final MainActivity a = main();
		ListView lv = list(a, GuideOneFragment.class);
		assertEquals(3, rowCount(lv));

		// brand and series; the dimming shows while the panel is open and goes with it
		view(a, GuideOneFragment.class, R.id.pinpai_ll).performClick();
		// 200 ms lets the panel open, and the dimming view main_bg shows while it is up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, a.main_bg.getVisibility());
		// The brand column lists ten rows; BMW's series column lists four, "全部车系" and three
		// series.
		awaitRows(popupList(), 10);
		tapRow(popupList(), "宝马");
		awaitRows(popupList2(), 4);
		tapRow(popupList2(), "宝马3系");
		awaitRows(lv, 1);
		assertEquals(View.GONE, a.main_bg.getVisibility());
		assertEquals("宝马3系", ((TextView) view(a, GuideOneFragment.class, R.id.pinpai)).getText().toString());
		view(a, GuideOneFragment.class, R.id.pinpai_ll).performClick();
		// "全部车系" widens the filter to the brand: the label goes back to "宝马" and both BMW cars
		// return.
		tapRow(popupList2(), "全部车系");
		awaitRows(lv, 2);
		assertEquals("宝马", ((TextView) view(a, GuideOneFragment.class, R.id.pinpai)).getText().toString());
		view(a, GuideOneFragment.class, R.id.pinpai_ll).performClick();
		// Row 1 of the brand column is Audi; its series are requested while the lock is held.
		View audi = popupList().getAdapter().getView(1, null, popupList());
		assertEquals("奥迪", text(audi, R.id.content_001));
		synchronized (StubServer.LOCK) { // another brand's series on their way: the column changes only along with its notify
			audi.performClick();
			assertEquals(popupList2().getCount(), popupList2().getAdapter().getCount());
		}
		// "全部品牌" clears the brand filter, bringing back all three cars.
		filter(a, R.id.pinpai_ll, "全部品牌", 3);

		// Prices 120000, 300000 and 450000: only the Audi falls in 10-15万, and both BMWs in
		// 20-50万.
		filter(a, R.id.jiage_ll, "10-15万", 1);
		assertEquals("奥迪A4L", rows(lv, R.id.tv_title).get(0));
		filter(a, R.id.jiage_ll, "20-50万", 2);
		filter(a, R.id.jiage_ll, "不限", 3);

		filter(a, R.id.age_ll, "1年内", 1);
		filter(a, R.id.age_ll, "8年以上", 2);
		filter(a, R.id.age_ll, "不限", 3);

		// Both cars in city 3101 fall under 华东, and the Audi in 4401 falls under 广东.
		filter(a, R.id.city_ll, "华东", 2);
		filter(a, R.id.city_ll, "广东", 1);
		assertEquals("奥迪A4L", rows(lv, R.id.tv_title).get(0));
		filter(a, R.id.city_ll, "全部地区", 3);
	}

	@Test
	public void tickerShowsLatestTradeAndMoreOpensTradeRecords() {
		MainActivity a = main();
		final TextView ticker = (TextView) view(a, GuideOneFragment.class, R.id.autoTxt);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ticker.getText().length() > 0;
			}
		});
		// The ticker shows the latest trade from the server's records.
		assertEquals("“成都天府车城” 和 “武汉江城汽车”，交易车辆本田雅阁，交易金额14.3万", ticker.getText().toString());
		view(a, GuideOneFragment.class, R.id.more).performClick();
		// The intent the ticker's "more" fired is used to start the records screen, so it gets the
		// same extras.
		JiaoYiDongTaiActivity records = start(JiaoYiDongTaiActivity.class, started(a, JiaoYiDongTaiActivity.class));
		ListView lv = (ListView) records.findViewById(R.id.listview);
		awaitRows(lv, 3);
		assertEquals("买家：成都天府车城|卖家：武汉江城汽车|交易车辆：本田雅阁|交易金额：14.3万|2024-05-09",
				rows(lv, R.id.name1, R.id.name2, R.id.type, R.id.chengjiaojine, R.id.time).get(0));
	}

	@Test
	public void memberIconOpensLoginOrMemberCentre() throws Exception {
		MainActivity a = main();
		view(a, GuideOneFragment.class, R.id.dock_right_iv).performClick();
		started(a, LoginActivity.class);
		// The member icon opens the login screen while logged out and the member centre once
		// logged in.
		logIn(user("13900000024", null, null));
		view(a, GuideOneFragment.class, R.id.dock_right_iv).performClick();
		started(a, GeRenZhongXinActivity.class);
	}

	// ---- purchase requests ----

	@Test
	public void requestListSortsSearchesFiltersAndOpensRows() throws Exception {
		String u = user("13900000031", "顺达车行", "4401");
		// Three requests in cities 1101, 3101 and 4401, at 100000, 300000 and 200000; by default
		// the newest, "求购宝马5系", comes first.
		String p1 = purchase(u, "101", "求购奥迪A4L", "100000", "1101");
		purchase(u, "201", "求购宝马3系", "300000", "3101");
		String p3 = purchase(u, "202", "求购宝马5系", "200000", "4401");
		final MainActivity a = main();
		clickTag(a, "3");
		ListView lv = list(a, GuideThreeFragment.class);
		assertEquals(3, rowCount(lv));
		assertEquals("求购宝马5系", rows(lv, R.id.title).get(0));
		// Waits for Common.city to become 北京, so "同城优先" can put the city 1101 request first.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "北京".equals(Common.city);
			}
		});

		// Highest price puts the 300000 request first and lowest the 100000 one.
		requestFilter(a, R.id.paixutype_ll, "价格最高", "求购宝马3系");
		requestFilter(a, R.id.paixutype_ll, "价格最低", "求购奥迪A4L");
		requestFilter(a, R.id.paixutype_ll, "同城优先", "求购奥迪A4L");
		requestFilter(a, R.id.paixutype_ll, "最先发布", "求购宝马5系");

		view(a, GuideThreeFragment.class, R.id.pinpai_ll).performClick();
		awaitRows(popupList(), 10);
		// Two brands are tapped in a row while the lock is held; the series column must end up
		// showing only BMW's series.
		synchronized (StubServer.LOCK) { // a second brand tapped before the first one's series arrive
			tapRow(popupList(), "奥迪");
			tapRow(popupList(), "宝马");
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "[全部车系, 宝马3系, 宝马5系, 宝马X3]".equals(rows(popupList2(), R.id.content_001).toString());
			}
		});
		tapRow(popupList2(), "宝马3系");
		awaitRows(lv, 1);
		assertEquals("宝马3系", ((TextView) view(a, GuideThreeFragment.class, R.id.pinpai)).getText().toString());
		view(a, GuideThreeFragment.class, R.id.pinpai_ll).performClick();
		// "全部品牌" clears the brand filter, and the list returns to all three requests.
		tapRow(popupList(), "全部品牌");
		awaitRows(lv, 3);

		((EditText) view(a, GuideThreeFragment.class, R.id.search_et)).setText("奥迪");
		view(a, GuideThreeFragment.class, R.id.search_img).performClick();
		// Searching "奥迪" leaves the one Audi request, and its row opens that request's detail with
		// its ID.
		awaitRows(lv, 1);
		tapRow(lv, "求购奥迪A4L");
		assertEquals(p1, started(a, QiuGouDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void requestBrandFilterListsEachBrandOnceOnTheScreenMadeAgain() {
		// The first main() makes MainActivity once; the second one built in the same process must
		// still list each brand once, ten rows.
		main();
		MainActivity a = main();
		clickTag(a, "3");
		view(a, GuideThreeFragment.class, R.id.pinpai_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, rowCount(popupList()));
	}

	static void requestFilter(MainActivity a, int label, String row, String firstTitle) {
		view(a, GuideThreeFragment.class, label).performClick();
		tapRow(popupList(), row);
		final ListView lv = list(a, GuideThreeFragment.class);
		final String t = firstTitle;
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Each sort keeps all three rows and only changes which title comes first.
				return rowCount(lv) == 3 && t.equals(rows(lv, R.id.title).get(0));
			}
		});
	}

	@Test
	public void requestPagesAndPublishingReloads() throws Exception {
		String u = user("13900000032", "顺达车行", "4401");
		// Eleven requests with ten rows per page: the pull up brings in the eleventh.
		for (int i = 0; i < 11; i++) {
			purchase(u, "101", "求购" + i, "100000", "1101");
		}
		MainActivity a = main();
		clickTag(a, "3");
		ListView lv = list(a, GuideThreeFragment.class);
		assertEquals(10, rowCount(lv));
		pull(view(a, GuideThreeFragment.class, R.id.pull_list_view), -400);
		awaitRows(lv, 11);

		logIn(u);
		view(a, GuideThreeFragment.class, R.id.dock_left_iv).performClick();
		// Publishing needs a login, so the tap opens FaBuCaiGouActivity; the new request is then
		// created on the server directly.
		Intent publish = started(a, FaBuCaiGouActivity.class);
		purchase(u, "101", "求购新车", "100000", "1101");
		// Result code 10000 from the publish screen makes the tab reload from page one, now ten
		// rows with the new request first.
		shadowOf(a).receiveResult(publish, 10000, null);
		awaitRows(lv, 10);
		assertEquals("求购新车", rows(lv, R.id.title).get(0));
	}

	// ---- shops ----

	@Test
	public void shopsSortPageAndOpen() throws Exception {
		// Eleven shops: 上海车行 with two cars on sale, 北京车行 with one, and nine with none, so sorting
		// by cars puts 上海 then 北京 first.
		user("13900000041", "广州车行", "4401");
		String bj = user("13900000042", "北京车行", "1101");
		String sh = user("13900000043", "上海车行", "3101");
		car(bj, "101", "奥迪A4L", "100000", "2020-1-1", "1101");
		car(sh, "101", "奥迪A4L", "100000", "2020-1-1", "3101");
		car(sh, "201", "宝马3系", "100000", "2020-1-1", "3101");
		for (int i = 0; i < 8; i++) {
			user("1390000005" + i, "车行" + i, "4401");
		}
		MainActivity a = main();
		clickTag(a, "4");
		ListView lv = list(a, GuideFourFragment.class);
		assertEquals(10, rowCount(lv));
		pull(view(a, GuideFourFragment.class, R.id.pull_list_view), -400);
		awaitRows(lv, 11);

		shopSort(a, R.id.cheliang_tv, "上海车行|2辆车在售");
		assertEquals("北京车行", rows(lv, R.id.name).get(1));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "北京".equals(Common.city);
			}
		});
		// Same-city sorting puts 北京车行 first once Common.city is 北京.
		shopSort(a, R.id.tongcheng_tv, "北京车行|1辆车在售");
		shopSort(a, R.id.dengji_tv, "车行7|0辆车在售");
		synchronized (StubServer.LOCK) { // the rows change only along with the list's notify
			view(a, GuideFourFragment.class, R.id.cheliang_tv).performClick();
			assertEquals(lv.getCount(), lv.getAdapter().getCount());
		}
		shopSort(a, R.id.dengji_tv, "车行7|0辆车在售"); // two tabs tapped quickly: only the last one's shops
		tapRow(lv, "北京车行");
		assertEquals(bj, started(a, ShangPuDetailActivity.class).getStringExtra("id"));
	}

	static void shopSort(MainActivity a, int tab, final String first) {
		view(a, GuideFourFragment.class, tab).performClick();
		final ListView lv = list(a, GuideFourFragment.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(lv) == 10 && first.equals(rows(lv, R.id.name, R.id.zaishoucheliang).get(0));
			}
		});
	}

	// ---- sell a car ----

	/** Picks a row on a picker screen (after its list has loaded) and hands its result to the form. */
	static void pick(MainActivity a, Intent in, Activity picker, int listId, String... texts) {
		// The first text is tapped on the given list and any later ones on R.id.id_tree, the list
		// the second step shows, as with a province followed by a city.
		for (String t : texts) {
			final ListView lv = (ListView) picker.findViewById(listId);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
				}
			});
			tapRow(lv, t);
			listId = R.id.id_tree;
		}
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed to MainActivity as if the picker had
		// returned them.
		shadowOf(a).receiveResult(in, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static File photo(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// An 8 by 8 JPEG is enough for the form to accept as a photo.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	static GridView grid(MainActivity a) {
		return (GridView) view(a, GuideTwoFragment.class, R.id.myGridView);
	}

	/** Taps the grid cell's image: 0 the add cell, n the n-th photo. */
	static void tapCell(MainActivity a, int n) {
		GridView g = grid(a);
		// The add cell is last: with one photo there are two cells, so n = 0 taps position 1, and
		// n = 2 taps position 1 once there are more photos.
		int pos = n == 0 ? g.getAdapter().getCount() - 1 : n - 1;
		g.getAdapter().getView(pos, null, g).findViewById(R.id.publish_message_image).performClick();
	}

	/** The device's media store, as far as a camera request with a file address needs it: the file keeps its address. */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) { // arg: the file's path
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Fills the sell form as a seller does: pickers, date, texts and one camera photo. */
	static void fillForm(MainActivity a) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The form's pickers need the nine brands and eight areas loaded first.
				return Common.pinPaiEntities.size() == 9 && Common.areaList.size() == 8;
			}
		});
		clickTag(a, "2");
		view(a, GuideTwoFragment.class, R.id.pinpai_ll).performClick();
		Intent in = started(a, AddCarActivity.class);
		pick(a, in, start(AddCarActivity.class, in), R.id.country_lvcountry, "奥迪");
		view(a, GuideTwoFragment.class, R.id.chexi_ll).performClick();
		in = started(a, AddCarActivity.class);
		pick(a, in, start(AddCarActivity.class, in), R.id.id_tree, "奥迪A4L");
		view(a, GuideTwoFragment.class, R.id.weizhi_ll).performClick();
		in = started(a, CityActivity.class);
		pick(a, in, start(CityActivity.class, in), R.id.country_lvcountry, "广东", "广州市");

		// The date dialog's positive button keeps today's date, which the sell test checks in
		// "yyyy-M-d" form.
		view(a, GuideTwoFragment.class, R.id.time_et).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The texts pair with the field ids by position; 30 and 15 are in 万, so they are stored as
		// 300000 and 150000.
		String[] texts = {"奥迪A4L 2018款", "35TFSI 进取型", "2.0T", "30000", "30", "15", "车况好"};
		int[] ids = {R.id.cheming_et, R.id.chekuan_et, R.id.pailiang_et, R.id.gongli_et, R.id.maijia_et, R.id.soujia_et, R.id.liuyan_et};
		for (int i = 0; i < ids.length; i++) {
			((EditText) view(a, GuideTwoFragment.class, ids[i])).setText(texts[i]);
		}

		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		tapCell(a, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_tv_0).performClick();
		Intent camera = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera is asked to write to ImageTool.ALBUM_PATH plus "0.jpg", and a generated JPEG
		// is moved there to serve as the shot.
		assertEquals(ImageTool.ALBUM_PATH + "0.jpg", shot.getPath());
		photo("x.jpg").renameTo(shot);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sellCarPublishesWithNinePhotosResetsFormAndRefreshesHome() throws Exception {
		String seller = user("13900000061", "顺达车行", "4401");
		MainActivity a = main();
		logIn(seller);
		fillForm(a);
		assertEquals(DateFormat.format("yyyy-M-d", new Date()).toString(),
				((EditText) view(a, GuideTwoFragment.class, R.id.time_et)).getText().toString());
		// One camera photo and the add cell make two cells.
		assertEquals(2, grid(a).getAdapter().getCount());

		tapCell(a, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_tv_1).performClick();
		Intent album = nextStarted(a);
		assertEquals(ImageBucketChooseActivity.class.getName(), album.getComponent().getClassName());
		// The album may add eight more, since nine photos is the limit and one is already there.
		assertEquals(8, album.getIntExtra("can_add_image_size", 0));
		ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
		for (int i = 0; i < 8; i++) {
			ImageItem item = new ImageItem();
			item.sourcePath = photo("album" + i + ".jpg").getPath();
			chosen.add(item);
		}
		// Result code 500 with an "image_list" extra returns the eight album photos.
		shadowOf(a).receiveResult(album, 500, new Intent().putExtra("image_list", chosen));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, grid(a).getAdapter().getCount()); // nine photos and no add cell

		tapCell(a, 2);
		assertEquals(ImageToSeeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(Common.imageToSeeIshowDetele);
		// tapCell(a, 2) taps the second photo, at position 1, which the viewer opens with delete
		// enabled.
		assertEquals(1, Common.selectIndex);
		assertEquals(9, Common.imageToSeeList.size());

		view(a, GuideTwoFragment.class, R.id.submit).performClick();
		final ListView home = list(a, GuideOneFragment.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(home) == 1;
			}
		});
		stubserver.Car c = StubServer.cars.get(0);
		// The stored car has the form's fields: NowPrice and OriginalPrice multiplied by 10000,
		// and all nine photos uploaded.
		assertEquals("奥迪A4L 2018款|101|150000|300000|30000|2.0T|4401|9", c.Title + "|" + c.ModelID + "|" + c.NowPrice + "|"
				+ c.OriginalPrice + "|" + c.Mileage + "|" + c.Displacement + "|" + c.CityID + "|" + c.Images.size());
		assertEquals("奥迪A4L 2018款", rows(home, R.id.tv_title).get(0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发布成功，是否继续发布？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		assertEquals("", ((TextView) view(a, GuideTwoFragment.class, R.id.pinpai_et)).getText().toString());
		assertEquals("", ((EditText) view(a, GuideTwoFragment.class, R.id.soujia_et)).getText().toString());
		// After publishing the form is reset, leaving only the add cell in the grid.
		assertEquals(1, grid(a).getAdapter().getCount());
	}

	@Test
	public void sellWithIncompleteProfileOffersTheProfileScreen() throws Exception {
		String id = user("13900000062", null, null);
		MainActivity a = main();
		logIn(id);
		fillForm(a);
		// A user with no shop name cannot publish: the dialog offers the profile screen, and no
		// car is stored.
		view(a, GuideTwoFragment.class, R.id.submit).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.content) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请先完善个人信息", ((TextView) d.findViewById(R.id.content)).getText().toString());
		click(d.getWindow().getDecorView(), "立即完善");
		started(a, ZhiLiaoActivity.class);
		assertEquals("13900000062", Common.currUser.getMobile());
		assertTrue(StubServer.cars.isEmpty());
	}

	@Test
	public void sellWithAPriceThatIsNoNumberFails() throws Exception {
		MainActivity a = main();
		logIn(user("13900000063", "顺达车行", "4401"));
		fillForm(a);
		((EditText) view(a, GuideTwoFragment.class, R.id.soujia_et)).setText(".");
		// A sale price of "." is not a number, so submitting toasts a failure and stores no car.
		view(a, GuideTwoFragment.class, R.id.submit).performClick();
		awaitToast("加载失败");
		assertTrue(StubServer.cars.isEmpty());
	}

	@Test
	public void cameraPhotoAfterADeleteKeepsTheListedPhotos() throws Exception {
		MainActivity a = main();
		clickTag(a, "2");
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		// Three camera shots, then at i = 3 the first photo is removed in the viewer before a
		// fourth shot; the three listed photos must each keep their own file.
		for (int i = 0; i < 4; i++) {
			if (i == 3) { // the first photo is deleted in the viewer
				tapCell(a, 1);
				Intent viewer = nextStarted(a);
				Common.imageToSeeList.remove(0);
				shadowOf(a).receiveResult(viewer, Activity.RESULT_OK, null);
			}
			tapCell(a, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_tv_0).performClick();
			Intent camera = nextStarted(a);
			photo("x.jpg").renameTo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		}
		tapCell(a, 1);
		assertEquals(3, new HashSet<String>(Common.imageToSeeList).size()); // three photos, each in its own file
	}

	@Test
	public void sellNamesTheFirstEmptyField() throws Exception {
		MainActivity a = main();
		clickTag(a, "2");
		view(a, GuideTwoFragment.class, R.id.submit).performClick();
		// With nothing filled in, the brand is named first; tapping the series before choosing a
		// brand asks for the brand.
		assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());
		view(a, GuideTwoFragment.class, R.id.chexi_ll).performClick();
		assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
	}
}
