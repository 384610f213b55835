/*
 * Lets the user pick one of four payment methods for an order and then drives that payment to
 * completion. payType() records the tapped option. onNext() then creates the order with Submit
 * when no order number was passed in; otherwise it opens a follow-up screen or runs SubmitTwo.
 * Those tasks fetch a WeChat prepay id or an Alipay order number into shared fields on a
 * background thread. Their onPostExecute then either posts handler message 0 (genPayReq plus
 * sendReq) or calls ZFBPAY, which runs PayTask on a thread and posts message 100. An Alipay status
 * of 9000, or a "PAY_STATUS" broadcast with errCode 0, reaches paySuc, whose message 200 opens
 * MyOrderActivity and finishes this screen.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.PayResult;
import com.garlelin.dangcheyuan.util.Utils;
import com.garlelin.dangcheyuan.util.WXPAYUtil;
import com.garlelin.dangcheyuan.util.ZFBPAYUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 选择支付方式页面
 * 
 */

public class PaytypeActivity extends Activity {
	/**
	 * Array position equals the payment type index stored by payType(): 0 WeChat, 1 Alipay, 2 web
	 * payment page, 3 PayxianxiaActivity, matching the branches in onNext and Submit.
	 */
	private RadioButton[] radios;
	/**
	 * Replaced with a new PayReq for every WeChat attempt in handler case 0, so no field from an
	 * earlier attempt survives.
	 */
	private PayReq request;
	private IWXAPI api;

	/**
	 * orderMoney starts as the intent extra, but the Alipay branches overwrite it with the
	 * server's "Price" before ZFBPAY reads it.
	 */
	private String orderName, orderMoney;
	/**
	 * Sent to the server as the "payType" form field when the order is created; a value of 1 also
	 * adds a "Deposit" field.
	 */
	private int index;
	/**
	 * Written by Submit or SubmitTwo in doInBackground and read by genPayReq on the main thread
	 * after onPostExecute has posted message 0.
	 */
	private String PrepayID;
	private String nonceStr;
	private String timeStamp;
	private String sign;
	private BroadcastReceiver payBroadcastReceiver;
	private String appId, partnerId;
	private boolean isJump;
	private TextView dock_center_tv;
	private ImageView dock_left_iv;

	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * looper and lets the Alipay thread hand its result back to the UI.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 支付宝返回结果
				// msg.obj is the raw string returned by PayTask.pay in ZFBPAY.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Only status 9000 continues to paySuc; every other status falls into branches
				// that do nothing.
				if (TextUtils.equals(resultStatus, "9000")) {
					paySuc();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					}
				}
				break;
			// Reached only through paySuc, from either the Alipay result above or the WeChat
			// broadcast receiver.
			case 200:// 支付成功
				MyToast.show(PaytypeActivity.this, "支付成功", Toast.LENGTH_SHORT);
				Intent intent = new Intent(PaytypeActivity.this, MyOrderActivity.class);
				startActivity(intent);
				finish();
				break;
			case 0: // 微信APP支付
				// The selection is checked again so that message 0 launches WeChat only while
				// WeChat is still the chosen method.
				if (payType == 0) {
					request = new PayReq();
					genPayReq();
					api.sendReq(request);// 进入微信客户端页面
				}
				;
				break;
			default:
				break;
			}
		}

	};
	/**
	 * OneOrderNumber is null or empty until an order exists, and onNext uses that to decide
	 * between Submit and SubmitTwo. TwoOrderNumber holds the Alipay-specific number returned by
	 * the server.
	 */
	private String OneOrderNumber = "", TwoOrderNumber = "";
	/**
	 * -1 means nothing is selected yet; onNext refuses to continue until payType() stores a tag.
	 */
	private int payType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);
		// Defaults to 0 when the caller omits the extra, and is then sent as the order's payType
		// field.
		index = getIntent().getIntExtra("index", 0);
		orderName = getIntent().getStringExtra("orderName");
		orderMoney = getIntent().getStringExtra("orderMoney");
		// May be null; TextUtils.isEmpty in onNext treats null the same as empty.
		OneOrderNumber = getIntent().getStringExtra("orderNumber");
		isJump = getIntent().getBooleanExtra("isJump", false);
		// The client is created without an app id and registered right after, which has to happen
		// before api.sendReq in handler case 0.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(Common.WXPAY_APP_ID);
		// Receives "PAY_STATUS" broadcasts carrying errCode; it stays registered until onDestroy.
		payBroadcastReceiver = new PayBroadcaseReciver();
		IntentFilter filter = new IntentFilter("PAY_STATUS");
		registerReceiver(payBroadcastReceiver, filter);
		initTitleBar();
		initView();
	}

	@Override
	protected void onDestroy() {
		// 页面销毁后不再接收支付结果广播
		if (payBroadcastReceiver != null) {
			unregisterReceiver(payBroadcastReceiver);
			// Clearing the field lets the null check skip a second unregister.
			payBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);

		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("选择支付方式");

	}

	/**
	 * The View argument is never read, which is why PaySuccess can call this with null.
	 */
	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	} 

	private void initView() {
		// Element order must follow the tag values 0 to 3, because payType() indexes this array
		// with the parsed tag.
		radios = new RadioButton[] {
				(RadioButton) findViewById(R.id.radio0),
				(RadioButton) findViewById(R.id.radio1),
				(RadioButton) findViewById(R.id.radio2),
				(RadioButton) findViewById(R.id.radio3),

		};

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The loading animation is set as the background and read back as an AnimationDrawable;
		// all three tasks start and stop it around their network calls.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

	}

	/**
	 * Example: a view tagged "1" checks radios[1], unchecks the rest and sets payType to 1. A tag
	 * that is not an integer throws NumberFormatException.
	 */
	public void payType(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		for (int i = 0; i < radios.length; i++) {
			if (tag == i) {
				radios[i].setChecked(true);
			} else {
				radios[i].setChecked(false);
			}
		}
		payType = tag;
	}

	public void onNext(View view) {
		if (payType == -1) {
			MyToast.show(this, "请选择支付方式", Toast.LENGTH_SHORT);
		} else {
			// No order yet: Submit first creates it, then prepares whichever method was chosen.
			if (TextUtils.isEmpty(OneOrderNumber)) {// 一级订单号不存在的时候
				new Submit().execute();
			} else {// 一级订单号存在
				// With an existing order, the offline and web payment routes need no server call,
				// so only WeChat and Alipay go through SubmitTwo.
				if (payType == 3) {
					Intent intent = new Intent(this, PayxianxiaActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in,
							R.anim.translate_out);
					finish();
				} else if(payType==2){
					Intent intent=new Intent(this,WebViewContantTitleActivity.class);
					intent.putExtra("title", "快钱支付");
					// The URL is built from the host, the current user's id and the first-level
					// order number, joined without URL encoding.
					intent.putExtra("url", Common.HOST+"/App/KuaiQian/Pay.aspx?UserID="+Common.currUser.getID()+"&OrderNo="+OneOrderNumber);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in,
							R.anim.translate_out);
					finish();
				}else{
					new SubmitTwo().execute();
				}
			}
		}
	}

	/**
	 * 支付宝支付
	 */
	private void ZFBPAY() {

		// Needs TwoOrderNumber and the server's price, which Submit or SubmitTwo set before
		// calling this; orderName is passed for both of the first two arguments.
		String orderInfo = ZFBPAYUtil.getOrderInfo(orderName, orderName,
				orderMoney, TwoOrderNumber);
		// The local sign shadows the field of the same name, so the field is left unchanged.
		String sign = ZFBPAYUtil.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// payInfo is the order info, then &sign="<url-encoded signature>", then the sign-type pair
		// from ZFBPAYUtil.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ ZFBPAYUtil.getSignType();

		// PayTask.pay blocks until the user finishes, so it runs off the main thread and its
		// result comes back through the handler as message 100.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaytypeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 启动线程支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * 生成微信支付请求参数
	 */
	private void genPayReq() {
		// Requires request to be non-null and PrepayID to be set, both of which handler case 0
		// arranges before calling this.
		request.appId = Common.WXPAY_APP_ID;
		request.partnerId = Common.WXPAY_MCH_ID;
		request.prepayId = PrepayID; // 预支付交易会话ID
		request.packageValue = "Sign=WXPay";
		request.nonceStr = WXPAYUtil.genNonceStr();// 生成随机串，防重发
		request.timeStamp = String.valueOf(WXPAYUtil.genTimeStamp());

		// The six signed keys are added in alphabetical order, and their values are the same ones
		// placed on the request, so the signature matches what is sent.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", request.appId));
		signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
		signParams.add(new BasicNameValuePair("package", request.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));

		request.sign = WXPAYUtil.genAppSign(signParams);
	}

	/**
	 * 支付成功
	 */
	public void paySuc() {
		// Going through the handler puts the toast, navigation and finish on the main thread
		// whoever calls this.
		handler.sendEmptyMessage(200);
	}

	/**
	 * 监听微信支付成功后的广播
	 * 
	 * 
	 */

	private class PayBroadcaseReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode defaults to 100, so only an explicit 0 counts as success.
			int errCode = intent.getIntExtra("errCode", 100);
			// 正确返回0
			if (errCode == 0) {
				// 支付成功
				paySuc();

			}
		}
	}

	/**
	 * 网络请求支付结果
	 * 
	 * 
	 */
	private class PaySuccess extends AsyncTask<String, String, String> {
		/**
		 * flag false means the network check failed; doInBackground then returns "n" and msg
		 * carries the network-unavailable text. params[0] is the trade order number.
		 */
		String msg = "加载失败";
		boolean flag = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(PaytypeActivity.this)) {
				msg = "当前网络不可用";
				flag = false;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			if (!flag)
				return "n";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getpaystatus");// 获取支付结果
			map.put("TradeOrderNo", params[0]);
			try {
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				// msg is overwritten with the server message before the status check, so a failing
				// ret shows the server's text; an exception keeps whatever msg held.
				msg = ob.getString("message");// 提示信息
				if ("0".equals(status)) {
					return "y";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "n";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden only while the animation is running, which onPreExecute
			// started.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if ("y".equals(result)) {
				MyToast.show(PaytypeActivity.this, "支付成功", Toast.LENGTH_SHORT);
				// On success this screen closes with the back animation.
				clickLeft(null);
			} else {
				MyToast.show(PaytypeActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 调支付指令
	 */
	private class Submit extends AsyncTask<String, String, String> {
		private String msg = "加载失败";// 提示信息
		private String NET_WORK = "network";
		/**
		 * Here flag true means no network, the opposite of PaySuccess's flag.
		 */
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(PaytypeActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "create");
			// Common.currUser must be set (a logged-in user) or this throws, and the exception
			// path returns "n".
			map.put("UserID", Common.currUser.getID());
			map.put("payType", index + "");
			// The "id" extra is read from the activity's intent at request time.
			map.put("ID", getIntent().getStringExtra("id"));
			if (index == 1) {
				map.put("Deposit", orderMoney);
			}
			try {
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");				
				if ("0".equals(status)) {
					// Saving the order number means that a later onNext, after a failed prepay
					// step, goes through SubmitTwo rather than creating a second order.
					OneOrderNumber = ob.getString("result");
					if (payType == 0) {// 微信支付
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("action", "weixinpay");
						map2.put("OrderNO", OneOrderNumber);
						map2.put("UserID", Common.currUser.getID());
						String json2 = HttpTool.postHttp(
								"App/weixin/prepayid.aspx", map2);
						LogUtil.i(json2);
						JSONObject obj = new JSONObject(json2);
						String status2 = obj.getString("ret");
						if ("0".equals(status2)) {
							PrepayID = obj.getJSONObject("result").getString(
									"prepayId");
						} else {
							msg = obj.getString("message");
							return "n";
						}
					} else if (payType == 1) {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("action", "getalipayorderno");
						map2.put("OrderNO", OneOrderNumber);
						map2.put("UserID", Common.currUser.getID());
						String json2 = HttpTool.postHttp(
								"/app/alipay/orderno.aspx", map2);
						LogUtil.i(json2);
						JSONObject obj = new JSONObject(json2);
						String status2 = obj.getString("ret");
						if ("0".equals(status2)) {
							// Both the Alipay order number and the amount come from the server
							// result, replacing the values passed in.
							TwoOrderNumber = obj.getJSONObject("result")
									.getString("OrderNo");
							orderMoney = obj.getJSONObject("result").getString(
									"Price");
						} else {
							msg = obj.getString("message");
							return "n";
						}
					}
					// For payType 2 or 3 no second request is made; creating the order is enough.
					return "y";
				} else {
					msg = ob.getString("message");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after any exception, such as a network or JSON error, leaving msg at its
			// default or last server message.
			return "n";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			// NET_WORK, "y" and "n" are the only values doInBackground returns, and each gets its
			// own branch.
			if (NET_WORK.equals(result)) {
				MyToast.show(PaytypeActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				if (payType == 0) {// 微信支付
					// WeChat goes through handler message 0, which builds and sends the PayReq
					// using the PrepayID stored above.
					handler.sendEmptyMessage(0);
				} else if (payType == 1) {// 支付宝支付
					ZFBPAY();
				} else if (payType == 2) {// 快钱支付
					Intent intent = new Intent(PaytypeActivity.this,
							WebViewContantTitleActivity.class);
					intent.putExtra("title", "快钱支付");
					intent.putExtra(
							"url",
							Common.HOST + "/App/KuaiQian/Pay.aspx?UserID="
									+ Common.currUser.getID() + "&OrderNo="
									+ OneOrderNumber);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in,
							R.anim.translate_out);
					finish();
				} else if (payType == 3) {// 线下支付
					Intent intent = new Intent(PaytypeActivity.this,
							PayxianxiaActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in,
							R.anim.translate_out);
					finish();
				}
			} else if ("n".equals(result)) {
				MyToast.show(PaytypeActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Same as Submit without order creation: it uses the existing OneOrderNumber and only prepares
	 * WeChat or Alipay, matching the payType values onNext sends here.
	 */
	private class SubmitTwo extends AsyncTask<String, String, String> {
		private String msg = "加载失败";// 提示信息
		private String NET_WORK = "network";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(PaytypeActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			// flag is set in onPreExecute when no network is available, which skips every request.
			if (flag) {
				return NET_WORK;
			}
			try {
				if (payType == 0) {// 微信支付
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("action", "weixinpay");
					map2.put("OrderNO", OneOrderNumber);
					map2.put("UserID", Common.currUser.getID());
					String json2 = HttpTool.postHttp(
							"App/weixin/prepayid.aspx", map2);
					LogUtil.i(json2);
					JSONObject obj = new JSONObject(json2);
					String status2 = obj.getString("ret");
					if ("0".equals(status2)) {
						PrepayID = obj.getJSONObject("result").getString(
								"prepayId");
					} else {
						msg = obj.getString("message");
						return "n";
					}
				} else if (payType == 1) {
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("action", "getalipayorderno");
					map2.put("OrderNO", OneOrderNumber);
					map2.put("UserID", Common.currUser.getID());
					String json2 = HttpTool.postHttp(
							"/app/alipay/orderno.aspx", map2);
					LogUtil.i(json2);
					JSONObject obj = new JSONObject(json2);
					String status2 = obj.getString("ret");
					if ("0".equals(status2)) {
						TwoOrderNumber = obj.getJSONObject("result").getString(
								"OrderNo");
						orderMoney = obj.getJSONObject("result").getString(
								"Price");
					} else {
						msg = obj.getString("message");
						return "n";
					}
				}
				// A payType other than 0 or 1 makes no request and returns "y", and onPostExecute
				// then does nothing for it.
				return "y";

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "n";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(PaytypeActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// Continues exactly as Submit does for the two methods this task prepares.
				if (payType == 0) {// 微信支付
					handler.sendEmptyMessage(0);
				} else if (payType == 1) {// 支付宝支付
					ZFBPAY();
				}
			} else if ("n".equals(result)) {
				MyToast.show(PaytypeActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

}
