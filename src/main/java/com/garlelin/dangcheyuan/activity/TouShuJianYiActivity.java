/*
 * Sends the user's complaint or suggestion text to the server with the current user's ID and
 * closes the screen on success. SubmitClick rejects empty input, hides the keyboard and starts
 * submit. submit shows the loading animation, posts in the background and maps the reply to
 * "network", "y" or "n" for onPostExecute.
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

public class TouShuJianYiActivity extends Activity {

	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	private EditText content;
	private AnimationDrawable animationDrawable;
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toushujianyi);
		initTitleBar();
		initView();
	}
	
	private void initTitleBar(){
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("投诉建议");
	}
	
	private void initView(){
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		
		// The animation-list background must be set before getBackground can be cast to
		// AnimationDrawable.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();
		
		content = (EditText) findViewById(R.id.content);
	}

	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
	}
	
	public void SubmitClick(View v){
		// Only a zero-length text is rejected; whitespace-only text is sent as is.
		if(TextUtils.isEmpty(content.getText().toString())){
			MyToast.show(TouShuJianYiActivity.this, "请输入建议内容", Toast.LENGTH_SHORT);
		}else{
			Utils.hindKey(TouShuJianYiActivity.this, content);
			new submit().execute();
		}
	}
	
	private class submit extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Connectivity is tested on the UI thread, and when it is off doInBackground skips the
			// request and returns NET_WORK.
			if (!Utils.isOpenNetwork(TouShuJianYiActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			if (flag) {
				s = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "feedback");
				// Precondition: Common.currUser must be non-null here. SubmitClick does not check
				// login, and a null user throws outside the try block.
				map.put("UserID", Common.currUser.getID() + "");
				map.put("Contents", content.getText().toString());
				try {
					String json = HttpTool.postHttp("/App/User/User.aspx", map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					// A ret of "0" means accepted; any other value shows the server's message, and
					// any exception yields "n" with the default "加载失败" text.
					if ("0".equals(status)) {
						s = "y";
					} else {
						msg = ob.getString("message");
						s = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					s = "n";
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden only if the animation is still running.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (!NET_WORK.equals(result)) {
				if ("y".equals(result)) {
					MyToast.show(TouShuJianYiActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT);
					// Reuses the back-arrow handler to finish the screen with the reverse slide
					// after the thank-you toast.
					clickLeft(null);
				} else if ("n".equals(result)) {
					MyToast.show(TouShuJianYiActivity.this, msg, Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(TouShuJianYiActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}
		}

	}
}
