/*
 * Shows a help menu whose tagged entries open web pages or a feedback screen, and one entry checks
 * for a newer app version. onClickTab routes by view tag; tag 6 runs loadUpdateInfo, which queries
 * the server off the main thread and, when the returned versionNo differs from Common.versionCode,
 * opens an update dialog. Confirming starts a thread that streams the APK from rootPath into
 * temp.apk under Common.DIR_CACHE. That thread shares downloadedLength and length with handler1,
 * which redraws progress on the UI thread and launches the installer on completion. rootPath must
 * be set by the version check before downloadStart runs.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HelpActivity extends Activity {
	private ImageView dock_left_iv;
	private TextView dock_center_tv;

	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;

	String downloadPath;// 下载文件存放路径
	/**
	 * Written by the download thread and read by handler1 on the UI thread; both are byte counts
	 * held as double so the percentage division is not integer division.
	 */
	double downloadedLength = 0, length;// 文件已下載长度和文件长度
	/**
	 * Values of Message.what understood by handler1.
	 */
	private static final int INIT_BAR = 0;
	private static final int UPDATE_BAR = 1;
	private static final int ROTATE_IMAGE = 2;
	private static final int DOWNLOAD_FAIL = 3;
	private TextView dialog_textview_content;// dialog的中间内容的TextView
	private Dialog dialog;// dialog
	private String rootPath;// 执行更新的json串中的url所对应的apk的根路径
	private ImageView dialog_image_refresh;
	private ProgressBar numberProgressBar;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and is
	 * the only path by which the download thread touches views.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_BAR:
				numberProgressBar.setMax((int) length);
				break;
			case UPDATE_BAR:
				// 时时更新进度条，并在进度条前显示已下载的百分比 --有动画效果
				DecimalFormat df = new DecimalFormat(".##");
				// Per-chunk messages are sent empty, so arg1 is 0; only the final message after
				// the streams close carries 1.
				if (msg.arg1 == 1) {// 判断是否下载完成（下载线程读完后发送arg1为1）
					MyToast.show(HelpActivity.this, "下载完成", Toast.LENGTH_SHORT);
					// 安装下载好的新版本
					installApk(downloadPath + "/temp.apk");
					dialog.dismiss();
				}
				numberProgressBar.setProgress((int) downloadedLength);
				// The ".##" pattern has no required integer digit, so 0.5 shows as ".5", while
				// 1,000,000 of 3,000,000 bytes shows "33.33".
				dialog_textview_content.setText("已完成："+ df.format(downloadedLength / length * 100) + "%");
				break;
			case ROTATE_IMAGE:
				// Attaches a linear rotation from rotate_update_image to the dialog's refresh
				// icon.
				Animation rotateImage = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.rotate_update_image);
				rotateImage.setInterpolator(new LinearInterpolator());
				dialog_image_refresh.setAnimation(rotateImage);
				break;
			case DOWNLOAD_FAIL:
				MyToast.show(HelpActivity.this, "下载失败", Toast.LENGTH_SHORT);
				// A partly written temp.apk is left on disk; the next downloadStart deletes it.
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		initTitleBar();
		initView();
	}

	/** 初始化标题 */
	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);

		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("使用帮助");

	}

	private void initView() {
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The cast on the next line relies on loading_image being an animation-list, so
		// getBackground returns an AnimationDrawable.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
	}

	/** 返回 */
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	/** 点击列表条目 */
	public void onClickTab(View view) {
		Intent intent = null;
		// The tag comes from the clicked view; a non-numeric tag throws NumberFormatException, and
		// numbers outside 1 to 6 fall to default and do nothing.
		int tag = Integer.parseInt(view.getTag().toString());
		switch (tag) {
		case 1://全款交易流程
			intent = new Intent(HelpActivity.this, WebViewContantTitleActivity.class);
			intent.putExtra("title", "全款交易流程");
			intent.putExtra("url", Common.HOST + "/StaticPage/mflow.aspx");
			break;
		case 2://订金交易流程
			intent = new Intent(HelpActivity.this, WebViewContantTitleActivity.class);
			intent.putExtra("title", "订金交易流程");
			intent.putExtra("url", Common.HOST + "/StaticPage/depositflow.aspx");
			break;
		case 3://积分说明
			intent = new Intent(HelpActivity.this, WebViewContantTitleActivity.class);
			intent.putExtra("title", "积分说明");
			intent.putExtra("url", Common.HOST + "/StaticPage/integral.aspx");
			break;
		case 4://关于我们
			intent = new Intent(HelpActivity.this, WebViewContantTitleActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", Common.HOST + "/StaticPage/aboutus.aspx");
			break;
		case 5://投诉建议
			intent = new Intent(HelpActivity.this, TouShuJianYiActivity.class);
			break;
		case 6://软件升级
			// Builds no intent, so the check below skips startActivity for this entry.
			new loadUpdateInfo().execute();
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}
	}

	/** 加载是否需要升级 */
	public class loadUpdateInfo extends AsyncTask<String, String, Boolean> {
		String summary = "";// 描述信息
		/**
		 * Set false in onPreExecute when there is no network, making doInBackground return without
		 * a request; msg is the toast text shown whenever the result is false.
		 */
		boolean flag = true;
		String msg = "获取资源失败";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(HelpActivity.this)) {
				msg = "当前网络不可用";
				flag = false;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Relative path posted through HttpTool with action=getnewversion.
			String url = "/App/Download/AppDownload.aspx";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getnewversion");

			if (!flag) {
				return false;
			} else {
				try {
					String result = HttpTool.postHttp(url, map);
					LogUtil.i(result);
					JSONObject ob = new JSONObject(result);
					String ret = ob.getString("ret");
					// Any ret other than "0", or a parse error, ends in the final return false
					// with the default failure message.
					if ("0".equals(ret)) {
						JSONObject obj = ob.getJSONObject("result");
						String nowVersionCode = obj.getString("versionNo");
						// An exact string comparison, so any difference, even a lower server
						// number, counts as an update.
						if (Common.versionCode.equals(nowVersionCode)) {
							msg = "已是最新版本";
							return false;
						} else {
							// Stored on the background thread and later read by the download
							// thread in downloadStart.
							rootPath = obj.getString("url");
							summary = obj.getString("summary");
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The overlay is hidden only while its animation is running.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (result) {
				// The server separates lines with '#', so "fix#speed" displays as two lines.
				agreementUpdate(summary.replaceAll("#", "\n"));
			} else {
				MyToast.show(HelpActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/** 弹出升级对话框 */
	public void agreementUpdate(String summary) {
		dialog = new Dialog(HelpActivity.this, R.style.Theme_dialog);
		View view = View.inflate(HelpActivity.this, R.layout.dialog_notice_update, null);
		dialog.setContentView(view);
		// Not cancelable, so only the cancel button or a handler1 completion or failure closes it.
		dialog.setCancelable(false);
		dialog.show();
		TextView dialog_textview_title = (TextView) view.findViewById(R.id.dialog_textview_title);
		dialog_textview_content = (TextView) view.findViewById(R.id.dialog_textview_content);
		TextView dialog_textview_cancel = (TextView) view.findViewById(R.id.dialog_textview_cancel);
		TextView dialog_textview_enter = (TextView) view.findViewById(R.id.dialog_textview_enter);
		// These fields are reassigned each time a dialog is built, so handler1 always updates the
		// latest dialog.
		numberProgressBar = (ProgressBar) view.findViewById(R.id.numberProgressBar);
		dialog_image_refresh = (ImageView) view.findViewById(R.id.dialog_image_refresh);
		final LinearLayout dialog_bottom_ll1 = (LinearLayout) view.findViewById(R.id.dialog_bottom_ll1);
		final View dialog_bottom_line1 = view.findViewById(R.id.dialog_bottom_line1);
		final View dialog_bottom_line2 = view.findViewById(R.id.dialog_bottom_line2);

		dialog_textview_content.setText(summary);
		dialog_textview_title.setText("更新");
		dialog_textview_enter.setText("更新");
		dialog_textview_cancel.setText("取消");

		dialog_textview_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog_textview_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_textview_content.setText("正在下载中...");
				numberProgressBar.setVisibility(View.VISIBLE);
				dialog_bottom_line1.setVisibility(View.INVISIBLE);
				dialog_bottom_line2.setVisibility(View.INVISIBLE);
				// Hiding the buttons stops a second download from being started or the dialog
				// being closed mid-download.
				dialog_bottom_ll1.setVisibility(View.GONE);

				// Queued rather than called, so the rotation is attached after this click handler
				// returns.
				handler1.sendEmptyMessage(ROTATE_IMAGE);
				downloadStart();
			}
		});
	}

	/** 执行更新操作 */
	public void downloadStart() {// 开始执行下载
		// 获取Apk缓存目录
		downloadPath = Common.DIR_CACHE;
		// Reset so a repeated download starts its progress at zero.
		downloadedLength = 0;
		File file = new File(downloadPath);
		if (!file.exists()) {
			// mkdir creates only the last directory level; an existing directory instead has any
			// old temp.apk removed first.
			file.mkdir();
		} else {
			File file2 = new File(downloadPath + "/temp.apk");
			if (file2.exists()) {
				file2.delete();
			}
		}

		// 启动线程下载软件
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient(); // 开启一个客户端 HTTP 请求
				HttpGet get = new HttpGet(rootPath); // 创建 HTTP Get 请求
				HttpResponse response;
				try {
					response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) { // 判断请求是否成功
						InputStream inputStream = response.getEntity().getContent(); // 获取输入流
						// Set before INIT_BAR is posted so the handler reads the file length for
						// setMax; HttpEntity returns a negative value when the server sends no
						// Content-Length.
						length = response.getEntity().getContentLength(); // 获取文件的长度
						handler1.sendEmptyMessage(INIT_BAR); // 更新进度条最大值
						FileOutputStream fileOutputStream = new FileOutputStream(downloadPath + "/temp.apk"); // 开启文件输出流
						try {
							int len = 0;
							// Reads in 8 KB chunks and posts one UPDATE_BAR per chunk, so a 4 MB
							// file posts 512 progress messages.
							byte[] buf = new byte[8192];
							while (-1 != (len = inputStream.read(buf))) { // 如果下载没有完成
								fileOutputStream.write(buf, 0, len);
								downloadedLength +=len; // 设置当前下载的长度
								handler1.sendEmptyMessage(UPDATE_BAR); // 更新进度条
							}
						} finally {
							// Closes both streams even when a read or write throws; that exception
							// then reaches the outer catch and posts DOWNLOAD_FAIL.
							fileOutputStream.close();
							inputStream.close();
						}
						// Sent only after the output stream is closed, so the installer receives
						// the complete file.
						handler1.obtainMessage(UPDATE_BAR, 1, 0).sendToTarget(); // 下载完成
					} else {
						handler1.sendEmptyMessage(DOWNLOAD_FAIL);
					}
				} catch (Exception e) {
					// Network, file and status errors all end in the same failure toast and
					// dismissal.
					handler1.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}.start();
	}

	/** 安装apk文件 */
	private void installApk(String path) {
		// 路径
		File apkfile = new File(path);
		// 安装
		Intent i = new Intent();
		// Starts the installer in a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// A file URI with the APK MIME type lets the system package installer handle the intent.
		i.setDataAndType(Uri.fromFile(apkfile), type);
		startActivity(i);
	}
}
