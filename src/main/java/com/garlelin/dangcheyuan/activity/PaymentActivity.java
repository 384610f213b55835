/*
 * Lets the user pick a deposit or full payment for an order and forwards that choice to
 * PaytypeActivity. onCreate preselects the deposit and starts the getDetail task. That task asks
 * the server for its config and stores the minimum deposit in minmoney. nextClick reads minmoney
 * to check a typed deposit before building the intent. PayType, nextClick and clickLeft are public
 * handlers that take the clicked View.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentActivity extends Activity{
	private ImageView dock_left_iv;
	private TextView dock_center_tv;
	private RadioButton radio0,radio1;
	private EditText money;
	private TextView all_money;
	private LinearLayout dingjin_ll,quankuan_ll;
	private TextView dingjin_tv,quankuan_tv;
	private String minmoney;//最小订金
	/**
	 * Payment type: -1 means none chosen, 1 means deposit and 2 means full payment. onCreate sets
	 * it to 1 before any click can arrive.
	 */
	private int  index=-1;
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	private String fromActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_ment);
		initTitleBar();
		initView();
		// The deposit is preselected, matching radio0 being checked.
		index = 1;
		radio0.setChecked(true);
		radio1.setChecked(false);
		// The total comes from the launching intent's "money" extra and is later sent as
		// orderMoney when paying in full.
		all_money.setText(getIntent().getStringExtra("money"));
		//获取最低订金
		new getDetail().execute();
	}
	/**
	 * 功能：初始化标题栏
	 */
	private void initTitleBar(){
		dock_left_iv = (ImageView)findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView)findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("选择支付类型");
	}
	/**
	 * 功能：初始化视图
	 */
	private void initView(){
		common_progressbar = (LinearLayout)findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView)findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView)findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		// The loading animation is read back from the background just set, so R.anim.loading_image
		// has to inflate to an AnimationDrawable for this cast.
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		
		radio0 = (RadioButton)findViewById(R.id.radio0);
		radio1 = (RadioButton)findViewById(R.id.radio1);
		money = (EditText)findViewById(R.id.money);
		all_money = (TextView)findViewById(R.id.all_money);
		dingjin_ll = (LinearLayout)findViewById(R.id.dingjin_ll);
		quankuan_ll = (LinearLayout)findViewById(R.id.quankuan_ll);
		dingjin_tv = (TextView)findViewById(R.id.dingjin_tv);
		quankuan_tv = (TextView)findViewById(R.id.quankuan_tv);
	}
	/**
	 * 功能：选择支付类型
	 */
	public void PayType(View v){
		// The view's tag picks the type: tag 0 gives deposit and tag 1 gives full payment. Any
		// other number leaves index unchanged.
		int tag = Integer.parseInt(v.getTag().toString());
		switch(tag){
		case 0:
			index = 1;
			radio0.setChecked(true);
			radio1.setChecked(false);
			break;
		case 1:
			index = 2;
			radio0.setChecked(false);
			radio1.setChecked(true);
			break;
		}
	}
	/**
	 * 功能：判断支付类型，定金1支付，全款2支付
	 */
	public void nextClick(View v){
		if (index==-1) {
			MyToast.show(PaymentActivity.this, "请选择支付方式", Toast.LENGTH_SHORT);
		}else{
			if (index==1) {//定金支付
				// minmoney stays null until the config has loaded, or when it failed; the server
				// then checks the minimum itself when the order is created.
				if (TextUtils.isEmpty(money.getText().toString())) {
					MyToast.show(PaymentActivity.this, "请输入订金金额", Toast.LENGTH_SHORT);
					return;
				}else if(minmoney!=null&&Double.parseDouble(money.getText().toString())
						<Double.parseDouble(minmoney)) {
					MyToast.show(PaymentActivity.this, "订金不能低于"+minmoney+"元", Toast.LENGTH_SHORT);
					return;
				}
			}
			// Both payment types open PaytypeActivity with the same extras. Only orderName and the
			// source of orderMoney differ: the typed deposit or the displayed total.
			Intent in = new Intent(PaymentActivity.this,PaytypeActivity.class);
			in.putExtra("index", index);
			in.putExtra("id", getIntent().getStringExtra("id"));
			//定金支付
			if (index==1) {
				in.putExtra("orderName", "买车定金");
				in.putExtra("orderMoney", money.getText().toString());
				in.putExtra("orderNumber", getIntent().getStringExtra("orderNumber"));
			}else if (index==2) {//全款支付
				in.putExtra("orderName", "买车全款");
				in.putExtra("orderMoney", all_money.getText().toString());
				in.putExtra("orderNumber", getIntent().getStringExtra("orderNumber"));
			}
			in.putExtra("isJump", true);
			startActivity(in);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			// Finishing here removes this screen, so going back from the payment screen skips it.
			finish();
		}
	}
	
	/**
	 * 功能：左边的返回
	 */
	public void clickLeft(View v){
		finish();
		// The reverse slide animation is set after finish so that it applies to this screen's
		// exit.
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
	
	/**
	 * Fetches the order config in the background and reports the outcome as "y", "n" or the
	 * NET_WORK marker.
	 */
	private class getDetail extends AsyncTask<String, String, String>{
		private String NET_WORK="network";//网络不可用
		private String msg = "加载失败";
		private boolean flag;
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        if (!Utils.isOpenNetwork(PaymentActivity.this)) {
	        	// Connectivity is checked on the UI thread before the task runs. The flag makes
	        	// doInBackground skip the request.
	        	flag = true;
	        }
	        common_progressbar.setVisibility(View.VISIBLE);
        	common_progress_tv.setText("正在加载...");
        	animationDrawable.start();
	    }
		@Override
		protected String doInBackground(String... params) {
			String result="n";
			if (flag) {
				result=NET_WORK;
			}else{
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("action", "config");
				try {
					String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					// A "ret" of "0" means success, and then result.MinDeposit holds the minimum
					// deposit.
					String code = ob.getString("ret");
					if("0".equals(code)) {
						JSONObject config = ob.getJSONObject("result");
						// Written on the background thread, then read on the UI thread by
						// onPostExecute and nextClick.
						minmoney = config.getString("MinDeposit");
						result = "y";
					}else{
						// The server's message replaces the default failure text shown later.
						msg = ob.getString("message");
						result = "n";
					}	
				} catch (Exception e) {
					// Any network or JSON error yields "n", and msg keeps its default text unless
					// the server message was already read.
					e.printStackTrace();
					result="n";
				}
			}
			return result;
		}
		@Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // The progress overlay is hidden only while its animation is still running.
	        if (animationDrawable.isRunning()) {
	        	animationDrawable.stop();
	        	common_progressbar.setVisibility(View.GONE);
	        }
	        if (NET_WORK.equals(result)) {
	        	MyToast.show(PaymentActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
	        }else if ("y".equals(result)) {//获取数据成功
	        	money.setHint("不低于"+minmoney+"元");
	        }else if ("n".equals(result)) {
	        	// Both server refusals and exceptions end here and show msg as a toast.
	        	MyToast.show(PaymentActivity.this, msg, Toast.LENGTH_SHORT);
			}
	    }
	}
	
}
