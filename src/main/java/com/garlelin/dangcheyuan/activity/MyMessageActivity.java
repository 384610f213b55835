/*
 * Shows the signed-in user's messages in three tabs, each with its own pull-to-refresh list, row
 * list, selection list, delete flag and page counters, all suffixed 0, 1 or 2 to match currIndex.
 * onCreate builds the views and loads tab 0; the other tabs load the first time they are opened.
 * Each load task fetches one page from the server on a worker thread, merges it into its row list
 * on the UI thread, then sends the tab number to the handler, which creates that tab's adapter or
 * redraws it. In delete mode, rows show checkboxes, ticked rows collect in a selection list, and
 * DelTask posts them and reloads page 1 of that tab. Tapping a row outside delete mode opens the
 * detail screen, and its result code decides which tabs reload.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.MessageEntity;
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

/**
 * Every per-tab field comes in three copies, so a change to one tab's flow must be made to all
 * three, and the suffix must match the handler message number and the value of currIndex.
 */
public class MyMessageActivity extends Activity {

	/**
	 * 标头
	 */
	private ImageView dock_left_iv;// 标头左边图片
	private TextView dock_center_tv;// 标头中间文字
	private ImageView dock_right_iv;// 标头右边图片

	/**
	 * Frame animation taken from the spinner's background; the tasks use its isRunning state to
	 * tell whether the loading bar is up and needs hiding.
	 */
	private AnimationDrawable animationDrawable;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private LinearLayout common_progressbar;
	/**
	 * Empty-list placeholder shared by all three tabs; only the task for the tab on screen, or a
	 * tab switch, changes its visibility.
	 */
	private LinearLayout no_data;
	private PullToRefreshListView pull_list_view0;
	private PullToRefreshListView pull_list_view1;
	private PullToRefreshListView pull_list_view2;
	/**
	 * True while that tab is in delete mode; its adapter reads the flag on every row bind to swap
	 * the arrow for a checkbox.
	 */
	private boolean isDel0 = false;
	private boolean isDel1 = false;
	private boolean isDel2 = false;
	/**
	 * Page number to request next, counted from 1; pages hold page0size rows, and page0total is
	 * worked out from the server's pageTotal in the load task.
	 */
	private int page0index = 1;
	private int page0size = 10;
	private int page0total = 1;
	private int page1index = 1;
	private int page1size = 10;
	private int page1total = 1;
	private int page2index = 1;
	private int page2size = 10;
	private int page2total = 1;

	/**
	 * 页卡相关
	 */
	private LinearLayout page0Ll;
	private LinearLayout page1Ll;
	private LinearLayout page2Ll;
	private TextView daifuwu_tv;
	private TextView daifukuan_tv;
	private TextView yiwancheng_tv;
	private View square_slider;
	/**
	 * offset is one third of the screen width, used both as the slider's width and as the distance
	 * it moves per tab; currIndex starts at 0 to match page0Ll being shown first.
	 */
	private int offset = 0;
	private int currIndex = 0;

	/**
	 * 加载图片
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Image options built once in initView and shared by all three adapters.
	 */
	DisplayImageOptions options;

	/**
	 * Rows each list shows; the adapters read these lists directly, so any change must be followed
	 * by the tab's handler message so the list redraws.
	 */
	private ArrayList<MessageEntity> entities0 = new ArrayList<MessageEntity>();
	private ArrayList<MessageEntity> entities1 = new ArrayList<MessageEntity>();
	private ArrayList<MessageEntity> entities2 = new ArrayList<MessageEntity>();
	private MessageAdapter0 adapter0;
	private MessageAdapter1 adapter1;
	private MessageAdapter2 adapter2;
	/**
	 * Message what is the tab number; an adapter is only created on its tab's first load, so a
	 * null adapter means the tab has never loaded, which TabClickListener uses to decide whether
	 * to fetch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter0 == null) {
					adapter0 = new MessageAdapter0();
					pull_list_view0.getRefreshableView()
							.setAdapter(adapter0);
				} else {
					adapter0.notifyDataSetChanged();
				}
				break;
			case 1:
				if (adapter1 == null) {
					adapter1 = new MessageAdapter1();
					pull_list_view1.getRefreshableView()
							.setAdapter(adapter1);
				} else {
					adapter1.notifyDataSetChanged();
				}
				break;
			case 2:
				if (adapter2 == null) {
					adapter2 = new MessageAdapter2();
					pull_list_view2.getRefreshableView()
							.setAdapter(adapter2);
				} else {
					adapter2.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}

	};

	/**
	 * 删除
	 */
	private LinearLayout top_ll;
	private LinearLayout bottom_ll;
	private LinearLayout quanxuan_ll;
	private CheckBox quanxuan_cb;
	private TextView quanxuan_tv;
	private TextView quxiao_tv;
	private TextView shanchu_tv;

	/**
	 * Selected rows per tab; contains and remove use MessageEntity equality, and the list's
	 * toString, with its brackets cut off, becomes the id list DelTask sends.
	 */
	private ArrayList<MessageEntity> del0Entity = new ArrayList<MessageEntity>();
	private ArrayList<MessageEntity> del1Entity = new ArrayList<MessageEntity>();
	private ArrayList<MessageEntity> del2Entity = new ArrayList<MessageEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanneixin);

		initTitleBar();
		initView();
		// Only the first tab loads now; the others fetch on first selection.
		new LoadList0Task().execute();
	}

	/**
	 * 获取标头控件
	 */
	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);

		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("我的站内信");

		dock_right_iv = (ImageView) findViewById(R.id.dock_right_iv);
		dock_right_iv.setImageResource(R.drawable.delete);
		dock_right_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Enters delete mode for the shown tab and swaps the top bar for the bottom select-all, cancel
	 * and delete bar. Returns at once if top_ll is already hidden, so a second tap while in delete
	 * mode changes nothing. The handler message rebinds the visible rows so they show checkboxes.
	 */
	public void clickRight(View view) {
		if (top_ll.getVisibility() == View.GONE) {
			return;
		}
		switch (currIndex) {
		case 0:
			isDel0 = true;
			handler.sendEmptyMessage(0);
			break;
		case 1:
			isDel1 = true;
			handler.sendEmptyMessage(1);
			break;
		case 2:
			isDel2 = true;
			handler.sendEmptyMessage(2);
			break;

		default:
			break;
		}
		top_ll.setVisibility(View.GONE);
		bottom_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the screen with the same back animation as onBackPressed.
	 */
	public void clickLeft(View view) {
		this.finish();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	/**
	 * 获取内部控件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {

		// The small default image shows while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel instead of four, and images are downsampled by whole powers of
		// two.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img_small)
				.showImageForEmptyUri(R.drawable.default_img_small)
				.showImageOnFail(R.drawable.default_img_small).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The background must be set before getBackground is read, and the cast needs the
		// loading_image resource to inflate as an AnimationDrawable.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

		no_data = (LinearLayout) findViewById(R.id.ll_no_data);

		pull_list_view0 = (PullToRefreshListView) findViewById(R.id.pull_list_view_0);
		pull_list_view1 = (PullToRefreshListView) findViewById(R.id.pull_list_view_1);
		pull_list_view2 = (PullToRefreshListView) findViewById(R.id.pull_list_view_2);

		// A pull from the top resets to page 1 and reloads; a pull from the bottom asks for the
		// next page only while one is left. For example with page0total 3 and page0index 3, 4 is
		// past the total, so no request is made, a toast says it is the last page, and
		// onRefreshComplete ends the pull since no task will do it.
		pull_list_view0
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (pull_list_view0.hasPullFromTop()) {
							page0index = 1;
							new LoadList0Task().execute();
						} else {
							if (page0index + 1 <= page0total) {
								page0index++;
								new LoadList0Task().execute();
							} else {
								MyToast.show(MyMessageActivity.this, "已经是最后一页",
										Toast.LENGTH_SHORT);
								pull_list_view0.onRefreshComplete();
							}
						}
					}
				});

		// Same paging rule as tab 0, applied to tab 1's counters and task.
		pull_list_view1
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (pull_list_view1.hasPullFromTop()) {
							page1index = 1;
							new LoadList1Task().execute();
						} else {
							if (page1index + 1 <= page1total) {
								page1index++;
								new LoadList1Task().execute();
							} else {
								MyToast.show(MyMessageActivity.this, "已经是最后一页",
										Toast.LENGTH_SHORT);
								pull_list_view1.onRefreshComplete();
							}
						}
					}
				});

		// Same paging rule as tab 0, applied to tab 2's counters and task.
		pull_list_view2
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (pull_list_view2.hasPullFromTop()) {
							page2index = 1;
							new LoadList2Task().execute();
						} else {
							if (page2index + 1 <= page2total) {
								page2index++;
								new LoadList2Task().execute();
							} else {
								MyToast.show(MyMessageActivity.this, "已经是最后一页",
										Toast.LENGTH_SHORT);
								pull_list_view2.onRefreshComplete();
							}
						}
					}
				});

		page0Ll = (LinearLayout) findViewById(R.id.p1);
		page1Ll = (LinearLayout) findViewById(R.id.p2);
		page2Ll = (LinearLayout) findViewById(R.id.p3);

		// 获取标签栏控件
		daifuwu_tv = (TextView) findViewById(R.id.tv_daifuwu);
		daifukuan_tv = (TextView) findViewById(R.id.tv_daifukuan);
		yiwancheng_tv = (TextView) findViewById(R.id.tv_yiwancheng);

		// TabClickListener parses each tab view's tag as an int, so these three views must carry
		// the tags 0, 1 and 2 in the same order as the pages.
		daifuwu_tv.setOnClickListener(new TabClickListener());
		daifukuan_tv.setOnClickListener(new TabClickListener());
		yiwancheng_tv.setOnClickListener(new TabClickListener());

		square_slider = findViewById(R.id.square_slider);
		// For a 1080-pixel-wide screen offset is 360, so the slider is 360 pixels wide and 3dp
		// tall and sits under one tab.
		offset = (int) (Utils.getScreenWidth(this) / 3f);
		square_slider.setLayoutParams(new FrameLayout.LayoutParams(offset,
				Utils.dip2px(this, 3f)));

		page0Ll.setVisibility(View.VISIBLE);

		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		quanxuan_ll = (LinearLayout) findViewById(R.id.quanxuan_ll);
		// Toggles select-all for the shown tab: if the box was ticked the selection is cleared,
		// otherwise it is refilled with every row of that tab. The handler message rebinds the
		// rows so each row checkbox matches the selection.
		quanxuan_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (quanxuan_cb.isChecked()) {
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
					case 2:
						del2Entity.clear();
						handler.sendEmptyMessage(2);
						break;

					default:
						break;
					}

				} else {
					quanxuan_cb.setChecked(true);
					switch (currIndex) {
					case 0:
						del0Entity.clear();
						del0Entity.addAll(entities0);
						handler.sendEmptyMessage(0);
						break;
					case 1:
						del1Entity.clear();
						del1Entity.addAll(entities1);
						LogUtil.i(del1Entity.toString());
						handler.sendEmptyMessage(1);
						break;
					case 2:
						del2Entity.clear();
						del2Entity.addAll(entities2);
						handler.sendEmptyMessage(2);
						break;

					default:
						break;
					}
				}

			}
		});
		quanxuan_cb = (CheckBox) findViewById(R.id.quanxuan_cb);
		// Swaps the label between the two texts on every change, including the setChecked calls
		// made from code in the row and cancel handlers, so the label always follows the box.
		// quanxuan_tv is only assigned below, which works because this callback only runs after
		// initView has finished.
		quanxuan_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					quanxuan_tv.setText("取消");
				} else {
					quanxuan_tv.setText("全选");
				}
			}
		});
		quanxuan_tv = (TextView) findViewById(R.id.quanxuan_tv);
		quxiao_tv = (TextView) findViewById(R.id.quxiao);
		// Leaves delete mode for the shown tab: drops the flag and selection, rebinds the rows
		// without checkboxes, unticks select-all and brings the top bar back.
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
				case 2:
					isDel2 = false;
					del2Entity.clear();
					handler.sendEmptyMessage(2);
					break;

				default:
					break;
				}
				quanxuan_cb.setChecked(false);
				top_ll.setVisibility(View.VISIBLE);
				bottom_ll.setVisibility(View.GONE);
			}
		});
		shanchu_tv = (TextView) findViewById(R.id.shanchu);
		// Refuses with a toast when the shown tab has nothing selected; otherwise asks for
		// confirmation before any request is sent.
		shanchu_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (currIndex) {
				case 0:
					if (del0Entity.size() == 0) {
						MyToast.show(MyMessageActivity.this, "请选择要删除的项目",
								Toast.LENGTH_SHORT);
						return;
					}
					break;
				case 1:
					if (del1Entity.size() == 0) {
						MyToast.show(MyMessageActivity.this, "请选择要删除的项目",
								Toast.LENGTH_SHORT);
						return;
					}
					break;
				case 2:
					if (del2Entity.size() == 0) {
						MyToast.show(MyMessageActivity.this, "请选择要删除的项目",
								Toast.LENGTH_SHORT);
						return;
					}
					break;

				default:
					break;
				}

				showAlertDialog();
			}
		});
	}

	/**
	 * 弹出Dialog
	 */
	private void showAlertDialog() {
		final Dialog dialog = new Dialog(MyMessageActivity.this,
				R.style.Theme_dialog);
		View view = View.inflate(MyMessageActivity.this, R.layout.dialog_alert,
				null);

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 10) {
			page0index = 1;
			new LoadList0Task().execute();
			page1index = 1;
			new LoadList1Task().execute();
		} else if (requestCode == 100 && resultCode == 0) {
			page0index = 1;
			new LoadList0Task().execute();
		} else if (requestCode == 100 && resultCode == 1) {
			page1index = 1;
			new LoadList1Task().execute();
		} else if (requestCode == 100 && resultCode == 2) {
			page2index = 1;
			new LoadList2Task().execute();
		}
	}

	/**
	 * 删除
	 * 
	 */
	private class DelTask extends AsyncTask<String, String, String> {

		/**
		 * Set on the UI thread before the background step, which then skips the request.
		 */
		private boolean flag;

		/**
		 * Shown on an "n" result unless the server's message replaces it.
		 */
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
			if (!Utils.isOpenNetwork(MyMessageActivity.this)) {
				flag = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String outcome = "";

			if (flag) {
				outcome = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("appaction", "deletemessage");
				map.put("action", "delete");
				map.put("UserID", Common.currUser.getID());
				// ArrayList.toString gives the elements in brackets separated by a comma and
				// space, so cutting the first and last character leaves only the list. For two
				// entities whose toString gives 12 and 15 that is "[12, 15]", sent as "12, 15".
				switch (currIndex) {
				case 0:
					map.put("Id",
							del0Entity.toString().substring(1,
									del0Entity.toString().length() - 1));
					break;
				case 1:
					map.put("Id",
							del1Entity.toString().substring(1,
									del1Entity.toString().length() - 1));
					break;
				case 2:
					map.put("Id",
							del2Entity.toString().substring(1,
									del2Entity.toString().length() - 1));
					break;

				default:
					break;
				}

				try {
					String json = HttpTool.postHttp("/App/User/Message.aspx",
							map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						outcome = "y";
					} else {
						msg = ob.getString("message");
						outcome = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					outcome = "n";
				}
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The bar is only hidden when the animation is still running, so a bar already hidden
			// is left alone.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}

			if (NET_WORK.equals(result)) {
				MyToast.show(MyMessageActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				MyToast.show(MyMessageActivity.this, "删除成功", Toast.LENGTH_SHORT);
				top_ll.setVisibility(View.VISIBLE);
				bottom_ll.setVisibility(View.GONE);
				quanxuan_cb.setChecked(false);
				switch (currIndex) {
				case 0:
					page0index = 1;
					isDel0 = false;
					del0Entity.clear();
					new LoadList0Task().execute();
					break;
				case 1:
					page1index = 1;
					isDel1 = false;
					del1Entity.clear();
					new LoadList1Task().execute();
					break;
				case 2:
					page2index = 1;
					isDel2 = false;
					del2Entity.clear();
					new LoadList2Task().execute();
					break;

				default:
					break;
				}

			} else if ("n".equals(result)) {
				MyToast.show(MyMessageActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 加载消息列表
	 * 
	 */
	private class LoadList0Task extends AsyncTask<String, String, String> {
		private ArrayList<MessageEntity> loaded = new ArrayList<MessageEntity>();

		/**
		 * Set in onPreExecute when no network is open; doInBackground then skips the request and
		 * returns "network".
		 */
		private boolean flag;

		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyMessageActivity.this)) {
				flag = true;
			}
			// Only a first-page load shows the spinner. The rows read in doInBackground replace
			// (first page) or extend the list in onPostExecute, on the UI thread, just before it
			// posts to the handler.
			if (page0index == 1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String outcome = "";

			if (flag) {
				outcome = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("action", "messagelist");
				map.put("page", page0index + "");
				map.put("pageSize", page0size + "");
				map.put("UserID", Common.currUser.getID() + "");
				map.put("IsRead", "0");
				try {
					String json = HttpTool.postHttp("/App/User/Message.aspx",
							map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						int pageAll = ob.getInt("pageTotal");
						// Treats pageTotal as a row count and rounds it up to whole pages: 25 rows
						// gives 24 / 10 + 1 = 3, 20 rows gives 19 / 10 + 1 = 2, and 0 rows gives
						// -1 / 10 + 1 = 1 because Java integer division truncates toward zero, so
						// the total is never below 1.
						page0total = (pageAll - 1) / page0size + 1;
						JSONArray array = ob.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							loaded.add(MessageEntity
									.getInstance(array.getJSONObject(i)));
						}
						outcome = "y";
					} else {
						// If the body has no "Msg" key, getString throws and the catch below sets
						// "n" with msg still at its default.
						msg = ob.getString("Msg");
						outcome = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					outcome = "n";
				}
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure loaded is empty, so a failed first-page load leaves the tab with no rows.
			if (page0index == 1) {
				entities0.clear();
			}
			entities0.addAll(loaded);
			// A failed later page puts the index back, so the next bottom pull asks for it again.
			if (!"y".equals(result) && page0index > 1) {
				page0index--;
			}
			// Sent after entities0 changes so the adapter is created on the first load or told to
			// redraw afterwards.
			handler.sendEmptyMessage(0);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (pull_list_view0.isRefreshing()) {
				pull_list_view0.onRefreshComplete();
			}

			// no_data is only changed when tab 0 is the one on screen, so a load finishing for a
			// hidden tab cannot show or hide the placeholder over another tab; a network failure
			// only shows a toast.
			if (NET_WORK.equals(result)) {
				MyToast.show(MyMessageActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result) && currIndex == 0) {
				if (entities0.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.GONE);
				}
			} else if ("n".equals(result) && entities0.size() == 0 && currIndex == 0) {
				no_data.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加载消息列表
	 * 
	 */
	private class LoadList1Task extends AsyncTask<String, String, String> {
		private ArrayList<MessageEntity> loaded = new ArrayList<MessageEntity>();

		private boolean flag;

		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyMessageActivity.this)) {
				flag = true;
			}
			if (page1index == 1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String outcome = "";

			if (flag) {
				outcome = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("action", "messagelist");
				map.put("page", page1index + "");
				map.put("pageSize", page1size + "");
				map.put("UserID", Common.currUser.getID() + "");
				map.put("IsRead", "1");
				try {
					String json = HttpTool.postHttp("/App/User/Message.aspx",
							map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						int pageAll = ob.getInt("pageTotal");
						// Same round-up as tab 0: pageTotal 11 with page size 10 gives 10 / 10 + 1
						// = 2 pages.
						page1total = (pageAll - 1) / page1size + 1;
						JSONArray array = ob.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							loaded.add(MessageEntity
									.getInstance(array.getJSONObject(i)));
						}
						outcome = "y";
					} else {
						msg = ob.getString("Msg");
						outcome = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					outcome = "n";
				}
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (page1index == 1) {
				entities1.clear();
			}
			entities1.addAll(loaded);
			// A failed later page puts page1index back so the next bottom pull requests it again.
			if (!"y".equals(result) && page1index > 1) {
				page1index--;
			}
			handler.sendEmptyMessage(1);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (pull_list_view1.isRefreshing()) {
				pull_list_view1.onRefreshComplete();
			}

			if (NET_WORK.equals(result)) {
				MyToast.show(MyMessageActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result) && currIndex == 1) {
				if (entities1.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.GONE);
				}
			} else if ("n".equals(result) && entities1.size() == 0 && currIndex == 1) {
				no_data.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加载消息列表
	 * 
	 */
	private class LoadList2Task extends AsyncTask<String, String, String> {
		private ArrayList<MessageEntity> loaded = new ArrayList<MessageEntity>();

		private boolean flag;

		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(MyMessageActivity.this)) {
				flag = true;
			}
			if (page2index == 1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String outcome = "";

			if (flag) {
				outcome = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("action", "messagelist");
				map.put("pageIndex", page2index + "");
				map.put("pageSize", page2size + "");
				map.put("UserID", Common.currUser.getID() + "");
				map.put("send", "send");
				try {
					String json = HttpTool.postHttp("/App/User/Message.aspx",
							map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						int pageAll = ob.getInt("pageTotal");
						// Same round-up as tab 0: pageTotal 30 with page size 10 gives 29 / 10 + 1
						// = 3 pages.
						page2total = (pageAll - 1) / page2size + 1;
						JSONArray array = ob.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							loaded.add(MessageEntity
									.getInstance(array.getJSONObject(i)));
						}
						outcome = "y";
					} else {
						msg = ob.getString("Msg");
						outcome = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					outcome = "n";
				}
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (page2index == 1) {
				entities2.clear();
			}
			entities2.addAll(loaded);
			if (!"y".equals(result) && page2index > 1) {
				page2index--;
			}
			handler.sendEmptyMessage(2);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (pull_list_view2.isRefreshing()) {
				pull_list_view2.onRefreshComplete();
			}

			if (NET_WORK.equals(result)) {
				MyToast.show(MyMessageActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result) && currIndex == 2) {
				if (entities2.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.GONE);
				}
			} else if ("n".equals(result) && entities2.size() == 0 && currIndex == 2) {
				no_data.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 标签栏点击监听
	 * 
	 */
	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag's text must parse as an int, or parseInt throws NumberFormatException.
			int tag = Integer.parseInt(v.getTag().toString());
			// Tapping the tab that is already shown does nothing, nor does any tab while delete
			// mode is on (top_ll hidden), as the delete bar and its selection belong to one tab.
			if (tag != currIndex && top_ll.getVisibility() == View.VISIBLE) {

				// Each branch colors the chosen tab, shows only its page, and fetches it if its
				// adapter is still null; a tab that has loaded before just sets no_data from its
				// current rows.
				if (tag == 0) {
					daifuwu_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.theme_color));
					daifukuan_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.common_black));
					yiwancheng_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.common_black));
					page0Ll.setVisibility(View.VISIBLE);
					page1Ll.setVisibility(View.GONE);
					page2Ll.setVisibility(View.GONE);
					if (adapter0 == null) {
						new LoadList0Task().execute();
					} else {
						if (entities0.size() == 0) {
							no_data.setVisibility(View.VISIBLE);
						} else {
							no_data.setVisibility(View.GONE);
						}
					}
				} else if (tag == 1) {
					daifuwu_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.common_black));
					daifukuan_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.theme_color));
					yiwancheng_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.common_black));
					page1Ll.setVisibility(View.VISIBLE);
					page0Ll.setVisibility(View.GONE);
					page2Ll.setVisibility(View.GONE);
					if (adapter1 == null) {
						new LoadList1Task().execute();
					} else {
						if (entities1.size() == 0) {
							no_data.setVisibility(View.VISIBLE);
						} else {
							no_data.setVisibility(View.GONE);
						}
					}
				} else if (tag == 2) {
					daifuwu_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.common_black));
					daifukuan_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.common_black));
					yiwancheng_tv.setTextColor(MyMessageActivity.this
							.getResources().getColor(R.color.theme_color));
					page2Ll.setVisibility(View.VISIBLE);
					page1Ll.setVisibility(View.GONE);
					page0Ll.setVisibility(View.GONE);
					if (adapter2 == null) {
						new LoadList2Task().execute();
					} else {
						if (entities2.size() == 0) {
							no_data.setVisibility(View.VISIBLE);
						} else {
							no_data.setVisibility(View.GONE);
						}
					}
				}

				// The slider moves from the old tab's position to the new one; with offset 360,
				// going from tab 0 to tab 2 animates x from 0 to 720. currIndex is updated only
				// after the animation is built so the start point uses the old tab.
				Animation animation = new TranslateAnimation(offset * currIndex,
						offset * tag, 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				square_slider.startAnimation(animation);
				currIndex = tag;
			}
		}
	}

	/**
	 * Binds tab 0's rows; getItem and getItemId both return the position, and rows are read from
	 * entities0 by position.
	 */
	private class MessageAdapter0 extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row keeps the previous row's state, which is why the checkbox visibility
			// and checked state are set again on every bind.
			if (convertView == null) {
				convertView = View.inflate(MyMessageActivity.this,
						R.layout.activity_zhanneixin_item, null);
			}
			CircleImageView civ = (CircleImageView) convertView
					.findViewById(R.id.circleImageView);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			ImageView next_img = (ImageView) convertView
					.findViewById(R.id.next_img);
			final CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			if (isDel0) {
				next_img.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				next_img.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
			}

			// The checked state comes from the selection list, not from the view, so a row
			// scrolled out and back still shows whether it is selected.
			if (del0Entity.contains(entities0.get(position))) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			// The avatar URL is the server host followed by the entity's image path.
			imageLoader.displayImage(
					Common.HOST + entities0.get(position).getFromHeadImg(), civ,
					options);
			title.setText(entities0.get(position).getFromCompanyName());
			// The creation time is read in the "yyyy-MM-dd HH:mm:ss" form and shown as the date
			// only.
			time.setText(Utils.getTimeMonthAndDay(entities0.get(position)
					.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			content.setText(entities0.get(position).getContents());

			// A new listener is bound on each bind so it holds this row's entity and this row's
			// checkbox.
			convertView.setOnClickListener(new ItemClickListener(entities0
					.get(position), 0, checkBox));

			return convertView;
		}

	}

	/**
	 * Same binding as MessageAdapter0, reading entities1, isDel1 and del1Entity.
	 */
	private class MessageAdapter1 extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyMessageActivity.this,
						R.layout.activity_zhanneixin_item, null);
			}
			CircleImageView civ = (CircleImageView) convertView
					.findViewById(R.id.circleImageView);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			ImageView next_img = (ImageView) convertView
					.findViewById(R.id.next_img);
			final CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			if (isDel1) {
				next_img.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				next_img.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
			}

			// The checked state comes from del1Entity, so a row scrolled out and back shows
			// whether it is selected.
			if (del1Entity.contains(entities1.get(position))) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			imageLoader.displayImage(
					Common.HOST + entities1.get(position).getFromHeadImg(), civ,
					options);
			title.setText(entities1.get(position).getFromCompanyName());
			time.setText(Utils.getTimeMonthAndDay(entities1.get(position)
					.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			content.setText(entities1.get(position).getContents());

			// A new listener is bound on each bind so it holds this row's entity and checkbox,
			// marked as tab 1.
			convertView.setOnClickListener(new ItemClickListener(entities1
					.get(position), 1, checkBox));

			return convertView;
		}

	}

	/**
	 * Same binding as MessageAdapter0, reading entities2, isDel2 and del2Entity.
	 */
	private class MessageAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return entities2.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyMessageActivity.this,
						R.layout.activity_zhanneixin_item, null);
			}
			CircleImageView civ = (CircleImageView) convertView
					.findViewById(R.id.circleImageView);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			ImageView next_img = (ImageView) convertView
					.findViewById(R.id.next_img);
			final CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			if (isDel2) {
				next_img.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				next_img.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
			}

			// The checked state comes from del2Entity, so a row scrolled out and back shows
			// whether it is selected.
			if (del2Entity.contains(entities2.get(position))) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			imageLoader.displayImage(
					Common.HOST + entities2.get(position).getFromHeadImg(), civ,
					options);
			title.setText(entities2.get(position).getFromCompanyName());
			time.setText(Utils.getTimeMonthAndDay(entities2.get(position)
					.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			content.setText(entities2.get(position).getContents());

			// A new listener is bound on each bind so it holds this row's entity and checkbox,
			// marked as tab 2.
			convertView.setOnClickListener(new ItemClickListener(entities2
					.get(position), 2, checkBox));

			return convertView;
		}

	}

	/**
	 * Holds one row's entity, its tab number and its checkbox; in that tab's delete mode a tap
	 * toggles the row's selection, otherwise it opens the detail screen.
	 */
	private class ItemClickListener implements View.OnClickListener {

		private MessageEntity entity;
		private int index;
		private CheckBox checkBox;

		public ItemClickListener(MessageEntity entity, int index,
				CheckBox checkBox) {
			this.entity = entity;
			this.index = index;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				if (isDel0) {
					// The row's checkbox and the selection list are changed together, so a row is
					// only added when unticked and only removed when ticked.
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						del0Entity.remove(entity);
					} else {
						checkBox.setChecked(true);
						del0Entity.add(entity);
					}

					// Select-all follows whether every row is selected; with 10 rows and 10
					// selected it is ticked, and unticking any row clears it, which through its
					// listener also resets the label.
					if (del0Entity.size() == entities0.size()) {
						quanxuan_cb.setChecked(true);
					} else {
						quanxuan_cb.setChecked(false);
					}
					return;
				}
				break;
			case 1:
				if (isDel1) {
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						del1Entity.remove(entity);
					} else {
						checkBox.setChecked(true);
						del1Entity.add(entity);
					}

					if (del1Entity.size() == entities1.size()) {
						quanxuan_cb.setChecked(true);
					} else {
						quanxuan_cb.setChecked(false);
					}

					// Logs the same comma-separated list that DelTask would send for this tab.
					LogUtil.i(del1Entity.toString().substring(1,
							del1Entity.toString().length() - 1));
					return;
				}
				break;
			case 2:
				if (isDel2) {
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						del2Entity.remove(entity);
					} else {
						checkBox.setChecked(true);
						del2Entity.add(entity);
					}

					if (del2Entity.size() == entities2.size()) {
						quanxuan_cb.setChecked(true);
					} else {
						quanxuan_cb.setChecked(false);
					}
					return;
				}
				break;

			default:
				break;
			}

			// Opens the detail screen with request code 100 and the tab number; its result code
			// picks which lists onActivityResult reloads. putExtra with the entity needs
			// MessageEntity to be Serializable or Parcelable.
			Intent intent = new Intent(MyMessageActivity.this,
					ZhanNeiXinDetailActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("entity", entity);
			startActivityForResult(intent, 100);
			MyMessageActivity.this.overridePendingTransition(
					R.anim.translate_in, R.anim.translate_out);
		}
	}

}
