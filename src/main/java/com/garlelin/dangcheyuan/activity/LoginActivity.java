/*
 * Signs a user in, either with a typed user name and password or through WeChat, QQ or Sina Weibo
 * authorization, and closes itself once the server accepts the login. A password login runs the
 * Login task, which posts credentials to the user endpoint and saves the returned user locally and
 * in Common.currUser. A third-party login goes through LoginApi; its callback copies the
 * platform's user id and name into the shared userInfo and then runs AssistBind to post a bind
 * request. If that account is not yet bound, a dialog offers registration and passes the platform
 * type, id and name along. Both tasks show the same animated progress overlay while they run.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.LoginApi;
import com.garlelin.dangcheyuan.util.MD5;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.OnLoginListener;
import com.garlelin.dangcheyuan.util.UserInfo;
import com.garlelin.dangcheyuan.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	private ImageView dock_left_iv;
	private TextView dock_center_tv, dock_right_tv;
	
	private EditText username_et;
	private EditText password_et;
	
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	
	private Animation shake;
	/**
	 * Platform that the last authorization callback reported, looked up again by name through
	 * ShareSDK.
	 */
	private Platform Mainplatform;
	
	/**
	 * Which third-party button was last chosen (0 WeChat, 1 QQ, 2 Sina Weibo). It stays -1 until
	 * one is tapped, and onLogin reads it to pick the bind type.
	 */
	private int index = -1;
	
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	/**
	 * Filled by the authorization callback and read later by AssistBind and by the register
	 * dialog. userNote holds the platform user id, which is sent as OpenID.
	 */
	private UserInfo userInfo = new UserInfo();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initTitleBar();
		initView();
	}
	
	private void initTitleBar(){
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("登录");
		
		dock_right_tv = (TextView) findViewById(R.id.dock_right_tv);
		dock_right_tv.setText("立即注册");
		dock_right_tv.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		username_et = (EditText) findViewById(R.id.et_activity_login_username);
		password_et = (EditText) findViewById(R.id.et_activity_login_password);
		
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		
		// The loading frames are set as the background, so getBackground on the next line returns
		// the AnimationDrawable that the tasks start and stop.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		
		//edit error动画
		shake = AnimationUtils.loadAnimation(this, R.anim.edittext_null_anim);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills the form from the locally saved user each time the screen returns. If nothing is
		// saved, the fields are left as they are.
		UserEntity user = UserEntity.toRead();
		if(null != user){
			username_et.setText(user.getUserName());
			// Puts the cursor after the restored name instead of at position 0.
			username_et.setSelection(username_et.getText().length());
			password_et.setText(user.getPassword());
		}
	}
	
	/**
	 * Checks the user name first, so if both fields are empty only the user name field shakes. The
	 * task starts only when both fields are filled.
	 */
	public void clickLogin(View v){
		String username = username_et.getText().toString();
		if(TextUtils.isEmpty(username)){
			username_et.startAnimation(shake);
		} else {
			String password = password_et.getText().toString();
			if(TextUtils.isEmpty(password)){
				password_et.startAnimation(shake);
			} else {
				//隐藏键盘
				Utils.hindKey(this, password_et);
				Login login = new Login();
				login.execute(username, password);
			}
		}
	}
	
	public void clickRegist(View v){
		Intent intent = new Intent(this, RegisteActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
	}
	
	public void WangJiMiMa(View v){
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
	}
	
	public void clickLeft(View v){
		finish();
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
	}
	
	public void clickRight(View v){
		clickRegist(null);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		clickLeft(null);
	}
	
	/**
	 * Password login. Its result string is "network" (offline), "y" (accepted) or "n" (rejected or
	 * failed), and onPostExecute chooses the feedback from that string.
	 */
	private class Login extends AsyncTask<String, String, String>{
		private String msg = "登陆失败";
		/**
		 * True means no network. It is set in onPreExecute on the UI thread, which runs before
		 * doInBackground, so the background step can skip the request.
		 */
		private boolean flag;
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在登陆...");
			animationDrawable.start();

			if (!Utils.isOpenNetwork(LoginActivity.this)) {
				flag = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			if (flag) {
				result = NET_WORK;
			} else {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("action", "login");
				paramsMap.put("UserName", params[0]);
				// The server receives only the first 16 characters of the MD5 string, not the
				// plain password.
				paramsMap.put("Password", MD5.getMD5(params[1]).substring(0, 16));
				paramsMap.put("DeviceType", "android");
				// The push registration id goes with the login so the server can link this device
				// to the user.
				paramsMap.put("DeviceID", JPushInterface.getRegistrationID(LoginActivity.this));
				
				try {
					String json = HttpTool.postHttp("/App/User/User.aspx", paramsMap);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					// A ret of "0" means success. The typed name and password are saved with the
					// server id so onResume can refill the form later.
					if("0".equals(status)){
						UserEntity user = new UserEntity();
						user.setUserName(params[0]);
						user.setPassword(params[1]);
						user.setID(ob.getJSONObject("result").getString("id"));
						user.setLogin(true);
						UserEntity.saveToLocal(user);
						Common.currUser = user;
						result = "y";

						// Sets the push alias to the user name. The callback ignores the result.
						JPushInterface.setAlias(LoginActivity.this, user.getUserName(), new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
							}
						});
					} else {
						// Any other ret shows the server's Msg text. A parse or network exception
						// leaves the default "登陆失败" message in msg.
						msg = ob.getString("Msg");
						result = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = "n";
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden only while the animation is still running.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(LoginActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				LoginActivity.this.finish();
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			} else if ("n".equals(result)) {
				MyToast.show(LoginActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	public void otherOther(View v) {
		// Each third-party button carries its platform number as a view tag. A tag that is not
		// numeric makes parseInt throw.
		int type = Integer.parseInt(v.getTag().toString());
		switch (type) {
		case 0:
			IWXAPI api = WXAPIFactory.createWXAPI(this, "");
			// WeChat is used only if the app is installed and supports the API. Otherwise a toast
			// explains that WeChat is needed.
			if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
				Platform wechat = new Wechat(LoginActivity.this);
				index = 0;
				login(wechat.getName());
			} else {
				MyToast.show(LoginActivity.this, "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_SHORT);
			}
			break;
		case 1:
			Platform qq = new QQ(LoginActivity.this);
			index = 1;
			login(qq.getName());
			break;
		case 2:
			Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			index = 2;
			login(sinaWeibo.getName());
			break;
		}
	}
	
	/**
	 * Runs platform authorization through LoginApi. Once authorized, onLogin fills userInfo from
	 * the platform's stored account data and starts AssistBind with the current index as its type
	 * string.
	 */
	private void login(String platform) {
		LoginApi api = new LoginApi();
		api.setPlatform(platform);
		api.setOnLoginListener(new OnLoginListener() {
			public boolean onLogin(String platform, HashMap<String, Object> res) {
				Mainplatform = ShareSDK.getPlatform(platform);
				if (platform != null) {
					userInfo.setUserIcon(Mainplatform.getDb().getUserIcon());
					userInfo.setUserName(Mainplatform.getDb().getUserName());
					userInfo.setUserNote(Mainplatform.getDb().getUserId());
				}
				
				LogUtil.i(userInfo.getUserName());
				LogUtil.i(userInfo.getUserNote());
				
				if (index == 0) {
					AssistBind bind = new AssistBind();
					bind.execute("0");
				} else if (index == 1) {
					AssistBind bind = new AssistBind();
					bind.execute("1");
				} else if (index == 2) {
					AssistBind bind = new AssistBind();
					bind.execute("2");
				}
				// onLogin returns false and onRegister returns true to LoginApi. No other return
				// values are used here.
				return false;
			}

			public boolean onRegister(UserInfo info) {
				return true;
			}
		});
		api.login(this);
	}

	/**
	 * Bind login after third-party authorization. It returns "network", "y" (bound and logged in),
	 * "n" (the server ret was not "0") or "error" (an exception), and only "n" leads to the
	 * registration dialog.
	 */
	private class AssistBind extends AsyncTask<String, String, String>{
		String msg = "登录失败";
		/**
		 * Unlike Login, true here means the network is available.
		 */
		boolean flag = true;
		private String type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();

			if (!Utils.isOpenNetwork(LoginActivity.this)) {
				msg = "当前网络不可用";
				flag = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (!flag) {
				return "network";
			}
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("action", "bind");
			// Maps the type string to the server's OpenType: "0" is weixin, "1" is qq and "2" is
			// sina.
			if ("2".equals(params[0])) {
				paramsMap.put("OpenType", "sina");
			} else if ("1".equals(params[0])) {
				paramsMap.put("OpenType", "qq");
			} else if ("0".equals(params[0])) {
				paramsMap.put("OpenType", "weixin");
			}
			// Kept so onPostExecute can pass the same platform to the dialog.
			type = params[0];
			paramsMap.put("OpenID", userInfo.getUserNote());
			paramsMap.put("OpenName", userInfo.getUserName());
			paramsMap.put("DeviceType", "android");
			paramsMap.put("DeviceID", JPushInterface.getRegistrationID(LoginActivity.this));
			LogUtil.i("json", userInfo.getUserNote() + "--->" + userInfo.getUserName());
			try {
				String json = HttpTool.postHttp("/App/User/User.aspx", paramsMap);
				LogUtil.i("json", json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				// message is read before status is checked. If the key is missing, the JSON
				// exception makes the result "error" even on success.
				msg = ob.getString("message");
				if("0".equals(status)){
					UserEntity userEntity = new UserEntity();
					// The saved user takes its id and name from the server response and has no
					// password set.
					userEntity.setID(ob.getJSONObject("result").getString("ID"));
					userEntity.setUserName(ob.getJSONObject("result").getString("UserName"));
					userEntity.setLogin(true);
					UserEntity.saveToLocal(userEntity);
					Common.currUser = userEntity;
					
					JPushInterface.setAlias(LoginActivity.this, userEntity.getUserName(), new TagAliasCallback() {
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
						}
					});
					return "y";
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "登录失败";
				return "error";
			}
			// Reached when ret is not "0". This is treated as an account that is not yet bound.
			return "n";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike Login, the animation is stopped and the overlay hidden without checking
			// isRunning.
			animationDrawable.stop();
			common_progressbar.setVisibility(View.GONE);
			if ("y".equals(result)) {
				LoginActivity.this.finish();
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			} else if ("n".equals(result)) {
				if ("2".equals(type)) {
					showAlterDialog("sina");
				} else if ("1".equals(type)) {
					showAlterDialog("qq");
				} else if ("0".equals(type)) {
					showAlterDialog("weixin");
				}
			} else {
				// Both "network" and "error" land here and show msg, which is either the offline
				// text or the failure text.
				MyToast.show(LoginActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}


	/**
	 * Asks the user what to do with an account that is not bound. "已有帐号" just closes the dialog.
	 * "立即注册" opens registration and passes the platform type and the userInfo id and name as
	 * extras.
	 */
	private void showAlterDialog(final String type) {
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		View contentView = View.inflate(this, R.layout.dialog_alert, null);
		TextView title = (TextView) contentView.findViewById(R.id.content);
		TextView quxiao = (TextView) contentView.findViewById(R.id.left);
		quxiao.setText("已有帐号");
		TextView queren = (TextView) contentView.findViewById(R.id.right);
		queren.setText("立即注册");

		title.setText("您的帐号还未绑定用户！");

		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		queren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LoginActivity.this, RegisteActivity.class);
				// The type extra is "sina", "qq" or "weixin", the same value that was sent as
				// OpenType in the bind request.
				intent.putExtra("type", type);
				intent.putExtra("id", userInfo.getUserNote());
				intent.putExtra("name", userInfo.getUserName());
				LoginActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
		dialog.setContentView(contentView);// 将它设置到Dialog里
		dialog.setCanceledOnTouchOutside(true);// 设置按Dialog外面是否关闭
		dialog.show();
	}
}
