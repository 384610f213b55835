/*
 * Shows the area list from Common.areaList with letter headers and a side letter bar that jumps to
 * the first area of a letter and flashes it in a bubble for one second. Tapping an area runs
 * getList to fetch its child areas, which replace childData and slide a panel in over the list.
 * Back or the left control first hides that panel, and only a second press closes the screen.
 * Tapping a child area stores it in one of three Common fields chosen by the title text and
 * finishes with a matching result code. Handler message 100 attaches or refreshes the child
 * adapter, and NOSHOW hides the bubble.
 */
package com.garlelin.dangcheyuan.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.car.CarSideBar.OnTouchingLetterChangedListener;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class CityActivity extends Activity {

	private Animation trans_in,trans_out;
	private GestureDetector myGesture;
	private RelativeLayout add_car_type_rl;
	// 渲染图片的入口类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Panel x, saved each time the panel is hidden and restored before each slide-in, so the panel
	 * reappears where it last was.
	 */
	private float rl_x;
	private ListView country_lvcountry, mTree;
	private TextView dialog,dock_center_tv;
	private ImageView dock_left_iv;
	private CarSideBar sidrbar;
	private static final int NOSHOW=0;
	/**
	 * Child areas of the last tapped area; changed only in onPostExecute, on the main thread.
	 */
	ArrayList<CityEntity> childData=new ArrayList<CityEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		dock_left_iv=(ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_left_iv.setImageResource(R.drawable.back);
		
		dock_center_tv=(TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.VISIBLE);
		// ItemClickListener compares this title text to choose which Common field and result code
		// a chosen child area gets.
		dock_center_tv.setText(getIntent().getStringExtra("titleName"));
		
		mTree=(ListView) findViewById(R.id.id_tree);
		country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
		dialog = (TextView) findViewById(R.id.dialog);
		sidrbar = (CarSideBar) findViewById(R.id.sidrbar);
		
		trans_in = AnimationUtils.loadAnimation(this,
				R.anim.car_translate_in);
		trans_out = AnimationUtils.loadAnimation(this,
				R.anim.car_translate_out);
		add_car_type_rl = (RelativeLayout) findViewById(R.id.rl_activity_addcar_type);
		rl_x=add_car_type_rl.getX();
		myGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
		add_car_type_rl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return myGesture.onTouchEvent(event);
			}
		});
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.cacheOnDisc(true).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		
		country_lvcountry.setAdapter(new MyAdapter());
		// Maps each trimmed upper-case initial to the index of its first area, so initials
		// "b","B","C" give B→0 and C→2; this presumes areas with the same initial are adjacent.
		for (int i = 0; i < Common.areaList.size(); i++) {
			if(map.get(Common.areaList.get(i).getInitials().trim().toUpperCase())==null){
				map.put(Common.areaList.get(i).getInitials().trim().toUpperCase(),i);
			}
		}

		sidrbar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Cancels the pending hide. Each letter change shows the
				// bubble again for a fresh second.
				handler.removeMessages(NOSHOW);
				
				// "#" jumps to the last row; a letter missing from map only shows the bubble.
				if ("#".equals(s)) {
					//最后一个item的位置
					country_lvcountry.setSelection(Common.areaList.size()-1);
				}else if (map.keySet().contains(s)) {
					country_lvcountry.setSelectionFromTop(map.get(s.toUpperCase()), 0);
				}
				dialog.setText(s);
		        dialog.setVisibility(View.VISIBLE); 
		        handler.sendEmptyMessageDelayed(NOSHOW, 1000);  //延迟一秒后不显示对话框
			}
		});
			
		
	}
	
	/**
	 * Two-stage back: an open panel is hidden first, with its x saved for the next slide-in; only
	 * when it is already gone does the screen finish.
	 */
	public void clickLeft(View view) {
		if(add_car_type_rl.getVisibility()==View.VISIBLE){
			rl_x=add_car_type_rl.getX();
			add_car_type_rl.startAnimation(trans_out);
			add_car_type_rl.setVisibility(View.GONE);
		}else{
			finish();
			overridePendingTransition(R.anim.translate_out_back,
					R.anim.translate_in_back);
		}
	}
	/**
	 * Same two-stage rule as clickLeft, so the system back key and the left control behave alike.
	 */
	@Override
	public void onBackPressed() {
		if(add_car_type_rl.getVisibility()==View.VISIBLE){
			rl_x=add_car_type_rl.getX();
			add_car_type_rl.startAnimation(trans_out);
			add_car_type_rl.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.translate_out_back,
			R.anim.translate_in_back);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Goes through clickLeft, so if the child panel is open this result only hides it rather
		// than closing the screen.
		if(requestCode==100&&resultCode==500){
			clickLeft(null);
		}
	}

	/**
	 * Captures the row position at bind time to index childData when tapped.
	 */
	private class ItemClickListener implements OnClickListener {
		int position;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Three targets: the first literal title writes Common.cityEntity with 999, the second
			// writes Common.qiugouCityEntity with 111, and any other title writes
			// Common.diquEntity with 888. It finishes directly instead of calling clickLeft, which
			// would only hide the open panel.
			if(dock_center_tv.getText().toString().equals("所在城市")){
				//设置所在城市
				Common.cityEntity=childData.get(position);
				setResult(999);
			}else if(dock_center_tv.getText().toString().equals("求购位置")){
				//求购区域
				Common.qiugouCityEntity=childData.get(position);
				setResult(111);
			}else{
				Common.diquEntity=childData.get(position);
				setResult(888);
			}
			finish();
			overridePendingTransition(R.anim.translate_out_back,
					R.anim.translate_in_back);
		}
	}

	public class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return Common.areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return Common.areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityEntity entity=Common.areaList.get(position);
			if (convertView == null) 
				convertView = View.inflate(CityActivity.this, R.layout.activity_city_item, null);
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_addcar_item);
			LinearLayout title_layout = (LinearLayout) convertView.findViewById(R.id.ll_addcar_item_title);
			CircleImageView view = (CircleImageView) convertView.findViewById(R.id.image);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			
			// Every branch sets header visibility because rows are recycled. Row 0 always opens a
			// section; later rows show one only when their trimmed upper-case initial differs from
			// the previous row's, so "b","B","C" put headers on rows 0 and 2.
			if(position==0){
				title_layout.setVisibility(View.VISIBLE);
				catalog.setText(entity.getInitials().trim().toUpperCase());
			}else{
				if(entity.getInitials().trim().toUpperCase().equals(Common.areaList.get(position-1).getInitials().trim().toUpperCase())){
					title_layout.setVisibility(View.GONE);
				}else{
					title_layout.setVisibility(View.VISIBLE);
					catalog.setText(entity.getInitials().trim().toUpperCase());
				}
			}
			
			title.setText(entity.getAreaName());
			// A new listener per bind keeps the tap tied to the row's current position.
			layout.setOnClickListener(new MyOnClickListener(position));
			return convertView;
		}

	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return childData.size();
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
			if (convertView == null)
				convertView = View.inflate(CityActivity.this, R.layout.groupitem, null);
			TextView content = (TextView) convertView.findViewById(R.id.content_001);
				content.setText(childData.get(position).getAreaName());
			
			// Replaced on every bind so a recycled row opens the child area it now shows.
			convertView.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}

	}

	/**
	 * Runs on the main thread. Code 100 creates MyListAdapter once and then only notifies it;
	 * NOSHOW hides the bubble. The field is initialized with the instance, before onCreate's
	 * listener can post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (adapter == null) {
					adapter = new MyListAdapter();
					mTree.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case NOSHOW: 
	            dialog.setVisibility(View.INVISIBLE); 
	            break; 
			}
		}
	};
	
	public class MyOnClickListener implements OnClickListener{
		private int position;
		
		public MyOnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Each tap starts a new task with the area's ID; with rapid taps, every task replaces
			// childData when it completes, so the one that finishes last decides the panel's
			// contents.
			new getList().execute(Common.areaList.get(position).getID());
		}
		
	}
	private HashMap<String, Integer> map=new HashMap<String, Integer>();
	private MyListAdapter adapter;

	// 获取子数据
	private class getList extends AsyncTask<String, String, String> {

		private String msg="获取列表失败";
		/**
		 * Per-task buffer that the background thread fills, so childData is only touched later on
		 * the main thread.
		 */
		private ArrayList<CityEntity> list=new ArrayList<CityEntity>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "arealist");
			// The tapped area's ID is sent as the parent whose children are listed.
			map.put("parentId", params[0]);

			String result = "n";
			try {
				String str = HttpTool
						.postHttp("/App/Product/Area.aspx", map);
				LogUtil.i(str);
				// The response is read as a bare JSON array. Any exception leaves "n" with the
				// fixed message, and list may already hold the entries parsed before the failure.
				JSONArray result_array = new JSONArray(str);
				for (int i = 0; i < result_array.length(); i++) {
					list.add(CityEntity.getInstance(result_array.getJSONObject(i)));
				}
				result = "y";
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replaced on the UI thread for every result, so repeated taps or a failure never mix in
			// the previous area's children.
			childData.clear();
			childData.addAll(list);
			handler.sendEmptyMessage(100);
			// On success with the panel already open, it stays in place and only its list
			// refreshes.
			if ("y".equals(result)) {
				if(add_car_type_rl.getVisibility()==View.GONE){
					add_car_type_rl.setVisibility(View.VISIBLE);
					add_car_type_rl.setX(rl_x);
					add_car_type_rl.startAnimation(trans_in);
				}
			}else if("n".equals(result)){
				MyToast.show(CityActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
}
