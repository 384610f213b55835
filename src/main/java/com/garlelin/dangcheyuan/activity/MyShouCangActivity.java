/*
 * Shows the user's saved favorites in two tabs, a vehicle list and a shop list, each with its own
 * pull-to-refresh list, page counters, loaded list and selection list. get0List or get1List
 * fetches a page from the favorites endpoint in the background and merges it on the UI thread. It
 * then posts message 0 or 1 to the handler, which creates or refreshes that tab's adapter. The
 * right title button puts the current tab into delete mode, where row clicks toggle selection
 * instead of opening a detail screen. Deleting asks for confirmation, runs DelTask on the
 * selection and, on success, reloads the tab from page one; currIndex decides which tab every
 * shared control acts on.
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
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.ShouChangCheLiangEntity;
import com.garlelin.dangcheyuan.entity.ShouChangDianPu;
import com.garlelin.dangcheyuan.refresh.PullToRefreshBase;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShouCangActivity extends Activity {

	/**
	 * Empty-state panel shared by both tabs; each load result and each tab switch sets it from the
	 * current tab's list.
	 */
	private LinearLayout no_data;
	private PullToRefreshListView pull_list_view0, pull_list_view1;
	private LinearLayout tab0_ll, tab1_ll;
	private TextView daifuwu_tv, daifukuan_tv;

	/**
	 * top_ll and bottom_ll swap visibility: top is shown in browse mode and bottom in delete mode.
	 * clickRight tests top_ll's visibility to tell whether delete mode is already on.
	 */
	private LinearLayout top_ll, bottom_ll;
	private LinearLayout quanxuan_ll;
	private CheckBox quanxuan_cb;
	private TextView quanxuan_tv;
	private TextView quxiao_tv;
	private TextView shanchu_tv;

	private ImageView dock_left_iv;
	private ImageView dock_right_iv;
	private TextView dock_center_tv;

	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private LinearLayout common_progressbar;

	private AnimationDrawable animationDrawable;

	/**
	 * The 1-based page index, the page size sent to the server, and the page count computed from
	 * the server's reply. The total starts at 1, so a load-more before the first reply fails the
	 * check 2 <= 1 and is refused.
	 */
	private int page0index = 1, page0size = 10, page0total = 1;
	private int page1index = 1, page1size = 10, page1total = 1;
	// tab切换区分标志
	private int currIndex = 0;

	// 图片加载
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Created lazily by the handler when each tab's first load finishes; onClickTab treats null as
	 * "this tab has never been loaded".
	 */
	private ShouCangAdapter0 adapter0;
	private ShouCangAdapter1 adapter1;

	/**
	 * Rows shown by each tab, grown page by page; they are changed only in the list tasks'
	 * onPostExecute.
	 */
	private ArrayList<ShouChangCheLiangEntity> entities0 = new ArrayList<ShouChangCheLiangEntity>();
	private ArrayList<ShouChangDianPu> entities1 = new ArrayList<ShouChangDianPu>();

	// 显示图片的配置
	DisplayImageOptions options;

	/**
	 * Created during activity construction, so it handles messages on the main thread; what 0
	 * selects the vehicle tab and 1 the shop tab. The first message sets the adapter and later
	 * ones only notify, so list changes must be made before the message is sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter0 == null) {
					adapter0 = new ShouCangAdapter0();
					pull_list_view0.getRefreshableView().setAdapter(adapter0);
				} else
					adapter0.notifyDataSetChanged();

				break;
			case 1:
				if (adapter1 == null) {
					adapter1 = new ShouCangAdapter1();
					pull_list_view1.getRefreshableView().setAdapter(adapter1);
				} else
					adapter1.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Delete mode per tab. Adapters read it to show row checkboxes, and item listeners read it to
	 * choose between toggling selection and opening details.
	 */
	private boolean isDel0 = false;
	private boolean isDel1 = false;

	/**
	 * Entries picked for deletion. Membership uses List.contains and remove, so matching follows
	 * the entity classes' equals; DelTask sends the lists' string forms.
	 */
	private ArrayList<ShouChangCheLiangEntity> del0Entity = new ArrayList<ShouChangCheLiangEntity>();
	private ArrayList<ShouChangDianPu> del1Entity = new ArrayList<ShouChangDianPu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shouchang);

		initTitleBar();
		initView();
		// Only the vehicle tab loads at start; the shop tab loads the first time it is switched
		// to.
		new get0List().execute();
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("我的收藏");

		dock_right_iv = (ImageView) findViewById(R.id.dock_right_iv);
		dock_right_iv.setImageResource(R.drawable.delete);
		dock_right_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Enters delete mode for the current tab: sets its isDel flag and posts its handler message so
	 * rows redraw with checkboxes, then swaps in the bottom action bar. Checking top_ll first
	 * makes a second press while already in delete mode do nothing.
	 */
	public void clickRight(View v) {
		if (top_ll.getVisibility() != View.GONE) {
			switch (currIndex) {
			case 0:
				isDel0 = true;
				handler.sendEmptyMessage(0);
				break;
			case 1:
				isDel1 = true;
				handler.sendEmptyMessage(1);
				break;
			}
			top_ll.setVisibility(View.GONE);
			bottom_ll.setVisibility(View.VISIBLE);
		}
	}

	public void clickLeft(View v) {
		finish();
		// Uses the same reverse slide animation as onBackPressed.
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	private void initView() {

		// options（图片的配置，缓存为本地）
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_img_small)
				.showImageForEmptyUri(R.drawable.default_img_small).showImageOnFail(R.drawable.default_img_small).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		/* 加载进度条 */
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The loading animation is the ImageView's background, fetched once here. Every task
		// starts and stops this one drawable, so both tabs and the delete task share the spinner.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		no_data = (LinearLayout) findViewById(R.id.ll_no_data);

		pull_list_view0 = (PullToRefreshListView) findViewById(R.id.pull_list_view_0);
		pull_list_view1 = (PullToRefreshListView) findViewById(R.id.pull_list_view_1);

		pull_list_view0.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull from the top reloads page 1, which clears the list when it returns; a
				// pull from the bottom asks for the next page. Example: with page0total 3 and
				// page0index 3, 4 <= 3 fails, so a toast is shown and the indicator is closed here
				// because no task will close it.
				if (pull_list_view0.hasPullFromTop()) {
					page0index = 1;
					new get0List().execute();
				} else {
					if (page0index + 1 <= page0total) {
						// The index is advanced before the task starts because the task reads it
						// for the request; get0List steps it back if the load fails.
						page0index++;
						new get0List().execute();
					} else {
						MyToast.show(MyShouCangActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
						pull_list_view0.onRefreshComplete();
					}
				}
			}
		});
		// Same paging rules as the vehicle list, on the page1 counters and get1List.
		pull_list_view1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (pull_list_view1.hasPullFromTop()) {
					page1index = 1;
					new get1List().execute();
				} else {
					if (page1index + 1 <= page1total) {
						page1index++;
						new get1List().execute();
					} else {
						MyToast.show(MyShouCangActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
						pull_list_view1.onRefreshComplete();
					}
				}
			}
		});
		tab0_ll = (LinearLayout) findViewById(R.id.p1);
		tab1_ll = (LinearLayout) findViewById(R.id.p2);

		daifuwu_tv = (TextView) findViewById(R.id.tv_daifuwu);
		daifukuan_tv = (TextView) findViewById(R.id.tv_daifukuan);
		// Both tab labels share one listener class, which reads the tab number from each view's
		// tag.
		daifuwu_tv.setOnClickListener(new onClickTab());
		daifukuan_tv.setOnClickListener(new onClickTab());
		tab0_ll.setVisibility(View.VISIBLE);

		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		quanxuan_ll = (LinearLayout) findViewById(R.id.quanxuan_ll);
		// Clicks on the whole row drive select-all; the checkbox's own change listener only
		// relabels quanxuan_tv.
		quanxuan_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box state decides the action. When it is checked, the tab's selection is
				// cleared. Otherwise the selection is replaced by every loaded entry.
				if (quanxuan_cb.isChecked()) {// 取消
					quanxuan_cb.setChecked(false);
					switch (currIndex) {
					case 0:
						del0Entity.clear();
						handler.sendEmptyMessage(0);
						break;
					case 1:
						del1Entity.clear();
						LogUtil.i(del1Entity.toString());
						handler.sendEmptyMessage(1);
						break;
					}
				} else {// 全选
					quanxuan_cb.setChecked(true);
					switch (currIndex) {
					case 0:
						del0Entity.clear();
						// Copies the rows loaded so far into the selection, and the redraw then
						// shows every checkbox ticked.
						del0Entity.addAll(entities0);
						handler.sendEmptyMessage(0);
						break;
					case 1:
						del1Entity.clear();
						del1Entity.addAll(entities1);
						LogUtil.i(del1Entity.toString());
						handler.sendEmptyMessage(1);
						break;
					}
				}
			}
		});
		quanxuan_cb = (CheckBox) findViewById(R.id.quanxuan_cb);
		// Each setChecked call, including those from row clicks, passes through here, so the label
		// follows the box: "取消" when checked, "全选" otherwise.
		quanxuan_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					quanxuan_tv.setText("取消");
				else
					quanxuan_tv.setText("全选");
			}
		});
		quanxuan_tv = (TextView) findViewById(R.id.quanxuan_tv);
		quxiao_tv = (TextView) findViewById(R.id.quxiao);
		// Leaves delete mode on the current tab: clears the flag and selection, redraws rows
		// without checkboxes, and restores the top bar.
		quxiao_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (currIndex) {
				case 0:
					isDel0 = false;
					del0Entity.clear();
					handler.sendEmptyMessage(0);
					break;
				case 1:
					isDel1 = false;
					del1Entity.clear();
					handler.sendEmptyMessage(1);
					break;
				}
				top_ll.setVisibility(View.VISIBLE);
				bottom_ll.setVisibility(View.GONE);
			}
		});
		shanchu_tv = (TextView) findViewById(R.id.shanchu);
		// An empty selection is refused with a toast before any dialog; otherwise the dialog's
		// confirm button starts DelTask.
		shanchu_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (currIndex) {
				case 0:
					if (del0Entity.size() == 0) {
						MyToast.show(MyShouCangActivity.this, "请选择要删除的项目", Toast.LENGTH_SHORT);
						return;
					}
					break;
				case 1:
					if (del1Entity.size() == 0) {
						MyToast.show(MyShouCangActivity.this, "请选择要删除的项目", Toast.LENGTH_SHORT);
						return;
					}
					break;
				}
				showAlertDialog();
			}
		});

	}

	/**
	 * The left button confirms and the right one cancels; touching outside the dialog also
	 * dismisses it without deleting.
	 */
	private void showAlertDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		final View view = View.inflate(this, R.layout.dialog_alert, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView left = (TextView) view.findViewById(R.id.left);
		TextView right = (TextView) view.findViewById(R.id.right);
		left.setText("确定");
		right.setText("取消");
		content.setText("您确定删除吗？");

		dialog.setContentView(view);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * Posts the current tab's selection to the favorites endpoint with a delete action, and
	 * reports "y", "n" or the network marker to onPostExecute.
	 */
	private class DelTask extends AsyncTask<String, String, String> {

		private String msg = "加载失败";
		private String NET_WORK = "network";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
			// With no network, flag makes doInBackground return the marker without a request; the
			// spinner is still started, and onPostExecute stops it.
			if (!Utils.isOpenNetwork(MyShouCangActivity.this)) {
				flag = true;
				return;
			}

		}

		@Override
		protected String doInBackground(String... args) {
			if (flag)
				return NET_WORK;
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("appaction", "favremove");
			params.put("action", "delete");
			// 去掉列表字符串两端的方括号，作为逗号分隔的 id 串
			switch (currIndex) {
			case 0:
				// Example: a selection whose elements print as 12 and 15 gives "[12, 15]", which
				// is sent as "12, 15". An empty list prints "[]" and would give an empty string,
				// but the delete button blocks that case.
				params.put("id", del0Entity.toString().substring(1, del0Entity.toString().length() - 1));
				break;
			case 1:
				params.put("id", del1Entity.toString().substring(1, del1Entity.toString().length() - 1));
				break;
			}

			try {
				String url = "/App/User/Favorite.aspx";
				String result = HttpTool.postHttp(url, params);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String res = object.getString("ret");
				// The server reports success with ret "0"; any other code takes its error text
				// from "message". A non-JSON reply or a missing key throws and is caught as "n"
				// with the default message.
				if ("0".equals(res))
					return "y";
				else {
					msg = object.getString("message");
					return "n";
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String r) {
			super.onPostExecute(r);
			// The spinner is stopped only if running, since the same animation is shared with the
			// list tasks.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(r)) {
				MyToast.show(MyShouCangActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(r)) {
				// On success the tab returns to browse mode and reloads from page 1 so deleted
				// rows disappear. isDel is cleared before the reload, so the redraw has no
				// checkboxes.
				MyToast.show(MyShouCangActivity.this, "删除成功", Toast.LENGTH_SHORT);
				top_ll.setVisibility(View.VISIBLE);
				bottom_ll.setVisibility(View.GONE);
				switch (currIndex) {
				case 0:
					page0index = 1;
					isDel0 = false;
					del0Entity.clear();

					new get0List().execute();
					break;
				case 1:
					page1index = 1;
					isDel1 = false;
					del1Entity.clear();
					new get1List().execute();
					break;
				}
			} else if ("n".equals(r)) {
				MyToast.show(MyShouCangActivity.this, msg, Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * Loads one page of saved vehicles for the current user at page0index. Rows are parsed into
	 * loaded on the background thread and merged into entities0 only in onPostExecute, so this
	 * task changes entities0 only on the UI thread.
	 */
	private class get0List extends AsyncTask<String, String, String> {

		private ArrayList<ShouChangCheLiangEntity> loaded = new ArrayList<ShouChangCheLiangEntity>();
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only records the missing network; the spinner below may still start and is stopped
			// in onPostExecute.
			if (!Utils.isOpenNetwork(MyShouCangActivity.this)) {
				flag = true;
			}
			// Only a first-page load shows the spinner (its list is cleared in onPostExecute).
			// Later pages append to entities0 without a spinner, which is why onPostExecute stops
			// the animation only if it is running.
			if (page0index == 1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			if (flag)
				return NET_WORK;
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("action", "supplylist");
			params.put("page", page0index + "");
			params.put("pageSize", page0size + "");
			// Common.currUser must be non-null here; this line is outside the try block.
			params.put("UserID", Common.currUser.getID() + "");

			try {
				String url = "/App/User/Favorite.aspx";
				String result = HttpTool.postHttp(url, params);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String res = object.getString("ret");
				if ("0".equals(res)) {
					ShouChangCheLiangEntity entity;
					// pageTotal is treated as a row count and turned into pages by ceiling
					// division. 25 rows with size 10 gives 24 / 10 + 1 = 3 pages; 0 rows gives -1
					// / 10 + 1 = 1, since Java integer division truncates toward zero.
					page0total = (object.getInt("pageTotal") - 1) / page0size + 1;
					JSONArray array = object.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						entity = ShouChangCheLiangEntity.getInstance(array.getJSONObject(i));
						loaded.add(entity);
					}
					return "y";
				} else {
					// The list endpoint's error text comes from "Msg", unlike DelTask, which reads
					// "message".
					msg = object.getString("Msg");
					return "n";
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String r) {
			super.onPostExecute(r);
			// The list changes here, on the UI thread: a page-1 load clears it, a successful load
			// appends its rows, and a failed load-more puts the page index back.
			if (page0index == 1)
				entities0.clear();
			if ("y".equals(r))
				entities0.addAll(loaded);
			else if (page0index > 1)
				page0index--;
			// The adapter is refreshed on every outcome, including no network and failure. A
			// failed page-1 load has cleared entities0, so in those cases the list shows empty.
			handler.sendEmptyMessage(0);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			// Closes the pull indicator only when a pull started this load; the first load and
			// tab-switch loads are not pull-triggered.
			if (pull_list_view0.isRefreshing())
				pull_list_view0.onRefreshComplete();
			if (NET_WORK.equals(r)) {
				MyToast.show(MyShouCangActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(r)) {
				// Empty state is judged on the merged list, so a short last page still counts as
				// data.
				if (entities0.size() == 0)
					no_data.setVisibility(View.VISIBLE);
				else
					no_data.setVisibility(View.GONE);
			}else if("n".equals(r)){
				MyToast.show(MyShouCangActivity.this, msg, Toast.LENGTH_SHORT);
				// A server error shows the empty-state panel even when rows from earlier pages are
				// still listed.
				no_data.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Same flow as get0List for saved shops, using action "shoplist", the page1 counters and
	 * entities1, and posting message 1.
	 */
	private class get1List extends AsyncTask<String, String, String> {

		private ArrayList<ShouChangDianPu> loaded = new ArrayList<ShouChangDianPu>();
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private boolean flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyShouCangActivity.this)) {
				flag = true;
			}
			if (page1index == 1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			if (flag)
				return NET_WORK;
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("action", "shoplist");
			params.put("page", page1index + "");
			params.put("pageSize", page1size + "");
			params.put("UserID", Common.currUser.getID() + "");

			try {
				String url = "/App/User/Favorite.aspx";
				String result = HttpTool.postHttp(url, params);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String res = object.getString("ret");
				if ("0".equals(res)) {
					ShouChangDianPu entity;
					// Same ceiling division as the vehicle list, on page1size.
					page1total = (object.getInt("pageTotal") - 1) / page1size + 1;
					JSONArray array = object.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						entity = ShouChangDianPu.getInstance(array.getJSONObject(i));
						loaded.add(entity);
					}
					return "y";
				} else {
					msg = object.getString("Msg");
					return "n";
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String r) {
			super.onPostExecute(r);
			if (page1index == 1)
				entities1.clear();
			if ("y".equals(r))
				entities1.addAll(loaded);
			else if (page1index > 1)
				page1index--;
			handler.sendEmptyMessage(1);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (pull_list_view1.isRefreshing())
				pull_list_view1.onRefreshComplete();
			if (NET_WORK.equals(r)) {
				MyToast.show(MyShouCangActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(r)) {
				if (entities1.size() == 0)
					no_data.setVisibility(View.VISIBLE);
				else
					no_data.setVisibility(View.GONE);
			}else if("n".equals(r)){
				MyToast.show(MyShouCangActivity.this, msg, Toast.LENGTH_SHORT);
				no_data.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Builds vehicle rows straight from entities0 by position; getItem and getItemId both return
	 * the position, not the entity.
	 */
	private class ShouCangAdapter0 extends BaseAdapter {

		@Override
		public int getCount() {
			return entities0.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each state that varies (checkbox visibility and tick, click
			// listener, texts, image) is set again on every call.
			if (convertView == null)
				convertView = View.inflate(MyShouCangActivity.this, R.layout.fragment_main_item, null);

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

			if (isDel0) {
				checkBox.setVisibility(View.VISIBLE);
				// The tick comes from the selection list, not the recycled view, so a reused row
				// shows its own entity's state.
				if (del0Entity.contains(entities0.get(position)))
					checkBox.setChecked(true);
				else
					checkBox.setChecked(false);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			LinearLayout bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
			bottom.setVisibility(View.GONE);
			// A new listener per bind ties clicks to this position's entity and this row's
			// checkbox.
			convertView.setOnClickListener(new Item0ClickListener(entities0.get(position), checkBox));
			ImageView iv_yuding = (ImageView) convertView.findViewById(R.id.iv_yuding);
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			iv_yuding.setVisibility(View.GONE);

			// Image paths are relative and prefixed with Common.HOST; options show the stub image
			// while loading, for an empty URI and on failure.
			imageLoader.displayImage(Common.HOST + entities0.get(position).getImgUrl(), iv_pic, options);
			tv_title.setText(entities0.get(position).getTitle());
			tv_content.setText(entities0.get(position).getType() + "\n" + "行驶里程：" + entities0.get(position).getMileage() + "公里" + "\n"
					+ "上牌时间：" + Utils.getTimeMonthAndDay(entities0.get(position).getGetLicenseTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			// The price string is parsed as a number, divided by 10000 and shown bold through
			// Html.fromHtml: "125000" shows as 12.5.
			String money = "出售价格" + "<b>" + Double.parseDouble(entities0.get(position).getNowPrice()) / 10000 + "</b>" + "万";
			tv_money.setText(Html.fromHtml(money));
			return convertView;
		}
	}

	/**
	 * Builds shop rows from entities1 with the same recycling, selection and listener rules as the
	 * vehicle adapter.
	 */
	private class ShouCangAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return entities1.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(MyShouCangActivity.this, R.layout.fragment_shangpu_item, null);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

			if (isDel1) {
				checkBox.setVisibility(View.VISIBLE);
				if (del1Entity.contains(entities1.get(position)))
					checkBox.setChecked(true);
				else
					checkBox.setChecked(false);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new Item1ClickListener(entities1.get(position), checkBox));

			CircleImageView civ = (CircleImageView) convertView.findViewById(R.id.circleImageView);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView city = (TextView) convertView.findViewById(R.id.city);
			TextView num = (TextView) convertView.findViewById(R.id.zaishoucheliang);
			ImageView dengji = (ImageView) convertView.findViewById(R.id.dengji);
			CheckBox tuijian = (CheckBox) convertView.findViewById(R.id.guanfangtuijian);
			CheckBox renzheng = (CheckBox) convertView.findViewById(R.id.shidirenzheng);

			// The level name is used as a drawable resource name looked up at run time;
			// getIdentifier returns 0 when no such drawable exists.
			dengji.setImageResource(getResources().getIdentifier(entities1.get(position).getLevelName(), "drawable", getPackageName()));
			imageLoader.displayImage(Common.HOST + entities1.get(position).getHeadImg(), civ, options);
			name.setText(entities1.get(position).getCompanyName());
			city.setText(entities1.get(position).getAddress());
			num.setText(entities1.get(position).getOnSellCount() + "辆车在售");
			// Only "0" and "1" change the badge boxes; any other value leaves the state the reused
			// row already had.
			if ("0".equals(entities1.get(position).getIsRecommand())) {
				tuijian.setChecked(false);
			} else if ("1".equals(entities1.get(position).getIsRecommand())) {
				tuijian.setChecked(true);
			}
			if ("0".equals(entities1.get(position).getIsVerify())) {
				renzheng.setChecked(false);
			} else if ("1".equals(entities1.get(position).getIsVerify())) {
				renzheng.setChecked(true);
			}

			return convertView;
		}
	}

	/**
	 * Switches tabs by the clicked view's tag: recolours both labels, swaps the visible list, and
	 * loads the target tab only if its adapter was never created. Otherwise it just sets the
	 * empty-state panel from the cached list; clicking the current tab does nothing.
	 */
	private class onClickTab implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tag = Integer.parseInt(v.getTag().toString());
			if (tag != currIndex) {
				if (tag == 0) {
					daifuwu_tv.setTextColor(getResources().getColor(R.color.theme_color));
					daifukuan_tv.setTextColor(getResources().getColor(R.color.common_black));
					tab0_ll.setVisibility(View.VISIBLE);
					tab1_ll.setVisibility(View.GONE);
					if (adapter0 == null) {
						new get0List().execute();
					} else {
						if (entities0.size() == 0)
							no_data.setVisibility(View.VISIBLE);
						else
							no_data.setVisibility(View.GONE);
					}

				} else if (tag == 1) {
					daifuwu_tv.setTextColor(getResources().getColor(R.color.common_black));
					daifukuan_tv.setTextColor(getResources().getColor(R.color.theme_color));
					tab1_ll.setVisibility(View.VISIBLE);
					tab0_ll.setVisibility(View.GONE);
					if (adapter1 == null) {
						new get1List().execute();
					} else {
						if (entities1.size() == 0)
							no_data.setVisibility(View.VISIBLE);
						else
							no_data.setVisibility(View.GONE);
					}
				}

				// currIndex changes last, so the code above still sees the old tab. Delete-mode
				// bars and flags are not touched here.
				currIndex = tag;

			}
		}

	}

	/**
	 * Holds the entity and checkbox of one bound row. In delete mode a click toggles the box and
	 * the entity's membership in del0Entity together; otherwise it opens the vehicle detail screen
	 * with the entity's info id.
	 */
	private class Item0ClickListener implements View.OnClickListener {

		private ShouChangCheLiangEntity entity;
		private CheckBox checkBox;

		public Item0ClickListener(ShouChangCheLiangEntity entity, CheckBox checkBox) {
			this.entity = entity;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			if (isDel0) {
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					del0Entity.remove(entity);
				} else {
					checkBox.setChecked(true);
					del0Entity.add(entity);
				}
				// Select-all is ticked only when the selection count equals the loaded count, for
				// example 10 of 10 rows; its change listener then relabels the toggle text.
				if (del0Entity.size() == entities0.size())
					quanxuan_cb.setChecked(true);
				else
					quanxuan_cb.setChecked(false);
				LogUtil.i(del0Entity.toString());
			} else {
				Intent intent = new Intent(MyShouCangActivity.this, CheLiangDetailActivity.class);
				intent.putExtra("id", entity.getInfoID());
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}

		}
	}

	/**
	 * Same as Item0ClickListener for shops, using del1Entity and entities1 and opening the shop
	 * detail screen.
	 */
	private class Item1ClickListener implements View.OnClickListener {

		private ShouChangDianPu entity;
		private CheckBox checkBox;

		public Item1ClickListener(ShouChangDianPu entity, CheckBox checkBox) {
			this.entity = entity;
			this.checkBox = checkBox;

		}

		@Override
		public void onClick(View v) {
			if (isDel1) {
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					del1Entity.remove(entity);
				} else {
					checkBox.setChecked(true);
					del1Entity.add(entity);
				}
				if (del1Entity.size() == entities1.size())
					quanxuan_cb.setChecked(true);
				else
					quanxuan_cb.setChecked(false);
				LogUtil.i(del1Entity.toString());
			} else {
				Intent intent = new Intent(MyShouCangActivity.this, ShangPuDetailActivity.class);
				intent.putExtra("id", entity.getInfoID());
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}

		}
	}
}
