/*
 * Robolectric tests that drive the member-centre screens against the in-process StubServer: each
 * test seeds users, cars, purchase requests, favourites or messages by posting to it, opens an
 * activity, waits for its asynchronous loads, then checks both the views and the server's records.
 * setUp starts the server and logs in as the first of two users, so every test acts as me with
 * other as the counterpart. The helpers here build on start, click, await, post, user and car,
 * which are imported statically from OrderTest and TestUi. Several tests hold StubServer.LOCK
 * while acting, so that an action lands while a reload started in the same block is still
 * outstanding.
 */
package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.OrderTest.*;
import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import android.widget.ListView;
import android.widget.TextView;

import com.garlelin.dangcheyuan.activity.CheLiangDetailActivity;
import com.garlelin.dangcheyuan.activity.QiuGouDetailActivity;
import com.garlelin.dangcheyuan.activity.ShangPuDetailActivity;
import com.garlelin.dangcheyuan.car.CityActivity;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.ImageTool;

import stubserver.Car;
import stubserver.Data;
import stubserver.Message;
import stubserver.Favourite;
import stubserver.Purchase;
import stubserver.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.garlelin.dangcheyuan.activity.BangDingActivity;
import com.garlelin.dangcheyuan.activity.GeRenZhongXinActivity;
import com.garlelin.dangcheyuan.activity.HelpActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.MainActivity;
import com.garlelin.dangcheyuan.activity.MyFaBuActivity;
import com.garlelin.dangcheyuan.activity.MyMessageActivity;
import com.garlelin.dangcheyuan.activity.MyOrderActivity;
import com.garlelin.dangcheyuan.activity.MyQiuGouActivity;
import com.garlelin.dangcheyuan.activity.MyShouCangActivity;
import com.garlelin.dangcheyuan.activity.ResetPasswordActivity;
import com.garlelin.dangcheyuan.activity.ZhanNeiXinDetailActivity;
import com.garlelin.dangcheyuan.activity.TouShuJianYiActivity;
import com.garlelin.dangcheyuan.activity.WebViewContantTitleActivity;
import com.garlelin.dangcheyuan.activity.ZhiLiaoActivity;
import com.garlelin.dangcheyuan.common.Common;

import stubserver.StubServer;

/** The member centre against the server stand-in: profile, listings, requests, favourites, messages, binding, help. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * Endpoint paths that the message and favourite helpers post to.
	 */
	static final String MSG = "/App/User/Message.aspx";
	static final String FAV = "/App/User/Favorite.aspx";

	/**
	 * User IDs returned by user(), created again for each test in setUp.
	 */
	String me, other;

	@Before
	public void setUp() throws Exception {
		// The server is set up first, because the users and the login below are made through it.
		server();
		// Cleared so that getTextOfLatestToast and awaitToast see only toasts raised by this test.
		ShadowToast.reset();
		me = user("13900000011", "鑫源车行");
		other = user("13900000012", "顺达车行");
		// Every test starts logged in as me; loggedOutMemberIconOpensLogin clears this itself.
		logIn(me);
	}

	/** Logs in as LoginActivity does, with the profile the centre loads. */
	static void logIn(String id) throws Exception {
		// Fetches the profile with the personinfo action and builds the entity from its "result"
		// object.
		UserEntity u = UserEntity.getInstance(post(USER, "action", "personinfo", "UserID", id).getJSONObject("result"));
		// The password is copied from the server's own record of the user, not taken from the
		// profile response.
		u.setPassword(StubServer.findUser(id).Password);
		u.setLogin(true);
		// The screens under test read the session from Common.currUser, so setting it here counts
		// as logged in.
		Common.currUser = u;
	}

	// ---- helpers ----

	static String send(String from, String to, String text) throws Exception {
		// The server's "result" is the new message's ID, which msg() later uses to look the
		// message up.
		return post(MSG, "action", "send", "UserID", from, "ToID", to, "Contents", text).getString("result");
	}

	static void idle(long ms) {
		// idleFor advances the main looper's clock by ms and runs every post due in that window,
		// which is how the tests reach UI updates that are scheduled after a delay.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	static GeRenZhongXinActivity centre() {
		// The username appears only once the profile load has finished, so callers get a loaded
		// centre; this relies on the session being me.
		final GeRenZhongXinActivity a = start(GeRenZhongXinActivity.class);
		awaitText(a, R.id.tv_gerenzhongxin_username, "鑫源车行");
		return a;
	}

	static void awaitShown(final Activity a, final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Searches the whole window's view tree, so the text can be anywhere on screen,
				// not only in one known view.
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** The media store: the gallery holds one picture, at the path it was given; a file handed to the camera is scanned in. */
	public static class Gallery extends ContentProvider {
		/**
		 * Must be set before a gallery pick; until then query returns a single row whose value is
		 * null.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The same image URI is returned whatever method is called.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static byte[] jpeg() {
		// Each call compresses the same 4x4 bitmap at quality 90, so two calls give identical
		// bytes; profile() flips a bit to tell two photos apart.
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static int rows(ListView l) {
		// Counts data rows only: for example, 12 items with one header and one footer give
		// getCount 14, and 14 - 1 - 1 = 12.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Row i as the list's adapter binds it (with its listeners). */
	static View row(ListView l, int i) {
		// Adapter positions include the header rows, so the data index is shifted by the header
		// count; passing a null convertView makes the adapter build and bind a fresh row.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static String rowText(ListView l, int i, int id) {
		return ((TextView) row(l, i).findViewById(id)).getText().toString();
	}

	static void awaitRows(final ListView l, final int n) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load, so it is checked before counting.
				return l.getAdapter() != null && rows(l) == n;
			}
		});
	}

	/** Scrolls to the end and pulls up from the bottom, as a finger loads the next page. */
	static void pullUp(Activity a, int id) {
		ListView l = list(a, id);
		// Selecting the last item puts the list at its bottom, and idling lets that layout settle
		// before the drag; the negative distance makes the drag go upward.
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(a.findViewById(id), -600);
	}

	static void confirm() {
		// Needs an open dialog; it presses the confirm button of the most recently shown one.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
	}

	static String purchase(String uid, String title) throws Exception {
		// Creates a purchase request with a fixed model and price and returns the new request's
		// ID.
		return post("/App/Product/purchase.aspx", "action", "purchasecreate", "UserID", uid, "ModelID", "101", "Title", title,
				"Price", "120000").getString("result");
	}

	// ---- member centre ----

	@Test
	public void memberCentre() throws Exception {
		// a car's photos seen first land in the image cache
		DetailTest.open(CheLiangDetailActivity.class, DetailTest.car(other, new byte[1024 * 1024], new byte[1024 * 1024]));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return new File(Common.DIR_IMAGES).list().length == 2;
			}
		});
		// Two messages from other give me two unread messages before the centre opens.
		send(other, me, "你好");
		send(other, me, "在吗");
		final GeRenZhongXinActivity a = centre();
		// the unread count shows a second after it arrives
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the clock by one second, because the count is shown only
				// after a delay.
				idle(1000);
				return "2".equals(text(a, R.id.tv_bottom_number));
			}
		});
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bottom_number).getVisibility());

		// the cache size, then "clear cache": the folders emptied and kept
		assertEquals("2.00M", text(a, R.id.tv_cache));
		click(a, "清除缓存");
		awaitToast("清空缓存数据成功");
		assertEquals("0.0M", text(a, R.id.tv_cache));
		assertEquals(0, new File(Common.DIR_IMAGES).list().length);
		// Clearing empties the cache folders but does not delete them.
		assertTrue(new File(Common.DIR_AUDIO).isDirectory());
		click(a, "清除缓存");
		// A second clear with an already empty cache shows a different toast and clears nothing.
		assertEquals("暂时不需要清理", ShadowToast.getTextOfLatestToast());

		// sign in: once a day
		click(a, "签到");
		awaitText(a, R.id.qiandao_tv, "签到成功，积分+1");
		// The first sign-in of the day adds one point; the second sign-in leaves the score at 1.
		assertEquals(1, StubServer.findUser(me).Score);
		idle(2000);
		click(a, "签到");
		awaitText(a, R.id.qiandao_tv, "今天已经签到过了");
		assertEquals(1, StubServer.findUser(me).Score);

		// share: the server's text, then the share stand-in
		ShareSDK.shareLog.clear();
		Thread.sleep(300);
		idle(100);
		a.findViewById(R.id.dock_right_iv).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the share chooser is chosen; shareLog records the platform name followed by
		// the shared text.
		shadowOf(d).clickOnItem(0);
		assertEquals("Wechat: 我在用这个应用买卖二手车，车源多、交易有保障，快来下载吧！  http://share.example/app/download/",
				ShareSDK.shareLog.get(0));

		// a push message reloads the unread count
		send(other, me, "第三封");
		// A push message for in-site mail makes the centre reload the count, which now includes
		// the third message.
		JPushInterface.deliverMessage(a, "站内信", "您有新的站内信");
		await(new Callable<Boolean>() {
			public Boolean call() {
				idle(1000);
				return "3".equals(text(a, R.id.tv_bottom_number));
			}
		});

		// each row opens its screen
		Class<?>[] screens = { ZhiLiaoActivity.class, MyShouCangActivity.class, MyFaBuActivity.class, MyOrderActivity.class,
				MyQiuGouActivity.class, ResetPasswordActivity.class, BangDingActivity.class, HelpActivity.class };
		String[] rows = { "个人资料", "我的收藏", "我的发布", "我的订单", "我的求购", "修改密码", "第三方绑定", "使用帮助" };
		// rows and screens are parallel arrays; each row opens its screen for a result, and the
		// row's label serves as the assertion message.
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(rows[i], screens[i].getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
		click(a, "站内信");
		// The message row starts its screen with a plain start, not for a result, so it is read
		// with nextStarted.
		assertEquals(MyMessageActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// logout: kept locally, the screen closes
		click(a, "退出登录");
		// Logout keeps the user object but clears its login flag and password, then closes the
		// screen.
		assertFalse(Common.currUser.isLogin());
		assertEquals("", Common.currUser.getPassword());
		assertTrue(a.isFinishing());
	}

	@Test
	public void closedMemberCentreNoLongerListens() {
		// After the whole lifecycle, including destroy, no receiver may remain registered for the
		// message broadcast.
		Robolectric.buildActivity(GeRenZhongXinActivity.class).setup().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.garlelin.dangcheyuan.activity.ReceiverMsg")));
	}

	// ---- profile ----

	@Test
	public void profile() throws Exception {
		// Common.areaList is filled with the areas under parent 1 before the screen is started.
		JSONArray ja = new JSONArray(HttpTool.postHttp("/App/Product/Area.aspx", map("action", "arealist", "parentId", "1")));
		Common.areaList.clear();
		for (int i = 0; i < ja.length(); i++) {
			Common.areaList.add(CityEntity.getInstance(ja.getJSONObject(i)));
		}
		final ZhiLiaoActivity a = start(ZhiLiaoActivity.class);
		assertEquals("鑫源车行", text(a, R.id.companyName));
		assertEquals("广东,广州市", text(a, R.id.city));

		// the city: an area, then one of its sub-areas
		a.findViewById(R.id.city_ll).performClick();
		// The city picker is started for a result; Robolectric does not send results between
		// separately started activities, so the test starts it with the same intent and hands the
		// result back with receiveResult.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		CityActivity c = start(CityActivity.class, in);
		assertEquals("所在城市", text(c, R.id.dock_center_tv));
		tap(c, "广东");
		awaitShown(c, "东莞市");
		tap(c, "深圳市");
		assertTrue(c.isFinishing());
		// The picker reports a pick with result code 999, which the profile screen receives.
		assertEquals(999, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(in, 999, null);
		// After the pick, the city is shown with a space instead of the comma used when the stored
		// profile is displayed.
		assertEquals("广东 深圳市", text(a, R.id.city));

		// edit and save
		type(a, R.id.address, "文三路8号");
		// An empty bank number is rejected with a toast before any save request is sent.
		type(a, R.id.bankNum, "");
		click(a, "保存");
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.bankNum, "6222000099998888");
		save(a);
		User u = StubServer.findUser(me);
		assertEquals("4403", u.CityID);
		assertEquals("44", u.ProvinceID);
		assertEquals("文三路8号", u.Address);
		assertEquals("6222000099998888", u.AccountID);
		// A successful save also updates the local session, not only the server's record.
		assertEquals("文三路8号", Common.currUser.getAddress());

		// the head image from the camera
		Robolectric.setupContentProvider(Gallery.class, "media");
		final ZhiLiaoActivity b = start(ZhiLiaoActivity.class);
		tap(b, "头像");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		ShadowActivity.IntentForResult cam = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera result arrives with no data, so the photo is read from ALBUM_PATH + "0.jpg";
		// the file is written there before RESULT_OK is delivered.
		new File(ImageTool.ALBUM_PATH).mkdirs();
		byte[] photo = jpeg();
		Files.write(new File(ImageTool.ALBUM_PATH + "0.jpg").toPath(), photo);
		shadowOf(b).receiveResult(cam.intent, Activity.RESULT_OK, null);
		awaitToast("上传成功");
		String head = StubServer.findUser(me).HeadImg;
		// The server stores the upload under the new head image name, byte for byte the same as
		// the photo.
		assertArrayEquals(photo, StubServer.files.get(head));
		assertEquals(head, Common.currUser.getHeadImg());

		// ... and from the gallery
		ShadowToast.reset();
		File picked = new File(b.getCacheDir(), "picked.jpg");
		byte[] photo2 = jpeg();
		// Flipping one bit near the end makes this photo differ from the camera one, which would
		// otherwise be byte-identical.
		photo2[photo2.length - 3] ^= 1;
		Files.write(picked.toPath(), photo2);
		Gallery.path = picked.getPath();
		tap(b, "头像");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
		ShadowActivity.IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
		// The gallery pick uses request code 10.
		assertEquals(10, pick.requestCode);
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		awaitToast("上传成功");
		assertArrayEquals(photo2, StubServer.files.get(StubServer.findUser(me).HeadImg));
		assertNotEquals(head, Common.currUser.getHeadImg());

		// a save without the city picker keeps the city, and the next save is taken too
		ZhiLiaoActivity d = start(ZhiLiaoActivity.class);
		String city = text(d, R.id.city);
		type(d, R.id.bank, "建设银行");
		save(d);
		ZhiLiaoActivity e = start(ZhiLiaoActivity.class);
		assertEquals(city, text(e, R.id.city));
		save(e);
		assertEquals("建设银行", StubServer.findUser(me).AccountBank);
		assertEquals("4403", StubServer.findUser(me).CityID);
	}

	static void save(final Activity a) {
		// The screen finishes only after a successful save, so waiting for isFinishing waits for
		// the server's reply.
		click(a, "保存");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	// ---- my listings ----

	@Test
	public void myListings() throws Exception {
		String[] ids = new String[12];
		// Twelve cars for me and one for other: the first page shows 10 of mine, the next pull
		// adds the other 2, and a third pull reports that there are no more pages.
		for (int i = 0; i < 12; i++) {
			ids[i] = car(me, "奥迪A4L 第" + i + "辆", "150000");
		}
		car(other, "别人的车", "90000");
		MyFaBuActivity a = start(MyFaBuActivity.class);
		ListView l = list(a, R.id.pull_list_view);
		awaitRows(l, 10);
		pullUp(a, R.id.pull_list_view);
		awaitRows(l, 12);
		pullUp(a, R.id.pull_list_view);
		awaitToast("已经是最后一页");

		// the row on top: take down, list again, republish, delete
		String top = rowText(l, 0, R.id.tv_title);
		Car c = null;
		// The top row's car is found by title; the titles are unique, so only one car matches.
		for (Car x : StubServer.cars) {
			if (x.Title.equals(top)) {
				c = x;
			}
		}
		row(l, 0).findViewById(R.id.xiajia_ll).performClick();
		awaitToast("下架成功");
		// Taking a car down sets EndTime and flips the row's label; listing it again clears
		// EndTime.
		assertFalse(c.EndTime.isEmpty());
		assertEquals("上架", rowText(l, 0, R.id.xiajia_tv));
		row(l, 0).findViewById(R.id.xiajia_ll).performClick();
		awaitToast("上架成功");
		assertEquals("", c.EndTime);
		assertEquals("下架", rowText(l, 0, R.id.xiajia_tv));
		row(l, 0).findViewById(R.id.chongfa_ll).performClick();
		awaitToast("重发成功");
		row(l, 0).findViewById(R.id.delete_ll).performClick();
		// Cancelling the delete dialog leaves IsDelete at "0"; only confirming sets it to "1".
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		assertEquals("0", c.IsDelete);
		row(l, 0).findViewById(R.id.delete_ll).performClick();
		confirm();
		awaitToast("删除成功");
		assertEquals("1", c.IsDelete);
		// With one of 12 deleted, 11 rows remain.
		awaitRows(l, 11);
		assertNotEquals(top, rowText(l, 0, R.id.tv_title));

		// a row opens the car's detail, also while a pull from the top reloads the first page,
		// whose cars come without a status
		for (Car x : StubServer.cars) {
			x.Status = "";
		}
		// Holding the lock starts a pull-to-refresh and clicks row 0 before the reload's reply is
		// in, so the click hits the old rows.
		synchronized (StubServer.LOCK) {
			pull(a.findViewById(R.id.pull_list_view), 400);
			row(l, 0).performClick();
		}
		// A reload brings back only the first page: 10 of the 11 remaining cars.
		awaitRows(l, 10);
		Intent in = nextStarted(a);
		assertEquals(CheLiangDetailActivity.class.getName(), in.getComponent().getClassName());
		String first = rowText(l, 0, R.id.tv_title);
		assertEquals("下架", rowText(l, 0, R.id.xiajia_tv));
		for (Car x : StubServer.cars) {
			// The intent's id must belong to the car now shown first.
			if (x.Title.equals(first)) {
				assertEquals(x.ID, in.getStringExtra("id"));
			}
		}
	}

	// ---- my purchase requests ----

	@Test
	public void myRequests() throws Exception {
		// Eleven requests for me: 10 on the first page and 1 on the second.
		for (int i = 0; i < 11; i++) {
			purchase(me, "求购宝马3系 " + i);
		}
		purchase(other, "别人的求购");
		MyQiuGouActivity a = start(MyQiuGouActivity.class);
		ListView l = list(a, R.id.pull_list_view);
		awaitRows(l, 10);
		// a next page the server refuses says so, and the next pull asks for it again
		User u = StubServer.findUser(me);
		// With the user marked deleted, the server refuses the second page with a "user does not
		// exist" toast; once restored, the next pull asks for that page again and reaches 11 rows.
		u.IsDelete = "1";
		pullUp(a, R.id.pull_list_view);
		awaitToast("用户不存在，请重新登录");
		u.IsDelete = "0";
		pullUp(a, R.id.pull_list_view);
		awaitRows(l, 11);

		String top = rowText(l, 0, R.id.title);
		Purchase p = null;
		for (Purchase x : StubServer.purchases) {
			if (x.Title.equals(top)) {
				p = x;
			}
		}
		row(l, 0).findViewById(R.id.chongfa_ll).performClick();
		awaitToast("重发成功");
		row(l, 0).findViewById(R.id.shanchu_ll).performClick();
		confirm();
		awaitToast("删除成功");
		assertEquals("1", p.IsDelete);
		// After deleting the top request, 10 rows remain.
		awaitRows(l, 10);

		row(l, 0).performClick();
		Intent in = nextStarted(a);
		assertEquals(QiuGouDetailActivity.class.getName(), in.getComponent().getClassName());
		String first = rowText(l, 0, R.id.title);
		for (Purchase x : StubServer.purchases) {
			if (x.Title.equals(first)) {
				assertEquals(x.ID, in.getStringExtra("id"));
			}
		}
	}

	// ---- my favourites ----

	static String fav(String uid, String category, String id) throws Exception {
		// Category "2" is used for cars and "1" for shops in these tests; fid is the car's ID or
		// the shop owner's user ID.
		return post(FAV, "action", "favcreate", "UserID", uid, "CategoryID", category, "fid", id).getString("result");
	}

	static int favs(String uid) {
		int n = 0;
		for (Favourite f : StubServer.favourites) {
			// Counts the server's favourites of uid across both categories.
			n += f.UserID.equals(uid) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void myFavourites() throws Exception {
		String c1 = car(other, "奔驰C级", "260000"), c2 = car(other, "宝马X1", "220000"), c3 = car(other, "大众途观", "180000");
		fav(me, "2", c1);
		fav(me, "2", c2);
		fav(me, "2", c3);
		String shop = user("13900000013", "鹏程二手车");
		fav(me, "1", other);
		fav(me, "1", shop);
		MyShouCangActivity a = start(MyShouCangActivity.class);
		ListView cars = list(a, R.id.pull_list_view_0);
		awaitRows(cars, 3);
		row(cars, 0).performClick();
		Intent in = nextStarted(a);
		assertEquals(CheLiangDetailActivity.class.getName(), in.getComponent().getClassName());
		// The last car favourited, c3, is listed first.
		assertEquals(c3, in.getStringExtra("id"));

		// delete mode: one row, then all, cancel
		a.findViewById(R.id.dock_right_iv).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_ll).getVisibility());
		click(a, "删除");
		assertEquals("请选择要删除的项目", ShadowToast.getTextOfLatestToast());
		// In delete mode a click ticks the row instead of opening it, so nothing is started.
		row(cars, 0).performClick();
		assertNull(nextStarted(a));
		click(a, "删除");
		confirm();
		awaitToast("删除成功");
		awaitRows(cars, 2);
		// Five favourites minus the one deleted leaves 4.
		assertEquals(4, favs(me));
		assertEquals(View.GONE, a.findViewById(R.id.bottom_ll).getVisibility());
		a.findViewById(R.id.dock_right_iv).performClick();
		a.findViewById(R.id.quanxuan_ll).performClick();
		assertEquals("取消", text(a, R.id.quanxuan_tv));
		a.findViewById(R.id.quanxuan_ll).performClick();
		assertEquals("全选", text(a, R.id.quanxuan_tv));
		click(a, "删除");
		// Select-all pressed twice leaves nothing ticked, so delete still asks for a selection.
		assertEquals("请选择要删除的项目", ShadowToast.getTextOfLatestToast());
		// Cancel leaves delete mode without removing anything, so the count stays 4.
		click(a, "取消");
		assertEquals(View.GONE, a.findViewById(R.id.bottom_ll).getVisibility());
		assertEquals(4, favs(me));

		// the shops tab
		click(a, "店铺");
		ListView shops = list(a, R.id.pull_list_view_1);
		awaitRows(shops, 2);
		// The shop favourited last is listed first.
		assertEquals("鹏程二手车", rowText(shops, 0, R.id.name));
		row(shops, 0).performClick();
		in = nextStarted(a);
		assertEquals(ShangPuDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(shop, in.getStringExtra("id"));
		a.findViewById(R.id.dock_right_iv).performClick();
		a.findViewById(R.id.quanxuan_ll).performClick();
		click(a, "删除");
		confirm();
		awaitToast("删除成功");
		awaitRows(shops, 0);
		// Deleting both shops leaves the 2 remaining car favourites.
		assertEquals(2, favs(me));

		// back on the cars, a pull from the top keeps the rows until the new list is in
		fav(me, "2", c3);
		clickTag(a, "0");
		synchronized (StubServer.LOCK) {
			// While the reload is held, row 1 is still c1 from the old list of c2 and c1, and the
			// new list of 3 arrives only afterwards.
			pull(a.findViewById(R.id.pull_list_view_0), 400);
			row(cars, 1).performClick();
		}
		assertEquals(c1, nextStarted(a).getStringExtra("id"));
		awaitRows(cars, 3);
	}

	/** Select all after ticking a row holds that row once: unticked again, it is kept. */
	@Test
	public void selectAllAfterTickingHoldsEachRowOnce() throws Exception {
		fav(me, "2", car(other, "奔驰C级", "260000"));
		fav(me, "2", car(other, "宝马X1", "220000"));
		MyShouCangActivity a = start(MyShouCangActivity.class);
		ListView cars = list(a, R.id.pull_list_view_0);
		awaitRows(cars, 2);
		a.findViewById(R.id.dock_right_iv).performClick();
		// Rows are newest first: row 0 is the second car and row 1 the first. Ticking row 0,
		// selecting all and unticking row 0 must leave only row 1 ticked, so after the delete the
		// second car remains.
		row(cars, 0).performClick();
		a.findViewById(R.id.quanxuan_ll).performClick();
		row(cars, 0).performClick();
		assertEquals("全选", text(a, R.id.quanxuan_tv));
		click(a, "删除");
		confirm();
		awaitToast("删除成功");
		awaitRows(cars, 1);
		assertEquals("宝马X1", rowText(cars, 0, R.id.tv_title));
	}

	// ---- my messages ----

	static Message msg(String id) {
		// Linear search over the server's messages; returns null if no message has that ID.
		for (Message m : StubServer.messages) {
			if (m.ID.equals(id)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void myMessages() throws Exception {
		String[] in = new String[12];
		for (int i = 0; i < 12; i++) {
			// Twelve messages to me, of which the first is marked read: 11 are unread, 10 fit on
			// the first page, and the newest, number 11, is listed first.
			in[i] = send(other, me, "第" + i + "封");
		}
		post(MSG, "action", "read", "appaction", "readmessage", "UserID", me, "Id", in[0]);
		send(me, other, "我发出的");
		final MyMessageActivity a = start(MyMessageActivity.class);
		ListView unread = list(a, R.id.pull_list_view_0);
		awaitRows(unread, 10);
		assertEquals("第11封", rowText(unread, 0, R.id.content));
		// a next page that failed offline is asked for again by the next pull
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the page request fails with a network toast; restoring the
		// network lets the next pull fetch that page again.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp(a, R.id.pull_list_view_0);
		awaitToast("当前网络不可用");
		shadowOf(cm).setActiveNetworkInfo(net);
		pullUp(a, R.id.pull_list_view_0);
		awaitRows(unread, 11);
		click(a, "已读");
		ListView read = list(a, R.id.pull_list_view_1);
		awaitRows(read, 1);
		assertEquals("第0封", rowText(read, 0, R.id.content));
		click(a, "已发送");
		ListView sent = list(a, R.id.pull_list_view_2);
		awaitRows(sent, 1);
		assertEquals("我发出的", rowText(sent, 0, R.id.content));

		// delete several unread ones
		click(a, "未读");
		a.findViewById(R.id.dock_right_iv).performClick();
		// Rows 0 and 1 are messages 11 and 10; ticking them in delete mode starts nothing.
		row(unread, 0).performClick();
		row(unread, 1).performClick();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		click(a, "删除");
		confirm();
		awaitToast("删除成功");
		awaitRows(unread, 9);
		// Deleting marks the messages as deleted by the recipient only, and 9 unread rows remain.
		assertTrue(msg(in[11]).DeletedByRecipient && msg(in[10]).DeletedByRecipient);
		assertFalse(msg(in[9]).DeletedByRecipient);

		// open one: marked read; reply; delete it
		row(unread, 0).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		// Row 0 is now message 9; it is opened with request code 100 so the list can reload when
		// it returns.
		assertEquals(100, open.requestCode);
		final ZhanNeiXinDetailActivity d = start(ZhanNeiXinDetailActivity.class, open.intent);
		assertEquals("第9封", text(d, R.id.neirong));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Opening the message marks it read on the server, asynchronously.
				return "1".equals(msg(in[9]).IsRead);
			}
		});
		d.findViewById(R.id.submit).performClick();
		// An empty reply is rejected with a toast before anything is sent.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		type(d, R.id.content, "收到，谢谢");
		d.findViewById(R.id.submit).performClick();
		awaitToast("站内信已发送");
		// The reply is the last message stored, with sender and recipient swapped from the
		// original.
		Message reply = StubServer.messages.get(StubServer.messages.size() - 1);
		assertEquals("收到，谢谢", reply.Contents);
		assertEquals(other, reply.ToID);
		assertEquals(me, reply.FromID);
		d.findViewById(R.id.dock_right_iv).performClick();
		confirm();
		awaitToast("删除成功");
		assertTrue(d.isFinishing());
		assertTrue(msg(in[9]).DeletedByRecipient);
		// the list scrolled while the reload is on its way
		synchronized (StubServer.LOCK) {
			// The detail's result code is handed back while the lock is held, and a drag scrolls
			// the list before the reload's reply is in; afterwards the list shows 8 rows.
			shadowOf(a).receiveResult(open.intent, shadowOf(d).getResultCode(), null);
			long t = SystemClock.uptimeMillis();
			// Touch down at y=300, five moves of 50 px upward, then up at y=50.
			unread.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			for (int i = 1; i <= 5; i++) {
				unread.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - i * 50, 0));
			}
			unread.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 50, 0));
		}
		awaitRows(unread, 8);
	}

	// ---- third-party binding ----

	@Test
	public void binding() throws Exception {
		// These properties supply the QQ sign-in identity and name; they are cleared in finally so
		// later tests do not see them.
		System.setProperty("signin.QQ.id", "qq-811");
		System.setProperty("signin.QQ.name", "老李");
		try {
			final BangDingActivity a = start(BangDingActivity.class);
			assertEquals("未绑定", text(a, R.id.setup_qq_name));
			assertEquals("绑定", text(a, R.id.setup_qq_bangding));
			a.findViewById(R.id.setup_qq_bangding).performClick();
			awaitText(a, R.id.setup_qq_name, "老李");
			assertEquals("取消绑定", text(a, R.id.setup_qq_bangding));
			assertEquals("qq-811", StubServer.findUser(me).QQID);

			// unbind, then bind again
			a.findViewById(R.id.setup_qq_bangding).performClick();
			confirm();
			awaitText(a, R.id.setup_qq_name, "未绑定");
			assertEquals("", StubServer.findUser(me).QQID);
			a.findViewById(R.id.setup_qq_bangding).performClick();
			awaitText(a, R.id.setup_qq_name, "老李");

			// a third-party login with the bound identity logs into this account
			Common.currUser = null;
			final LoginActivity l = start(LoginActivity.class);
			clickTag(l, "1");
			await(new Callable<Boolean>() {
				public Boolean call() {
					return l.isFinishing();
				}
			});
			assertEquals(me, Common.currUser.getID());
			assertTrue(Common.currUser.isLogin());
		} finally {
			System.clearProperty("signin.QQ.id");
			System.clearProperty("signin.QQ.name");
		}
	}

	// ---- help ----

	static byte[] get(String url) throws Exception {
		// Reads the whole response body and closes the stream even if reading fails.
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void help() throws Exception {
		HelpActivity a = start(HelpActivity.class);
		// Each pair holds a help row's label and the page name used to build its URL.
		String[][] pages = { { "全款交易流程", "mflow" }, { "订金交易流程", "depositflow" }, { "积分说明", "integral" },
				{ "关于我们", "aboutus" } };
		for (String[] p : pages) {
			click(a, p[0]);
			Intent in = nextStarted(a);
			assertEquals(WebViewContantTitleActivity.class.getName(), in.getComponent().getClassName());
			assertEquals(p[0], in.getStringExtra("title"));
			// The URL is Common.HOST + "/StaticPage/" + page name + ".aspx", and the fetched page
			// must contain the title.
			assertEquals(Common.HOST + "/StaticPage/" + p[1] + ".aspx", in.getStringExtra("url"));
			String html = new String(get(in.getStringExtra("url")), "UTF-8");
			assertTrue(html, html.contains(p[0]));
			// a link in the page opens in the page
			WebView web = (WebView) start(WebViewContantTitleActivity.class, in).findViewById(R.id.webView1);
			// The WebViewClient returns false for the page URL, so the link loads inside the same
			// WebView.
			assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, in.getStringExtra("url")));
		}

		// complaints and suggestions
		click(a, "投诉建议");
		Intent in = nextStarted(a);
		final TouShuJianYiActivity t = start(TouShuJianYiActivity.class, in);
		click(t, "提交");
		// An empty suggestion is rejected with a toast; a filled one is stored with the user's ID
		// and the screen closes.
		assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());
		type(t, R.id.content, "希望增加按价格筛选");
		click(t, "提交");
		awaitToast("感谢您的反馈！");
		assertTrue(t.isFinishing());
		assertEquals("希望增加按价格筛选", StubServer.feedback.get(0).Contents);
		assertEquals(me, StubServer.feedback.get(0).UserID);

		// check for updates: the same version, then a newer one, downloaded
		click(a, "检查更新");
		awaitToast("已是最新版本");
		// The server's version and download URL are saved here and restored in finally, because
		// this test changes them.
		String old = Data.config.get("VersionNo"), url = Data.config.get("ApkUrl");
		Data.config.put("VersionNo", "1.1");
		// Polls until an update dialog is showing.
		Callable<Boolean> offered = new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		};
		try {
			click(a, "检查更新");
			await(offered);
			Dialog d = ShadowDialog.getLatestDialog();
			click(d.getWindow().getDecorView(), "更新");
			awaitToast("下载完成");
			Intent install = nextStarted(a);
			// The finished download is handed to the installer as an ACTION_VIEW intent on the
			// file, whose bytes match the APK the server serves.
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			File apk = new File(install.getData().getPath());
			assertTrue(apk.length() > 0);
			assertArrayEquals(get(StubServer.HOST + StubServer.APK_PATH), Files.readAllBytes(apk.toPath()));

			// a failed download says so and closes the dialog; a larger one goes to the installer once
			StubServer.files.put("big.apk", new byte[500000]);
			for (String[] u : new String[][] { { "none.apk", "下载失败" }, { "big.apk", "下载完成" } }) {
				Data.config.put("ApkUrl", StubServer.HOST + u[0]);
				click(a, "检查更新");
				await(offered);
				d = ShadowDialog.getLatestDialog();
				click(d.getWindow().getDecorView(), "更新");
				awaitToast(u[1]);
				shadowOf(Looper.getMainLooper()).idle();
				// The dialog closes whether the download failed or succeeded.
				assertFalse(d.isShowing());
			}
			// Of the two downloads in the loop, only the successful one starts the installer, and
			// only once.
			assertNotNull(nextStarted(a));
			assertNull(nextStarted(a));
		} finally {
			Data.config.put("VersionNo", old);
			Data.config.put("ApkUrl", url);
		}
	}

	/** Logged out, the centre is not reachable: the home screen's member icon opens LoginActivity instead (the centre has no logged-out branch). */
	@Test
	public void loggedOutMemberIconOpensLogin() throws Exception {
		Common.currUser = null;
		MainActivity m = start(MainActivity.class);
		View icon = null;
		// The member icon lives in the GuideOneFragment's view; the test fails with a null icon if
		// no such fragment is attached.
		for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.garlelin.dangcheyuan.fragment.GuideOneFragment) {
				icon = f.getView().findViewById(R.id.dock_right_iv);
			}
		}
		icon.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		// After logging in, the same icon opens the centre instead.
		logIn(me);
		icon.performClick();
		assertEquals(GeRenZhongXinActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}
}
