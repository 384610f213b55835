/*
 * Lets the signed-in user link or unlink Sina Weibo, WeChat and QQ accounts on the app's server.
 * Each row's button label doubles as its state. A "绑定" label starts a ShareSDK login whose
 * callback copies the platform user's ID and name into userInfo and launches AssistBind. A "取消绑定"
 * label opens a confirmation dialog that launches AssistUnbind. Both tasks post to the same user
 * endpoint, and on a server ret of "0" they update the shared Common.currUser and then flip the
 * row's labels, with platforms passed between steps as "0" Sina, "1" WeChat and "2" QQ.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.LoginApi;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.OnLoginListener;
import com.garlelin.dangcheyuan.util.UserInfo;
import com.garlelin.dangcheyuan.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方绑定
 */
public class BangDingActivity extends Activity{

	/**
	 * Name and button labels for the three platform rows; the button text is what the click
	 * handlers compare to choose between binding and unbinding.
	 */
	private TextView xinlang_name_tv,xinlang_bangding,weixin_name_tv,weixin_bangding,qq_name_tv,qq_bangding;
	private Platform Mainplatform;
	/**
	 * Platform code of the bind in progress, set just before login() so the asynchronous login
	 * callback knows which AssistBind to start; -1 until a bind button is clicked.
	 */
	private int index = -1;
	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	/**
	 * Filled by the login callback with the platform user ID (kept as the note) and name, which
	 * AssistBind sends as OpenID and OpenName.
	 */
	private UserInfo userInfo = new UserInfo();
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	/**
	 * Message 11 starts a Sina bind and message 12 a QQ bind, both reusing whatever is already in
	 * userInfo.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				new AssistBind().execute("0");
				break;
			case 12:
				new AssistBind().execute("2");
				break;
		}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disanfang);
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.VISIBLE);
		dock_center_tv.setText("第三方绑定");

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		// The loading animation is read back from the background just set, and both tasks start
		// and stop it around each request.
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		xinlang_name_tv = (TextView) findViewById(R.id.setup_xinlang_name);
		xinlang_bangding = (TextView) findViewById(R.id.setup_xinlang_bangding);
		weixin_name_tv = (TextView) findViewById(R.id.setup_weixin_name);
		weixin_bangding = (TextView) findViewById(R.id.setup_weixin_bangding);
		qq_name_tv = (TextView) findViewById(R.id.setup_qq_name);
		qq_bangding = (TextView) findViewById(R.id.setup_qq_bangding);
		
		// Each row starts from Common.currUser: an empty or null platform ID means unbound,
		// otherwise the stored name is shown with an unbind button.
		if(TextUtils.isEmpty(Common.currUser.getSinaID())){
			xinlang_name_tv.setText("未绑定");
			xinlang_bangding.setText("绑定");
		}else{
			xinlang_name_tv.setText(Common.currUser.getSinaName());
			xinlang_bangding.setText("取消绑定");
		}
		if(TextUtils.isEmpty(Common.currUser.getWeixinID())){
			weixin_name_tv.setText("未绑定");
			weixin_bangding.setText("绑定");
		}else{
			weixin_name_tv.setText(Common.currUser.getWeixinName());
			weixin_bangding.setText("取消绑定");
		}
		if(TextUtils.isEmpty(Common.currUser.getQQID())){
			qq_name_tv.setText("未绑定");
			qq_bangding.setText("绑定");
		}else{
			qq_name_tv.setText(Common.currUser.getQQName());
			qq_bangding.setText("取消绑定");
		}
	}
	/**
	 * Only the confirm button starts AssistUnbind with the given platform code; cancel or a touch
	 * outside just closes the dialog.
	 */
	private void showAlterDialog(final String index){
		final Dialog dialog = new Dialog(BangDingActivity.this, R.style.Theme_dialog);
		View view = View.inflate(this, R.layout.dialog_alert, null);
		TextView title = (TextView) view.findViewById(R.id.content);
		TextView quxiao = (TextView) view.findViewById(R.id.left);
		quxiao.setText("取消");
		TextView queren = (TextView) view.findViewById(R.id.right);
		queren.setText("确定");
		title.setText("确定要取消绑定吗？");
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		queren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AssistUnbind().execute(index);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	//绑定或取消新浪微博
	public void sinaBD(View view){
		Platform plat;
		// The label text chooses the action, so it must match the exact strings set by onCreate
		// and the tasks' onPostExecute.
		if("绑定".equals(xinlang_bangding.getText().toString())){
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			index = 0;
			login(plat.getName());
		}else if("取消绑定".equals(xinlang_bangding.getText().toString())){
			showAlterDialog("0");
		}
	}
	//绑定或取消微信
		public void wxchatBD(View view){
			// When the WeChat app is missing or too old, a toast is shown and neither binding nor
			// unbinding runs.
			IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(this, "");
			if(!mWeixinAPI.isWXAppInstalled()){
				MyToast.show(this, "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_SHORT);
				return;
			}
			Platform plat2;
			if("绑定".equals(weixin_bangding.getText().toString())){
				plat2 = new Wechat(this);
				index = 1;
				login(plat2.getName());
			}else if("取消绑定".equals(weixin_bangding.getText().toString())){
				showAlterDialog("1");
			}
		}
		//绑定或取消qq
		public void QQBD(View view){
			Platform plat3;
			if("绑定".equals(qq_bangding.getText().toString())){
				plat3 = new QQ(this);
				index = 2;
				login(plat3.getName());
			}else if("取消绑定".equals(qq_bangding.getText().toString())){
				showAlterDialog("2");
			}
		}
		
		/**
		 * 调取接口登录
		 * 
		 * @param platformName
		 *            平台名字
		 */
		private void login(String platformName) {
			// The login result arrives later in onLogin, which is why callers set index before
			// calling this.
			LoginApi api = new LoginApi();
			api.setPlatform(platformName);
			api.setOnLoginListener(new OnLoginListener() {
				public boolean onLogin(String platform, HashMap<String, Object> res) {
					// After authorization, the platform's local db supplies the icon, display name
					// and user ID.
					Mainplatform = ShareSDK.getPlatform(platform);
					if (platform != null) {
						userInfo.setUserIcon(Mainplatform.getDb().getUserIcon());
						userInfo.setUserName(Mainplatform.getDb().getUserName());
						userInfo.setUserNote(Mainplatform.getDb().getUserId());
					}
					LogUtil.i(userInfo.getUserName());
					LogUtil.i(userInfo.getUserNote());
					// For example, after a QQ click index is 2, so AssistBind runs with "2", sends
					// OpenType qq and on success stores the ID and name as the QQ binding.
					if(index == 0){
						new AssistBind().execute("0");
					}else if(index == 1){
						new AssistBind().execute("1");
					}else if(index == 2){
						new AssistBind().execute("2");
					}
					return false;
				}
				public boolean onRegister(UserInfo info) {
					return true;
				}
			});
			api.login(this);
		}
		/**
		 * 绑定
		 */
		private class AssistBind extends AsyncTask<String, String, String> {
			/**
			 * Failure toast text; it keeps this default unless the network check or the server's
			 * message field replaces it.
			 */
			String msg = "绑定失败";
			boolean flag = true;
			private String type;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
				// With no network, msg becomes a network-unavailable text so a failed request
				// reports that instead of the default.
				if(!Utils.isOpenNetwork(BangDingActivity.this)){
					msg = "当前网络不可用";
					flag = false;
				}
			}
			@Override
			protected String doInBackground(String... params) {
				String json;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "bind");
				map.put("UserID", Common.currUser.getID()+"");
				if("0".equals(params[0])){
					map.put("OpenType", "sina");
				}else if("1".equals(params[0])){
					map.put("OpenType", "weixin");
				}else if("2".equals(params[0])){
					map.put("OpenType", "qq");
				}
				// Kept for onPostExecute, which runs on the UI thread and needs to know which row
				// to refresh.
				type = params[0];
				map.put("OpenID", userInfo.getUserNote());
				map.put("OpenName", userInfo.getUserName());
				LogUtil.i("json", userInfo.getUserNote()+"--->"+userInfo.getUserName());
				try {
					// Any network or JSON error, including a missing ret or message key, lands in
					// the catch and the task returns "n".
					json = HttpTool.postHttp("/App/User/User.aspx", map);
					LogUtil.i("json", json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					msg = ob.getString("message");
					// Only a ret of "0" counts as success, and only then is Common.currUser
					// changed, so other screens see the new binding.
					if("0".equals(status)){
						if("0".equals(params[0])){
							Common.currUser.setSinaID(userInfo.getUserNote());
							Common.currUser.setSinaName(userInfo.getUserName());
						}else if("1".equals(params[0])){
							Common.currUser.setWeixinID(userInfo.getUserNote());
							Common.currUser.setWeixinName(userInfo.getUserName());
						}else if("2".equals(params[0])){
							Common.currUser.setQQID(userInfo.getUserNote());
							Common.currUser.setQQName(userInfo.getUserName());
						}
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
				// On "y" the row is refreshed from the Common.currUser fields just written; on "n"
				// msg is shown, holding the server message, the network text or the default.
				try {
					animationDrawable.stop();
					common_progressbar.setVisibility(View.GONE);
					if("y".equals(result)){
						if("0".equals(type)){
							xinlang_name_tv.setText(Common.currUser.getSinaName());
							xinlang_bangding.setText("取消绑定");
						}else if("1".equals(type)){
							weixin_name_tv.setText(Common.currUser.getWeixinName());
							weixin_bangding.setText("取消绑定");
						}else if("2".equals(type)){
							qq_name_tv.setText(Common.currUser.getQQName());
							qq_bangding.setText("取消绑定");
						}
					}else{
						MyToast.show(BangDingActivity.this, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * 解除绑定
		 */
		private class AssistUnbind extends AsyncTask<String, String, String> {
			/**
			 * Default failure text, replaced by the network text or the server's message when
			 * those are available.
			 */
			String msg = "上传失败";
			boolean flag = true;
			private String type;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!Utils.isOpenNetwork(BangDingActivity.this)){
					msg = "当前网络不可用";
					flag = false;
				}
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在提交...");
				animationDrawable.start();
			}
			@Override
			protected String doInBackground(String... params) {
				String json;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "bind");
				map.put("UserID", Common.currUser.getID()+"");
				// Unbinding sends the ID and name stored on Common.currUser for the chosen
				// platform, not the contents of userInfo.
				if("0".equals(params[0])){
					map.put("OpenType", "sina");
					map.put("OpenID", Common.currUser.getSinaID());
					map.put("OpenName", Common.currUser.getSinaName());
				}else if("1".equals(params[0])){
					map.put("OpenType", "weixin");
					map.put("OpenID", Common.currUser.getWeixinID());
					map.put("OpenName", Common.currUser.getWeixinName());
				}else if("2".equals(params[0])){
					map.put("OpenType", "qq");
					map.put("OpenID", Common.currUser.getQQID());
					map.put("OpenName", Common.currUser.getQQName());
				}
				type = params[0];
				try {
					json = HttpTool.postHttp("/App/User/User.aspx", map);
					LogUtil.i("json", json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					msg = ob.getString("message");
					// On success the platform's ID and name become empty strings, which onCreate
					// treats as unbound the next time this screen opens.
					if("0".equals(status)){
						if("0".equals(params[0])){
							Common.currUser.setSinaID("");
							Common.currUser.setSinaName("");
						}else if("1".equals(params[0])){
							Common.currUser.setWeixinID("");
							Common.currUser.setWeixinName("");
						}else if("2".equals(params[0])){
							Common.currUser.setQQID("");
							Common.currUser.setQQName("");
						}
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
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
				// Resetting the labels to unbound makes the next click on that button start a
				// bind.
				if("y".equals(result)){
					if("0".equals(type)){
						xinlang_name_tv.setText("未绑定");
						xinlang_bangding.setText("绑定");
					}else if("1".equals(type)){
						weixin_name_tv.setText("未绑定");
						weixin_bangding.setText("绑定");
					}else if("2".equals(type)){
						qq_name_tv.setText("未绑定");
						qq_bangding.setText("绑定");
					}
				}else{
					MyToast.show(BangDingActivity.this, msg, Toast.LENGTH_SHORT);
				}
			}
		}
		//点击左边按钮
		public void clickLeft(View v) {
			// Closes with the reverse slide animation; also serves as the dock back button
			// handler.
			this.finish();
			overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
		}
		@Override
		public void onBackPressed() {
			// super.onBackPressed() already finishes the activity; clickLeft then applies the back
			// transition.
			super.onBackPressed();
			clickLeft(null);
		}
}
