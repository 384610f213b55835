/*
 * Shows the current user's purchase requests in a pull-to-refresh list that is loaded page by page
 * from the server, and lets each row be deleted or reposted. Three AsyncTasks do the network work.
 * getList fetches one page into its own buffer and merges it into the shared entities list on the
 * UI thread. ShanChu deletes one entry and, on success, removes it by position. ChongFa reposts an
 * entry and only reports the server's message. Each list change ends with message 0 to the
 * handler, which creates the adapter the first time and notifies it after that. pageIndex and
 * pageTotal are shared by the refresh listener and getList.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.QiuGouEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshBase;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的求购
 * 
 */
public class MyQiuGouActivity extends Activity {

	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	private PullToRefreshListView pull_list_view;
	private QiuGouAdapter adapter;
	/**
	 * common_progressbar is the loading overlay that all three tasks share. no_data is made
	 * visible when a loaded list is empty or when a load fails.
	 */
	private LinearLayout common_progressbar, no_data;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	/**
	 * Frame animation taken from common_progress_iv's background in initView. The tasks hide the
	 * overlay only while this is running.
	 */
	private AnimationDrawable animationDrawable;
	
	/**
	 * The 1-based page that was last requested. A pull from the top resets it to 1, a pull from
	 * the bottom increments it, and a failed later page decrements it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Starts at 1, so a bottom pull before the first load finishes reports the last page. getList
	 * recomputes it from each successful response.
	 */
	private int pageTotal = 1;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rows backing the adapter. Row positions and the position strings sent to ShanChu index into
	 * this list, so it is changed only in onPostExecute.
	 */
	private ArrayList<QiuGouEntity> entities = new ArrayList<QiuGouEntity>();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fabu);
		initTitleBar();
		initView();
		
		// The first load runs with pageIndex 1, so getList shows the full-screen overlay.
		new getList().execute();
	}

	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed() so the reverse slide applies to this closing
		// transition, matching clickLeft.
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("我的求购");
	}

	private void initView() {

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img_small)
				.showImageForEmptyUri(R.drawable.default_img_small)
				.showImageOnFail(R.drawable.default_img_small)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The cast below depends on R.anim.loading_image being an animation-list drawable set as
		// the background.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

		no_data = (LinearLayout) findViewById(R.id.iv_nocontent);

		pull_list_view = (PullToRefreshListView) findViewById(R.id.pull_list_view);
		pull_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A top pull reloads page 1, and getList then replaces the list. A bottom pull
				// fetches the next page, which is appended.
				if (pull_list_view.hasPullFromTop()) {
					pageIndex = 1;
					new getList().execute();
				} else{
					// Example: with pageTotal 3 and pageIndex 3, 3 + 1 > 3, so no request is made.
					if (pageIndex + 1 <= pageTotal) {// 判断是否还有下页
						pageIndex = pageIndex + 1;
						new getList().execute();
					}else{
						MyToast.show(MyQiuGouActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
						// No task runs on this path, so the pull indicator must be stopped here or
						// it keeps spinning.
						pull_list_view.onRefreshComplete();
					}
				}
			}
			
		});
	}

	/**
	 * Type 1 asks for confirmation before deleting, and type 2 reposts at once. The position is
	 * captured when the row is bound.
	 */
	private class ItemMoreClickListener implements View.OnClickListener {
		private int position;
		private int type;

		public ItemMoreClickListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case 1:
				showAlertDialog(position);
				break;
			case 2:
				// Only the ID is sent, and ChongFa leaves entities unchanged.
				new ChongFa().execute(entities.get(position).getID());
				break;
			}
		}

	}

	/**
	 * 删除提示框
	 */
	private void showAlertDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		final View view = View.inflate(this, R.layout.dialog_alert, null);
		TextView content, left, right;
		content = (TextView) view.findViewById(R.id.content);
		left = (TextView) view.findViewById(R.id.left);
		right = (TextView) view.findViewById(R.id.right);
		left.setText("确定");
		right.setText("取消");
		content.setText("您确定删除吗？");

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// The left button confirms. The position is passed as a string because the task's
		// parameters are Strings, and ShanChu parses it back.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new ShanChu().execute(entities.get(position).getID(), position
						+ "");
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
	 * Opens the detail screen for the tapped row, passing its ID as the "id" extra.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent in = new Intent(MyQiuGouActivity.this,
					QiuGouDetailActivity.class);
			in.putExtra("id", entities.get(position).getID());
			startActivity(in);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}

	}

	/**
	 * Reads entities directly, so every change to that list must be followed by message 0 to the
	 * handler.
	 */
	private class QiuGouAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the entity.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their old listeners, so all three listeners below are replaced on
			// every bind to carry the current position.
			if (convertView == null) {
				convertView = View.inflate(MyQiuGouActivity.this,
						R.layout.activity_my_qiugou_item, null);
			}

			convertView.setOnClickListener(new ItemClickListener(position));

			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView left = (TextView) convertView.findViewById(R.id.left);
			TextView right = (TextView) convertView.findViewById(R.id.right);
			
			title.setText(entities.get(position).getTitle());
			left.setText("求购品牌："+entities.get(position).getBrandName()+"\n商家地点："+entities.get(position).getAddress()+"\n求购排量："+entities.get(position).getDisplacement());
			// The create time is reformatted from the full "yyyy-MM-dd HH:mm:ss" pattern to the
			// date-only "yyyy-MM-dd" pattern.
			right.setText("求购车款："+entities.get(position).getType()+"\n求购车系："+entities.get(position).getModelName()+"\n发布时间："+Utils.getTimeMonthAndDay(entities.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			
			LinearLayout shanchu_ll = (LinearLayout) convertView
					.findViewById(R.id.shanchu_ll);
			LinearLayout chongfa_ll = (LinearLayout) convertView
					.findViewById(R.id.chongfa_ll);
			shanchu_ll.setOnClickListener(new ItemMoreClickListener(position,
					1));
			chongfa_ll.setOnClickListener(new ItemMoreClickListener(position,
					2));
			
			return convertView;
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread. Only what 0 is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://刷新列表

				// The adapter is attached lazily, so the list has none until the first getList
				// finishes. That happens even when the load fails.
				if (adapter == null) {
					adapter = new QiuGouAdapter();
					pull_list_view.getRefreshableView()
							.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * 重发
	 * 
	 */
	private class ChongFa extends AsyncTask<String, String, String> {
		/**
		 * When onPreExecute finds no network, flag is set and doInBackground returns this sentinel
		 * without sending a request.
		 */
		private final String NET_WORK = "network";
		/**
		 * This default is shown when the request or parsing throws. Any parsed response replaces
		 * it with the server's message.
		 */
		private String msg = "加载失败";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyQiuGouActivity.this)) {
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
			Map<String, String> params = new HashMap<String, String>();
			params.put("appaction", "purchaserepeat");
			params.put("action", "repeat");
			params.put("UserID", Common.currUser.getID() + "");
			params.put("id", arg0[0]);
			try {
				String json = HttpTool.postHttp("/App/User/Product.aspx", params);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				msg = ob.getString("message");
				
				// A "ret" of "0" means success.
				if("0".equals(status)){
					return "y";
				}else{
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
			// Success and failure both just show msg.
			if (NET_WORK.equals(result)) {
				MyToast.show(MyQiuGouActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}else{
				MyToast.show(MyQiuGouActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 删除
	 * 
	 */
	private class ShanChu extends AsyncTask<String, String, String> {
		private final String NET_WORK = "network";
		private String msg = "加载失败";
		private boolean flag;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the value visible
		 * across the two threads.
		 */
		private int position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyQiuGouActivity.this)) {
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
			// Parsed only after the network check. On the "network" result it stays 0, but
			// onPostExecute does not use it then.
			position = Integer.parseInt(arg0[1]);
			Map<String, String> params = new HashMap<String, String>();
			params.put("appaction", "purchaseremove");
			params.put("action", "delete");
			params.put("UserID", Common.currUser.getID() + "");
			params.put("id", arg0[0]);
			try {
				String json = HttpTool.postHttp("/App/User/Product.aspx", params);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				// On success the fixed success text replaces msg; otherwise the server's message
				// is used.
				if ("0".equals(status)) {
					msg = "删除成功";
					return "y";
				} else{
					msg = ob.getString("message");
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
			if(NET_WORK.equals(result)) {
				MyToast.show(MyQiuGouActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}else if("y".equals(result)){
				// Removes by the index captured when the dialog opened, then refreshes the adapter
				// through the handler.
				entities.remove(position);
				handler.sendEmptyMessage(0);
				MyToast.show(MyQiuGouActivity.this, msg, Toast.LENGTH_SHORT);
			}else{
				MyToast.show(MyQiuGouActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	private class getList extends AsyncTask<String, String, String> {
		/**
		 * Filled on the background thread so entities is never touched off the UI thread.
		 */
		private ArrayList<QiuGouEntity> loaded = new ArrayList<QiuGouEntity>();
		private final String NET_WORK = "network";
		private String msg = "加载失败";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyQiuGouActivity.this)) {
				flag = true;
			}
			// The overlay appears only for page 1. Load-more relies on the pull view's own
			// indicator, so onPostExecute's isRunning check leaves the overlay alone then.
			if (pageIndex == 1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			if (flag) {
				return NET_WORK;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "purchaselist");
			params.put("page", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("UserID", Common.currUser.getID() + "");
			try {
				String json = HttpTool.postHttp("/App/User/Product.aspx", params);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					// Turns the server's "pageTotal" value into a page count by ceiling division.
					// Example: 25 with pageSize 10 gives (24)/10 + 1 = 3, 20 gives 2, and 0 gives
					// (-1)/10 + 1 = 1, because Java division truncates toward zero. This field is
					// written from the background thread.
					pageTotal = (ob.getInt("pageTotal") - 1) / pageSize + 1;
					JSONArray array = ob.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						loaded.add(
								QiuGouEntity.getMyInstance(array.getJSONObject(i)));
					}
					return "y";
				} else{
					// A non-zero "ret" carries the server's message. A malformed response throws
					// into the catch below and keeps the default msg.
					msg = ob.getString("message");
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
			// The rows go into the list here, on the UI thread. A failed load-more puts the page
			// index back, so the next pull asks for that page again.
			if ("y".equals(result)) {
				// 第一页时替换原有列表
				if (pageIndex == 1) {
					// Clearing here, not before the request, keeps the old rows on screen while
					// page 1 reloads.
					entities.clear();
				}
				entities.addAll(loaded);
			} else if (pageIndex > 1) {
				pageIndex = pageIndex - 1;
			}
			// Sent for every result, so the adapter is created and attached even after a failed
			// first load.
			handler.sendEmptyMessage(0);
			
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			
			// Stops the pull indicator for both top and bottom pulls. The first load from onCreate
			// is not a pull, so this is skipped then.
			if (pull_list_view.isRefreshing()) {
				pull_list_view.onRefreshComplete();
			}
			
			if(NET_WORK.equals(result)) {
				MyToast.show(MyQiuGouActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}else if("y".equals(result)){
				// An empty first page, or a list emptied by an earlier delete that then loads
				// nothing, shows the no-data view.
				if(entities.size()==0){
					no_data.setVisibility(View.VISIBLE);
				}else{
					no_data.setVisibility(View.GONE);
				}
			}else if("n".equals(result)){
				// Any failure shows its message and the no-data view, even if earlier pages are
				// still listed.
				MyToast.show(MyQiuGouActivity.this, msg, Toast.LENGTH_SHORT);
				no_data.setVisibility(View.VISIBLE);
			}
		}
	}


}
