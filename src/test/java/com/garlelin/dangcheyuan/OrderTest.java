/*
 * Drives the app's buy, pay, order-list, order-detail and messaging screens under Robolectric
 * against StubServer, checking both what the screens show and what the server records. setUp
 * rebuilds the server and seeds one seller, one buyer and one car that every test builds on. Tests
 * then create orders through the order endpoint, move them forward with StubServer.markPaid, log
 * in one side and open screens with intents. Loads run off the main thread, so results are polled
 * with await rather than read at once. tearDown puts back the WeChat and Alipay result fields that
 * two tests change, so each test starts from a non-paid answer.
 */
package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garlelin.dangcheyuan.activity.ChengYiJinPaymentActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.MyOrderActivity;
import com.garlelin.dangcheyuan.activity.OrderDetailActivity;
import com.garlelin.dangcheyuan.activity.PaymentActivity;
import com.garlelin.dangcheyuan.activity.PaytypeActivity;
import com.garlelin.dangcheyuan.activity.PayxianxiaActivity;
import com.garlelin.dangcheyuan.activity.WebViewContantTitleActivity;
import com.garlelin.dangcheyuan.activity.ZhanNeiXinActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.ZFBPAYUtil;
import com.garlelin.dangcheyuan.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import stubserver.Order;
import stubserver.Payment;
import stubserver.StubServer;

/** Buying a car, paying, my orders, the order detail and messages, against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Endpoint used both by the order helper and by the screens under test, so orders made either
	 * way land in the same store.
	 */
	static final String ORDER = "/App/Order/Order.aspx";

	/**
	 * Ids returned by the server in setUp, new for each test because the server is rebuilt first.
	 */
	String seller, buyer, car;

	@Before
	public void setUp() throws Exception {
		// Must run before the users and car are made, and the car needs the seller's id, so this
		// order of steps is fixed.
		server();
		// Clears any login left from an earlier test; each test logs in the side it needs.
		Common.currUser = null;
		seller = user("13900000001", "顺达车行");
		buyer = user("13900000002", null);
		car = car(seller, "奥迪A4L 2018款", "150000");
	}

	@After
	public void tearDown() {
		// The pay tests rely on these defaults meaning "not paid": they first check that nothing
		// succeeds, then set 0 or "9000" to get success, and these lines undo that.
		WXAPIFactory.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		PayTask.resultStatus = "6001";
	}

	// ---- the stand-in's own actions ----

	static String car(String seller, String title, String price) throws Exception {
		// Posts a merge to the supply endpoint and returns its "result" as the new car id; only
		// title and price vary, so one seller can own many cars.
		return post("/App/Product/Supply.aspx", "action", "merge", "UserID", seller, "ModelID", "101", "Title", title,
				"NowPrice", price, "GetLicenseTime", "2018-5-1", "Minmodel", "30000").getString("result");
	}

	/** An order made by the buyer through create: payType 1 with a deposit, or 2 (full). */
	static Order order(String buyer, String car, String payType, String deposit) throws Exception {
		// Deposit is passed as null for full payment (payType 2), as the callers do.
		String no = post(ORDER, "action", "create", "UserID", buyer, "ID", car, "payType", payType, "Deposit", deposit)
				.getString("result");
		// Returns the server's own Order object, so awaitStatus and the field asserts see later
		// server changes without fetching again.
		return StubServer.findOrder(no);
	}

	// ---- screen helpers ----

	static int drawable(ImageView v) {
		// Resource id the image was inflated from, so rows and badges can be compared with
		// R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void awaitText(final Activity a, final int id, final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	static void awaitShown(final View v) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return v.isShown();
			}
		});
	}

	/**
	 * Opens the detail with the given side index and blocks until the progress bar is GONE, which
	 * callers treat as "loaded"; after that views can be read directly.
	 */
	static OrderDetailActivity detail(Order o, int index) {
		Intent in = new Intent().putExtra("id", o.ID).putExtra("index", index);
		final OrderDetailActivity a = start(OrderDetailActivity.class, in);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.common_progressbar).getVisibility() == View.GONE;
			}
		});
		return a;
	}

	/** The payment-step rows of the order detail: "name|image|type|money|time" each. */
	static String rows(OrderDetailActivity a) {
		// Builds each row with a null convertView, so every index gets a fresh row and no recycled
		// view mixes values.
		ListView list = (ListView) a.findViewById(R.id.myListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int img = drawable((ImageView) row.findViewById(R.id.zhuangtai_iv));
			// The type and money texts are joined with no separator, so a row reads e.g. "买
			// 方：|zhuangtaiweifu1|应付金额：2000元|等待支付".
			sb.append(((TextView) row.findViewById(R.id.zhuangtai_tv)).getText()).append('|')
					.append(a.getResources().getResourceEntryName(img)).append('|')
					.append(((TextView) row.findViewById(R.id.type)).getText())
					.append(((TextView) row.findViewById(R.id.money)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.time)).getText()).append('\n');
		}
		return sb.toString();
	}

	// ---- buy a car ----

	@Test
	public void buyCarWithDepositOrFullPayment() throws Exception {
		Intent in = new Intent().putExtra("id", car).putExtra("money", "150000");
		final PaymentActivity a = start(PaymentActivity.class, in);
		// The hint carries the minimum deposit sent by the server; waiting for it makes sure the
		// 999 check below runs against a known minimum.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "不低于1000元".equals(String.valueOf(((TextView) a.findViewById(R.id.money)).getHint()));
			}
		});
		assertEquals("150000", text(a, R.id.all_money));
		assertTrue(((RadioButton) a.findViewById(R.id.radio0)).isChecked());

		// With nothing typed the screen asks for an amount; 999 is one below the 1000 minimum and
		// is refused; neither case starts the next screen.
		click(a, "下一步");
		awaitToast("请输入订金金额");
		type(a, R.id.money, "999");
		click(a, "下一步");
		awaitToast("订金不能低于1000元");
		assertNull(nextStarted(a));

		// Tags switch the radio buttons; tag 0 goes back to deposit so the typed 2000 is used.
		clickTag(a, "1");
		assertTrue(((RadioButton) a.findViewById(R.id.radio1)).isChecked());
		clickTag(a, "0");
		type(a, R.id.money, "2000");
		click(a, "下一步");
		Intent next = nextStarted(a);
		assertEquals(PaytypeActivity.class.getName(), next.getComponent().getClassName());
		// Index 1 marks the deposit path and index 2 the full-price path on the pay-type screen.
		assertEquals(1, next.getIntExtra("index", 0));
		assertEquals(car, next.getStringExtra("id"));
		assertEquals("买车定金", next.getStringExtra("orderName"));
		assertEquals("2000", next.getStringExtra("orderMoney"));
		assertTrue(a.isFinishing());

		PaymentActivity full = start(PaymentActivity.class, in);
		// The full-price path needs no typed amount: it passes the whole price 150000 given as
		// "money".
		clickTag(full, "1");
		click(full, "下一步");
		next = nextStarted(full);
		assertEquals(2, next.getIntExtra("index", 0));
		assertEquals("买车全款", next.getStringExtra("orderName"));
		assertEquals("150000", next.getStringExtra("orderMoney"));

		// offline the minimum never comes: the deposit goes on, for the server to check
		shadowOf((ConnectivityManager) full.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PaymentActivity off = start(PaymentActivity.class, in);
		type(off, R.id.money, "2000");
		click(off, "下一步");
		assertEquals("2000", nextStarted(off).getStringExtra("orderMoney"));
	}

	// ---- pay ----

	static Intent payIntent(String car, String orderNumber) {
		// A null orderNumber makes the pay-type screen create the order itself, as the WeChat test
		// shows; a number pays an order that already exists.
		return new Intent().putExtra("index", 1).putExtra("id", car).putExtra("orderName", "买车定金")
				.putExtra("orderMoney", "2000").putExtra("orderNumber", orderNumber).putExtra("isJump", true);
	}

	/** Hands WeChat's answer (the intent its sendReq started) to the app's WXPayEntryActivity. */
	static void weChatAnswers() {
		// One-slot array so the anonymous Callable can hand the found intent back out.
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Polled because sendReq only happens after the background order and payment calls
				// return.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, started[0]);
		// Runs queued main-thread work so the entry screen can handle the answer and finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void payByWeChatCreatesOrderAndStaysUnpaidUnlessWeChatReportsPaid() throws Exception {
		logIn(buyer);
		PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, null));
		click(a, "确认支付");
		// Confirming with no method chosen only shows a prompt.
		awaitToast("请选择支付方式");

		// Tag 0 selects WeChat.
		clickTag(a, "0");
		assertTrue(((RadioButton) a.findViewById(R.id.radio0)).isChecked());
		click(a, "确认支付");
		weChatAnswers();
		Order o = StubServer.orders.get(0);
		assertEquals(buyer, o.UserID);
		assertEquals("1", o.Status);
		assertEquals("2000", o.Deposit);
		Payment p = StubServer.payments.get(0);
		assertEquals("weixin", p.Channel);
		assertEquals(o.OrderNo, p.OrderNo);
		assertEquals("2000", p.Amount);
		// The request is a private field, read by reflection to check what was sent to WeChat.
		java.lang.reflect.Field f = PaytypeActivity.class.getDeclaredField("request");
		f.setAccessible(true);
		PayReq req = (PayReq) f.get(a);
		assertEquals(Common.WXPAY_APP_ID, req.appId);
		assertEquals(Common.WXPAY_MCH_ID, req.partnerId);
		// The prepay id is "wx" plus the trade number minus its first two characters, e.g. trade
		// "ab123" gives "wx123".
		assertEquals("wx" + p.TradeNo.substring(2), req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		// The sign must be exactly 32 upper-case hex characters.
		assertTrue(req.sign, req.sign.matches("[0-9A-F]{32}"));
		// With the cancel code still set the screen neither finishes nor reports success.
		assertFalse(a.isFinishing());
		assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());

		// 0 is BaseResp.ErrCode.ERR_OK, so the next answer is a success.
		WXAPIFactory.payErrCode = 0;
		click(a, "确认支付");
		weChatAnswers();
		awaitToast("支付成功");
		// Paying again reuses the order made on the first confirm instead of creating a second
		// one.
		assertEquals(1, StubServer.orders.size());
		assertEquals(MyOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void payByAlipaySignsOrderInfoAndStaysUnpaidUnlessAlipayReportsPaid() throws Exception {
		logIn(buyer);
		// The order exists first, so its number is passed and the screen only starts a payment.
		Order o = order(buyer, car, "1", "3000");
		final PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, o.OrderNo));
		clickTag(a, "1");
		click(a, "确认支付");
		// The payment record appears after a background call, so it is polled.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !StubServer.payments.isEmpty();
			}
		});
		Payment p = StubServer.payments.get(0);
		assertEquals("alipay", p.Channel);
		assertEquals("3000", p.Amount);
		// the order info of this trade, signed with the merchant key, verifies with its public key
		String info = ZFBPAYUtil.getOrderInfo("买车定金", "买车定金", p.Amount, p.TradeNo);
		// The public key is derived from the CRT private key's modulus and public exponent, so no
		// separate public key is needed to check the signature.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(Common.ZFB_PRIVATE, Base64.DEFAULT)));
		PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
		Signature s = Signature.getInstance("SHA1WithRSA");
		s.initVerify(pub);
		s.update(info.getBytes("UTF-8"));
		assertTrue(s.verify(Base64.decode(ZFBPAYUtil.sign(info), Base64.DEFAULT)));
		// Gives the background pay task time to finish and then delivers its result on the main
		// thread, so a wrong success would show up here.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());

		PayTask.resultStatus = "9000";
		click(a, "确认支付");
		awaitToast("支付成功");
		assertEquals(MyOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void payByKuaiQianShowsItsPageAndOfflineShowsAccountsAndCalls() throws Exception {
		logIn(buyer);
		Order o = order(buyer, car, "1", "2000");
		PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, o.OrderNo));
		// Tag 2 opens a web page instead of an SDK call.
		clickTag(a, "2");
		click(a, "确认支付");
		Intent web = nextStarted(a);
		assertEquals(WebViewContantTitleActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("快钱支付", web.getStringExtra("title"));
		// Fetches the page URL directly to check it shows this order's number, its unpaid state
		// and the 2000 amount.
		String page = HttpTool.msmPostHttp(web.getStringExtra("url"), null);
		assertTrue(page, page.contains(o.OrderNo) && page.contains("未支付") && page.contains("2000"));

		// A fresh screen is used for the offline choice, tag 3.
		a = start(PaytypeActivity.class, payIntent(car, o.OrderNo));
		clickTag(a, "3");
		click(a, "确认支付");
		assertEquals(PayxianxiaActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		PayxianxiaActivity x = start(PayxianxiaActivity.class);
		// Clicking the phone number text opens the dialer with that number.
		click(x, "400-800-1234");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void payCreatingOrderForOwnCarShowsServerMessage() throws Exception {
		// The seller buys their own car; the server refuses, its message is shown as a toast, no
		// order is stored and the screen stays open.
		logIn(seller);
		PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, null));
		clickTag(a, "1");
		click(a, "确认支付");
		awaitToast("不能购买自己的车辆");
		assertTrue(StubServer.orders.isEmpty());
		assertFalse(a.isFinishing());
	}

	// ---- my orders ----

	static void awaitRows(final ListView list, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load sets it, so both checks are needed.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void myOrdersListsBoughtAndSoldInPagesAndOpensDetail() throws Exception {
		// Ten full-payment orders on new cars, then one deposit order on the setUp car: eleven
		// orders, more than the ten rows of the first page.
		for (int i = 0; i < 10; i++) {
			order(buyer, car(seller, "车" + i, "100000"), "2", null);
		}
		Order last = order(buyer, car, "1", "2000");
		logIn(buyer);
		MyOrderActivity a = start(MyOrderActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_list_view_0);
		ListView bought = pull.getRefreshableView();
		awaitRows(bought, 10);
		// Runs layout so getChildAt returns rows; the newest order, the deposit one, comes first.
		shadowOf(Looper.getMainLooper()).idle();
		View row = bought.getChildAt(0);
		assertEquals("奥迪A4L 2018款", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The price 150000 is shown in units of ten thousand: 150000 / 10000 = 15.0.
		assertEquals("出售价格15.0万", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
		assertEquals(R.drawable.yiyuding, drawable((ImageView) row.findViewById(R.id.iv_yuding)));
		assertEquals(R.drawable.daifuquankuan, drawable((ImageView) bought.getChildAt(1).findViewById(R.id.iv_yuding)));

		// a next page the server refuses says so over the rows, and the next pull asks for it again
		StubServer.findUser(buyer).IsDelete = "1";
		// A negative pull drags from the bottom and asks for the next page; the refused page shows
		// a toast and leaves the ten rows, so the no-data view stays hidden.
		pull(pull, -400);
		awaitToast("用户不存在，请重新登录");
		assertEquals(View.GONE, a.findViewById(R.id.ll_no_data).getVisibility());
		StubServer.findUser(buyer).IsDelete = "0";
		pull(pull, -400);
		// The pull is still running and came from the bottom, so it is a next-page load.
		assertTrue(pull.isRefreshing());
		assertFalse(pull.hasPullFromTop());
		// The second page holds the one remaining order: 10 + 1 = 11.
		awaitRows(bought, 11);
		assertFalse(pull.isRefreshing());
		pull(pull, -400);
		// A third bottom pull finds no more pages and stops refreshing at once.
		awaitToast("已经是最后一页");
		assertFalse(pull.isRefreshing());
		// Holding the server lock keeps the first-page reload from finishing, which shows the old
		// rows are not cleared while it runs.
		synchronized (StubServer.LOCK) { // the rows stay until the first page is back
			pull(pull, 400);
			assertEquals(11, bought.getAdapter().getCount());
		}
		assertTrue(pull.hasPullFromTop());
		awaitRows(bought, 10);

		row = bought.getChildAt(0);
		row.performClick();
		Intent open = nextStarted(a);
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(last.ID, open.getStringExtra("id"));
		// Opened from the bought list, the detail gets index 1; from the sold list it gets index
		// 2.
		assertEquals(1, open.getIntExtra("index", 0));

		// The buyer has sold nothing, so the sold tab shows its no-data view and p1 stays hidden.
		clickTag(a, "1");
		awaitShown(a.findViewById(R.id.ll_no_data));
		assertEquals(View.GONE, a.findViewById(R.id.p1).getVisibility());

		logIn(seller);
		MyOrderActivity s = start(MyOrderActivity.class);
		clickTag(s, "1");
		ListView sold = list(s, R.id.pull_list_view_1);
		awaitRows(sold, 10);
		shadowOf(Looper.getMainLooper()).idle();
		sold.getChildAt(0).performClick();
		open = nextStarted(s);
		assertEquals(last.ID, open.getStringExtra("id"));
		assertEquals(2, open.getIntExtra("index", 0));
	}

	// ---- order detail ----

	static void awaitStatus(final Order o, final String status) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the Order object the server changes when the screen acts.
				return status.equals(o.Status);
			}
		});
	}

	static void awaitBadge(final OrderDetailActivity a, final int badge) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return badge == drawable((ImageView) a.findViewById(R.id.iv_yuding));
			}
		});
	}

	static View dialog() {
		// The newest dialog must be showing; its decor view lets the text helpers find its
		// buttons.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	@Test
	public void orderDetailShowsOrderAndBuyerPaysDeposit() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		logIn(buyer);
		OrderDetailActivity a = detail(o, 1);
		assertEquals("奥迪A4L 2018款", text(a, R.id.tv_title));
		assertEquals("出售价格15.0万", text(a, R.id.tv_money));
		assertEquals("卖       方：顺达车行", text(a, R.id.name1));
		assertEquals("买       方：13900000002", text(a, R.id.name2));
		assertEquals(R.drawable.a1, drawable((ImageView) a.findViewById(R.id.dengji1)));
		assertEquals("付款方式：预付款", text(a, R.id.fukuanfangshi));
		assertEquals("成交金额：15.0万", text(a, R.id.chengjiaojine));
		assertEquals(R.drawable.yiyuding, drawable((ImageView) a.findViewById(R.id.iv_yuding)));
		// Before any payment there is one row: the buyer owes the 2000 deposit.
		assertEquals("买       方：|zhuangtaiweifu1|应付金额：2000元|等待支付\n", rows(a));
		assertEquals(o.OrderNo, ((TextView) ((ListView) a.findViewById(R.id.myListView)).getChildAt(0)
				.findViewById(R.id.tv_ordernumber)).getText().toString());

		click(a, "支付定金");
		org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1000, pay.requestCode);
		assertEquals(PaytypeActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(o.OrderNo, pay.intent.getStringExtra("orderNumber"));
		assertEquals("买车定金", pay.intent.getStringExtra("orderName"));
		// A cancelled result from the pay screen makes the detail finish.
		shadowOf(a).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		logIn(seller);
		// Before the buyer pays, the seller sees the earnest-money label but cannot click it.
		OrderDetailActivity s = detail(o, 2);
		assertEquals("支付诚意金", text(s, R.id.status2_but));
		assertFalse(s.findViewById(R.id.status2_but).isClickable());
	}

	@Test
	public void sellerPaysEarnestMoneyThroughPaymentScreens() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		// One markPaid moves a deposit order to deposit paid, which makes the seller's earnest
		// money due.
		StubServer.markPaid(o);
		logIn(seller);
		OrderDetailActivity s = detail(o, 2);
		assertEquals(R.drawable.jiaobiaochengyijin, drawable((ImageView) s.findViewById(R.id.iv_yuding)));
		// The buyer row shows the paid deposit with its payment time; the seller row owes 1000,
		// with no unit after the amount.
		assertEquals("买       方：|zhuangtaiyifu1|已付金额：2000元|" + o.DepositTime + "\n"
				+ "卖       方：|zhuangtaichengyi1|应付金额：1000|等待支付\n", rows(s));
		click(s, "支付诚意金");
		Intent in = nextStarted(s);
		assertEquals(ChengYiJinPaymentActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("tag", 0));

		ChengYiJinPaymentActivity c = start(ChengYiJinPaymentActivity.class, in);
		// The earnest-money screen hides the deposit part and shows the fixed 1000.
		assertEquals(View.GONE, c.findViewById(R.id.dingjin_ll).getVisibility());
		assertEquals("诚意金：￥", text(c, R.id.quankuan_tv));
		assertEquals("1000", text(c, R.id.all_money));
		click(c, "下一步");
		Intent pay = nextStarted(c);
		assertEquals(PaytypeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("诚意金", pay.getStringExtra("orderName"));
		assertEquals("1000", pay.getStringExtra("orderMoney"));
		assertEquals(o.OrderNo, pay.getStringExtra("orderNumber"));

		PaytypeActivity p = start(PaytypeActivity.class, pay);
		clickTag(p, "1");
		click(p, "确认支付");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !StubServer.payments.isEmpty();
			}
		});
		assertEquals("1000", StubServer.payments.get(0).Amount);
	}

	@Test
	public void buyerPaysBalanceOrFullPriceWithCountdown() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		// Two markPaid calls pass deposit and earnest money, leaving the buyer's balance due.
		StubServer.markPaid(o);
		StubServer.markPaid(o);
		logIn(buyer);
		OrderDetailActivity a = detail(o, 1);
		assertEquals(R.drawable.daifuweikuan, drawable((ImageView) a.findViewById(R.id.iv_yuding)));
		// The balance is price minus deposit, 150000 - 2000 = 148000, shown as a double
		// "148000.0".
		assertTrue(rows(a), rows(a).endsWith("买       方：|zhuangtaiweikuan1|应付金额：148000.0元|等待支付\n"));
		// Right after the step the countdown shows 6 days 23 hours left.
		assertTrue(text(a, R.id.status0_tv1), text(a, R.id.status0_tv1).startsWith("剩余交易时间：6天23小时"));
		click(a, "支付尾款");
		ChengYiJinPaymentActivity c = start(ChengYiJinPaymentActivity.class, nextStarted(a));
		assertEquals("车辆尾款：￥", text(c, R.id.quankuan_tv));
		assertEquals("148000.0", text(c, R.id.all_money));
		clickTag(c, "1");
		click(c, "下一步");
		Intent pay = nextStarted(c);
		assertEquals("车辆尾款", pay.getStringExtra("orderName"));
		assertEquals(1, pay.getIntExtra("index", 0));

		// A full-payment order on a new car at 200000 shows its whole price due, again as a
		// double.
		Order full = order(buyer, car(seller, "宝马3系", "200000"), "2", null);
		OrderDetailActivity f = detail(full, 1);
		assertEquals(R.drawable.daifuquankuan, drawable((ImageView) f.findViewById(R.id.iv_yuding)));
		assertEquals("买       方：|zhuangtaiquankuan2|应付金额：200000.0元|等待支付\n", rows(f));
		assertTrue(text(f, R.id.status2_tv), text(f, R.id.status2_tv).startsWith("剩余交易时间：6天23小时"));
		click(f, "支付全款");
		c = start(ChengYiJinPaymentActivity.class, nextStarted(f));
		assertEquals("全款：￥", text(c, R.id.quankuan_tv));
		click(c, "下一步");
		pay = nextStarted(c);
		assertEquals("全款", pay.getStringExtra("orderName"));
		assertEquals(2, pay.getIntExtra("index", 0));
		assertEquals("200000.0", pay.getStringExtra("orderMoney"));
	}

	/** A reload that finds the order in another status stops the countdown of the old one. */
	@Test
	public void countdownEndsWithItsStatus() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		StubServer.markPaid(o);
		StubServer.markPaid(o);
		logIn(seller);
		// A controller is used so the screen can be paused and resumed to force a reload.
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", o.ID).putExtra("index", 2)).setup();
		OrderDetailActivity s = c.get();
		awaitText(s, R.id.fukuanfangshi, "付款方式：预付款");
		// A third markPaid moves the order to fully paid while the screen still shows the old
		// status.
		StubServer.markPaid(o);
		c.pause().resume();
		String handover = "友   情  提  示：买方已经支付全款，请尽快联系买方进行车辆交接";
		awaitText(s, R.id.status2_tv, handover);
		// Advancing the clock two seconds would let a still-running old countdown overwrite the
		// text; it must stay the handover notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(handover, text(s, R.id.status2_tv));
	}

	@Test
	public void refundNeedsReasonAndClosesOrder() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		StubServer.markPaid(o);
		logIn(buyer);
		OrderDetailActivity a = detail(o, 1);
		click(a, "申请退款");
		View d = dialog();
		// An empty reason is refused with a toast and the dialog stays open.
		click(d, "退款");
		awaitToast("退款原因不能为空");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((TextView) d.findViewById(R.id.content)).setText("车况与描述不符");
		click(d, "退款");
		// A refund closes the order (status 7), sets the refund status and keeps the reason.
		awaitStatus(o, "7");
		assertEquals("1", o.RefundStatus);
		assertEquals("车况与描述不符", o.RefundReason);
		awaitBadge(a, R.drawable.jiaobiaoguanbi);

		// A second order, deposit 5000, paid twice so the seller's earnest money can be refunded.
		Order other = order(buyer, car(seller, "宝马3系", "200000"), "1", "5000");
		StubServer.markPaid(other);
		StubServer.markPaid(other);
		logIn(seller);
		OrderDetailActivity s = detail(other, 2);
		click(s, "诚意金退款");
		d = dialog();
		((TextView) d.findViewById(R.id.content)).setText("车已另售");
		click(d, "退款");
		awaitStatus(other, "7");
		assertEquals("1", other.SellRefundStatus);
	}

	@Test
	public void buyerConfirmsReceiptAndCommentsSellerAnswers() throws Exception {
		// A full-payment order paid once is fully paid, so the buyer can confirm receipt.
		Order o = order(buyer, car, "2", null);
		StubServer.markPaid(o);
		logIn(buyer);
		OrderDetailActivity a = detail(o, 1);
		assertEquals(R.drawable.jiaobiaoquankuan, drawable((ImageView) a.findViewById(R.id.iv_yuding)));
		assertEquals("买       方：|zhuangtaiquankuan1|已付金额：150000.0元|" + o.FullMoneyTime + "\n", rows(a));
		click(a, "确认收车");
		View d = dialog();
		assertNotNull(find(d, "确定要进行收车吗？"));
		click(d, "确定");
		// Confirming receipt sets status 6; the buyer's comment then sets status 0 and the badge
		// to done.
		awaitStatus(o, "6");
		awaitBadge(a, R.drawable.yishouche);

		type(a, R.id.status1_et, "车况很好");
		click(a, "提交评价");
		awaitStatus(o, "0");
		awaitBadge(a, R.drawable.jiaobiaowancheng);
		awaitText(a, R.id.status2_tv, "卖家回复：等待卖家进行回复");

		logIn(seller);
		// The seller's reply shows the buyer's comment on the seller side and the reply on a fresh
		// buyer detail.
		OrderDetailActivity s = detail(o, 2);
		type(s, R.id.status1_et, "谢谢惠顾");
		click(s, "提交评价");
		awaitText(s, R.id.status2_tv, "买家评论：车况很好");
		logIn(buyer);
		assertEquals("卖家回复：谢谢惠顾", text(detail(o, 1), R.id.status2_tv));
	}

	@Test
	public void lockedOrderOffersNoAction() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		// Changed under the server lock so no server thread reads the order mid-change.
		synchronized (StubServer.LOCK) {
			o.IsClock = "1";
		}
		logIn(buyer);
		OrderDetailActivity a = detail(o, 1);
		assertEquals("订单已锁定", text(a, R.id.status2_but));
		// A locked order shows only the locked label and no pay-deposit button.
		assertNull(find(a.getWindow().getDecorView(), "支付定金"));
	}

	@Test
	public void orderDetailCallsAndMessagesTheOtherSide() throws Exception {
		Order o = order(buyer, car, "1", "2000");
		logIn(buyer);
		OrderDetailActivity a = detail(o, 1);
		click(a, "拨打电话");
		// Each side dials the other user's login number.
		assertEquals("tel:13900000001", nextStarted(a).getDataString());
		click(a, "站内信");
		Intent msg = nextStarted(a);
		assertEquals(ZhanNeiXinActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("顺达车行", msg.getStringExtra("ToName"));
		assertEquals(seller, msg.getStringExtra("ToID"));
		// With no current user the message button opens the login screen instead.
		Common.currUser = null;
		click(a, "站内信");
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		logIn(seller);
		OrderDetailActivity s = detail(o, 2);
		click(s, "拨打电话");
		assertEquals("tel:13900000002", nextStarted(s).getDataString());
		click(s, "站内信");
		Intent toBuyer = nextStarted(s);
		assertEquals(buyer, toBuyer.getStringExtra("ToID"));
		ZhanNeiXinActivity m = start(ZhanNeiXinActivity.class, toBuyer);
		// The recipient label uses the user name the server holds.
		assertEquals("收信人：" + StubServer.findUser(buyer).UserName, text(m, R.id.shoujianren));
		type(m, R.id.content, "车已备好");
		click(m, "发送");
		awaitToast("站内信已发送");
		// Reads the buyer's unread inbox straight from the server to check the message was stored.
		JSONArray inbox = post("/App/User/Message.aspx", "action", "messagelist", "page", "1", "pageSize", "10",
				"UserID", buyer, "IsRead", "0").getJSONArray("result");
		assertEquals(1, inbox.length());
		assertEquals(seller, inbox.getJSONObject(0).getString("FromID"));

		// an order that did not load: 站内信 does nothing
		Order none = new Order();
		none.ID = "999";
		OrderDetailActivity f = detail(none, 1);
		click(f, "站内信");
		assertNull(nextStarted(f));
	}

	// ---- send a message ----

	@Test
	public void sendMessageReachesTheOtherUser() throws Exception {
		logIn(buyer);
		Intent in = new Intent().putExtra("ToName", "顺达车行").putExtra("ToID", seller);
		ZhanNeiXinActivity a = start(ZhanNeiXinActivity.class, in);
		assertEquals("发信人：我", text(a, R.id.fajianren));
		assertEquals("收信人：顺达车行", text(a, R.id.shoujianren));
		click(a, "发送");
		// Empty content is refused with a toast and nothing is stored.
		awaitToast("请输入内容");
		assertTrue(StubServer.messages.isEmpty());

		type(a, R.id.content, "这辆车还在吗？");
		click(a, "发送");
		awaitToast("站内信已发送");
		// A sent message shows a toast and closes the screen.
		assertTrue(a.isFinishing());
		JSONArray inbox = post("/App/User/Message.aspx", "action", "messagelist", "page", "1", "pageSize", "10",
				"UserID", seller, "IsRead", "0").getJSONArray("result");
		assertEquals(1, inbox.length());
		assertEquals("这辆车还在吗？", inbox.getJSONObject(0).getString("Contents"));
		assertEquals(buyer, inbox.getJSONObject(0).getString("FromID"));
	}

	@Test
	public void sendMessageToUnknownUserShowsServerMessage() throws Exception {
		logIn(buyer);
		// An id the server has no user for; the server's message is shown and the screen stays
		// open.
		ZhanNeiXinActivity a = start(ZhanNeiXinActivity.class, new Intent().putExtra("ToName", "某人").putExtra("ToID", "999"));
		type(a, R.id.content, "你好");
		click(a, "发送");
		awaitToast("收信人不存在");
		assertFalse(a.isFinishing());
	}
}
