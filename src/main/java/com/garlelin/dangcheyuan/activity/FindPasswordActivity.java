/*
 * Lets a user reset the password for a mobile number. The user validates the number, requests an
 * SMS code, and the code button then counts down 60 seconds before it can be used again. The form
 * is then checked and the reset is posted from a background task. The expected code lives in the
 * shared Common.SMSNUM: getCode clears it before requesting a new code, and the countdown clears
 * it when it runs out. clickRegiste only posts when the typed code matches it, and on success the
 * credentials are saved locally and the screen closes.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MD5;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/** 找回密码 */
public class FindPasswordActivity extends Activity {

	private ImageView dock_left_iv;
	private TextView dock_center_tv;
	private TextView dock_right_tv;
	/**
	 * Stays -1 when the intent carries no "type" extra; any other value makes onCreate also read
	 * the "name" and "id" extras.
	 */
	private int type = -1;
	private EditText username_et;
	private EditText password_et;
	private EditText password_again_et;
	private EditText code_et;
	private TextView code_button;

	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	private Animation shake;
	private String assetname;
	private String assetid;
	private int SEND_CODE = 10, BIJIAO_CODE = 11;
	/**
	 * Seconds left before another code may be requested; getCode resets it to 60.
	 */
	private int time = 60; // 倒计时时间
	/**
	 * Each message 1 is one tick: decrement, show the remaining seconds and re-post itself a
	 * second later while time > 0. Starting from 60, the first tick shows 59, and the sixtieth
	 * tick reaches 0. That final tick clears Common.SMSNUM, so the old code no longer matches, and
	 * re-enables the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				time--;
				if (time > 0) {
					code_button.setText(time + "秒后重新获取");
					handler.sendEmptyMessageDelayed(1, 1000);
				} else if (time == 0) {
					Common.SMSNUM = "";
					code_button.setText("获取验证码");
					code_button.setClickable(true);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		type = getIntent().getIntExtra("type", -1);
		if (type != -1) {
			assetname = getIntent().getStringExtra("name");
			assetid = getIntent().getStringExtra("id");
		}
		initTitleBar();
		initView();
	}

	// 初始化标题
	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("找回密码");
		dock_right_tv = (TextView) findViewById(R.id.dock_right_tv);
		dock_right_tv.setText("登录");

	}

	private void initView() {
		username_et = (EditText) findViewById(R.id.et_activity_registe_username);
		password_et = (EditText) findViewById(R.id.et_activity_registe_password);
		password_again_et = (EditText) findViewById(R.id.password_again);
		code_et = (EditText) findViewById(R.id.et_activity_registe_code);
		code_button = (TextView) findViewById(R.id.code_button);

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The drawable set here is an animation list, so getBackground can be cast to
		// AnimationDrawable, which Registe starts and stops around the request.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		shake = AnimationUtils.loadAnimation(this, R.anim.edittext_null_anim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown doesn't keep re-posting or touch views after the
		// activity is gone.
		handler.removeMessages(1);
	}

	public void getCode(View v) {
		// Empty input shakes the field; a non-empty but invalid number shows a toast instead.
		String mobileNumber = username_et.getText().toString().trim();
		if (TextUtils.isEmpty(mobileNumber)) {
			username_et.startAnimation(shake);
		} else {
			if (!Utils.isMobileNO(mobileNumber)) {
				MyToast.show(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			} else {
				if (Utils.isOpenNetwork(getApplicationContext())) {
					// Restart the countdown and disable the button; the first tick runs at once,
					// so the label changes immediately.
					time = 60;
					code_button.setClickable(false);
					handler.sendEmptyMessage(1);
					// Clear the previous code and its expiry before sending, so a code from an
					// earlier request cannot pass the check in clickRegiste.
					Common.SMSNUM = "";
					Common.SMSOVERTIME = "";
					new Utils.sendMsg(this).execute(mobileNumber);
				} else {
					MyToast.show(this, "当前网络不可用", Toast.LENGTH_SHORT);
				}

			}
		}
	}

	public void clickRegiste(View v) {
		// Unlike getCode, this number is not trimmed before validation.
		String mobileNumber = username_et.getText().toString();
		if (TextUtils.isEmpty(mobileNumber)) {
			username_et.startAnimation(shake);
		} else {
			if (!Utils.isMobileNO(mobileNumber)) {
				MyToast.show(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			} else {
				String pwd = password_et.getText().toString();
				if (TextUtils.isEmpty(pwd)) {
					password_et.startAnimation(shake);
				} else {

					String password_again = password_again_et.getText().toString();
					if (TextUtils.isEmpty(password_again)) {
						password_again_et.startAnimation(shake);
					} else if (!pwd.equals(password_again)) {
						MyToast.show(this, "两次密码不一致", Toast.LENGTH_SHORT);
					} else {
						String code = code_et.getText().toString();
						if (TextUtils.isEmpty(code)) {
							code_et.startAnimation(shake);
						} else if (code.trim().equals(Common.SMSNUM)) {// 验证码正确
							Utils.hindKey(this, code_et);
							new Registe().execute(username_et.getText().toString(), password_et.getText().toString());
						} else {
							MyToast.show(this, "验证码错误", Toast.LENGTH_SHORT);
						}

					}
				}
			}
		}
	}

	/**
	 * Closes with the reverse slide transition; clickRight reuses this path.
	 */
	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	public void clickRight(View v) {
		clickLeft(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	/**
	 * Result is "network" (no connection), "y" (reset accepted) or "n" (server refusal or any
	 * failure); msg holds the toast text for "y" and "n".
	 */
	private class Registe extends AsyncTask<String, String, String> {

		private String msg = "提交失败";
		private String NET_WORK = "network";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在提交...");
			animationDrawable.start();
			// The network check runs on the UI thread before the task starts; flag makes
			// doInBackground return at once without a request.
			if (!Utils.isOpenNetwork(FindPasswordActivity.this)) {
				flag = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "lostpass");
			// Sends the code kept in Common.SMSNUM, the same value the form was checked against.
			// The password goes as the first 16 characters of its MD5 string in both password
			// fields.
			map.put("MobileVerifyCode", Common.SMSNUM);
			map.put("Mobile", params[0]);
			map.put("Password", MD5.getMD5((params[1])).substring(0, 16));
			map.put("RePassword", MD5.getMD5((params[1])).substring(0, 16));

			String json = "";
			try {
				json = HttpTool.postHttp("/App/User/User.aspx", map);
				LogUtil.i(json);
				JSONObject jo = new JSONObject(json);
				String status = jo.getString("ret");
				// A "ret" of "0" means success. The number and the unhashed password are then
				// saved locally.
				if ("0".equals(status)) {
					msg = "修改成功";
					UserEntity user = new UserEntity();
					user.setUserName(params[0]);
					user.setPassword(params[1]);
					UserEntity.saveToLocal(user);
					return "y";
				} else {
					// The server's "Msg" replaces the default text. If parsing throws first, the
					// default failure text is shown instead.
					msg = jo.getString("Msg");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the overlay only while the animation is running.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(FindPasswordActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				MyToast.show(FindPasswordActivity.this, msg, Toast.LENGTH_SHORT);
				// Leaves the screen only after a successful reset.
				clickLeft(null);
			} else if ("n".equals(result)) {
				MyToast.show(FindPasswordActivity.this, msg, Toast.LENGTH_SHORT);
			}

		}

	}
}
