package com.garlelin.dangcheyuan;

import static com.garlelin.dangcheyuan.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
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
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.MD5;
import com.garlelin.dangcheyuan.util.ZFBPAYUtil;
import com.garlelin.dangcheyuan.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import stubserver.Order;
import stubserver.Payment;
import stubserver.StubServer;

/** Buying a car, paying, my orders, the order detail and messages, against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	static final String ORDER = "/App/Order/Order.aspx";
	static final String USER = "/App/User/User.aspx";

	String seller, buyer, car;

	@Before
	public void setUp() throws Exception {
		server();
		Common.currUser = null;
		seller = user("13900000001", "顺达车行");
		buyer = user("13900000002", null);
		car = car(seller, "奥迪A4L 2018款", "150000");
	}

	@After
	public void tearDown() {
		WXAPIFactory.payErrCode = -2;
		PayTask.resultStatus = "6001";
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

	/** Registers a user (SMS code through the gateway); a company name also completes the profile, as sellers need. */
	static String user(String mobile, String company) throws Exception {
		HttpTool.msmPostHttp(Common.SMS_URL, map("mobile", mobile, "content", "您的验证码是246810，10分钟内有效。"));
		String id = post(USER, "action", "reg", "Mobile", mobile, "Password", MD5.getMD5("pw").substring(0, 16),
				"MobileVerifyCode", "246810").getJSONObject("result").getString("ID");
		if (company != null) {
			post(USER, "action", "saveinfo", "UserID", id, "CityID", "4401", "Address", "天河路1号", "CompanyName", company,
					"ContactName", "张三", "ContactMobile", mobile, "AccountBank", "工商银行", "AccountName", company,
					"AccountID", "6222000011112222");
		}
		return id;
	}

	static String car(String seller, String title, String price) throws Exception {
		return post("/App/Product/Supply.aspx", "action", "merge", "UserID", seller, "ModelID", "101", "Title", title,
				"NowPrice", price, "GetLicenseTime", "2018-5-1", "Minmodel", "30000").getString("result");
	}

	/** An order made by the buyer through create: payType 1 with a deposit, or 2 (full). */
	static Order order(String buyer, String car, String payType, String deposit) throws Exception {
		String no = post(ORDER, "action", "create", "UserID", buyer, "ID", car, "payType", payType, "Deposit", deposit)
				.getString("result");
		return StubServer.findOrder(no);
	}

	static void logIn(String id) throws Exception {
		UserEntity u = new UserEntity();
		u.setID(id);
		u.setLogin(true);
		Common.currUser = u;
	}

	// ---- screen helpers ----

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void awaitText(final Activity a, final int id, final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	static void awaitStarted(final Activity a) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}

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
		ListView list = (ListView) a.findViewById(R.id.myListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int img = drawable((ImageView) row.findViewById(R.id.zhuangtai_iv));
			sb.append(((TextView) row.findViewById(R.id.zhuangtai_tv)).getText()).append('|')
					.append(a.getResources().getResourceEntryName(img)).append('|')
					.append(((TextView) row.findViewById(R.id.type)).getText())
					.append(((TextView) row.findViewById(R.id.money)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.time)).getText()).append('\n');
		}
		return sb.toString();
	}

	/** A finger pulling the list: down from the top (dy > 0) or up from the bottom (dy < 0). */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	// ---- 1. buy a car ----

	@Test
	public void buyCarWithDepositOrFullPayment() throws Exception {
		Intent in = new Intent().putExtra("id", car).putExtra("money", "150000");
		final PaymentActivity a = start(PaymentActivity.class, in);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "不低于1000元".equals(String.valueOf(((TextView) a.findViewById(R.id.money)).getHint()));
			}
		});
		assertEquals("150000", text(a, R.id.all_money));
		assertTrue(((RadioButton) a.findViewById(R.id.radio0)).isChecked());

		click(a, "下一步");
		awaitToast("请输入订金金额");
		type(a, R.id.money, "999");
		click(a, "下一步");
		awaitToast("订金不能低于1000元");
		assertNull(nextStarted(a));

		clickTag(a, "1");
		assertTrue(((RadioButton) a.findViewById(R.id.radio1)).isChecked());
		clickTag(a, "0");
		type(a, R.id.money, "2000");
		click(a, "下一步");
		Intent next = nextStarted(a);
		assertEquals(PaytypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("index", 0));
		assertEquals(car, next.getStringExtra("id"));
		assertEquals("买车定金", next.getStringExtra("orderName"));
		assertEquals("2000", next.getStringExtra("orderMoney"));
		assertTrue(a.isFinishing());

		PaymentActivity full = start(PaymentActivity.class, in);
		clickTag(full, "1");
		click(full, "下一步");
		next = nextStarted(full);
		assertEquals(2, next.getIntExtra("index", 0));
		assertEquals("买车全款", next.getStringExtra("orderName"));
		assertEquals("150000", next.getStringExtra("orderMoney"));
	}

	// ---- 2. pay ----

	static Intent payIntent(String car, String orderNumber) {
		return new Intent().putExtra("index", 1).putExtra("id", car).putExtra("orderName", "买车定金")
				.putExtra("orderMoney", "2000").putExtra("orderNumber", orderNumber).putExtra("isJump", true);
	}

	/** Hands WeChat's answer (the intent its sendReq started) to the app's WXPayEntryActivity. */
	static WXPayEntryActivity weChatAnswers() {
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, started[0]);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
		return entry;
	}

	@Test
	public void payByWeChatCreatesOrderAndStaysUnpaidUnlessWeChatReportsPaid() throws Exception {
		logIn(buyer);
		PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, null));
		click(a, "确认支付");
		awaitToast("请选择支付方式");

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
		java.lang.reflect.Field f = PaytypeActivity.class.getDeclaredField("request");
		f.setAccessible(true);
		PayReq req = (PayReq) f.get(a);
		assertEquals(Common.WXPAY_APP_ID, req.appId);
		assertEquals(Common.WXPAY_MCH_ID, req.partnerId);
		assertEquals("wx" + p.TradeNo.substring(2), req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertTrue(req.sign, req.sign.matches("[0-9A-F]{32}"));
		assertFalse(a.isFinishing());
		assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.payErrCode = 0;
		click(a, "确认支付");
		weChatAnswers();
		awaitToast("支付成功");
		assertEquals(1, StubServer.orders.size());
		assertEquals(MyOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void payByAlipaySignsOrderInfoAndStaysUnpaidUnlessAlipayReportsPaid() throws Exception {
		logIn(buyer);
		Order o = order(buyer, car, "1", "3000");
		final PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, o.OrderNo));
		clickTag(a, "1");
		click(a, "确认支付");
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
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(Common.ZFB_PRIVATE, Base64.DEFAULT)));
		PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
		Signature s = Signature.getInstance("SHA1WithRSA");
		s.initVerify(pub);
		s.update(info.getBytes("UTF-8"));
		assertTrue(s.verify(Base64.decode(ZFBPAYUtil.sign(info), Base64.DEFAULT)));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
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
		clickTag(a, "2");
		click(a, "确认支付");
		Intent web = nextStarted(a);
		assertEquals(WebViewContantTitleActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("快钱支付", web.getStringExtra("title"));
		String page = HttpTool.msmPostHttp(web.getStringExtra("url"), null);
		assertTrue(page, page.contains(o.OrderNo) && page.contains("未支付") && page.contains("2000"));

		a = start(PaytypeActivity.class, payIntent(car, o.OrderNo));
		clickTag(a, "3");
		click(a, "确认支付");
		assertEquals(PayxianxiaActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		PayxianxiaActivity x = start(PayxianxiaActivity.class);
		click(x, "400-800-1234");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void payCreatingOrderForOwnCarShowsServerMessage() throws Exception {
		logIn(seller);
		PaytypeActivity a = start(PaytypeActivity.class, payIntent(car, null));
		clickTag(a, "1");
		click(a, "确认支付");
		awaitToast("不能购买自己的车辆");
		assertTrue(StubServer.orders.isEmpty());
		assertFalse(a.isFinishing());
	}
}
