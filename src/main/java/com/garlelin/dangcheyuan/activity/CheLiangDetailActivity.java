/*
 * Shows one vehicle listing. onCreate reads the "id" extra, binds the views and runs getDetail,
 * which posts the detail request off the main thread, fills entity and imageEntities, and then in
 * onPostExecute builds the image carousel, the image list and the text fields. When there is more
 * than one image, the carousel list is padded with a copy of the last image at the front and a
 * copy of the first at the end; pageChangeListener jumps between those copies and the real pages,
 * and handler advances one page every 3 seconds, pausing while the pager is touched. The call,
 * message, favorite and payment handlers need a logged-in Common.currUser and a loaded entity, and
 * otherwise open LoginActivity or do nothing.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.LoopImgEntity;
import com.garlelin.dangcheyuan.entity.MaiCheEntity;
import com.garlelin.dangcheyuan.ui.MyListView;
import com.garlelin.dangcheyuan.ui.MyViewPager;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.ToolPhone;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheLiangDetailActivity extends Activity{
	private TextView dock_center_tv;
	private String id;//id
	/**
	 * Number of rows in mylistView: 1 for a single image, the real image count when the list was
	 * padded, and 0 when the response had no images, because it keeps its default.
	 */
	private int imageCount;
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private ImageView dock_left_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	/**
	 * One inflated loop_item page per imageEntities entry, padded copies included, built by
	 * initLoop and handed out by position in LoopImageAdapter.
	 */
	private ArrayList<View> imageViews=new ArrayList<View>();
	private ProgressBar viewProgressBar;
	private RadioGroup loop_ll;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private MyViewPager viewPager;
	private TextView title;
	private TextView money;
	private TextView left;
	private TextView right;
	private MyListView mylistView;
	private TextView liuyan;
	private LinearLayout yuding_ll;//预定
	private TextView yuding_tv;//预定
	private LinearLayout liuyan_ll;
	
	/**
	 * Written by getDetail on its background thread and still null until a detail request
	 * succeeds, which is why every button handler checks it first.
	 */
	private MaiCheEntity entity;
	private TextView dock_right_tv;
	private TextView goumai;
	private ImageView shoucang_iv;
	/**
	 * Message 0 drives auto-advance: each handling moves one page forward and posts itself again
	 * 3000 ms later, so a single message keeps a repeating chain going until it is removed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(imageViews.size()>0)
				{
					// The modulo wraps the index: with 5 pages at item 4, (4 + 1) % 5 = 0, which
					// is the padded copy that pageChangeListener then redirects.
					viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
					handler.sendEmptyMessageDelayed(0, 3000);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * With n > 1 images this holds n + 2 entries: index 0 copies the last image and index n + 1
	 * copies the first.
	 */
	private ArrayList<LoopImgEntity> imageEntities=new ArrayList<LoopImgEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheliang_xiangqing);
		// The same id is sent as the detail request key and later passed on to PaymentActivity.
		id=getIntent().getStringExtra("id");
		initTitleBar();
		initView();
		// Must run after initView, because onPreExecute shows the progress views that initView
		// binds.
		new getDetail().execute();
		
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		dock_left_iv=(ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv=(TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("车辆详情");
		dock_right_tv = (TextView) findViewById(R.id.dock_right_tv);
		dock_right_tv.setText("举报该车");dock_right_tv.setVisibility(View.VISIBLE);
	}
	/**
	 * 监听返回按钮
	 * @param v
	 */
	public void leftClick(View v){
		this.finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
	@Override
	protected void onDestroy() {
		// Ends the carousel's auto-advance chain with the screen.
		handler.removeMessages(0);
		super.onDestroy();
	}
	public void clickRight(View view) {
		// Dials the fixed Common.tel number, not the seller's number, whichever listing is shown.
		ToolPhone.toCallPhoneActivity(this,Common.tel);
	}
	private void initView(){
		common_progressbar=(LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv=(ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv=(TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		// Both AsyncTasks start this animation in onPreExecute and stop it, hiding the overlay,
		// only if it is still running in onPostExecute.
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		
		mylistView = (MyListView) findViewById(R.id.mylistView);
		
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_img_big) 
        .showImageForEmptyUri(R.drawable.default_img_big)  
        .showImageOnFail(R.drawable.default_img_big)  
        .cacheInMemory(true)  
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build(); 
		viewProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loop_ll = (RadioGroup) findViewById(R.id.loop_ll);
		FrameLayout main_item = (FrameLayout) findViewById(R.id.main_item_fl);
		// The frame height is 9/16 of the screen width; with a 1080 px width, 1080 * 9 / 16 = 607
		// px after integer division.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.getScreenWidth(this), (int) Utils.getScreenWidth(this)*9/16);
		main_item.setLayoutParams(lp);
		viewPager = (MyViewPager) findViewById(R.id.ImageViewPager);
		// Returns false so ViewPager still gets the swipe; the listener only removes pending
		// advances on DOWN and MOVE and posts a new one on UP.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeMessages(0);
					break;
				case MotionEvent.ACTION_MOVE:
					handler.removeMessages(0);
					break;
				case MotionEvent.ACTION_UP:
					handler.sendEmptyMessageDelayed(0, 3000);
					break;
				}
				return false;
			}
		});
		title = (TextView) findViewById(R.id.title);
		money = (TextView) findViewById(R.id.money);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		liuyan = (TextView) findViewById(R.id.liuyan);
		liuyan_ll = (LinearLayout) findViewById(R.id.liuyan_ll);
		yuding_ll = (LinearLayout) findViewById(R.id.yuding_ll);
		yuding_tv = (TextView) findViewById(R.id.yuding_tv);
		goumai = (TextView) findViewById(R.id.goumai);
		shoucang_iv = (ImageView) findViewById(R.id.shoucang_iv);
	}
	
	/**
	 * 拨打电话
	 * @param view
	 */
	public void BoDaDianHua(View view){
		// Does nothing until the detail has loaded, because the number comes from entity.
		if(entity != null)
			ToolPhone.toCallPhoneActivity(this,entity.getMobile());
	}
	
	/**
	 * 站内信
	 * @param view
	 */
	public void ZhanNeiXin(View view){
		// The login check comes first, so a logged-out user is sent to login even before the
		// detail has loaded.
		if(Common.currUser != null && Common.currUser.isLogin()){
			if(entity == null)
				return;
			Intent intent = new Intent(this, ZhanNeiXinActivity.class);
			intent.putExtra("ToName", entity.getCompanyName());
			intent.putExtra("ToID", entity.getUserID());
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
		}
	}
	
	/**
	 * 收藏
	 * @param view
	 */
	public void ShouCang(View view){
		if(Common.currUser != null && Common.currUser.isLogin()){
			if(entity != null)
				new ShouChang().execute();	
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
		}
	}
	/**
	 * 收藏
	 */
	private class ShouChang extends AsyncTask<String, String, String>{
		/**
		 * Set in onPreExecute on the UI thread when there is no network, so doInBackground skips
		 * the request.
		 */
		private boolean flag;
		private String msg = "加载失败";
		/**
		 * Sentinel result that tells onPostExecute to show the no-network toast.
		 */
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Utils.isOpenNetwork(CheLiangDetailActivity.this)){
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			if(flag) {
				result = NET_WORK;
			}else{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "favcreate");
				// Sends the listing's own ID from entity as fid, with CategoryID fixed at "2" and
				// the current user's ID.
				map.put("fid", entity.getID());
				map.put("CategoryID", "2");
				map.put("UserID", Common.currUser.getID()+"");
				try {
					String str = HttpTool.postHttp("/App/User/Favorite.aspx", map);
					LogUtil.i(str);
					JSONObject ob = new JSONObject(str);
					String status = ob.getString("ret");
					// Only ret "0" counts as success; any other ret copies the server message into
					// msg, and an exception keeps the default msg.
					if("0".equals(status)){
						result = "y";
					}else{
						msg = ob.getString("message");
						result = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = "n";
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if(NET_WORK.equals(result)){
				MyToast.show(CheLiangDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}else if("y".equals(result)){
				MyToast.show(CheLiangDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT);
				shoucang_iv.setImageResource(R.drawable.shoucang);
			}else if("n".equals(result)){
				MyToast.show(CheLiangDetailActivity.this, msg, Toast.LENGTH_SHORT);
				// A failure whose message equals the already-favorited text still switches to the
				// favorited icon, so the icon matches the server state.
				if(msg.equals("已经收藏过了！"))
					shoucang_iv.setImageResource(R.drawable.shoucang);
			}
		}
		
	}
	
	/**
	 * 付款
	 * @param view
	 */
	public void payment(View view){
		if(Common.currUser != null && Common.currUser.isLogin()){
			if(entity == null)
				return;
			// Blocks buying when the logged-in user's ID equals the listing owner's UserID;
			// otherwise the price string is passed as "money".
			if(Common.currUser.getID().equals(entity.getUserID())){
				MyToast.show(CheLiangDetailActivity.this, "不能购买自己的车辆", Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(this, PaymentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("money", entity.getNowPrice());
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_out_back,R.anim.translate_in_back);
		}
	}
	/**
	 * 初始化轮播
	 */
	private void initLoop(){
		// Must run after getDetail has filled imageEntities, and it creates one page per entry.
		// Points are added only for inner entries, so n padded images give n points, and a single
		// image gives none, because index 0 is also the last index.
		for(int i=0;i<imageEntities.size();i++){
			View view =  View.inflate(CheLiangDetailActivity.this, R.layout.loop_item, null);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			ImageView iv = (ImageView) view.findViewById(R.id.loop_item);
			// Every page opens the full-screen viewer with the whole image list.
			iv.setOnClickListener(new ImageViewClickListener(i));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// HomeLoaderListener shows the page's own progress bar when loading starts and hides
			// it when loading completes.
			imageLoader.displayImage(Common.HOST + (imageEntities.get(i).getImgUrl()), iv,options,new HomeLoaderListener(progressBar));
			imageViews.add(view);
			
			// 首尾两张为循环用的副本，不生成指示点
			if(!(i==0||i==imageEntities.size()-1))
			{
				RadioButton point = new RadioButton(this);
				point.setButtonDrawable(getResources().getDrawable(R.drawable.loop_point_select));
				point.setClickable(false);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				point.setLayoutParams(lp);
				point.setPadding(Utils.dip2px(this, 10), 0, 0, 0);
				loop_ll.addView(point);
			}
		}
	}
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
	/**
	 * Holds the progress bar of one carousel page, so each image load controls only its own
	 * indicator.
	 */
	private class HomeLoaderListener implements ImageLoadingListener {
		private ProgressBar progressBar;
		
		public HomeLoaderListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {

		}
	};
	/**
	 * Built once per page in initLoop with that page's index.
	 */
	private class ImageViewClickListener implements View.OnClickListener {
		private int position;
		public ImageViewClickListener(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Rebuilds the shared static list on each click: all URLs, then, when there are padded
			// copies, the first and last are dropped; 3 images give 5 URLs, minus 2, which leaves
			// 3.
			Common.imageToSeeList.clear();
			for(int i=0;i<imageEntities.size();i++)
				Common.imageToSeeList.add(Common.HOST+imageEntities.get(i).getImgUrl());
			if(imageEntities.size() > 1){
				Common.imageToSeeList.remove(Common.imageToSeeList.size() - 1);
				Common.imageToSeeList.remove(0);
			}
			// The shared flag and list are set before ImageToSeeActivity starts.
			Common.imageToSeeIshowSave = true;
			Intent intent = new Intent(CheLiangDetailActivity.this,ImageToSeeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}
	}
	/**
	 * 滚动图片
	 */
	public class LoopImageAdapter extends PagerAdapter {

		/**
		 * Pages are the views already built in imageViews, so the count is the padded count;
		 * instantiateItem returns the view itself as the key, which is why isViewFromObject
		 * compares identity.
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

	}
	private class pageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			// When scrolling reaches the last index, the copy of the first image, it jumps without
			// animation to index 1, the real first image; with 3 images, index 4 goes to 1.
			if(position!=0){
				if(position==(imageEntities.size()-1))
					viewPager.setCurrentItem(1, false);
			}
		}
		@Override
		public void onPageSelected(int position) {
			// With padding, real page p checks point p - 1. Index 0, the copy of the last image,
			// jumps to size - 2 and checks the last point, and the end copy checks the first
			// point; with 3 images, position 0 goes to item 3 and point 2.
			if(imageEntities.size()>1)
			{
				if(position == 0)
				{
					viewPager.setCurrentItem(imageEntities.size()-2, false);
					((RadioButton) loop_ll.getChildAt(loop_ll.getChildCount()-1)).setChecked(true);
				}
				else if(position == (imageEntities.size()-1))
				{
					((RadioButton) loop_ll.getChildAt(0)).setChecked(true);
				}
				else
				{
					((RadioButton) loop_ll.getChildAt(position-1)).setChecked(true);
				}
			}
		}
	}

	private class getDetail extends AsyncTask<String, String, String>{
		/**
		 * Set on the UI thread in onPreExecute when there is no network, so doInBackground returns
		 * "t" without a request.
		 */
		private boolean flag;
		private String msg = "加载失败";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Utils.isOpenNetwork(CheLiangDetailActivity.this)){
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			if(flag) {
				result = "t";
			}else{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "Supplydetail");
				map.put("id",id);
				// UserID is sent only for a logged-in user; the request otherwise carries just
				// action and id.
				if(Common.currUser != null && Common.currUser.isLogin()){
					map.put("UserID", Common.currUser.getID()+"");
				}
				try {
					String str = HttpTool.postHttp("/App/Product/Supply.aspx", map);
					LogUtil.i(str);
					JSONObject ob = new JSONObject(str);
					// msg is read before ret is checked, so a failing ret shows the server's
					// message; a missing field throws and yields "n" with the default text.
					msg = ob.getString("message");
					int status = ob.getInt("ret");
					if(status==0){
						JSONObject ob2 = ob.getJSONObject("result");
						// entity and imageEntities are written here on the background thread and
						// read only in onPostExecute, which runs after this method has returned.
						entity = MaiCheEntity.getMaiCheDetailEntity(ob2);
						JSONArray array = ob2.getJSONArray("ImgList");
						for(int i=0;i<array.length();i++)
						{
							imageEntities.add(LoopImgEntity.getInstance(array.getJSONObject(i)));
						}
						// A single image stays unpadded with imageCount 1; with no images
						// imageCount stays at its default.
						if(imageEntities.size()==1)
						{
							imageCount=1;
						}
						// 多张图片时首尾各补一张，用于循环轮播
						if(array.length()>1){
							// With images A, B, C the list becomes C, A, B, C, A, and imageCount =
							// 5 - 2 = 3.
							imageEntities.add(0,LoopImgEntity.getInstance(array.getJSONObject(array.length()-1)));
							imageEntities.add(LoopImgEntity.getInstance(array.getJSONObject(0)));
							imageCount=imageEntities.size()-2;
						}
						result = "y";
					}else{
						result = "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = "n";
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			// The list adapter is set for every result; with imageCount 0 the list shows no rows.
			mylistView.setAdapter(new MyAdapter());// 设置Adapter
			if("t".equals(result)){
				MyToast.show(CheLiangDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			}else if("y".equals(result)){
				// An empty ID or a non-empty EndTime both count as an unlisted car: a toast is
				// shown and clickLeft closes the screen before any view is filled.
				if(TextUtils.isEmpty(entity.getID())){//ID为空表示该单子下架
					MyToast.show(CheLiangDetailActivity.this, "该车已经下架", Toast.LENGTH_SHORT);
					clickLeft(null);
					return;
				}
				if(!TextUtils.isEmpty(entity.getEndTime())){
					MyToast.show(CheLiangDetailActivity.this, "该车已经下架", Toast.LENGTH_SHORT);
					clickLeft(null);
					return;
				}
				initLoop();
				viewPager.setAdapter(new LoopImageAdapter());
				viewPager.setOnPageChangeListener(new pageChangeListener());
				// Starts on item 1, the first real image, and checks the first point; a single
				// image starts at 0.
				if(imageEntities.size()>1)
				{
					viewPager.setCurrentItem(1);
					((RadioButton) loop_ll.getChildAt(0)).setChecked(true);
				}else{
					viewPager.setCurrentItem(0);
				}
				
				// A screen already left (e.g. back pressed while loading) starts no auto-advance.
				if(!isFinishing())
					handler.sendEmptyMessageDelayed(0, 3000);
				// Hides the carousel's own progress bar once the pages and adapter are in place.
				viewProgressBar.setVisibility(View.GONE);
				
				title.setText(entity.getTitle());
				// The price string is divided by 10000 for display; "125000" is shown as 12.5.
				money.setText("￥"+Double.parseDouble(entity.getNowPrice())/10000+"万");
				left.setText("车辆品牌："+entity.getBrandName()+"\n车       款："+entity.getType()+"\n行驶里程："+entity.getMileage()+"公里\n"+"购买价格："+Double.parseDouble(entity.getNowPrice())/10000+"万元");
				// The license time is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd".
				right.setText("车       系："+entity.getModelName()+"\n排       量："+entity.getDisplacement()+"\n上牌时间："+Utils.getTimeMonthAndDay(entity.getGetLicenseTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")+"\n车辆位置："+entity.getAddress());
				if(TextUtils.isEmpty(entity.getContents()))
					liuyan.setText("");
				else
					liuyan.setText(entity.getContents());
				// An empty Status or 0 hides the notice; 1 and 2 show a notice and grey out goumai
				// and make it unclickable; any other value leaves the layout as it was.
				if(TextUtils.isEmpty(entity.getStatus()))
					yuding_ll.setVisibility(View.GONE);
				else{
					switch (Integer.parseInt(entity.getStatus())) {
					case 0:
						yuding_ll.setVisibility(View.GONE);
						break;
					case 1:
						yuding_ll.setVisibility(View.VISIBLE);
						yuding_tv.setText("本车已被预定，暂时不能购买，请您选购其他车辆。");
						goumai.setBackgroundColor(getResources().getColor(R.color.common_black_transparent));
						goumai.setClickable(false);
						break;
					case 2:
						yuding_ll.setVisibility(View.VISIBLE);
						yuding_tv.setText("该车已经售出，请您选购其他车辆。");
						goumai.setBackgroundColor(getResources().getColor(R.color.common_black_transparent));
						goumai.setClickable(false);
						break;
					}
				}
				// FavStatus "1" shows the favorited icon and any other value shows the plain one.
				if(entity.getFavStatus().equals("1"))
					shoucang_iv.setImageResource(R.drawable.shoucang);
				else
					shoucang_iv.setImageResource(R.drawable.shoucang_0);
			}else if("n".equals(result)){
				MyToast.show(CheLiangDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per real image, so the padded copies are never listed.
			return imageCount;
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
			if(convertView == null){
				convertView = View.inflate(CheLiangDetailActivity.this, R.layout.activity_car_detail_image_item, null);
			}
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			// A single image sits at index 0 with no padding; otherwise position + 1 skips the
			// leading copy, so row 0 shows index 1.
			if(imageCount==1)
				imageLoader.displayImage(Common.HOST + (imageEntities.get(0).getImgUrl()), iv_image,options);
			else
				imageLoader.displayImage(Common.HOST + (imageEntities.get(position+1).getImgUrl()), iv_image,options);
			return convertView;
		}
	}
}
