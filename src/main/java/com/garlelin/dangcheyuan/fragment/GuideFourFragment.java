/*
 * Shows a paged, pull-to-refresh list of shops with three sort tabs, plus a title-bar button that
 * opens either the member centre or the login screen. Each load runs the getList task: it posts
 * the page number, page size and optional sort to the server, then merges the parsed rows into the
 * shared entities list on the UI thread. The handler then attaches or refreshes ListAdapter, which
 * binds one row per entity. Tapping a row opens the shop detail screen with that shop's id.
 */
package com.garlelin.dangcheyuan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.activity.GeRenZhongXinActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.ShangPuDetailActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.ShangPuEntity;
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

public class GuideFourFragment extends Fragment {
	/**
	 * Fragment的根View
	 */
	private View rootView;
	/** 标题 */
	private TextView dock_center_tv;
	/** 会员中心 */
	private ImageView dock_right_iv;
	/** 等级 */
	private TextView dengji_tv;
	/** 同城 */
	private TextView tongcheng_tv;
	/** 车辆 */
	private TextView cheliang_tv;

	/**
	 * Starts a new getList when pulled; pulling from the top reloads page 1, and pulling from the
	 * bottom fetches the next page.
	 */
	private PullToRefreshListView pull_list_view;

	/**
	 * Null until a tab is tapped, so the first load sends no sortID; the tabs set it to "0", "1"
	 * or "2".
	 */
	private String sortID;

	// retrieve list
	public int pageIndex = 1;
	/**
	 * Sent as pageSize with every request and also used to turn the server's total into a page
	 * count.
	 */
	private int pageSize = 10;
	/**
	 * Starts at 1, so a pull from the bottom before any response is refused: pageIndex + 1 = 2 is
	 * greater than 1.
	 */
	private int pageTotal = 1;

	// init image loader
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Backing list for ListAdapter; it is changed only in onPostExecute, which runs on the UI
	 * thread.
	 */
	private ArrayList<ShangPuEntity> entities = new ArrayList<ShangPuEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shangpu, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must be found and the image options built before the first task runs, because
		// onPostExecute and the handler use pull_list_view right away.
		initTitleBar();
		initView();
		new getList().execute();
	}

	private void initTitleBar() {
		// title
		dock_center_tv = (TextView) rootView.findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("商铺");

		dock_right_iv = (ImageView) rootView.findViewById(R.id.dock_right_iv);
		dock_right_iv.setImageResource(R.drawable.huiyuanzhongxin);
		dock_right_iv.setVisibility(View.VISIBLE);
		dock_right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user goes to the member centre; anyone else goes to login, with the
				// slide animation reversed.
				if (Common.currUser != null && Common.currUser.isLogin()) {
					Intent intent = new Intent(getActivity(),
							GeRenZhongXinActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_in,
							R.anim.translate_out);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_out_back, R.anim.translate_in_back);
				}
			}
		});
	}

	private void initView() {
		pull_list_view = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_list_view);
		pull_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (pull_list_view.hasPullFromTop()) {
					pageIndex = 1;
					new getList().execute();
				} else {
					// For example, with pageTotal 3 and pageIndex 3 nothing is fetched. The toast
					// shows and onRefreshComplete hides the pull indicator, which would otherwise
					// stay visible.
					if (pageIndex + 1 <= pageTotal) {
						pageIndex++;
						new getList().execute();
					} else {
						MyToast.show(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT);
						pull_list_view.onRefreshComplete();
					}
				}

			}
		});

		// Used by every row's head image: the same placeholder shows while loading, for an empty
		// URI and on failure, and RGB_565 with in-sample scaling keeps the bitmaps small.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img_small)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_img_small)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_img_small)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		dengji_tv = (TextView) rootView.findViewById(R.id.dengji_tv);
		dengji_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dengji_tv.setTextColor(getResources()
						.getColor(R.color.theme_color));
				tongcheng_tv.setTextColor(getResources().getColor(
						R.color.dock_selector_background));
				cheliang_tv.setTextColor(getResources().getColor(
						R.color.dock_selector_background));
				// Each tab highlights itself, greys out the other two, and reloads from page 1 so
				// that the list is replaced.
				sortID = "0";
				pageIndex = 1;
				new getList().execute();
			}
		});
		tongcheng_tv = (TextView) rootView.findViewById(R.id.tongcheng_tv);
		tongcheng_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tongcheng_tv.setTextColor(getResources().getColor(
						R.color.theme_color));
				dengji_tv.setTextColor(getResources().getColor(
						R.color.dock_selector_background));
				cheliang_tv.setTextColor(getResources().getColor(
						R.color.dock_selector_background));
				// Sort "1" is the only one that also sends Common.city in the request.
				sortID = "1";
				pageIndex = 1;
				new getList().execute();
			}
		});
		cheliang_tv = (TextView) rootView.findViewById(R.id.cheliang_tv);
		cheliang_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cheliang_tv.setTextColor(getResources().getColor(
						R.color.theme_color));
				tongcheng_tv.setTextColor(getResources().getColor(
						R.color.dock_selector_background));
				dengji_tv.setTextColor(getResources().getColor(
						R.color.dock_selector_background));
				sortID = "2";
				pageIndex = 1;
				new getList().execute();
			}
		});
	}

	/**
	 * Returns "network" when offline, "y" on success and "n" on any failure. Rows go into the
	 * task's own loaded list and are merged into entities only in onPostExecute.
	 */
	private class getList extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private ArrayList<ShangPuEntity> loaded = new ArrayList<ShangPuEntity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The connectivity check runs on the UI thread before the background work starts; the
			// flag lets doInBackground skip the request.
			if (!Utils.isOpenNetwork(getActivity())) {
				flag = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag)
				return NET_WORK;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "shoplist");
			map.put("pageSize", pageSize + "");
			map.put("page", pageIndex + "");
			// An empty or null sortID leaves both sortID and city out of the request.
			if (!TextUtils.isEmpty(sortID)) {
				map.put("sortID", sortID);
				if ("1".equals(sortID)) {
					map.put("city", Common.city);
				}
			}
			try {
				String result = HttpTool.postHttp("/App/Product/Shop.aspx", map);
				LogUtil.i(result);
				// A failed request or unparsable JSON throws here and ends in "n" with the default
				// message.
				JSONObject ob = new JSONObject(result);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					// The server's pageTotal is treated as a record count and rounded up to pages:
					// 25 records give (24)/10+1 = 3, and 0 records give (-1)/10+1 = 1, because
					// integer division truncates toward zero.
					pageTotal = (ob.getInt("pageTotal") - 1) / pageSize + 1;
					JSONArray array = ob.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						loaded.add(ShangPuEntity.getInstance(array
								.getJSONObject(i)));
					}
					return "y";
				} else {
					// A non-zero ret replaces the default failure text with the server's message,
					// which is shown as a toast afterwards.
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
			// The list may be refreshing from a pull or idle after a tab tap, so the indicator is
			// only closed when it is showing.
			if (pull_list_view.isRefreshing()) {
				pull_list_view.onRefreshComplete();
			}
			// Only a first-page load empties the list, so pull-from-top and tab switches replace
			// the rows while load-more pages append to them. This runs even when the load failed,
			// here on the UI thread just before the redraw. A failed load-more puts the page back.
			if (pageIndex == 1) {
				entities.clear();
			}
			entities.addAll(loaded);
			// For example, if loading page 3 fails, pageIndex goes back to 2, so the next pull
			// from the bottom asks for page 3 again.
			if (!"y".equals(result) && pageIndex > 1) {
				pageIndex--;
			}
			// The redraw goes through the handler, which creates the adapter on the first load and
			// reuses it after that.
			handler.sendEmptyMessage(0);
			if (NET_WORK.equals(result)) {
				MyToast.show(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
			} else if ("n".equals(result)) {
				MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
			}
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The adapter is attached only once; later loads just notify it, because entities
				// is the same list object that the adapter reads.
				if (adapter == null) {
					adapter = new ListAdapter();
					pull_list_view.getRefreshableView()
							.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	private ListAdapter adapter;

	/**
	 * Each row reads entities by position, so getCount and getView always reflect the list as it
	 * was last merged.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.fragment_shangpu_item, null);
			}
			// A new listener is set on every bind because recycled rows would otherwise keep the
			// position of the row they last showed.
			convertView.setOnClickListener(new ItemClickListener(position));
			CircleImageView civ = (CircleImageView) convertView
					.findViewById(R.id.circleImageView);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView city = (TextView) convertView.findViewById(R.id.city);
			TextView num = (TextView) convertView
					.findViewById(R.id.zaishoucheliang);
			ImageView dengji = (ImageView) convertView
					.findViewById(R.id.dengji);
			CheckBox tuijian = (CheckBox) convertView
					.findViewById(R.id.guanfangtuijian);
			CheckBox renzheng = (CheckBox) convertView
					.findViewById(R.id.shidirenzheng);

			// The level icon is the drawable resource whose name equals the entity's level name,
			// looked up at runtime in this app's package.
			dengji.setImageResource(getResources().getIdentifier(
					entities.get(position).getLevelName(), "drawable",
					getActivity().getPackageName()));
			// The head image path is appended to Common.HOST to build the full URL.
			imageLoader.displayImage(Common.HOST
					+ entities.get(position).getHeadImg(), civ, options);
			name.setText(entities.get(position).getCompanyName());
			city.setText(entities.get(position).getAddress());
			num.setText(entities.get(position).getOnSellCount() + "辆车在售");
			// Only "0" and "1" change the box; any other value leaves it as the recycled row had
			// it.
			if ("0".equals(entities.get(position).getIsRecommand())) {
				tuijian.setChecked(false);
			} else if ("1".equals(entities.get(position).getIsRecommand())) {
				tuijian.setChecked(true);
			}
			if ("0".equals(entities.get(position).getIsVerify())) {
				renzheng.setChecked(false);
			} else if ("1".equals(entities.get(position).getIsVerify())) {
				renzheng.setChecked(true);
			}
			return convertView;
		}
	}

	/**
	 * Keeps the row position from bind time and reads entities when the row is tapped.
	 */
	private class ItemClickListener implements View.OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ShangPuDetailActivity.class);
			// The shop's ID is passed under the key "id" for the detail screen.
			intent.putExtra("id", entities.get(position).getID());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in,
					R.anim.translate_out);
		}

	}

}
