/*
 * Collects a purchase-request form and posts it to the server. Brand, series and location are
 * picked in child screens, each started with its own request code and matched in onActivityResult
 * by a paired result code; the series and location arrive through static Common fields. FaBuClick
 * checks the required fields in a fixed order, sends a user who is not logged in to the login
 * screen, and otherwise runs the submit task. On a "ret" of "0" the task clears the shared
 * selections, sets result 10000 and closes the screen.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.car.AddCarActivity;
import com.garlelin.dangcheyuan.car.CityActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class FaBuCaiGouActivity extends Activity {

	/**
	 * 头部布局
	 */
	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	/**
	 * 控件
	 */
	private LinearLayout common_progressbar, pinpai_ll, chexi_ll, weizhi_ll;
	private ImageView common_progress_iv;
	private TextView common_progress_tv, pinpai_et, chexi_tv, weizhi_tv;
	private EditText cheming_et, chekuan_et, pailiang_et, time_et, soujia_et, liuyan_et;
	private AnimationDrawable animationDrawable;
	/**
	 * Stays -1 until the brand screen returns a position; the series row refuses to open while it
	 * is -1.
	 */
	private int brandPosition = -1;
	DatePickerDialog time_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabuqiugou);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("发布求购");
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
	}

	private void initView() {
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();

		pinpai_ll = (LinearLayout) findViewById(R.id.pinpai_ll);
		pinpai_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaBuCaiGouActivity.this, AddCarActivity.class);
				intent.putExtra("index", "1");
				intent.putExtra("titleName", "车辆品牌");
				// Request 66 is matched with result 666 in onActivityResult; the "index" extra is
				// the string "1", not an int.
				startActivityForResult(intent, 66);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
		pinpai_et = (TextView) findViewById(R.id.pinpai_et);

		chexi_ll = (LinearLayout) findViewById(R.id.chexi_ll);
		chexi_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (brandPosition == -1) {//没有选择品牌
					MyToast.show(FaBuCaiGouActivity.this, "请先选择品牌", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(FaBuCaiGouActivity.this, AddCarActivity.class);
					intent.putExtra("index", "2");
					// Passes the brand position returned earlier, which is also the index into
					// Common.pinPaiEntities used for the brand name.
					intent.putExtra("position", brandPosition);
					intent.putExtra("titleName", "求购车系");
					startActivityForResult(intent, 77);
					overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
				}
			}
		});
		chexi_tv = (TextView) findViewById(R.id.chexi_tv);

		weizhi_ll = (LinearLayout) findViewById(R.id.weizhi_ll);
		weizhi_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaBuCaiGouActivity.this, CityActivity.class);
				intent.putExtra("titleName", "求购位置");
				// Request 11 is matched with result 111; the chosen location is then read from
				// Common.qiugouCityEntity.
				startActivityForResult(intent, 11);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
		weizhi_tv = (TextView) findViewById(R.id.weizhi_tv);

		cheming_et = (EditText) findViewById(R.id.cheming_et);
		chekuan_et = (EditText) findViewById(R.id.chekuan_et);
		pailiang_et = (EditText) findViewById(R.id.pailiang_et);

		time_et = (EditText) findViewById(R.id.time_et);
		//屏蔽掉输入法
		time_et.setFocusable(false);
		time_et.setFocusableInTouchMode(false);
		time_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				time_dialog.show();

			}
		});
		soujia_et = (EditText) findViewById(R.id.soujia_et);
		liuyan_et = (EditText) findViewById(R.id.liuyan_et);
		//取当前日期作为日期选择框的初始值
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int mWay = c.get(Calendar.DAY_OF_WEEK);
		int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前的小时数
		int mMinute = c.get(Calendar.MINUTE);// 获取当前的分钟数
		// The dialog opens on today's date. Its date listener is empty, so the field is filled
		// only by the "完成" button handler below, which reads the picker directly.
		time_dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			}
		}, mYear, mMonth, mDay);
		// Capping at the current time blocks future plate dates.
		time_dialog.getDatePicker().setMaxDate(new Date().getTime());
		time_dialog.setButton("完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker view = time_dialog.getDatePicker();
				// getMonth() is zero-based, hence the +1, and nothing is zero-padded: month index
				// 2 and day 5 produce "year-3-5".
				time_et.setText(view.getYear() + "-" + (view.getMonth() + 1) + "-" + view.getDayOfMonth());
			}
		});
		// 点击对话框外部可取消
		time_dialog.setCanceledOnTouchOutside(true);
		time_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	public void FaBuClick(View v) {
		// Fields are checked top to bottom, and only the first empty one gets a toast. The message
		// field liuyan_et is not checked and may be sent empty.
		if (TextUtils.isEmpty(pinpai_et.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请选择车辆品牌", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(chexi_tv.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请选择车系", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(weizhi_tv.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请选择车辆所在地", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(cheming_et.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请输入车名", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(chekuan_et.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请输入车款", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(pailiang_et.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请输入排量", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(time_et.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请输入上牌时间", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(soujia_et.getText().toString())) {
			MyToast.show(FaBuCaiGouActivity.this, "请输入预购价格", Toast.LENGTH_SHORT);
		} else {
			// A missing or logged-out user is sent to login with nothing submitted; the form keeps
			// its values and must be submitted again afterwards.
			if (Common.currUser == null || !Common.currUser.isLogin()) {
				Intent intent = new Intent(FaBuCaiGouActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
			} else {
				// The keyboard is hidden before the loading overlay appears.
				Utils.hindKey(FaBuCaiGouActivity.this, soujia_et);
				new submit().execute();
			}
		}

	}

	/**
	 * 返回
	 * @param view
	 */
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	/**
	 * 提交
	 */
	private class submit extends AsyncTask<String, String, String> {
		/**
		 * Shown when the request fails without a server message, for example when the price cannot
		 * be parsed or the response is not valid JSON.
		 */
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The network check runs on the UI thread before the background work. Setting flag
			// makes doInBackground return the "network" marker without sending a request.
			if (!Utils.isOpenNetwork(FaBuCaiGouActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			if (flag) {
				s = NET_WORK;
				return s;
			} else {
				// Brand and series IDs come from the shared series object, and province, city and
				// area IDs come from the shared location object; the child screens set both before
				// their results arrive.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "purchasecreate");
				map.put("UserID", Common.currUser.getID());
				map.put("BrandID", Common.qiugouCheXiEntity.getBrandID());
				map.put("ModelID", Common.qiugouCheXiEntity.getID());
				map.put("Title", cheming_et.getText().toString());
				map.put("Type", chekuan_et.getText().toString());
				map.put("Contents", liuyan_et.getText().toString());
				map.put("ProvinceID", Common.qiugouCityEntity.getParentID());
				map.put("CityID", Common.qiugouCityEntity.getID());
				map.put("AreaID", Common.qiugouCityEntity.getTypeID());
				map.put("Displacement", pailiang_et.getText().toString());
				map.put("GetLicenseTime", time_et.getText().toString());
				try {
					// The price is typed in units of ten thousand and sent as a double string. For
					// example, "12.5" becomes "125000.0"; a non-numeric entry throws, is caught,
					// and yields "n" with the default message.
					map.put("Price", (Double.parseDouble((soujia_et.getText().toString())) * 10000) + "");
					String json = HttpTool.postHttp("/App/Product/purchase.aspx", map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					// A "ret" of "0" means success; any other value takes the server's "message"
					// field for the toast.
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
			if (NET_WORK.equals(result)) {
				MyToast.show(FaBuCaiGouActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// Clearing the shared selections keeps the next form from reusing this one's
				// series and location. setResult must come before clickLeft, because that call
				// finishes the activity.
				Common.qiugouCheXiEntity = null;
				Common.qiugouCityEntity = null;
				setResult(10000);
				clickLeft(null);
			} else if ("n".equals(result)) {
				MyToast.show(FaBuCaiGouActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 66 && resultCode == 666) {
			// A result with no position gives -1 and changes nothing. A new brand clears the
			// stored series and its text, since the old series belongs to the previous brand.
			brandPosition = data.getIntExtra("position", -1);
			if (brandPosition != -1) {
				pinpai_et.setText(Common.pinPaiEntities.get(brandPosition).getBrandName());
				Common.qiugouCheXiEntity = null;
				chexi_tv.setText("");
			}
		}
		if (requestCode == 77 && resultCode == 777) {
			// Reads the series that the series screen left in Common.qiugouCheXiEntity.
			chexi_tv.setText(Common.qiugouCheXiEntity.getModelName());
		}

		if (requestCode == 11 && resultCode == 111) {
			weizhi_tv.setText(Common.qiugouCityEntity.getFullAreaName());
		}
	}

}
