/*
 * Shows the current user's own vehicle listings in a pull-to-refresh list and lets them delete,
 * republish, take down or relist each one. getList pages through the server's supplylist action
 * and fills the shared entities list, which FaBuAdapter renders. The handler's message 0 attaches
 * the adapter on first use and refreshes it after that. Row buttons create ItemMoreClickListener
 * objects that start ChongFa, ShangJia or XiaJia, or ShanChu after a confirm dialog. Each of these
 * posts to the same endpoint with different action values, and on success the last three edit
 * entities in place and post message 0 again. Every task shares the one spinner and frame
 * animation set up in initView.
 */
package com.garlelin.dangcheyuan.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.garlelin.dangcheyuan.entity.MaiCheEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshBase;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFaBuActivity extends Activity {
	
	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	
	/**
	 * Finishes the screen with the same reverse slide animation that onBackPressed plays, so both
	 * ways out look alike.
	 */
	public void clickLeft(View v){
		this.finish();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
	}
	
	/**
	 * 第一屏的当前页号
	 */
	private int page0index = 1;
	/**
	 * Rows asked for per request, and also the divisor that turns the server's item count into
	 * page0total.
	 */
	private int page0size = 10;
	/**
	 * Highest page number known from the latest successful load. It starts at 1, so a load-more
	 * before any response is refused by the bound check in onRefresh.
	 */
	private int page0total = 1;
	/**
	 * 加载过程中的进度条和Tv
	 */
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	/**
	 * Taken from common_progress_iv's background in initView. Whether it is running is what every
	 * onPostExecute checks before hiding the spinner.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * 当没有数据时显示的
	 */
	private LinearLayout no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fabu);
		initTitleBar();
		initView();
		// Runs the first load while page0index is still 1, so the full-screen spinner shows;
		// initView must come first because the task touches its views.
		new getList().execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
	}
	
	private void initTitleBar(){
		dock_left_iv = (ImageView)findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView)findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("我的发布");
	}
	
	private PullToRefreshListView pull_list_view;
	private FaBuAdapter adapter0;
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		
		// The same small placeholder covers loading, an empty URI and a failed load. Images are
		// cached in memory and on disk, and RGB_565 halves per-pixel memory compared with
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_img_small)
		.showImageForEmptyUri(R.drawable.default_img_small)
		.showImageOnFail(R.drawable.default_img_small)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		common_progressbar = (LinearLayout)findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView)findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView)findViewById(R.id.common_progress_tv);
		
		// getBackground returns the animation resource set just above, which is why the cast to
		// AnimationDrawable follows this call rather than preceding it.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
    	animationDrawable = (AnimationDrawable)common_progress_iv.getBackground();
    	
		no_data = (LinearLayout)findViewById(R.id.iv_nocontent);
		
		pull_list_view = (PullToRefreshListView)findViewById(R.id.pull_list_view);
		
		pull_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull from the top restarts paging: the index goes back to 1 and the whole list
				// is fetched again.
				if(pull_list_view.hasPullFromTop()){
					page0index = 1;
					new getList().execute();
				}else{
					// Load-more only runs while a next page exists. For example, with page0total 3
					// and page0index 3, 4 <= 3 fails, so the toast shows and the refresh header is
					// closed by hand because no task will close it.
					if(page0index + 1 <= page0total){
						page0index ++;
						new getList().execute();
					}else{
						MyToast.show(MyFaBuActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
						pull_list_view.onRefreshComplete();
					}
				}
			}
		});
	}
	
	
	/**
	 * Rows in server order. getList fills it, and the action tasks read or edit it by adapter
	 * position, all from UI-thread callbacks.
	 */
	private ArrayList<MaiCheEntity> entities = new ArrayList<MaiCheEntity>();
	
	/**
	 * Message 0 is the only case handled; every task posts it after changing entities.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The adapter is built lazily on the first message and only notified afterwards,
				// so the list view is bound once.
				if(adapter0 == null){
					adapter0 = new FaBuAdapter();	
					pull_list_view.getRefreshableView().setAdapter(adapter0);
				}else{
					adapter0.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
	
	private class FaBuAdapter extends BaseAdapter{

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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			// Recycled rows are reused as-is, so every view state below is set on each bind, for
			// both branches, to avoid showing a previous row's state.
			if(converView == null){
				converView = View.inflate(MyFaBuActivity.this, R.layout.fragment_main_item, null);
			}
			
			// The item layout carries two bottom bars; this screen hides the first and shows the
			// action bar.
			LinearLayout bottom = (LinearLayout)converView.findViewById(R.id.bottom);
			bottom.setVisibility(View.GONE);

			LinearLayout bottom2 = (LinearLayout)converView.findViewById(R.id.bottom2);
			bottom2.setVisibility(View.VISIBLE);
			
			// A new listener per bind captures the current position, so after rows shift the tap
			// still opens the row now at that place.
			converView.setOnClickListener(new ItemClickListener(position));
			
			ImageView iv_yuding = (ImageView)converView.findViewById(R.id.iv_yuding);
			ImageView iv_pic = (ImageView)converView.findViewById(R.id.iv_pic);
			TextView tv_title = (TextView)converView.findViewById(R.id.tv_title);
			TextView tv_content = (TextView)converView.findViewById(R.id.tv_content);
			TextView tv_money = (TextView)converView.findViewById(R.id.tv_money);

			LinearLayout delete_ll0 = (LinearLayout)converView.findViewById(R.id.delete_ll);
			LinearLayout chongfa_ll0 = (LinearLayout)converView.findViewById(R.id.chongfa_ll);
			LinearLayout xiajia_ll0 = (LinearLayout)converView.findViewById(R.id.xiajia_ll);
			ImageView delete_iv0 = (ImageView)converView.findViewById(R.id.delete_iv);
			TextView delete_tv0 = (TextView)converView.findViewById(R.id.delete_tv);
			ImageView chongfa_iv0 = (ImageView)converView.findViewById(R.id.chongfa_iv);
			TextView chongfa_tv0 = (TextView)converView.findViewById(R.id.chongfa_tv);
			ImageView xiajia_iv0 = (ImageView)converView.findViewById(R.id.xiajia_iv);
			TextView xiajia_tv0 = (TextView)converView.findViewById(R.id.xiajia_tv);
			
			// Status 0 enables delete, republish and the list toggle. Any other status grays them
			// out and removes their handlers. An empty status counts as 0, as the badge below does.
			switch (TextUtils.isEmpty(entities.get(position).getStatus()) ? 0 : Integer.parseInt(entities.get(position).getStatus())) {
			case 0:
				delete_iv0.setImageResource(R.drawable.delect_select);
				chongfa_iv0.setImageResource(R.drawable.chongfa_select);
				xiajia_iv0.setImageResource(R.drawable.xiajia_select);
				delete_tv0.setTextColor(getResources().getColor(R.color.theme_color));
				chongfa_tv0.setTextColor(getResources().getColor(R.color.theme_color));
				xiajia_tv0.setTextColor(getResources().getColor(R.color.theme_color));
				delete_ll0.setOnClickListener(new ItemMoreClickListener(position, 1));
				chongfa_ll0.setOnClickListener(new ItemMoreClickListener(position, 2));
				xiajia_ll0.setOnClickListener(new ItemMoreClickListener(position, 3));
				// An empty end time means the listing is up, so the toggle offers taking it down;
				// a non-empty one offers relisting. XiaJia and ShangJia flip this field on
				// success.
				if(TextUtils.isEmpty(entities.get(position).getEndTime())){
					xiajia_iv0.setImageResource(R.drawable.xiajia_select);
					xiajia_tv0.setText("下架");
				}else{
					xiajia_iv0.setImageResource(R.drawable.shangjia_select);
					xiajia_tv0.setText("上架");
				}
				break;
			default:
				// Null listeners make taps on the action buttons do nothing, while the gray icons
				// and text mark them as unavailable.
				delete_ll0.setClickable(true);
				chongfa_ll0.setClickable(true);
				xiajia_ll0.setClickable(true);
				delete_ll0.setOnClickListener(null);
				chongfa_ll0.setOnClickListener(null);
				xiajia_ll0.setOnClickListener(null);
				delete_iv0.setImageResource(R.drawable.delect_unselect);
				chongfa_iv0.setImageResource(R.drawable.chongfa_unselect);
				xiajia_iv0.setImageResource(R.drawable.xiajia_unselect);
				delete_tv0.setTextColor(getResources().getColor(R.color.common_gray));
				chongfa_tv0.setTextColor(getResources().getColor(R.color.common_gray));
				xiajia_tv0.setTextColor(getResources().getColor(R.color.common_gray));
				break;
			}

			// Badge by status: empty or 0 hides it, 1 and 2 each pick their own image.
			if(TextUtils.isEmpty(entities.get(position).getStatus())){
				iv_yuding.setVisibility(View.GONE);
			}else{
				iv_yuding.setVisibility(View.VISIBLE);
				switch (Integer.parseInt(entities.get(position).getStatus())) {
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
			
			// The entity holds a path relative to Common.HOST, so the two are joined into the full
			// image URL.
			imageLoader.displayImage(Common.HOST+entities.get(position).getImgUrl(), iv_pic, options);
			tv_title.setText(entities.get(position).getTitle());
			
			// First line joins brand, model and type with no separator. Then mileage and the
			// licensing time follow, the latter handed to Utils with the source pattern with
			// seconds and the target pattern with date only.
			tv_content.setText(entities.get(position).getBrandName()+entities.get(position).getModelName()+
	    			entities.get(position).getType()+"\n"+"行驶里程："+ entities.get(position).getMileage()+
	    			"公里\n上牌时间："+Utils.getTimeMonthAndDay(entities.get(position).getGetLicenseTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			
			// The price is divided by 10000 and shown in bold before the 万 unit; for example
			// "125000" displays as 12.5.
			tv_money.setText(Html.fromHtml("出售价格<b>"+Double.parseDouble(entities.get(position).getNowPrice())/10000+"</b>万"));
			
			
			return converView;
		}
		
	}
	
	private class getList extends AsyncTask<String, String, String>{
		
		/**
		 * A new list per task instance, so each run starts empty whatever earlier runs loaded.
		 */
		private ArrayList<MaiCheEntity> loaded = new ArrayList<MaiCheEntity>();
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The connectivity check runs on the UI thread before the background step; the flag
			// makes doInBackground return "network" without sending a request.
			if(!Utils.isOpenNetwork(MyFaBuActivity.this)){
				flag = true;
			}
			// Only a page-1 load shows the spinner. The rows read in doInBackground go into the
			// list in onPostExecute, on the UI thread.
			if(page0index == 1){
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(flag){
				return NET_WORK;
			}
			// Request body: list action, 1-based page number, page size and the logged-in user's
			// ID, all as strings.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "supplylist");
			map.put("page", page0index+"");
			map.put("pageSize", page0size+"");
			map.put("UserID", Common.currUser.getID()+"");
			try {
				String result = HttpTool.postHttp("/App/User/Product.aspx", map);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String status = object.getString("ret");
				// "ret" of "0" means success; any other value takes the server's message for the
				// toast.
				if("0".equals(status)){
					int total = object.getInt("pageTotal");
					// pageTotal is treated as an item count and rounded up to pages: 23 items
					// gives (22)/10 + 1 = 3 pages, and 0 items gives -1/10 + 1 = 1 because integer
					// division truncates toward zero.
					page0total = (total - 1)/page0size + 1;//同时取得页码
					JSONArray array = object.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						// Each element of the result array becomes one MaiCheEntity, appended in
						// array order.
						loaded.add(MaiCheEntity.getShangPuInstance(array.getJSONObject(i)));
					}
					return "y";
				}else{
					msg = object.getString("message");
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
			// Page 1 replaces the rows, so pull-from-top keeps the old ones until now; later pages
			// append. A failed load-more puts the page index back, so the next pull asks again.
			if(page0index == 1){
				entities.clear();
			}
			if("y".equals(result)){
				entities.addAll(loaded);
			}else if(page0index > 1){
				page0index --;
			}
			// Posted for every outcome so the adapter is attached or refreshed after the clear or
			// append above.
			handler.sendEmptyMessage(0);
			// A load-more never started the spinner, so this check keeps such a run from hiding
			// anything it did not show.
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
				
			}
			// The first load from onCreate is not a pull, so the header is only closed when a
			// refresh is in progress.
			if(pull_list_view.isRefreshing()){
				pull_list_view.onRefreshComplete();
			}
			// Success toggles the empty view by row count, failure always shows it with a toast,
			// and the offline case changes neither.
			if(NET_WORK.equals(result)){
				MyToast.show(MyFaBuActivity.this, "当前网络不可用",Toast.LENGTH_SHORT);
			}else if("y".equals(result)){
				if(entities.size() == 0){
					no_data.setVisibility(View.VISIBLE);
		    	}else{
		    		no_data.setVisibility(View.GONE);
		    	}
			}else if("n".equals(result)){
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
				no_data.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Opens the detail screen for the tapped row, passing its ID under the "id" extra.
	 */
	private class ItemClickListener implements OnClickListener{

		private int position;
		
		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyFaBuActivity.this, CheLiangDetailActivity.class);
			intent.putExtra("id", entities.get(position).getID());
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}
	}
	
	/**
	 * type picks the action: 1 asks to delete, 2 republishes, 3 toggles the listing between up and
	 * down.
	 */
	private class ItemMoreClickListener implements OnClickListener{
		private int position;
		private int type;
		public ItemMoreClickListener(int position,int type) {
			this.position = position;
			this.type = type;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (type) {
			case 1:
				showAlertDialog(position);
				break;
			case 2:
				new ChongFa().execute(entities.get(position).getID());
				break;
			case 3://上架或下架
				// The same end-time rule as in getView decides which task runs, so the button
				// label and the action always agree.
				if(TextUtils.isEmpty(entities.get(position).getEndTime())){//进行下架
					new XiaJia().execute(entities.get(position).getID(),position + "");
				}else{//执行上架
					new ShangJia().execute(entities.get(position).getID(),position + "");
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * Republishes one listing by ID. Unlike getList, every run shows the spinner, and the row is
	 * not changed afterwards.
	 */
	private class ChongFa extends AsyncTask<String, String, String>{
		
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Utils.isOpenNetwork(MyFaBuActivity.this)){
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(flag){
				return NET_WORK;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appaction", "supplyrepeat");
			map.put("action", "repeat");
			map.put("UserID", Common.currUser.getID()+"");
			map.put("id", params[0]);
			try {
				String result = HttpTool.postHttp("/App/User/Product.aspx", map);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String status = object.getString("ret");
				// The message is read before the status check, so both success and failure toast
				// the server's text; the default text only remains when parsing fails first.
				msg = object.getString("message");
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
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
				
			}
			if(NET_WORK.equals(result)){
				MyToast.show(MyFaBuActivity.this, "当前网络不可用",Toast.LENGTH_SHORT);
			}else{
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}
		}
		
	}
	
	/**
	 * Relists one listing. params[0] is the ID and params[1] the adapter position as a string,
	 * parsed back in the background step.
	 */
	private class ShangJia extends AsyncTask<String, String, String>{
		
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private int position;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Utils.isOpenNetwork(MyFaBuActivity.this)){
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(flag){
				return NET_WORK;
			}
			// Parsed only after the offline check; in the offline case onPostExecute never reads
			// position.
			position = Integer.parseInt(params[1]);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appaction", "supplyup");
			map.put("action", "up");
			map.put("UserID", Common.currUser.getID()+"");
			map.put("id", params[0]);
			try {
				String result = HttpTool.postHttp("/App/User/Product.aspx", map);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String status = object.getString("ret");
				if("0".equals(status)){
					msg = "上架成功";
					return "y";
				}else{
					msg = object.getString("message");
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
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
				
			}
			if(NET_WORK.equals(result)){
				MyToast.show(MyFaBuActivity.this, "当前网络不可用",Toast.LENGTH_SHORT);
			}else if("y".equals(result)){//上架成功
				// Clearing the end time makes the row offer take-down again once message 0 rebinds
				// it.
				entities.get(position).setEndTime("");
				handler.sendEmptyMessage(0);
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}else{
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}
		}
		
	}
	
	/**
	 * Takes one listing down, with the same parameters and flow as ShangJia but the down actions.
	 */
	private class XiaJia extends AsyncTask<String, String, String>{
		
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private int position;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Utils.isOpenNetwork(MyFaBuActivity.this)){
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(flag){
				return NET_WORK;
			}
			position = Integer.parseInt(params[1]);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appaction", "supplydown");
			map.put("action", "down");
			map.put("UserID", Common.currUser.getID()+"");
			map.put("id", params[0]);
			try {
				String result = HttpTool.postHttp("/App/User/Product.aspx", map);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String status = object.getString("ret");
				if("0".equals(status)){
					msg = "下架成功";
					return "y";
				}else{
					msg = object.getString("message");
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
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
				
			}
			if(NET_WORK.equals(result)){
				MyToast.show(MyFaBuActivity.this, "当前网络不可用",Toast.LENGTH_SHORT);
			}else if("y".equals(result)){//下架成功
				// Any non-empty end time flips the row's toggle to relisting when message 0
				// rebinds it.
				entities.get(position).setEndTime("aaaa");
				handler.sendEmptyMessage(0);
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}else{
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}
		}
		
	}
	
	/**
	 * Deletes one listing by ID, then drops its row by position on success.
	 */
	private class ShanChu extends AsyncTask<String, String, String>{
		
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private int position;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Utils.isOpenNetwork(MyFaBuActivity.this)){
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(flag){
				return NET_WORK;
			}
			position = Integer.parseInt(params[1]);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appaction", "supplyremove");
			map.put("action", "delete");
			map.put("UserID", Common.currUser.getID()+"");
			map.put("id", params[0]);
			try {
				String result = HttpTool.postHttp("/App/User/Product.aspx", map);
				LogUtil.i(result);
				JSONObject object = new JSONObject(result);
				String status = object.getString("ret");
				if("0".equals(status)){
					msg = "删除成功";
					return "y";
				}else{
					msg = object.getString("message");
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
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
				
			}
			if(NET_WORK.equals(result)){
				MyToast.show(MyFaBuActivity.this, "当前网络不可用",Toast.LENGTH_SHORT);
			}else if("y".equals(result)){//删除成功
				// Removing shifts every later row down by one; the rebind from message 0 gives
				// their listeners the new positions.
				entities.remove(position);
				handler.sendEmptyMessage(0);
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}else{
				MyToast.show(MyFaBuActivity.this, msg,Toast.LENGTH_SHORT);
			}
		}
		
	}
	
	/**
	 * Confirm dialog for delete: the left button confirms, the right one and a touch outside
	 * cancel.
	 */
	private void showAlertDialog(final int position){
		final Dialog dialog = new Dialog(MyFaBuActivity.this, R.style.Theme_dialog);
		View view = View.inflate(MyFaBuActivity.this, R.layout.dialog_alert, null);
		TextView content = (TextView)view.findViewById(R.id.content);
		TextView left = (TextView)view.findViewById(R.id.left);
		TextView right = (TextView)view.findViewById(R.id.right);
		left.setText("确定");
		right.setText("取消");
		content.setText("您确定删除吗？");
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The position was fixed when the dialog opened; the ID and the position string go
				// to ShanChu as params[0] and params[1].
				new ShanChu().execute(entities.get(position).getID(),position + "");
			}
		});
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
