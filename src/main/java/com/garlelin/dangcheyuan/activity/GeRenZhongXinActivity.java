package com.garlelin.dangcheyuan.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.sharesdk.ShareModel;
import com.example.sharesdk.SharePopupWindow;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class GeRenZhongXinActivity extends Activity {
	private TextView exit;
	private LinearLayout qiandao_ll;
	private TextView qiandao_tv;

	private CircleImageView head;
	private TextView name;
	private ImageView dengji;
	private TextView tv_bottom_number;

	private SharePopupWindow share;
	private ProgressBar progressBar1;

	// 最上方标题栏
	private ImageView dock_left_iv, dock_right_iv;
	private TextView dock_center_tv;

	private TextView file_size_tv;

	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	private double fileSize;

	private String shareStr = "欢迎下载当车缘APP";
	private String shareUrl = "http://share.example/app/download/";

	private FrameLayout main_item_fl;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_normal);
		initTitleBar();
		initView();
		new getUserDetail().execute();
		new LoadShare().execute();
		new FileSize().execute();
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter(
				"com.garlelin.dangcheyuan.activity.ReceiverMsg");
		this.registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 清除缓存
	 * 
	 * @param view
	 */
	public void QCHC(View view) {
		if (fileSize <= 0) {
			MyToast.show(this, "暂时不需要清理", Toast.LENGTH_SHORT);
		} else {
			new DeleteFile().execute();// 删除缓存
		}
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("个人中心");
		dock_right_iv = (ImageView) findViewById(R.id.dock_right_iv);
		dock_right_iv.setImageResource(R.drawable.fenxiang);
		dock_right_iv.setVisibility(View.VISIBLE);
		dock_right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);

	}

	public void clickRight(View view) {
		share = new SharePopupWindow(this, progressBar1);
		ShareModel model = new ShareModel();
		model.setText(Common.ShareText);
		model.setTitle("當車緣");
		model.setUrl(Common.ShareURL);
		share.initShareParams(model);
		share.showShareWindow();
		// 显示窗口
		share.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 计算本地缓存
	public class FileSize extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			File audio = new File(Common.DIR_AUDIO);
			File image = new File(Common.DIR_IMAGES);
			fileSize = Utils.getDirSize(audio);
			fileSize += Utils.getDirSize(image);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (fileSize <= 0) {
				file_size_tv.setText("0.0M");
			} else {
				file_size_tv.setText(Utils.formetFileSize((long) fileSize));
			}
		}
	}

	// 删除缓存
	public class DeleteFile extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在清除缓存...");
			animationDrawable.start();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Utils.deletefile(Common.DIR_AUDIO);// 删除audio文件
				Utils.deletefile(Common.DIR_IMAGES);// 删除images文件
				File audio = new File(Common.DIR_AUDIO);
				File image = new File(Common.DIR_IMAGES);
				if (!audio.exists()) {
					audio.mkdirs();
				}
				if (!image.exists()) {
					image.mkdirs();
				}
			} catch (Exception e) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (result == 0) {
				fileSize = 0;
				file_size_tv.setText("0.0M");
				MyToast.show(GeRenZhongXinActivity.this, "清空缓存数据成功",
						Toast.LENGTH_SHORT);
			} else {
				MyToast.show(GeRenZhongXinActivity.this, "清空缓存数据失败",
						Toast.LENGTH_SHORT);
			}
		};
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (qiandao_ll.getVisibility() == View.VISIBLE) {
					qiandao_ll.setVisibility(View.GONE);
				}
			case 1:
				if (Common.msCount <= 0) {
					tv_bottom_number.setVisibility(View.INVISIBLE);
					tv_bottom_number.setText("0");
				} else {
					tv_bottom_number.setVisibility(View.VISIBLE);
					ViewHelper.setPivotX(tv_bottom_number,
							tv_bottom_number.getWidth() / 2.0f);
					ViewHelper.setPivotY(tv_bottom_number,
							tv_bottom_number.getHeight() / 2.0f);
					if (Integer
							.valueOf(tv_bottom_number.getText().toString()) != Common.msCount) {
						ObjectAnimator
								.ofFloat(tv_bottom_number, "scaleX",
										new float[] { 1.0F, 1.5F, 1.0F })
								.setDuration(300L).start();
						ObjectAnimator
								.ofFloat(tv_bottom_number, "scaleY",
										new float[] { 1.0F, 1.5F, 1.0F })
								.setDuration(300L).start();
					}
					tv_bottom_number.setText(Common.msCount + "");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */
	public void initView() {
		tv_bottom_number = (TextView) findViewById(R.id.tv_bottom_number);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar2);
		file_size_tv = (TextView) findViewById(R.id.tv_cache);
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		main_item_fl = (FrameLayout) this.findViewById(R.id.main_item_fl);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) Utils.getScreenWidth(this) * 9 / 16);
		main_item_fl.setLayoutParams(lp);

		exit = (TextView) findViewById(R.id.btn_me_normal_fragment_exit);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.currUser.setLogin(false);
				Common.currUser.setPassword("");
				UserEntity.saveToLocal(Common.currUser);

				finish();
				overridePendingTransition(R.anim.translate_out_back,
						R.anim.translate_in_back);

			}
		});
		head = (CircleImageView) findViewById(R.id.civ_gerenzhongxin_head);
		name = (TextView) findViewById(R.id.tv_gerenzhongxin_username);
		qiandao_ll = (LinearLayout) findViewById(R.id.qiandao_ll);
		qiandao_tv = (TextView) findViewById(R.id.qiandao_tv);
		dengji = (ImageView) findViewById(R.id.iv_gerenzhongxin_dengji);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == 100) {
			Intent intent = new Intent(GeRenZhongXinActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.translate_out_back,
					R.anim.translate_in_back);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		name.setText(Common.currUser.getCompanyName());
		imageLoader.displayImage(Common.HOST + Common.currUser.getHeadImg(),
				head, options);
		new getUnreadCount().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	/**
	 * 消息列表
	 * 
	 * @param view
	 */
	public void MyMsgClick(View view) {
		Intent intent = new Intent(GeRenZhongXinActivity.this,
				MyMessageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
	}

	/**
	 * 签到
	 * 
	 * @param view
	 */
	public void QianDao(View view) {
		if (qiandao_ll.getVisibility() == View.VISIBLE)
			return;
		new QianDao().execute();
	}

	/**
	 * 点击不同的tab，跳转不同的页面
	 * 
	 * @param view
	 */
	public void onClickTab(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		Intent intent = null;
		switch (tag) {
		case 1:
			intent = new Intent(GeRenZhongXinActivity.this,
					ZhiLiaoActivity.class);
			break;
		case 3:
			intent = new Intent(GeRenZhongXinActivity.this,
					MyShouCangActivity.class);
			break;
		case 4:
			intent = new Intent(GeRenZhongXinActivity.this,
					MyFaBuActivity.class);
			break;
		case 6:
			intent = new Intent(GeRenZhongXinActivity.this,
					MyOrderActivity.class);
			break;
		case 7:
			intent = new Intent(GeRenZhongXinActivity.this,
					MyQiuGouActivity.class);
			break;
		case 8:
			intent = new Intent(GeRenZhongXinActivity.this,
					ResetPasswordActivity.class);
			break;
		case 9:
			intent = new Intent(GeRenZhongXinActivity.this, HelpActivity.class);
			break;
		case 10:
			intent = new Intent(GeRenZhongXinActivity.this,
					BangDingActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}
	}

	private class QianDao extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(GeRenZhongXinActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (flag) {
				return NET_WORK;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getscore");
			map.put("UserID", Common.currUser.getID() + "");
			map.put("CategoryID", "1");
			try {
				String json = HttpTool
						.postHttp("/App/User/User.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				msg = ob.getString("message");
				if ("0".equals(status)) {
					return "y";
				} else {
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "n";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			qiandao_ll.setVisibility(View.VISIBLE);
			qiandao_tv.setText(msg);
			handler.sendEmptyMessageDelayed(0, 2000);
			if (NET_WORK.equals(result)) {
				return;
			} else if ("y".equals(result)) {
				Common.currUser.setScore((Integer.parseInt(Common.currUser
						.getScore()) + 1) + "");
			}

		}

	}

	public void share() {
		ShareSDK.initSDK(GeRenZhongXinActivity.this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("當車緣");
		// 标题链接
		oks.setTitleUrl(shareUrl);
		// 分享文本
		oks.setText(shareStr + "  " + shareUrl);
		// 分享链接
		oks.setUrl(shareUrl);

		// 启动分享GUI
		oks.show(GeRenZhongXinActivity.this);

	}

	private class getUnreadCount extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(GeRenZhongXinActivity.this)) {
				flag = true;
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			if (flag) {
				return NET_WORK;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "messagelist");
			map.put("page", "1");
			map.put("pageSize", "1");
			map.put("UserID", Common.currUser.getID() + "");
			map.put("IsRead", "0");
			try {
				String json = HttpTool.postHttp("/App/User/Message.aspx",
						map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					Common.msCount = ob.getInt("pageTotal");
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
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * 获取个人信息
	 */
	private class getUserDetail extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(GeRenZhongXinActivity.this)) {
				flag = true;
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			if (flag) {
				return NET_WORK;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "personinfo");
			map.put("UserID", Common.currUser.getID() + "");
			try {
				String json = HttpTool
						.postHttp("/App/User/User.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					UserEntity entity = UserEntity.getInstance(ob
							.getJSONObject("result"));
					entity.setPassword(Common.currUser.getPassword());
					entity.setLogin(Common.currUser.isLogin());
					Common.currUser = entity;
					return "y";
				} else {
					msg = ob.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "n";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(GeRenZhongXinActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT);
				return;
			} else if ("y".equals(result)) {
				name.setText(Common.currUser.getCompanyName());
				dengji.setImageResource(getResources().getIdentifier(
						Common.currUser.getLevelName(), "drawable",
						(getPackageName())));
				imageLoader.displayImage(
						Common.HOST + Common.currUser.getHeadImg(), head,
						options);
			} else if ("n".equals(result)) {
				MyToast.show(GeRenZhongXinActivity.this, msg,
						Toast.LENGTH_SHORT);
			}

		}
	}

	private class LoadShare extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				String json = HttpTool.postHttp(
						"/App/User/User.aspx?action=share", null);
				JSONObject obj = new JSONObject(json);
				int ret = obj.getInt("ret");
				if (ret == 0) {
					shareStr = obj.getString("message");
					shareUrl = obj.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new getUnreadCount().execute();
			LogUtil.i("收到了通知");
		}
	}
}
