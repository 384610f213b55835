/*
 * Lets the current user write a message to the recipient named by the "ToName" and "ToID" intent
 * extras. onCreate reads the extras, then sets up the title bar, the form and the loading overlay.
 * SendClick rejects empty text, hides the keyboard and starts a SendMsg task. The task checks the
 * network on the UI thread, posts the text in the background and reports the outcome with a toast
 * on the UI thread. On success the screen closes through clickLeft with the reverse slide.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @ClassName:ZhanNeiXinActivity
 * @Description: 发送站内信
 * 
 */

public class ZhanNeiXinActivity extends Activity {

	private TextView dock_center_tv;

	private ImageView dock_left_iv;

	private AnimationDrawable animationDrawable;

	// 通用进度条
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;

	private TextView faxinren, shouxinren;

	private EditText content;

	/**
	 * ToName is only displayed; ToID is the value sent to the server as the recipient.
	 */
	private String ToName, ToID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		ToName = getIntent().getStringExtra("ToName");
		ToID = getIntent().getStringExtra("ToID");
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("发送站内信");
	}

	private void initView() {
		faxinren = (TextView) findViewById(R.id.fajianren);
		shouxinren = (TextView) findViewById(R.id.shoujianren);
		content = (EditText) findViewById(R.id.content);
		faxinren.setText("发信人：" + "我");
		shouxinren.setText("收信人：" + ToName);
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();
	}

	public void SendClick(View view) {
		// Only a zero-length text counts as empty, so text made of spaces alone is still sent.
		if (TextUtils.isEmpty(content.getText().toString())) {
			MyToast.show(this, "请输入内容", Toast.LENGTH_SHORT);
		} else {
			Utils.hindKey(this, content);
			// A new task object is created for each send because an AsyncTask instance can be
			// executed only once.
			new SendMsg().execute();
		}
	}

	// 顶部方法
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

	/**
	 * Returns "t" when the network was off, "y" when the server answered ret 0, and "n" for any
	 * other answer or any exception, in which case msg is shown.
	 */
	private class SendMsg extends AsyncTask<String, String, String> {

		private boolean flag;
		/**
		 * Stays as the toast text when the request or parsing throws before the server's message
		 * is read.
		 */
		private String msg = "加载失败";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The network check runs on the UI thread before doInBackground, which reads flag to
			// skip the request.
			if (!Utils.isOpenNetwork(ZhanNeiXinActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = "n";
			if (flag) {
				ret = "t";
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "send");
				map.put("UserID", Common.currUser.getID());
				map.put("ToID", ToID);
				map.put("Contents", content.getText().toString());
				try {
					String jsonString = HttpTool.postHttp(
							"/App/User/Message.aspx", map);
					LogUtil.i(jsonString);
					JSONObject ob = new JSONObject(jsonString);
					// msg is read before ret, so a failing answer such as {"ret":1,"message":"x"}
					// shows "x"; an answer without "message" throws and keeps the default text.
					msg = ob.getString("message");
					int res = ob.getInt("ret");
					if (res == 0) {
						ret = "y";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			super.onPostExecute(ret);
			// The overlay is hidden for every outcome, before the toast is chosen.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if ("t".equals(ret)) {
				MyToast.show(ZhanNeiXinActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(ret)) {
				MyToast.show(ZhanNeiXinActivity.this, "站内信已发送", Toast.LENGTH_SHORT);
				// Reuses the back-navigation path to close this screen with the reverse slide;
				// null is fine because clickLeft ignores its argument.
				clickLeft(null);
			} else if ("n".equals(ret)) {
				MyToast.show(ZhanNeiXinActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
}
