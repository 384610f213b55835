/*
 * Tests the car, shop and purchase-request detail screens and the image viewer with Robolectric
 * against data seeded into StubServer. setUp creates a seller and a buyer and publishes one car
 * with two images through the same HttpTool upload path the app uses, then keeps their IDs in
 * fields. Each screen is opened through open, which passes the ID as the "id" extra and waits for
 * the progress bar to go, so every assertion after it sees loaded content. Logged-out taps are
 * checked to lead to LoginActivity, and after logIn the same taps lead to messaging, payment or
 * favourites; started and nextStarted read the intents a screen fired.
 */
package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlelin.dangcheyuan.activity.CheLiangDetailActivity;
import com.garlelin.dangcheyuan.activity.ImageToSeeActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.PaymentActivity;
import com.garlelin.dangcheyuan.activity.QiuGouDetailActivity;
import com.garlelin.dangcheyuan.activity.ShangPuDetailActivity;
import com.garlelin.dangcheyuan.activity.ZhanNeiXinActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.ui.MyViewPager;
import com.garlelin.dangcheyuan.util.HttpTool;

import stubserver.StubServer;

/** The car, shop and purchase-request details and the image viewer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * User IDs from user and the car ID from merge; setUp fills them anew for each test.
	 */
	String seller, buyer, car;
	/**
	 * The two payloads differ, so the file the viewer saves can be compared byte for byte with the
	 * first image.
	 */
	byte[] img0 = "car-image-0".getBytes(), img1 = "car-image-1".getBytes();

	@Before
	public void setUp() throws Exception {
		// Common.currUser is static and is cleared so every test starts logged out.
		server();
		Common.currUser = null;
		seller = user("13900000001", "顺达车行");
		buyer = user("13900000002", "好运车行");
		car = car(seller, img0, img1);
	}

	// ---- the stand-in's own actions ----

	/** A car of 150000 yuan with these images, published through merge. */
	static String car(String seller, byte[]... images) throws Exception {
		// Each payload is written to its own temporary .jpg, because postHttp takes the images as
		// a list of files sent under the field "img".
		List<File> files = new ArrayList<File>();
		for (byte[] b : images) {
			File f = File.createTempFile("car", ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			out.write(b);
			out.close();
			files.add(f);
		}
		// The merge reply's "result" field is the new car's ID, which the tests pass as the "id"
		// extra; 150000 yuan shows as 15.0万, that is 150000 / 10000.
		return ok(HttpTool.postHttp("/App/Product/Supply.aspx", map("action", "merge", "UserID", seller, "ModelID", "101",
				"Title", "奥迪A4L 2018款", "Type", "2018款 30TFSI", "NowPrice", "150000", "GetLicenseTime", "2018-5-1",
				"Minmodel", "30000", "Displacement", "2.0T", "CityID", "4401", "Contents", "一手车"), files, "img"))
				.getString("result");
	}

	static String purchase(String buyer) throws Exception {
		// Creates a purchase request for the buyer at 120000 yuan and returns its ID from the
		// reply's "result" field.
		return post("/App/Product/purchase.aspx", "action", "purchasecreate", "UserID", buyer, "ModelID", "101",
				"Title", "求购奥迪A4L", "Type", "2017款", "Price", "120000", "Displacement", "2.0T", "CityID", "4401",
				"Contents", "要白色").getString("result");
	}

	// ---- screen helpers ----

	static <T extends Activity> T open(Class<T> cls, String id) {
		// Waiting for common_progressbar to be GONE means the load has finished, so callers can
		// read the filled views straight away.
		final T a = start(cls, new Intent().putExtra("id", id));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.common_progressbar).getVisibility() == View.GONE;
			}
		});
		return a;
	}

	static String drawable(ImageView v) {
		// Maps the drawable back to its resource entry name through the shadow's creating resource
		// id, so tests compare names such as "shoucang_0" and "shoucang".
		return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	static void assertDial(Activity a, String number) {
		// The next started intent must be a dial action, not a call, with a "tel:" URI.
		Intent in = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, in.getAction());
		assertEquals("tel:" + number, in.getData().toString());
	}

	/** Lets the clock run in frame-sized steps, drawing the pager's scroll as each frame would. */
	static void idle(View pager, long ms) {
		// Each 20 ms step runs due main-looper work and then computeScroll, since Robolectric
		// draws no frames; 3000 ms makes 150 steps, enough for one 3 s advance and its scroll to
		// finish.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
	}

	// ---- car detail and the image viewer ----

	@Test
	public void carDetailShowsTheCarAndItsImages() throws Exception {
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, car);
		assertEquals("奥迪A4L 2018款", text(a, R.id.title));
		// NowPrice 150000 divided by 10000 gives "15.0", shown with the yuan sign and 万.
		assertEquals("￥15.0万", text(a, R.id.money));
		assertEquals("车辆品牌：奥迪\n车       款：2018款 30TFSI\n行驶里程：30000公里\n购买价格：15.0万元", text(a, R.id.left));
		// Only the end of the right column is compared; "2018-5-1" comes back padded as
		// "2018-05-01", and city 4401 is shown as Guangzhou in Guangdong.
		assertTrue(text(a, R.id.right), text(a, R.id.right).endsWith("\n排       量：2.0T\n上牌时间：2018-05-01\n车辆位置：广东 广州市"));
		assertEquals("一手车", text(a, R.id.liuyan));
		assertEquals(View.GONE, a.findViewById(R.id.yuding_ll).getVisibility());
		assertEquals(2, ((ListView) a.findViewById(R.id.mylistView)).getAdapter().getCount());

		// two images: four pages (with the wrap copies), two dots, auto-advancing every 3 s
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.ImageViewPager);
		RadioGroup dots = (RadioGroup) a.findViewById(R.id.loop_ll);
		// With two images the pager holds four pages, a copy of the last image before the first
		// and a copy of the first after the last, so item 1 is the first real image.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		idle(pager, 3000);
		// One 3 s period moves to item 2, the second image, and the second dot follows.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		idle(pager, 3000);
		assertEquals(1, pager.getCurrentItem()); // the trailing copy wraps to the first image
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());

		// a tap on an image opens the viewer on the car's two images, which saves the shown one
		pager.getChildAt(0).findViewById(R.id.loop_item).performClick();
		// started checks that the viewer was the screen opened; Common.imageToSeeList holds
		// Common.HOST joined to each stored image path.
		Intent in = started(a, ImageToSeeActivity.class);
		assertEquals(Arrays.asList(Common.HOST + StubServer.cars.get(0).Images.get(0), Common.HOST + StubServer.cars.get(0).Images.get(1)),
				Common.imageToSeeList);
		ImageToSeeActivity v = start(ImageToSeeActivity.class, in);
		assertEquals("1/2", text(v, R.id.imagetosee_tv_page));
		// The delete control is hidden when the viewer is opened from a car detail.
		assertEquals(View.GONE, v.findViewById(R.id.imagetosee_tv_delete).getVisibility());
		click(v, "保存");
		awaitToast("图片已保存到相册");
		// The viewer opened on "1/2", so exactly one file, holding img0's bytes, must land in the
		// public pictures folder.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(img0, Files.readAllBytes(saved[0].toPath()));
	}

	@Test
	public void deletedOrTakenDownCarClosesTheScreen() throws Exception {
		// No car has ID "999", so the screen must toast and close itself.
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, "999");
		awaitToast("该车已经下架");
		assertTrue(a.isFinishing());

		// The "supplydown" action takes the seller's car off sale, after which its detail closes
		// the same way.
		post("/App/User/Product.aspx", "action", "supplylist", "appaction", "supplydown", "UserID", seller, "id", car);
		a = open(CheLiangDetailActivity.class, car);
		awaitToast("该车已经下架");
		assertTrue(a.isFinishing());
		// The title stays empty: the taken-down car's details are not filled in before the screen
		// closes.
		assertEquals("", text(a, R.id.title));
	}

	@Test
	public void closedCarDetailStopsItsCarousel() {
		// Built through a controller so the test can drive the lifecycle down to destroy.
		ActivityController<CheLiangDetailActivity> c = Robolectric.buildActivity(CheLiangDetailActivity.class,
				new Intent().putExtra("id", car)).setup();
		final MyViewPager pager = (MyViewPager) c.get().findViewById(R.id.ImageViewPager);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// After destroy, a further 3 s would have moved a running carousel to item 2; staying on
		// item 1 shows it stopped.
		c.pause().stop().destroy();
		idle(pager, 3000);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void viewerClearsItsFlagsWhenClosed() {
		// Common.imageToSeeList and the two flags are static, so the test sets them directly, as
		// an opening screen would, before building the viewer.
		Common.imageToSeeList.clear();
		Common.imageToSeeList.addAll(Arrays.asList("a", "b"));
		Common.imageToSeeIshowDetele = true;
		Common.imageToSeeIshowSave = true;
		org.robolectric.android.controller.ActivityController<ImageToSeeActivity> c =
				org.robolectric.Robolectric.buildActivity(ImageToSeeActivity.class).setup();
		// Deleting on page one removes "a", and the page counter drops to "1/1".
		click(c.get(), "删除");
		assertEquals(Arrays.asList("b"), Common.imageToSeeList);
		assertEquals("1/1", text(c.get(), R.id.imagetosee_tv_page));
		c.pause().stop().destroy();
		// Both flags are reset when the viewer is destroyed, so the next opening does not inherit
		// delete or save.
		assertFalse(Common.imageToSeeIshowDetele);
		assertFalse(Common.imageToSeeIshowSave);
	}

	// ---- favourite the car ----

	@Test
	public void favouriteTheCar() throws Exception {
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, car);
		// Logged out, the favourite tap opens the login screen instead.
		tap(a, "收藏");
		started(a, LoginActivity.class);

		logIn(buyer);
		a = open(CheLiangDetailActivity.class, car);
		ImageView icon = (ImageView) a.findViewById(R.id.shoucang_iv);
		// "shoucang_0" is the not-yet-favourited icon and "shoucang" the favourited one; reopening
		// the screen shows that the state comes back from the server.
		assertEquals("shoucang_0", drawable(icon));
		tap(a, "收藏");
		awaitToast("收藏成功！");
		assertEquals("shoucang", drawable(icon));
		tap(a, "收藏");
		// A second tap on an already favourited car gives a different toast and does not undo the
		// favourite.
		awaitToast("已经收藏过了！");

		a = open(CheLiangDetailActivity.class, car);
		assertEquals("shoucang", drawable((ImageView) a.findViewById(R.id.shoucang_iv)));
	}

	// ---- call the seller, report the car ----

	@Test
	public void callTheSellerAndReportTheCar() throws Exception {
		// Common.tel is filled from the server's "service" reply, and that is the number the
		// report button dials.
		Common.tel = post("/App/User/User.aspx?action=service").getString("result");
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, car);
		click(a, "拨打电话");
		// The call button dials the seller's mobile, while the report button dials the service
		// number.
		assertDial(a, "13900000001");
		click(a, "举报该车");
		assertDial(a, "400-800-1234");
	}

	// ---- message the seller, buy the car ----

	@Test
	public void messageTheSellerAndBuyTheCar() throws Exception {
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, car);
		click(a, "站内信");
		// Both the message and buy buttons need a login, so each opens the login screen while
		// logged out.
		started(a, LoginActivity.class);
		click(a, "立即购买");
		started(a, LoginActivity.class);

		logIn(buyer);
		a = open(CheLiangDetailActivity.class, car);
		click(a, "站内信");
		Intent in = started(a, ZhanNeiXinActivity.class);
		// The message screen gets the seller's shop name as "ToName" and the seller's ID as
		// "ToID".
		assertEquals("顺达车行", in.getStringExtra("ToName"));
		assertEquals(seller, in.getStringExtra("ToID"));
		click(a, "立即购买");
		in = started(a, PaymentActivity.class);
		// Payment gets the car ID and its price as the raw "150000", not the 万 form shown on
		// screen.
		assertEquals(car, in.getStringExtra("id"));
		assertEquals("150000", in.getStringExtra("money"));
	}

	@Test
	public void sellerCannotBuyOwnCarAndReservedCarCannotBeBought() throws Exception {
		logIn(seller);
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, car);
		click(a, "立即购买");
		awaitToast("不能购买自己的车辆");
		// nextStarted returns null because no screen was started for the seller's own car.
		assertNull(nextStarted(a));

		// Creating an order for the car reserves it, so the reopened detail shows the reservation
		// banner and makes the buy button unclickable.
		post("/App/Order/Order.aspx", "action", "create", "UserID", buyer, "ID", car, "payType", "2");
		a = open(CheLiangDetailActivity.class, car);
		assertEquals(View.VISIBLE, a.findViewById(R.id.yuding_ll).getVisibility());
		assertEquals("本车已被预定，暂时不能购买，请您选购其他车辆。", text(a, R.id.yuding_tv));
		assertFalse(a.findViewById(R.id.goumai).isClickable());
	}

	@Test
	public void buttonsDoNothingWithoutTheDetail() throws Exception {
		// the details could not load (no network); the network is back when the buttons are tapped
		logIn(buyer);
		String p = purchase(buyer);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after both screens have failed to
		// load.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// open still returns, since the progress bar is gone once the offline load gives up.
		CheLiangDetailActivity a = open(CheLiangDetailActivity.class, car);
		QiuGouDetailActivity q = open(QiuGouDetailActivity.class, p);
		shadowOf(cm).setActiveNetworkInfo(net);
		click(a, "站内信");
		click(a, "立即购买");
		tap(a, "收藏");
		// The progress bar stays hidden, so none of the taps started a request for the missing
		// detail.
		assertEquals(View.GONE, a.findViewById(R.id.common_progressbar).getVisibility());
		click(q, "站内信");
		assertNull(nextStarted(a));
		assertNull(nextStarted(q));
	}

	// ---- shop detail ----

	@Test
	public void shopDetailShowsTheShopAndItsCars() throws Exception {
		// The shop detail takes the seller's user ID; row 0 of its list is the shop header and row
		// 1 the one car on sale.
		ShangPuDetailActivity a = open(ShangPuDetailActivity.class, seller);
		ListView list = (ListView) a.findViewById(R.id.pull_list_view);
		assertEquals(2, list.getAdapter().getCount());
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("顺达车行", text(top, R.id.company));
		assertEquals("A1", text(top, R.id.dengji));
		// The seller has one car on sale, so the count line reads 1.
		assertTrue(text(top, R.id.content), text(top, R.id.content).contains("\n在售车辆：1\n所在城市：广东\n详细地址：天河路1号"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("奥迪A4L 2018款", text(row, R.id.tv_title));
		// Same price rule as the car detail: 150000 gives 15.0万 after the row's own label.
		assertEquals("出售价格15.0万", text(row, R.id.tv_money));
		assertEquals(View.GONE, a.findViewById(R.id.iv_nocontent).getVisibility());
		row.performClick();
		assertEquals(car, started(a, CheLiangDetailActivity.class).getStringExtra("id"));

		click(a, "拨打电话");
		assertDial(a, "13900000001");
		tap(a, "收藏店铺");
		started(a, LoginActivity.class);
		click(a, "站内信");
		started(a, LoginActivity.class);

		logIn(buyer);
		tap(a, "收藏店铺");
		awaitToast("收藏成功!");
		// "shoucang2_yishouchang" is the favourited shop icon, set once the favourite succeeds.
		assertEquals("shoucang2_yishouchang", drawable((ImageView) a.findViewById(R.id.shoucang_iv)));
		click(a, "站内信");
		Intent in = started(a, ZhanNeiXinActivity.class);
		assertEquals("顺达车行", in.getStringExtra("ToName"));
		assertEquals(seller, in.getStringExtra("ToID"));
	}

	@Test
	public void shopWithoutCarsShowsNoContent() throws Exception {
		// The buyer sells no cars, so only the header row remains and the no-content image shows.
		ShangPuDetailActivity a = open(ShangPuDetailActivity.class, buyer);
		assertEquals(1, ((ListView) a.findViewById(R.id.pull_list_view)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_nocontent).getVisibility());
	}

	// ---- purchase-request detail ----

	@Test
	public void purchaseDetailShowsTheRequestAndItsBuyer() throws Exception {
		QiuGouDetailActivity a = open(QiuGouDetailActivity.class, purchase(buyer));
		assertEquals("求购奥迪A4L", text(a, R.id.title));
		// The request's price 120000 shows as 12.0万.
		assertEquals("求购品牌：奥迪\n求购排量：2.0T\n商家地点：广东\n预购价格：12.0万", text(a, R.id.left));
		assertTrue(text(a, R.id.right), text(a, R.id.right).startsWith("求购车系：奥迪A4L\n求购车款：2017款\n发布时间： "));
		assertEquals("要白色", text(a, R.id.liuyan));
		assertEquals("好运车行", text(a, R.id.company));
		// The buyer's level shows as an image here, the drawable "a1", where the shop detail shows
		// it as text.
		assertEquals("a1", drawable((ImageView) a.findViewById(R.id.dengji)));
		assertTrue(text(a, R.id.content).contains("\n在售车辆：0\n所在城市：广东广州市\n详细地址：天河路1号"));

		click(a, "拨打电话");
		assertDial(a, "13900000002");
		click(a, "站内信");
		started(a, LoginActivity.class);
		logIn(seller);
		click(a, "站内信");
		Intent in = started(a, ZhanNeiXinActivity.class);
		assertEquals("好运车行", in.getStringExtra("ToName"));
		assertEquals(buyer, in.getStringExtra("ToID"));
	}

	@Test
	public void deletedPurchaseClosesTheScreen() throws Exception {
		// No purchase request has ID "999", so the screen must toast and close.
		QiuGouDetailActivity a = open(QiuGouDetailActivity.class, "999");
		awaitToast("该信息已被删除");
		assertTrue(a.isFinishing());
	}
}
