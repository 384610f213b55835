/*
 * Shows one message passed as a serializable MessageEntity in the "entity" extra, with an "index"
 * extra that defaults to -1. When index is 0, ModifyStatus tells the server the message was read,
 * without waiting for or showing the answer. From here the user can reply through SendMsg or,
 * after confirming a dialog, delete through DelTask. Both tasks share the loading overlay and post
 * to the same message endpoint. Leaving normally sets result 10 when index is 0 and -1 otherwise,
 * while a successful delete returns index itself as the result code.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.garlelin.dangcheyuan.entity.MessageEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ZhanNeiXinDetailActivity extends Activity {

	// 接收意图中 的信息
	private int index;
	/**
	 * Read once in onCreate and used by initView and every task, so the launching intent must
	 * carry this extra or the screen fails on its first field access.
	 */
	private MessageEntity entity;

	private boolean isSend = false;

	private TextView dock_center_tv;

	private ImageView dock_left_iv;

	private ImageView dock_right_iv;

	private AnimationDrawable animationDrawable;

	// 通用进度条
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;

	// 控件
	private TextView shoujianren, fajianren, shijian, neirong;

	private EditText content;
	private LinearLayout submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// The -1 default means an intent without "index" never triggers the read request and
		// leaves with result -1.
		index = getIntent().getIntExtra("index", -1);
		entity = (MessageEntity) getIntent().getSerializableExtra("entity");
		initTitleBar();
		initView();
		// Only index 0 sends the read request; every other value opens the message without
		// changing its status on the server.
		if (index == 0) {
			new ModifyStatus().execute();
		}
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("信件内容");
		dock_right_iv = (ImageView) findViewById(R.id.dock_right_iv);
		dock_right_iv.setImageResource(R.drawable.delete);
		dock_right_iv.setVisibility(View.VISIBLE);
	}

	private void initView() {

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

		shoujianren = (TextView) findViewById(R.id.shoujianren);
		fajianren = (TextView) findViewById(R.id.fajianren);
		shijian = (TextView) findViewById(R.id.shijian);
		neirong = (TextView) findViewById(R.id.neirong);
		shoujianren.setText("收信人：" + entity.getToCompanyName());
		fajianren.setText("发信人：" + entity.getFromCompanyName());
		shijian.setText("时    间：" + entity.getCreateTime());
		neirong.setText(entity.getContents());

		content = (EditText) findViewById(R.id.content);
		submit = (LinearLayout) findViewById(R.id.submit);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only zero-length text is rejected; text made of spaces alone is posted as a
				// reply.
				if (TextUtils.isEmpty(content.getText().toString())) {
					MyToast.show(ZhanNeiXinDetailActivity.this, "请输入回复内容", Toast.LENGTH_SHORT);
				} else {
					Utils.hindKey(ZhanNeiXinDetailActivity.this, content);
					new SendMsg().execute();
				}
			}
		});

	}

	// 顶部方法
	public void clickLeft(View v) {
		// Result 10 for index 0, otherwise -1, which equals Activity.RESULT_OK; this must be set
		// before finish for the caller to receive it.
		if (index == 0) {
			setResult(10);
		} else {
			setResult(-1);
		}
		finish();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		// setResult comes before super.onBackPressed because that call finishes the activity and
		// delivers the current result.
		if (index == 0) {
			setResult(10);
		} else {
			setResult(-1);
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	public void clickRight(View v) {
		showAlertDialog();
	}

	/**
	 * The left button confirms and starts the delete, and the right button or a touch outside the
	 * dialog closes it without deleting.
	 */
	private void showAlertDialog() {
		final Dialog dialog = new Dialog(ZhanNeiXinDetailActivity.this,
				R.style.Theme_dialog);
		View view = View.inflate(ZhanNeiXinDetailActivity.this,
				R.layout.dialog_alert, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView left = (TextView) view.findViewById(R.id.left);
		TextView right = (TextView) view.findViewById(R.id.right);
		left.setText("确定");
		right.setText("取消");
		content.setText("您确定删除此条信息吗？");
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first so the loading overlay is not hidden behind it
				// while the delete runs.
				dialog.dismiss();
				new DelTask().execute();

			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reports "network" when the network was off, "y" when the server's ret equals "0", and "n"
	 * otherwise, including on exceptions; unlike SendMsg, it reads the server message only on a
	 * non-zero ret.
	 */
	private class DelTask extends AsyncTask<String, String, String> {

		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(ZhanNeiXinDetailActivity.this)) {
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
				ret = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("appaction", "deletemessage");
				map.put("action", "delete");
				map.put("UserID", Common.currUser.getID());
				map.put("Id", entity.getID());
				try {
					String jsonString = HttpTool.postHttp(
							"/App/User/Message.aspx", map);
					LogUtil.i(jsonString);
					JSONObject ob = new JSONObject(jsonString);
					// ret is read as a string, and getString converts a number to text, so both 0
					// and "0" in the answer count as success.
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						ret = "y";
					} else {
						msg = ob.getString("message");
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
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(ret)) {
				MyToast.show(ZhanNeiXinDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(ret)) {
				MyToast.show(ZhanNeiXinDetailActivity.this, "删除成功", Toast.LENGTH_SHORT);
				// The caller receives the index as the result code, for example 3 for a message
				// opened with index 3, and 0 for index 0 instead of the 10 used on normal exit.
				setResult(index);
				finish();
				overridePendingTransition(R.anim.translate_out_back,
						R.anim.translate_in_back);
			} else if ("n".equals(ret)) {
				MyToast.show(ZhanNeiXinDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Runs without the overlay or the network check and returns null, so the answer is only logged
	 * and a failure is silent to the user.
	 */
	private class ModifyStatus extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appaction", "readmessage");
			map.put("action", "read");
			map.put("UserID", Common.currUser.getID());
			map.put("Id", entity.getID());
			try {
				String jsonString = HttpTool.postHttp("/App/User/Message.aspx",
						map);
				LogUtil.i(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null because no onPostExecute reads the result.
			return null;
		}
	}

	private class SendMsg extends AsyncTask<String, String, String> {

		/**
		 * Set in onPreExecute when the network is off, so doInBackground returns "t" without
		 * making a request.
		 */
		private boolean flag;
		private String msg = "加载失败";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(ZhanNeiXinDetailActivity.this)) {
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
				// 发信人是自己时回复给收信人，否则回复给发信人
				if (Common.currUser.getID().equals(entity.getFromID())) {
					// For example, with current user "5", a message from "5" to "9" and a message
					// from "9" to "5" both send the reply to "9".
					map.put("ToID", entity.getToID());
				} else {
					map.put("ToID", entity.getFromID());
				}
				map.put("Contents", content.getText().toString());
				try {
					String jsonString = HttpTool.postHttp(
							"/App/User/Message.aspx", map);
					LogUtil.i(jsonString);
					JSONObject ob = new JSONObject(jsonString);
					msg = ob.getString("message");
					// Like the compose screen, msg is taken before ret, so a failing answer shows
					// the server's text and a missing field keeps the default.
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
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if ("t".equals(ret)) {
				MyToast.show(ZhanNeiXinDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(ret)) {
				// A successful reply clears the input but keeps this screen open, unlike the
				// compose screen, which closes after sending.
				content.setText("");
				MyToast.show(ZhanNeiXinDetailActivity.this, "站内信已发送", Toast.LENGTH_SHORT);
			} else if ("n".equals(ret)) {
				MyToast.show(ZhanNeiXinDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
}
