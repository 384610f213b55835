/*
 * Shows the 线下支付 screen. onCreate first binds the title bar, the loading indicator and the text
 * views, then starts a background request. The request task checks connectivity on the UI thread
 * in onPreExecute, and doInBackground reads that result from its flag. doInBackground posts the
 * "usehelp" action to the user endpoint and reduces the reply to a short result code.
 * onPostExecute hides the loading indicator and shows a toast for the offline or failure codes.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.ToolPhone;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PayxianxiaActivity extends Activity{
	
	private ImageView dock_left_iv; // 标题栏左侧按钮
	private TextView dock_center_tv;// 标题栏标题
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private LinearLayout common_progressbar;
	private AnimationDrawable animationDrawable;
	/**
	 * All five are looked up in initView. PhoneClick dials whatever text phone holds.
	 */
	private TextView zhanghao1,zhanghao2,zhanghao3,zhanghao4,phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_xianxia);
		
		initTitleBar();
		initView();
		// Must come after initView, because onPreExecute uses common_progressbar,
		// common_progress_tv and animationDrawable, which are null until initView assigns them.
		new getDetail().execute();
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back); // 设置图片
		dock_left_iv.setVisibility(View.VISIBLE);

		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("线下支付");

	}
	/**
	 * 标题栏左按钮点击
	 * 
	 * @param view
	 */
	public void clickLeft(View view) {
		finish();
		// Called right after finish so the closing screen uses the back-slide pair instead of the
		// default transition.
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back); 
	}
	/**监听物理返回键 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same animation pair as clickLeft, so the hardware back key and the title-bar button
		// close the screen the same way.
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back); 
	}
	private void initView() {
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		// getBackground returns the drawable inflated from R.anim.loading_image. The cast only
		// holds if that resource is an animation list, so setBackgroundResource must run first.
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();
		zhanghao1 = (TextView) findViewById(R.id.zhanghao1);
		zhanghao2 = (TextView) findViewById(R.id.zhanghao2);
		zhanghao3 = (TextView) findViewById(R.id.zhanghao3);
		zhanghao4 = (TextView) findViewById(R.id.zhanghao4);
		phone = (TextView) findViewById(R.id.phone);		
	}
	// 拨电话
	public void PhoneClick(View view){
		// Reads the number at click time, so it uses whatever the layout or later code put in
		// phone.
		ToolPhone.toCallPhoneActivity(PayxianxiaActivity.this, phone.getText().toString());
	}
	private class getDetail extends AsyncTask<String, String, String>{
		/**
		 * Set on the UI thread in onPreExecute, before doInBackground runs, so an offline device
		 * never attempts the request.
		 */
		private boolean flag;
		/**
		 * Stays as the generic failure text when the request throws. It is replaced only by the
		 * server's "message" when "ret" is not "0".
		 */
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(PayxianxiaActivity.this)) {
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
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "usehelp");
				map.put("CategoryID", "4");
				
				try {
					String url = "/App/User/User.aspx";
					String json = HttpTool.postHttp(url, map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					// A reply without "ret", or one that is not valid JSON, throws and is caught
					// below, giving "n" with the default msg.
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						return "y";
					} else {
						msg = ob.getString("message");
						return "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "n";
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPreExecute always starts the animation, so this check normally passes and the
			// progress overlay is hidden.
			if(animationDrawable.isRunning())
			{
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			// The result codes are NET_WORK when offline, "y" when ret is "0", and "n" for a
			// server error or an exception.
			if(NET_WORK.equals(result))
			{
				MyToast.show(PayxianxiaActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
				
			}else if("y".equals(result))
			{
				
			}else if("n".equals(result))
			{
				MyToast.show(PayxianxiaActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
	
}
