/*
 * Shows one purchase request, identified by the "id" intent extra, together with the posting
 * shop's profile. onCreate binds the views and image options, then starts a task. The task posts
 * "purchasedetail" to the purchase endpoint and parses the "result" object and its nested
 * "ShopModel" into qiugouEntity and shopEntity. onPostExecute then fills the views from these on
 * the UI thread. The two entities stay null until a load succeeds, so the call and message
 * handlers check shopEntity before using it.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.QiuGouDetailEntity;
import com.garlelin.dangcheyuan.entity.QiuGouShopEntity;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.ToolPhone;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 求购详情页面
 * 
 */
public class QiuGouDetailActivity extends Activity {
	/**
	 * Copied from the intent in onCreate and sent as the request's "id" parameter. It is null if
	 * the extra is absent.
	 */
	private String id;
	private ImageView dengji;
	private CheckBox tuijian, renzheng;
	private TextView company, content, title, left, right, liuyan;
	private LinearLayout liuyan_ll;
	private CircleImageView civ;

	private ImageView dock_left_iv; // 标题栏左侧按钮
	private TextView dock_center_tv;// 标题栏标题
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private LinearLayout common_progressbar;
	private AnimationDrawable animationDrawable;
	/**
	 * A shared library singleton. Its display settings come from options, which initView builds
	 * before any image is shown.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute and the click handlers.
	 */
	private QiuGouDetailEntity qiugouEntity;
	private QiuGouShopEntity shopEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiugou_detail);

		// Read before the task starts, because doInBackground puts it into the request map.
		id = getIntent().getStringExtra("id");

		initTitleBar();
		initView();
		new getDetail().execute();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("求购详情");

		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back); // 设置图片
		dock_left_iv.setVisibility(View.VISIBLE);

	}

	private void initView() {
		civ = (CircleImageView) findViewById(R.id.circleImageView);

		tuijian = (CheckBox) findViewById(R.id.tuijian);
		renzheng = (CheckBox) findViewById(R.id.renzheng);
		company = (TextView) findViewById(R.id.company);

		dengji = (ImageView) findViewById(R.id.dengji);
		content = (TextView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		liuyan = (TextView) findViewById(R.id.liuyan);
		liuyan_ll = (LinearLayout) findViewById(R.id.liuyan_ll);

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

		// The stub, empty-URI and failure cases all show the same small default image. Images are
		// cached on disk, not in memory, and decoded as RGB_565, which uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img_small) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_img_small) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_img_small) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 不在内存中缓存
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
				.build(); // 构建完成
	}

	/**
	 * 拨打电话
	 * 
	 * @param view
	 */
	public void BoDaDianHua(View view) {

		// Taps before a successful load, or after a failed one, do nothing.
		if(shopEntity!=null)
		{
			ToolPhone.toCallPhoneActivity(QiuGouDetailActivity.this,
					shopEntity.getMobile());
		}


	}

	/**
	 * 站内信
	 * 
	 * @param view
	 */
	public void ZhanNeiXin(View view) {
		// Users who are not logged in go to LoginActivity. Logged-in users are sent on only once
		// shop data has loaded, otherwise the tap is ignored.
		if (Common.currUser != null && Common.currUser.isLogin()) {
			if (shopEntity == null)
				return;
			Intent i = new Intent(QiuGouDetailActivity.this,
					ZhanNeiXinActivity.class);
			// The receiving screen gets the shop's company name and ID as the recipient.
			i.putExtra("ToName", shopEntity.getCompanyName());
			i.putExtra("ToID", shopEntity.getID());
			startActivity(i);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		} else {
			Intent i = new Intent(QiuGouDetailActivity.this, LoginActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back); 
		}

	}

	/**
	 * 标题栏左按钮点击
	 * 
	 * @param view
	 */
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back); 
	}

	/** 监听物理返回键 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back); 
	}

	
	private class getDetail extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(QiuGouDetailActivity.this)) {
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
				map.put("action", "purchasedetail");
				map.put("id", id);
				
				try {
					String url = "/App/Product/purchase.aspx";
					String json = HttpTool.postHttp(url, map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						// ob now points at the inner "result" object, so "ShopModel" is looked up
						// inside it. If "ShopModel" is missing, this throws after qiugouEntity is
						// already set, and the task returns "n".
						ob = ob.getJSONObject("result");
						qiugouEntity = QiuGouDetailEntity.getInstance(ob);
						shopEntity = QiuGouShopEntity.getInstance(ob.getJSONObject("ShopModel"));
						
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
			if(animationDrawable.isRunning())
			{
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if(NET_WORK.equals(result))
			{
				MyToast.show(QiuGouDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
				
			}else if("y".equals(result))
			{
				// An empty ID in a successful reply is treated as a deleted item. The screen shows
				// a toast, closes through clickLeft, and returns before any view is filled.
				if (TextUtils.isEmpty(qiugouEntity.getID())) {
					MyToast.show(QiuGouDetailActivity.this, "该信息已被删除", Toast.LENGTH_SHORT);
					clickLeft(null);
					return;
				}
				
				// The head image path is appended directly to Common.HOST to form the URL.
				imageLoader.displayImage(Common.HOST + shopEntity.getHeadImg(), civ,
						options);
				// Only the exact string "0" leaves the box unchecked; any other value checks it.
				// The renzheng box below follows the same rule.
				if (shopEntity.getIsRecommand().equals("0")) {
					tuijian.setChecked(false);
				} else {
					tuijian.setChecked(true);
				}
				if (shopEntity.getIsVerify().equals("0")) {
					renzheng.setChecked(false);
				} else {
					renzheng.setChecked(true);
				}
				company.setText(shopEntity.getCompanyName());
				if (!TextUtils.isEmpty(shopEntity.getLevelName())) {
					// LevelName is used as a drawable resource name and resolved at runtime
					// through getIdentifier.
					dengji.setImageResource(getResources().getIdentifier(shopEntity.getLevelName(), "drawable", getPackageName()));
				}
				// Both dates are reparsed from "yyyy-MM-dd HH:mm:ss" and shown only as
				// "yyyy-MM-dd".
				content.setText("注册时间："
						+ Utils.getTimeMonthAndDay(shopEntity.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
						+ "\n在售车辆："
						+ shopEntity.getOnSellCount()
						+ "\n所在城市："
						+ shopEntity.getProvinceName() + shopEntity.getCityName()
						+ "\n详细地址：" + shopEntity.getAddress());
				
				title.setText(qiugouEntity.getTitle());

				// The price is shown in units of 万. For example "125000" gives 125000.0/10000 =
				// 12.5 and displays "12.5万", while "120000" displays "12.0万".
				left.setText("求购品牌："
								+ qiugouEntity.getBrandName()
								+ "\n求购排量："
								+ qiugouEntity.getDisplacement()
								+ "\n商家地点："
								+ qiugouEntity.getProvinceName()
								+ "\n预购价格："
								+ Double.parseDouble(qiugouEntity.getPrice())
								/ 10000 + "万");
				right.setText("求购车系："
								+ qiugouEntity.getModelName()
								+ "\n求购车款："
								+ qiugouEntity.getType()
								+ "\n发布时间： "
								+ Utils.getTimeMonthAndDay(qiugouEntity.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				// When there is no message text, the whole message row is hidden instead of
				// showing an empty label.
				if (TextUtils.isEmpty(qiugouEntity.getContents())) {
					liuyan_ll.setVisibility(View.GONE);
				}else {
					liuyan.setText(qiugouEntity.getContents());
				}
			}else if("n".equals(result))
			{
				MyToast.show(QiuGouDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

}
