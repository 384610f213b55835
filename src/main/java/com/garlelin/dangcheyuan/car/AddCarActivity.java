/*
 * Shows the brand list from Common.pinPaiEntities under letter headers, with a side letter bar
 * that jumps to the first brand of a letter and flashes that letter in a bubble for one second.
 * Tapping a brand returns result 666 with its position. When the intent extra "index" is "2", the
 * screen opens with the model panel visible and loads that brand's models through getList. getList
 * fills childData, then message 100 on handler attaches or refreshes MyListAdapter on mTree.
 * Tapping a model stores it in a Common field and returns result 777.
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
import com.garlelin.dangcheyuan.entity.CheXiEntity;
import com.garlelin.dangcheyuan.entity.PinPaiEntity;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCarActivity extends Activity {

	private Animation trans_in,trans_out;
	private GestureDetector myGesture;
	private RelativeLayout add_car_type_rl;
	// 渲染图片的入口类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Horizontal position of the model panel, read in onCreate and written back by onPostExecute
	 * before the slide-in animation, so the panel starts from that recorded spot.
	 */
	private float rl_x;
	private ListView country_lvcountry, mTree;
	private TextView dialog,dock_center_tv;
	private ImageView dock_left_iv;
	private CarSideBar sidrbar;
	/**
	 * Message code that hides the letter bubble; 0 keeps it apart from the list-refresh code 100
	 * in handler.
	 */
	private static final int NOSHOW=0;
	/**
	 * Models of the chosen brand, refilled by getList and indexed by row position in MyListAdapter
	 * and ItemClickListener.
	 */
	ArrayList<CheXiEntity> childData=new ArrayList<CheXiEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcar);

		dock_left_iv=(ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_left_iv.setImageResource(R.drawable.back);
		
		dock_center_tv=(TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.VISIBLE);
		// ItemClickListener later compares this title text to decide which Common field receives
		// the chosen model, so the caller's title also selects the target.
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
		// Read in onCreate, before the first layout pass.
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
		// Records, for each trimmed upper-case initial, the index of its first brand: initials
		// "a","A","B" give A→0 and B→2, because later matches fail the null check. Jumps land on
		// section starts only when brands with the same initial are adjacent, which the header
		// logic in getView also relies on.
		for (int i = 0; i < Common.pinPaiEntities.size(); i++) {
			if(map.get(Common.pinPaiEntities.get(i).getInitial().trim().toUpperCase())==null){
				map.put(Common.pinPaiEntities.get(i).getInitial().trim().toUpperCase(),i);
			}
		}

		sidrbar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Cancels the pending hide. Each letter change shows the
				// bubble again and restarts its one-second timer.
				handler.removeMessages(NOSHOW);
				// "#" jumps to the last row; any other letter moves the list only if map has it,
				// so a letter with no brands shows the bubble but leaves the list where it is.
				if ("#".equals(s)) {
					//最后一个item的位置
					country_lvcountry.setSelection(Common.pinPaiEntities.size()-1);
				}else if (map.keySet().contains(s)) {
					country_lvcountry.setSelectionFromTop(map.get(s.toUpperCase()), 0);
				}
				dialog.setText(s);
		        dialog.setVisibility(View.VISIBLE); 
		        handler.sendEmptyMessageDelayed(NOSHOW, 1000);  //延迟一秒后不显示对话框
			}
		});
			// With "2", the panel is shown at once and models are requested for the brand at extra
			// "position" (default 0); since the panel is already visible, onPostExecute skips its
			// slide-in.
			String index=getIntent().getStringExtra("index");
		if("2".equals(index)){
			//显示车系
			add_car_type_rl.setVisibility(View.VISIBLE);
			new getList().execute(Common.pinPaiEntities.get(getIntent().getIntExtra("position", 0)).getID());
		}else{
			add_car_type_rl.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Ignores its view argument, so code can call it with null; closes with the reverse slide
	 * transition.
	 */
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
		R.anim.translate_in_back);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen started with request code 100 that answers 500 closes this one as well, through
		// the same transition.
		if(requestCode==100&&resultCode==500){
			clickLeft(null);
		}
	}

	/**
	 * The row position is captured at bind time and used to index childData when tapped.
	 */
	private class ItemClickListener implements OnClickListener {
		int position;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The literal title here writes Common.qiugouCheXiEntity, any other title writes
			// Common.cheXiEntity; both paths leave with result 777 and no intent data.
			if(dock_center_tv.getText().toString().equals("求购车系")){
				Common.qiugouCheXiEntity=childData.get(position);
			}else{
				Common.cheXiEntity=childData.get(position);
			}
			
			setResult(777);
			clickLeft(null);
		}
	}

	public class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return Common.pinPaiEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return Common.pinPaiEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PinPaiEntity entity=Common.pinPaiEntities.get(position);
			if (convertView == null) 
				convertView = View.inflate(AddCarActivity.this, R.layout.activity_addcar_item, null);
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_addcar_item);
			LinearLayout title_layout = (LinearLayout) convertView.findViewById(R.id.ll_addcar_item_title);
			CircleImageView view = (CircleImageView) convertView.findViewById(R.id.image);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			// Every branch sets the header visibility because a recycled row may carry another
			// position's state. Row 0 always opens a section; later rows show a header only when
			// their upper-cased initial differs from the previous row's, so initials "A","a","B"
			// put headers on rows 0 and 2.
			if(position==0){
				title_layout.setVisibility(View.VISIBLE);
				catalog.setText(entity.getInitial());
			}else{
				if(entity.getInitial().toUpperCase().equals(Common.pinPaiEntities.get(position-1).getInitial().toUpperCase())){
					title_layout.setVisibility(View.GONE);
				}else{
					title_layout.setVisibility(View.VISIBLE);
					catalog.setText(entity.getInitial().toUpperCase());
				}
			}
			title.setText(entity.getBrandName());
			// A new listener per bind keeps a recycled row's tap tied to the position it now
			// shows.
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
				convertView = View.inflate(AddCarActivity.this, R.layout.groupitem, null);
			TextView content = (TextView) convertView.findViewById(R.id.content_001);
				content.setText(childData.get(position).getModelName());
			
			// The whole row is clickable, and each bind replaces the listener so the position
			// matches the current row.
			convertView.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}

	}

	/**
	 * Runs on the main thread. Code 100 creates MyListAdapter on first use and afterwards only
	 * notifies it; NOSHOW hides the bubble. The field is initialized with the instance, so it
	 * exists before onCreate's listener posts to it.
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
			// Returns the tapped brand's index in Common.pinPaiEntities as extra "position" with
			// result 666; the caller resolves the brand from that shared list.
			Intent intent=new Intent();
			intent.putExtra("position", position);
			setResult(666, intent);
			clickLeft(null);
		}
		
	}
	/**
	 * Upper-case initial to first row index, filled once in onCreate.
	 */
	private HashMap<String, Integer> map=new HashMap<String, Integer>();
	private MyListAdapter adapter;

	// 获取子数据
	private class getList extends AsyncTask<String, String, String> {

		private String msg="获取车系失败";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the previous brand's models on the main thread before the request starts.
			childData.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "modellist");
			map.put("brandID", params[0]);

			// Stays "n" when an exception is thrown or "ret" is not "0". The latter case also
			// takes the server's "message" as the toast text; "y" is set only after every array
			// entry was added.
			String result = "n";
			try {
				String str = HttpTool
						.postHttp("/App/Product/Supply.aspx", map);
				LogUtil.i(str);
				JSONObject ob = new JSONObject(str);
				String success = ob.getString("ret");
				if ("0".equals(success)) {
					JSONArray result_array = ob.getJSONArray("result");
					for (int i = 0; i < result_array.length(); i++) {
						childData.add(CheXiEntity.getInstance(result_array.getJSONObject(i)));
					}
					result = "y";
				}else{
					msg=ob.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Posted even on failure, so the list redraws with whatever childData now holds.
			handler.sendEmptyMessage(100);
			if ("y".equals(result)) {
				// Slides the panel in from rl_x only if it is hidden; on the index "2" path it is
				// already visible.
				if(add_car_type_rl.getVisibility()==View.GONE){
					add_car_type_rl.setVisibility(View.VISIBLE);
					add_car_type_rl.setX(rl_x);
					add_car_type_rl.startAnimation(trans_in);
				}
			}else if("n".equals(result)){
				MyToast.show(AddCarActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
}
