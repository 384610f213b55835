/*
 * Robolectric tests that drive the brand and series picker, the city picker, the two photo pickers
 * and the purchase request form, each against HTTP responses read through HttpTool. Before each
 * test, setUp fills Common's shared static brand and area lists and clears its static picks,
 * because the pickers and the form read and write those fields. In the form tests, open clicks a
 * form row and captures the intent it started for a result, start launches the picker with that
 * intent, tapRow clicks a row by its text, and relay passes the picker's result back. The photo
 * test registers the Media provider and writes real PNG files, so the pickers read image rows
 * through the content resolver.
 */
package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garlelin.dangcheyuan.activity.FaBuCaiGouActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.car.AddCarActivity;
import com.garlelin.dangcheyuan.car.CarSideBar;
import com.garlelin.dangcheyuan.car.CityActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.entity.PinPaiEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.view.ImageBucketChooseActivity;
import com.ralvotro.multiphotopicker.view.ImageChooseActivity;

import stubserver.StubServer;

/** The pickers (brand and series, location, photos) and the purchase request form, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards; picture() writes its
	 * files here.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Runs before the HttpTool requests below, which fetch the brand and area data the pickers
		// show.
		server();
		// Common's fields are static and outlive a test, so an earlier test's login or picks would
		// leak into this one without these resets.
		Common.currUser = null;
		Common.qiugouCheXiEntity = null;
		Common.qiugouCityEntity = null;
		// As the home tab and MainActivity fill them from the server.
		Common.pinPaiEntities.clear();
		// The brandlist reply wraps its entries in a "result" object, while the arealist reply at
		// the next request is a bare array, hence the two ways of parsing.
		JSONArray brands = new JSONObject(HttpTool.postHttp("/App/Product/Supply.aspx", map("action", "brandlist")))
				.getJSONArray("result");
		for (int i = 0; i < brands.length(); i++) {
			Common.pinPaiEntities.add(PinPaiEntity.getInstance(brands.getJSONObject(i)));
		}
		Common.areaList.clear();
		// Only the areas for parentId 1 are loaded here; the location test waits for the tree list
		// to fill after a tap, so deeper levels arrive later.
		JSONArray areas = new JSONArray(HttpTool.postHttp("/App/Product/Area.aspx", map("action", "arealist", "parentId", "1")));
		for (int i = 0; i < areas.length(); i++) {
			Common.areaList.add(CityEntity.getInstance(areas.getJSONObject(i)));
		}
	}

	// ---- helpers ----

	/** Taps the row showing this text: the nearest clickable view around it. */
	static void tapRow(final Activity a, final String text) {
		// Rows may appear only after a load finishes, so this waits for the text before searching
		// again.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
		View v = find(a.getWindow().getDecorView(), text);
		// Climbs from the matched text view to the first clickable ancestor, such as the list row
		// that holds it.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static void awaitFinished(final Activity a) {
		// The form finishes itself only after its request returns, so the test polls rather than
		// checking once.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Clicks the view that opens a picker and returns the picker's intent (started for a result). */
	static Intent open(Activity from, int id) {
		from.findViewById(id).performClick();
		// The picker's row starts its activity for a result; the captured intent is needed later
		// to match the result in relay.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertNotNull(i);
		// The same start is also queued as a plain started activity; popping it keeps later checks
		// of the next started activity from seeing it.
		shadowOf(from).getNextStartedActivity();
		return i;
	}

	/** Hands the finished picker's result back to the screen that started it. */
	static void relay(Activity from, Intent request, Activity picker) {
		// receiveResult pairs the result with the request intent, so the intent returned by open
		// must be passed back unchanged.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks brand, series and location on the form through the pickers. */
	static void pickAll(FaBuCaiGouActivity f) {
		// Order matters: the series row refuses to open before a brand is chosen, and the city
		// picker needs a province tapped before its city.
		Intent i = open(f, R.id.pinpai_ll);
		AddCarActivity brand = start(AddCarActivity.class, i);
		tapRow(brand, "宝马");
		relay(f, i, brand);
		i = open(f, R.id.chexi_ll);
		AddCarActivity series = start(AddCarActivity.class, i);
		tapRow(series, "宝马5系");
		relay(f, i, series);
		i = open(f, R.id.weizhi_ll);
		CityActivity city = start(CityActivity.class, i);
		tapRow(city, "广东");
		tapRow(city, "深圳市");
		relay(f, i, city);
	}

	static void fill(FaBuCaiGouActivity f) {
		pickAll(f);
		type(f, R.id.cheming_et, "宝马5系 2019款");
		type(f, R.id.chekuan_et, "530Li 豪华套装");
		type(f, R.id.pailiang_et, "2.0T");
		f.findViewById(R.id.time_et).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the form shows "2019-3-7".
		d.getDatePicker().updateDate(2019, 2, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the callbacks the dialog button posted, so the date is in the form before typing
		// continues.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(f, R.id.soujia_et, "32.5");
		type(f, R.id.liuyan_et, "深圳本地车优先");
	}

	/** A test's phone pictures: the media provider answering _id, _data and bucket_display_name, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates and picture() share one list;
		 * onCreate empties it when the provider is set up.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			rows.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Adding at the head keeps the list newest first; the returned Uri ends with the row
			// count, so the fourth insert ends in "/4".
			rows.add(0, values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Ids count down from the list size, so with four rows the newest gets 4 and the
			// oldest 1, matching the Uris insert returned; selection and sort order are ignored.
			int id = rows.size();
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					// _id is computed from the position; every other requested column comes from
					// the stored values, and a column never stored gives null.
					row[k] = projection[k].equals(MediaStore.Images.Media._ID) ? String.valueOf(id) : v.get(projection[k]);
				}
				c.addRow(row);
				id--;
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Writes a real picture to disk and records it in the phone's MediaStore. */
	String picture(String bucket, String name) throws Exception {
		// The nanoTime suffix gives each picture its own folder, because newFolder fails on a name
		// that already exists; grouping still follows the recorded bucket name.
		File f = new File(dir.newFolder(bucket + System.nanoTime()), name);
		// A real 8 by 8 PNG, so any code that decodes the file finds a valid image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		// MediaStore's external image Uri uses the "media" authority, so this reaches Media only
		// after choosePhotos has registered it.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f.getAbsolutePath();
	}

	// ---- brand and series ----

	@Test
	public void pickBrandThenSeries() {
		Intent i = new Intent().putExtra("index", "1").putExtra("titleName", "车辆品牌");
		AddCarActivity a = start(AddCarActivity.class, i);
		assertEquals("车辆品牌", text(a, R.id.dock_center_tv));
		// The side bar's "B" jumps to the first B brand (宝马, the second row).
		CarSideBar bar = (CarSideBar) a.findViewById(R.id.sidrbar);
		// The bar's height is split into 27 equal bands; 1.5 bands down is the middle of the
		// second band, which the assertions below show to be "B".
		float y = bar.getHeight() * 1.5f / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("B", text(a, R.id.dialog));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dialog).getVisibility());
		assertEquals(1, ((ListView) a.findViewById(R.id.country_lvcountry)).getFirstVisiblePosition());
		tapRow(a, "奔驰");
		assertTrue(a.isFinishing());
		// The brand list returns the tapped row's position; 奔驰 is at 2, which the series run below
		// passes back in as "position".
		assertEquals(666, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("position", -1));

		// Index "2" with the brand's position lists that brand's series; the 求购车系 title routes the
		// pick into qiugouCheXiEntity.
		i = new Intent().putExtra("index", "2").putExtra("position", 2).putExtra("titleName", "求购车系");
		a = start(AddCarActivity.class, i);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_activity_addcar_type).getVisibility());
		tapRow(a, "奔驰E级");
		assertEquals(777, shadowOf(a).getResultCode());
		assertEquals("302", Common.qiugouCheXiEntity.getID());
		assertEquals("3", Common.qiugouCheXiEntity.getBrandID());
	}

	/** Any other title (the car form's) stores the series in Common.cheXiEntity. */
	@Test
	public void seriesForOtherTitleGoesToCheXiEntity() {
		// setUp does not reset cheXiEntity, so this test clears it itself before asserting it was
		// set.
		Common.cheXiEntity = null;
		Intent i = new Intent().putExtra("index", "2").putExtra("position", 0).putExtra("titleName", "车辆车系");
		AddCarActivity a = start(AddCarActivity.class, i);
		tapRow(a, "奥迪Q5");
		assertEquals(777, shadowOf(a).getResultCode());
		assertEquals("103", Common.cheXiEntity.getID());
		// Staying null shows the title alone decided which field received the series.
		assertNull(Common.qiugouCheXiEntity);
	}

	// ---- location ----

	@Test
	public void pickLocationForPurchase() {
		FaBuCaiGouActivity f = start(FaBuCaiGouActivity.class);
		Intent i = open(f, R.id.weizhi_ll);
		assertEquals("求购位置", i.getStringExtra("titleName"));
		CityActivity c = start(CityActivity.class, i);
		// The lower bar stays hidden until a city has been picked, as the later VISIBLE check
		// confirms.
		assertEquals(View.GONE, c.findViewById(R.id.rl_activity_addcar_type).getVisibility());
		tapRow(c, "江苏");
		final ListView tree = (ListView) c.findViewById(R.id.id_tree);
		// Waits for 江苏's sub-areas to fill the tree before tapping one of them.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return tree.getCount() > 0;
			}
		});
		synchronized (StubServer.LOCK) { // a shown sub-area is tapped while another area's load is on its way
			tapRow(c, "广东");
			tapRow(c, "苏州市");
		}
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_activity_addcar_type).getVisibility());
		assertTrue(c.isFinishing());
		assertEquals(111, shadowOf(c).getResultCode());
		// 3205 is 苏州市, so the tap on the shown sub-area wins over the still pending 广东 load.
		assertEquals("3205", Common.qiugouCityEntity.getID());
		relay(f, i, c);
		// The form joins the province and city names with one space.
		assertEquals("江苏 苏州市", text(f, R.id.weizhi_tv));
	}

	// ---- the purchase request ----

	@Test
	public void publishPurchaseRequest() throws Exception {
		// The id user() returns is kept to check the published entry's UserID.
		String id = user("13900000011", "求购车行");
		logIn(id);
		FaBuCaiGouActivity f = start(FaBuCaiGouActivity.class);
		fill(f);
		assertEquals("宝马", text(f, R.id.pinpai_et));
		assertEquals("宝马5系", text(f, R.id.chexi_tv));
		assertEquals("2019-3-7", text(f, R.id.time_et));
		click(f, "发布");
		awaitFinished(f);
		// A successful publish finishes with result code 10000 and clears the shared series pick.
		assertEquals(10000, shadowOf(f).getResultCode());
		assertNull(Common.qiugouCheXiEntity);

		JSONArray l = new JSONObject(HttpTool.postHttp("/App/Product/purchase.aspx", map("action", "purchaselist", "page", "1")))
				.getJSONArray("result");
		assertEquals(1, l.length());
		JSONObject p = l.getJSONObject(0);
		assertEquals(id, p.getString("UserID"));
		assertEquals("宝马5系 2019款", p.getString("Title"));
		// 202 and 2 are the ids of the picked 宝马5系 and 宝马, and 4403 is 深圳市.
		assertEquals("202", p.getString("ModelID"));
		assertEquals("2", p.getString("BrandID"));
		assertEquals("4403", p.getString("CityID"));
		// The typed 32.5 is stored as 325000, ten thousand times the typed value; the delta
		// absorbs double rounding.
		assertEquals(325000, Double.parseDouble(p.getString("Price")), 0.001);
	}

	/** Required fields are checked in order; the series needs a brand first; a new brand clears the series. */
	@Test
	public void emptyFieldsAreNamed() {
		FaBuCaiGouActivity f = start(FaBuCaiGouActivity.class);
		// Tapping the series row before any brand only shows a toast and starts no activity.
		f.findViewById(R.id.chexi_ll).performClick();
		assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
		click(f, "发布");
		assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());
		pickAll(f);
		click(f, "发布");
		assertEquals("请输入车名", ShadowToast.getTextOfLatestToast());
		Intent i = open(f, R.id.pinpai_ll);
		AddCarActivity brand = start(AddCarActivity.class, i);
		tapRow(brand, "大众");
		relay(f, i, brand);
		assertEquals("大众", text(f, R.id.pinpai_et));
		assertEquals("", text(f, R.id.chexi_tv));
		assertNull(Common.qiugouCheXiEntity);
		click(f, "发布");
		assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutOpensLogin() {
		FaBuCaiGouActivity f = start(FaBuCaiGouActivity.class);
		fill(f);
		click(f, "发布");
		// Without a logged-in user, publishing opens the login screen and keeps the form with its
		// typed values.
		assertEquals(LoginActivity.class.getName(), nextStarted(f).getComponent().getClassName());
		assertFalse(f.isFinishing());
		assertEquals("32.5", text(f, R.id.soujia_et));
	}

	/** A refusal of the server, or a price that is no number, is shown and the form stays. */
	@Test
	public void serverRefusalIsShown() throws Exception {
		// The server refuses this user id, so the form shows 请先登录 instead of finishing.
		logIn("999999");
		FaBuCaiGouActivity f = start(FaBuCaiGouActivity.class);
		fill(f);
		click(f, "发布");
		awaitToast("请先登录");
		assertFalse(f.isFinishing());
		// A lone "." is no number, which leads to the 加载失败 message.
		type(f, R.id.soujia_et, ".");
		click(f, "发布");
		awaitToast("加载失败");
		assertFalse(f.isFinishing());
	}

	// ---- photos ----

	@Test
	public void choosePhotos() throws Exception {
		// Must run before picture(), since inserts into the "media" authority only land in Media
		// once it is registered.
		Robolectric.setupContentProvider(Media.class, "media");
		picture("WeiXin", "wx.png");
		String car1 = picture("Camera", "car1.png");
		String car2 = picture("Camera", "car2.png");
		String car3 = picture("Camera", "car3.png");

		ImageBucketChooseActivity b = start(ImageBucketChooseActivity.class, new Intent().putExtra("can_add_image_size", 2));
		ListView albums = (ListView) b.findViewById(R.id.listview);
		// Two albums, Camera and WeiXin, from the bucket names; Camera's count shows as "3张".
		assertEquals(2, albums.getAdapter().getCount());
		assertNotNull(find(b.getWindow().getDecorView(), "3张"));
		// Row 0 is Camera, as the bucket name in the started intent confirms.
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		Intent i = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals("Camera", i.getStringExtra("buck_name"));
		assertEquals(2, i.getIntExtra("can_add_image_size", 0));

		ImageChooseActivity c = start(ImageChooseActivity.class, i);
		assertEquals("Camera", text(c, R.id.dock_center_tv));
		GridView grid = (GridView) c.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The third click goes past the limit of 2 passed in can_add_image_size, which raises the
		// toast.
		for (int k = 0; k < 3; k++) {
			grid.performItemClick(grid.getChildAt(k), k, k);
		}
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		// Deselecting works at the limit, and frees a place.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.selected_tag).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.selected_tag).getVisibility());
		c.findViewById(R.id.dock_right_tv).performClick();
		assertEquals(200, shadowOf(c).getResultCode());

		// The album screen takes the chooser's result, then finishes with code 500 and forwards
		// the chosen list.
		relay(b, i, c);
		assertTrue(b.isFinishing());
		assertEquals(500, shadowOf(b).getResultCode());
		@SuppressWarnings("unchecked")
		List<ImageItem> chosen = (List<ImageItem>) shadowOf(b).getResultIntent().getSerializableExtra("image_list");
		// Keyed by path, so a duplicate entry would not add to the count of two.
		HashMap<String, Boolean> paths = new HashMap<String, Boolean>();
		for (ImageItem it : chosen) {
			paths.put(it.sourcePath, it.isSelected);
		}
		assertEquals(2, paths.size());
		// Newest first: car3 is row 0, car1 is row 2.
		assertTrue(paths.containsKey(car2));
		assertTrue(paths.containsKey(car1));
		assertFalse(paths.containsKey(car3));
	}
}
