/*
 * Reads a mode number, an amount and an order number from the launching Intent, then shows a
 * single payment row labelled for modes 1 to 3. It passes the chosen index, a label, the amount
 * and the order number on to PaytypeActivity. onCreate must call initTitleBar and initView before
 * the mode branches, because those branches use the views that initView looks up. The index field
 * is set either by onCreate or by PayType, and nextClick reads it together with Tag to decide
 * which label to send.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlelin.dangcheyuan.R;

public class ChengYiJinPaymentActivity extends Activity {
	/**
	 * 头部布局
	 */
	private ImageView dock_left_iv;
	private TextView dock_center_tv;
	/**
	 * 页面布局
	 */
	private LinearLayout common_progressbar, dingjin_ll, quankuan_ll;
	private ImageView common_progress_iv;
	private TextView common_progress_tv, all_money, dingjin_tv, quankuan_tv;
	private RadioButton radio0, radio1;
	private EditText money;
	private View view1, view2;
	private AnimationDrawable animationDrawable;
	/**
	 * 请求类型
	 */
	private int Tag;
	private String orderNumber;
	private String minmoney;
	/**
	 * -1 means nothing is chosen. If the mode is outside 1 to 3 and PayType is never clicked,
	 * nextClick forwards -1 and adds no orderName extra.
	 */
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_ment);
		// A missing "tag" extra gives 0, which matches no branch below, so every row stays visible
		// and index stays -1 until PayType sets it.
		Tag = getIntent().getIntExtra("tag", 0);
		minmoney = getIntent().getStringExtra("money");
		orderNumber = getIntent().getStringExtra("orderNumber");
		initTitleBar();
		initView();
		if (Tag == 1) {//1交诚意金
			dingjin_ll.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			all_money.setText(minmoney);
			quankuan_tv.setText("诚意金：￥");
			// Tags 1 and 3 both map to index 1, and tag 2 maps to index 2. nextClick then uses Tag
			// to tell 1 and 3 apart, so tag 3 gives index 1 and the tail-payment label.
			index = 1;
			radio1.setChecked(true);
		} else if (Tag == 2) {//2全额支付
			dingjin_ll.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			all_money.setText(minmoney);
			quankuan_tv.setText("全款：￥");
			index = 2;
			radio1.setChecked(true);
		} else if (Tag == 3) {//3支付尾款
			dingjin_ll.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			all_money.setText(minmoney);
			quankuan_tv.setText("车辆尾款：￥");
			index = 1;
			radio1.setChecked(true);
		}

	}

	/**
	 * 头部布局初始化
	 */
	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("选择支付类型");
	}

	/**
	 * 控件赋值
	 */
	private void initView() {
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		money = (EditText) findViewById(R.id.money);
		all_money = (TextView) findViewById(R.id.all_money);
		dingjin_ll = (LinearLayout) findViewById(R.id.dingjin_ll);
		quankuan_ll = (LinearLayout) findViewById(R.id.quankuan_ll);
		dingjin_tv = (TextView) findViewById(R.id.dingjin_tv);
		quankuan_tv = (TextView) findViewById(R.id.quankuan_tv);
		view1 = findViewById(R.id.dingjin_view1);
		view2 = findViewById(R.id.dingjin_view2);
	}

	public void PayType(View v) {
		// The clicked view's tag must be the string "0" or "1". Other numbers change nothing, and
		// a non-number throws. In modes 1 to 3 the only row shown is already chosen, and index
		// keeps the value onCreate gave it.
		if (Tag == 1 || Tag == 2 || Tag == 3) {
			return;
		}
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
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

		default:
			break;
		}
	}

	/**
	 * 跳转到下一个界面
	 * @param v
	 */
	public void nextClick(View v) {
		Intent intentPayment = new Intent(ChengYiJinPaymentActivity.this, PaytypeActivity.class);
		intentPayment.putExtra("index", index);
		// Example: Tag 2 sets index 2 and sends the full-payment label. Index 1 with a Tag other
		// than 1 or 3, such as a mode-0 user clicking the row tagged "0", falls through both inner
		// checks and adds no orderName.
		if (index == 1) {
			if (Tag == 1) {
				intentPayment.putExtra("orderName", "诚意金");
			} else if (Tag == 3) {
				intentPayment.putExtra("orderName", "车辆尾款");
			}
		} else if (index == 2) {
			intentPayment.putExtra("orderName", "全款");
		}
		// The amount string from the launching Intent is forwarded as it is, including null if
		// that extra was absent.
		intentPayment.putExtra("orderMoney", minmoney);
		intentPayment.putExtra("orderNumber", orderNumber);
		startActivity(intentPayment);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		// Finishing after startActivity removes this screen from the stack, so going back from the
		// payment-type screen skips it.
		finish();
	}

	/**
	 * 返回
	 * @param view
	 */
	public void clickLeft(View view) {
		// The reverse slide is set after finish() so that it applies to this closing transition.
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
}
