/*
 * Shows one shop's details and its vehicle listings, fetched in a single POST keyed by the "id"
 * intent extra. onCreate binds the views and then starts getList, which fills shopEntity and
 * entities off the main thread. On success it sets the favourite icon and sends message 0 to
 * handler, which creates or refreshes ListAdapter. The adapter draws a header row from shopEntity
 * and then one row per vehicle; tapping a vehicle opens CheLiangDetailActivity. The call, message
 * and favourite handlers act on the shop only once shopEntity is set, and the message and
 * favourite handlers send logged-out users to LoginActivity.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.MaiCheEntity;
import com.garlelin.dangcheyuan.entity.ShangPuDetailEntity;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.ToolPhone;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangPuDetailActivity extends Activity {

	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	private AnimationDrawable animationDrawable;
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private LinearLayout nocontent;
	/**
	 * The avatar and the vehicle thumbnails share these options: one default image for stub, empty
	 * URI and failure, cached in memory and on disc, decoded as RGB_565 with IN_SAMPLE_INT scaling
	 * to keep bitmaps small.
	 */
	DisplayImageOptions options;
	private ListView pull_list_view;
	private ListAdapter adapter;
	private ImageView shoucang_iv;
	/**
	 * Null until getList succeeds. The button handlers check it before use, but the adapter reads
	 * it unchecked, so the adapter is only built after a "y" result.
	 */
	private ShangPuDetailEntity shopEntity;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangpu_detail);
		id = getIntent().getStringExtra("id");
		initTitleBar();
		initView();
		new getList().execute();
	}

	private void initTitleBar() {
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("商铺详情");
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
	}

	private void initView() {
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);

		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);

		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The background must be set first so that getBackground returns the animation drawable
		// for the cast; loading_image has to be an animation-list resource.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

		nocontent = (LinearLayout) findViewById(R.id.iv_nocontent);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img_small)
				.showImageForEmptyUri(R.drawable.default_img_small)
				.showImageOnFail(R.drawable.default_img_small)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		pull_list_view = (ListView) findViewById(R.id.pull_list_view);
		shoucang_iv = (ImageView) findViewById(R.id.shoucang_iv);
	}

	/**
	 * Reports its outcome as "network" (no connection), "y" (shop and vehicles parsed) or "n"
	 * (server error or exception), and onPostExecute branches on that string.
	 */
	private class getList extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Connectivity is checked on the UI thread before the background step; when it is off,
			// doInBackground returns NET_WORK without sending any request.
			if (!Utils.isOpenNetwork(ShangPuDetailActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			if (flag) {
				s = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "shopdetail");
				map.put("id", id);
				// UserID is added only for a logged-in user, so anonymous requests carry just
				// action and id.
				if (Common.currUser != null && Common.currUser.isLogin()) {
					map.put("UserID", Common.currUser.getID() + "");
				}
				try {
					String json = HttpTool.postHttp("/App/Product/Shop.aspx", map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
					// A ret of "0" means success; any other value surfaces the server's message.
					// Any exception, such as bad JSON or a missing key, falls to "n" and keeps
					// whatever msg holds at that point.
					if ("0".equals(status)) {
						JSONObject ob2 = ob.getJSONObject("result");
						shopEntity = ShangPuDetailEntity.getInstance(ob2);
						JSONArray array = ob2.getJSONArray("SupplyList");
						// Appends to entities without clearing it; getList is started once per
						// onCreate.
						for (int i = 0; i < array.length(); i++) {
							entities.add(MaiCheEntity.getShangPuInstance(array
									.getJSONObject(i)));
						}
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
			// Both tasks share this animation and overlay, and the overlay is hidden only when the
			// animation is found running.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			// Depends only on the vehicle count, not on the result, so a shop with no listings
			// shows the empty view next to its header row.
			if (entities.size() == 0) {
				nocontent.setVisibility(View.VISIBLE);
			} else {
				nocontent.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(ShangPuDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// The adapter is created on a later pass of the main loop through handler;
				// shopEntity is already set by then.
				handler.sendEmptyMessage(0);
				// A FavStatus of "1" shows the already-favourited icon; any other value shows the
				// plain one.
				if (shopEntity.getFavStatus().equals("1")) {
					shoucang_iv.setImageResource(R.drawable.shoucang2_yishouchang);
				} else {
					shoucang_iv.setImageResource(R.drawable.shoucang2);
				}
			} else if ("n".equals(result)) {
				MyToast.show(ShangPuDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * Handles only what == 0. The first call creates and attaches the adapter, and later calls
	 * just notify it of changes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					adapter = new ListAdapter();
					pull_list_view.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
	};
	private int pageIndex = 1;
	private int pageSize = 10;
	private int pageTotal = 1;
	/**
	 * Vehicles of this shop, filled by getList. The adapter and the click listener index it at
	 * position - 1 because row 0 is the header.
	 */
	private ArrayList<MaiCheEntity> entities = new ArrayList<MaiCheEntity>();

	// Row 0 is the shop header; vehicle rows follow, offset by one.
	private class ListAdapter extends BaseAdapter {
		/**
		 * Inflated the first time position 0 is bound without a recycled view, then reused
		 * whenever a recycled vehicle row is offered for position 0.
		 */
		private View topview;

		@Override
		public int getCount() {
			// Adds one row for the header, e.g. 3 vehicles give 4 rows.
			return entities.size() + 1;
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
			// There are two row kinds, told apart by tag 0 (header) and tag 1 (vehicle) rather
			// than by view types. A recycled view of the wrong kind is replaced: a header offered
			// for position 3 gets a fresh item layout.
			if (convertView == null) {
				if (position == 0) {
					topview = View.inflate(ShangPuDetailActivity.this,
							R.layout.activity_shangpu_top, null);
					convertView = topview;
					convertView.setTag(0);
				} else {
					convertView = View.inflate(ShangPuDetailActivity.this,
							R.layout.fragment_main_item, null);
					convertView.setTag(1);
				}
			} else {
				// The tag is stored as an Integer, so it is read back through toString and parsed.
				int tag = Integer.valueOf(convertView.getTag().toString());
				if (position == 0) {
					if (tag != 0) {
						convertView = topview;
						convertView.setTag(0);
					}
				} else {
					if (tag != 1) {
						convertView = View.inflate(ShangPuDetailActivity.this,
								R.layout.fragment_main_item, null);
						convertView.setTag(1);
					}
				}
			}
			if (position == 0) {
				CircleImageView civ = (CircleImageView) convertView
						.findViewById(R.id.circleImageView);
				CheckBox tuijian = (CheckBox) convertView
						.findViewById(R.id.tuijian);
				CheckBox renzheng = (CheckBox) convertView
						.findViewById(R.id.renzheng);
				TextView company = (TextView) convertView
						.findViewById(R.id.company);
				TextView dengji = (TextView) convertView
						.findViewById(R.id.dengji);
				TextView content = (TextView) convertView
						.findViewById(R.id.content);
				imageLoader.displayImage(Common.HOST
						+ shopEntity.getHeadImg(), civ, options);
				// Only "0" leaves the box unchecked; any other value checks it. The same rule
				// applies to the recommend flag below.
				if (shopEntity.getIsVerify().equals("0")) {
					renzheng.setChecked(false);
				} else {
					renzheng.setChecked(true);
				}
				if (shopEntity.getIsRecommand().equals("0")) {
					tuijian.setChecked(false);
				} else {
					tuijian.setChecked(true);
				}
				company.setText(shopEntity.getCompanyName());
				// Locale.ROOT keeps the upper-casing the same on every device locale.
				dengji.setText(shopEntity.getLevelName().toUpperCase(Locale.ROOT));
				// The creation time is reformatted from "yyyy-MM-dd HH:mm:ss" to a date such as
				// "yyyy-MM-dd".
				content.setText("注册时间："
						+ Utils.getTimeMonthAndDay(shopEntity.getCreateTime(),
								"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "\n"
						+ "在售车辆：" + shopEntity.getOnSellCount() + "\n" + "所在城市："
						+ shopEntity.getProvinceName() + "\n" + "详细地址："
						+ shopEntity.getAddress());
			} else {
				LinearLayout bottom = (LinearLayout) convertView
						.findViewById(R.id.bottom);
				// The item layout is shared with another list, and its bottom bar is hidden in
				// this screen.
				bottom.setVisibility(View.GONE);
				ImageView iv_yuding = (ImageView) convertView
						.findViewById(R.id.iv_yuding);
				ImageView iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				TextView tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				TextView tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				imageLoader.displayImage(Common.HOST
						+ entities.get(position - 1).getImgUrl(), iv_pic,
						options);
				tv_title.setText(entities.get(position - 1).getTitle());
				tv_content
						.setText(entities.get(position - 1).getBrandName()
								+ entities.get(position - 1).getModelName()
								+ entities.get(position - 1).getType() + "\n"
								+ "行驶里程："
								+ entities.get(position - 1).getMileage() + "\n"
								+ "上牌时间："
								+ Utils.getTimeMonthAndDay(entities.get(
										position - 1).getGetLicenseTime(),
										"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				// The price string is parsed as a double and divided by 10000 to show it in 万. For
				// example "125000" shows as 12.5 and "100000" as 10.0, in bold; a non-numeric
				// price throws here.
				tv_money.setText(Html.fromHtml("出售价格"
						+ "<b>"
						+ Double.parseDouble(entities.get(position - 1)
								.getNowPrice()) / 10000 + "</b>"
						+ "万"));
				// An empty status hides the badge, 0 hides it, 1 and 2 choose a badge image, and
				// any other number leaves the badge visible with its current image. A non-numeric
				// status throws in parseInt.
				if (TextUtils.isEmpty(entities.get(position - 1).getStatus())) {
					iv_yuding.setVisibility(View.GONE);
				} else {
					iv_yuding.setVisibility(View.VISIBLE);
					switch (Integer.parseInt(entities.get(position - 1)
							.getStatus())) {
					case 0:
						iv_yuding.setVisibility(View.GONE);
						break;
					case 1:
						iv_yuding.setImageResource(R.drawable.yiyuding);
						break;
					case 2:
						iv_yuding.setImageResource(R.drawable.jiaobiaowancheng);
						break;

					default:
						break;
					}

				}

			}
			// A new listener is attached on every bind so that it captures the current position;
			// the header gets one as well, but onClick ignores position 0.
			convertView.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}

	}

	private class ItemClickListener implements View.OnClickListener {
		int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position != 0) {
				Intent intent = new Intent(ShangPuDetailActivity.this,
						CheLiangDetailActivity.class);
				// Passes the vehicle's ID as the "id" extra, offset by one for the header row.
				intent.putExtra("id", entities.get(position - 1).getID());
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
		}

	}

	/**
	 * displayImage needs the ImageLoader singleton to have been initialised with a configuration
	 * before the first row is drawn.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Back-arrow handler: it closes the screen with the same reverse slide used by onBackPressed.
	 */
	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
	}

	/**
	 * Does nothing until the shop has loaded, because the phone number comes from shopEntity.
	 */
	public void BoDaDianHua(View v) {
		if (shopEntity != null) {
			ToolPhone.toCallPhoneActivity(ShangPuDetailActivity.this,
					shopEntity.getMobile());
		}
	}

	public void ZhanNeiXin(View v) {
		// Logged-out users go to the login screen first; logged-in users pass the shop's company
		// name and ID as the message recipient.
		if (Common.currUser == null || !Common.currUser.isLogin()) {
			Intent intent = new Intent(ShangPuDetailActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
		} else if (shopEntity != null) {
			Intent intent = new Intent(ShangPuDetailActivity.this,
					ZhanNeiXinActivity.class);
			intent.putExtra("ToName", shopEntity.getCompanyName());
			intent.putExtra("ToID", shopEntity.getID());
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in,
					R.anim.translate_out);
		}
	}

	/**
	 * The login check comes first, so SCSubmit can read Common.currUser without a null check.
	 */
	public void ShouCang(View v) {
		if (Common.currUser == null || !Common.currUser.isLogin()) {
			Intent intent = new Intent(ShangPuDetailActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
		} else if (shopEntity != null) {
			new SCSubmit().execute();
		}
	}

	/**
	 * Adds the shop to the user's favourites (CategoryID "1", fid = shop ID), sharing the same
	 * loading overlay and result codes as getList.
	 */
	private class SCSubmit extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!Utils.isOpenNetwork(ShangPuDetailActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			if (flag) {
				s = NET_WORK;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "favcreate");
				map.put("fid", shopEntity.getID());
				map.put("CategoryID", "1");
				map.put("UserID", Common.currUser.getID() + "");
				try {
					String json = HttpTool.postHttp("/App/User/Favorite.aspx", map);
					LogUtil.i(json);
					JSONObject ob = new JSONObject(json);
					String status = ob.getString("ret");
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
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(ShangPuDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				MyToast.show(ShangPuDetailActivity.this, "收藏成功!", Toast.LENGTH_SHORT);
				shoucang_iv.setImageResource(R.drawable.shoucang2_yishouchang);
			} else if ("n".equals(result)) {
				MyToast.show(ShangPuDetailActivity.this, msg, Toast.LENGTH_SHORT);
				// The server's message is matched literally; an already-favourited reply still
				// switches the icon to the favourited state.
				if (msg.equals("已经收藏过了！")) {
					shoucang_iv
							.setImageResource(R.drawable.shoucang2_yishouchang);
				}
			}
		}

	}
}
