/*
 * Shows the trade record list and pages through it. onCreate starts the first getList task. The
 * scroll listener starts another when the last row is visible, no load is in flight and pages
 * remain. Each task posts page pageIndex to the order endpoint and parses the rows in the
 * background. On the UI thread it then appends them to the adapter's list, or on failure rolls
 * pageIndex back and shows a message. isLoading, pageIndex and pageTotal are shared between the
 * listener and the tasks.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.entity.JiaoYiDongTaiEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName:JiaoYiDongTaiActivity
 * @Description: 交易动态：成交记录列表，滑到底部加载下一页
 * 
 */
public class JiaoYiDongTaiActivity extends Activity {

	private TextView dock_center_tv;
	private ImageView dock_left_iv;

	private ListView listview;
	private ListAdapter adapter;
	private ArrayList<JiaoYiDongTaiEntity> entities = new ArrayList<JiaoYiDongTaiEntity>();

	// 通用进度条
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;

	/**
	 * pageIndex is 1-based and is advanced by the scroll listener before a task runs.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * pageTotal starts at 1, so no second page is requested until a response gives the real count.
	 */
	private int pageTotal = 1;
	// 正在加载时不再请求下一页
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyijilu);
		initTitleBar();
		initView();
		// The first request uses the pageIndex of 1 from the field initializer.
		new getList().execute();
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("交易动态");
	}

	private void initView() {
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();

		listview = (ListView) findViewById(R.id.listview);
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is shown: the next page is loaded while there is one.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !isLoading && pageIndex < pageTotal) {
					// execute runs onPreExecute synchronously on this thread. isLoading is
					// therefore set before the next onScroll callback, and the same page is not
					// requested twice.
					pageIndex++;
					new getList().execute();
				}
			}
		});
	}

	// 顶部方法
	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(JiaoYiDongTaiActivity.this, R.layout.activity_jiaoyijilu_item, null);
			}
			TextView name1 = (TextView) convertView.findViewById(R.id.name1);
			TextView name2 = (TextView) convertView.findViewById(R.id.name2);
			TextView type = (TextView) convertView.findViewById(R.id.type);
			TextView chengjiaojine = (TextView) convertView.findViewById(R.id.chengjiaojine);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			JiaoYiDongTaiEntity entity = entities.get(position);
			name1.setText("买家：" + entity.getBuyer());
			name2.setText("卖家：" + entity.getSeller());
			type.setText("交易车辆：" + entity.getCarModel());
			// The amount is in yuan and shown in units of 10,000, as on the home ticker.
			chengjiaojine.setText("交易金额：" + Double.parseDouble(entity.getTotalAmount()) / 10000 + "万");
			// Keeps only the year-month-day part of the server's creation time.
			time.setText(Utils.getTimeMonthAndDay(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			return convertView;
		}
	}

	/**
	 * Loads page pageIndex of the trade records and appends it to the list.
	 */
	private class getList extends AsyncTask<String, String, String> {
		/**
		 * Set when no network is available, so doInBackground skips the request and reports the
		 * network case.
		 */
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		/**
		 * Rows are parsed into this task-local list off the UI thread and merged into entities
		 * only in onPostExecute, so the adapter's list is changed on the UI thread.
		 */
		private ArrayList<JiaoYiDongTaiEntity> list = new ArrayList<JiaoYiDongTaiEntity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			if (!Utils.isOpenNetwork(JiaoYiDongTaiActivity.this)) {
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
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "recordlist");
			map.put("page", pageIndex + "");
			map.put("pageSize", pageSize + "");
			try {
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				// A ret of "0" means success; any other value carries a message for the user.
				// Worked example: 25 records with pageSize 10 give (24 / 10) + 1 = 3 pages, and 0
				// records give (-1 / 10) + 1 = 1, because integer division truncates toward zero.
				if ("0".equals(ob.getString("ret"))) {
					// pageTotal is the number of records: ceiling division gives the pages.
					pageTotal = ((ob.getInt("pageTotal") - 1) / pageSize) + 1;
					JSONArray array = ob.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						list.add(JiaoYiDongTaiEntity.getInstance(array.getJSONObject(i)));
					}
					return "y";
				} else {
					msg = ob.getString("message");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network, JSON and parse errors all end here and show the default failure
				// message.
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			common_progressbar.setVisibility(View.GONE);
			if ("y".equals(result)) {
				// Appending keeps earlier pages, and notifyDataSetChanged makes the ListView query
				// getCount again.
				entities.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				// A failed page is asked for again on the next scroll to the end.
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (NET_WORK.equals(result)) {
					MyToast.show(JiaoYiDongTaiActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
				} else {
					MyToast.show(JiaoYiDongTaiActivity.this, msg, Toast.LENGTH_SHORT);
				}
			}
			// Cleared on both success and failure, so the next scroll to the end can continue or
			// retry.
			isLoading = false;
		}
	}
}
