/*
 * Shows a paged, filterable list of cars for sale fetched from the server, with a one-line banner
 * for the latest trade and four drop-down filter panels for brand and model, price, car age and
 * region. Each load runs as an AsyncTask. The car-list, brand and model tasks finish by posting a
 * numbered message to the shared Handler, which creates or refreshes the matching adapter on the
 * UI thread. Filter choices live in fields that getList reads when it builds its request, so every
 * change resets pageIndex to 1 and starts a new getList. onActivityCreated must run first, because
 * it fills the option lists, finds the views and starts the four initial loads.
 */
package com.garlelin.dangcheyuan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.activity.CheLiangDetailActivity;
import com.garlelin.dangcheyuan.activity.GeRenZhongXinActivity;
import com.garlelin.dangcheyuan.activity.JiaoYiDongTaiActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.MainActivity;
import com.garlelin.dangcheyuan.activity.ShangPuDetailActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.CheXiEntity;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.entity.JiaoYiDongTaiEntity;
import com.garlelin.dangcheyuan.entity.MaiCheEntity;
import com.garlelin.dangcheyuan.entity.PinPaiEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshBase;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.ui.AutoScrollTextView;
import com.garlelin.dangcheyuan.ui.MyDialogDefault;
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
 * Fragment hosted by MainActivity, which is cast in onActivityCreated. Its main_bg view is faded
 * in behind an open filter panel and hidden again when the panel closes.
 */
public class GuideOneFragment extends Fragment {
	private TextView dock_center_tv;
	private ImageView dock_right_iv;
	
	private EditText search_et;
	private ImageView search_img;
	
	/**
	 * Banner that shows the single latest trade loaded by getTopList.
	 */
	private AutoScrollTextView auto;
	private TextView more;
	/**
	 * Anchor view below which each of the four filter dialogs is shown.
	 */
	private View line;
	
	/**
	 * Each filter tab has a row, an arrow icon and a label. The label later shows the text of the
	 * chosen option.
	 */
	private LinearLayout jiage_ll;
	private ImageView jiage_iv;
	private TextView jiage;
	
	private LinearLayout age_ll;
	private ImageView age_iv;
	private TextView age;
	
	private LinearLayout city_ll;
	private ImageView city_iv;
	private TextView city;
	
	private LinearLayout pinpai_ll;
	private ImageView pinpai_iv;
	private TextView pinpai;
	
	
	/**
	 * Loading overlay shown only for a first-page getList. onPostExecute checks whether its frame
	 * animation is running to decide whether to hide it.
	 */
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	private PullToRefreshListView pull_list_view;
	/**
	 * Created by the first message 0, then only notified.
	 */
	private ListAdapter adapter;
	private BrandAdapter brandAdapter;
	private ModelAdapter modelAdapter;
	
	
	/**
	 * Each filter has its own dialog and inflated content view. searchTwo, searchThree and
	 * searchFour reuse one layout that holds a single list.
	 */
	private MyDialogDefault searchOneDialog;
	private View searchOne;
	
	private MyDialogDefault searchTwoDialog;
	private View searchTwo;
	
	
	private MyDialogDefault searchThreeDialog;
	private View searchThree;
	
	private MyDialogDefault searchFourDialog;
	private View searchFour;
	
	
	/**
	 * Set in onActivityCreated. The click and dismiss handlers use its main_bg.
	 */
	private MainActivity main;
	private View rootView;
	/**
	 * Latest trade. getTopList overwrites it with the last element of its result array.
	 */
	private JiaoYiDongTaiEntity entity;
	
	/**
	 * 1-based number of the last requested page, public so outside code can reset it. Filters,
	 * search and pull-from-top set it to 1, and pull-from-bottom increments it.
	 */
	public int pageIndex = 1;
	/**
	 * Sent with each request, and also used to turn the server's count into a number of pages.
	 */
	private int pageSize = 10;
	/**
	 * Number of pages, recomputed by each successful getList. It starts at 1, so a pull from the
	 * bottom before any load shows the last-page toast.
	 */
	private int pageTotal = 1;
	
	
	
	/**
	 * Rows shown by ListAdapter. Only getList's onPostExecute changes it, on the UI thread.
	 */
	private ArrayList<MaiCheEntity> entities = new ArrayList<MaiCheEntity>();
	/**
	 * Brand rows for BrandAdapter, static and so shared across instances. Index 0 is the "all
	 * brands" entry added by getBandList, so positions match BrandAdapter rows one to one.
	 */
	public static ArrayList<PinPaiEntity> pinPaiEntities = new ArrayList<PinPaiEntity>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 200 ms fade-in for main_bg, built in onActivityCreated.
	 */
	AlphaAnimation animation;
	DisplayImageOptions options;
	
	
	/**
	 * Uses the looper of the thread that builds the fragment and takes UI work posted by tasks and
	 * clicks. Message 0 refreshes the car list, 6 fades in main_bg, 50 refreshes the brand list
	 * and 100 the model list. The adapter cases create their adapter on first use and only notify
	 * after that.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					adapter =  new ListAdapter();
					// The adapter goes on the inner ListView of the pull-to-refresh wrapper, not
					// on the wrapper itself.
					pull_list_view.getRefreshableView().setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				break;
				
			case 6:
				// Arrives 200 ms after a panel opens. The fade starts before main_bg is made
				// visible.
				main.main_bg.startAnimation(animation);
				main.main_bg.setVisibility(View.VISIBLE);
				break;
			case 50:
				if (brandAdapter == null) {
					brandAdapter =  new BrandAdapter();
					BrandList.setAdapter(brandAdapter);
				} else {
					brandAdapter.notifyDataSetChanged();
				}
				
				break;
				
			case 100:
				if (modelAdapter == null) {
					modelAdapter =  new ModelAdapter();
					ModelList.setAdapter(modelAdapter);
				} else {
					modelAdapter.notifyDataSetChanged();
				}
				
				break;
	
			default:
				break;
			}
		}
	};
	/**
	 * Lists inside the filter dialogs. BrandList and ModelList sit side by side in searchOne.
	 */
	private ListView BrandList;
	private ListView ModelList;
	private ListView PriceList;
	private ListView CarAgeList;
	private ListView CityList;
	/**
	 * Filter values sent by getList. Null or empty means the parameter is left out of the request.
	 */
	private String brandID;
	private String modelID;
	/**
	 * Parallel lists of price labels and the values sent as "price", matched by index. Index 0
	 * pairs the "any" label with an empty value, so no price is sent. For example, index 3 shows
	 * the 5–10 label and sends "5,10", and the last index sends a single lower bound "50".
	 */
	private ArrayList<String> prices = new ArrayList<String>();
	private ArrayList<String> prices_value = new ArrayList<String>();
	/**
	 * Same pairing for car age. For example, index 2 shows the 1–2 year label and sends "1,2" as
	 * "age".
	 */
	private ArrayList<String> carAges = new ArrayList<String>();
	private ArrayList<String> carAges_value = new ArrayList<String>();
	
	/**
	 * Current filter values, sent only when non-empty. CityClickListener sets region and
	 * provinceID.
	 */
	private String price;
	private String carAge;
	private String cityID;
	private String provinceID;
	private String region;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates here. Views are looked up in onActivityCreated, once the host activity
		// exists.
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		main = (MainActivity) getActivity();
		animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(200);
		search_et = (EditText) rootView.findViewById(R.id.search_et);
		// A send action or an Enter key hides the keyboard and reloads page 1 with the box's text.
		// The event is null for IME actions, hence the null check. Returning true marks the action
		// as handled.
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { 
					Utils.hindKey(getActivity(), search_et);
					pageIndex = 1;
					new getList().execute();
					flag = true;
				}
				return flag;
			}
		});
		search_img = (ImageView) rootView.findViewById(R.id.search_img);
		// The search icon does the same as the keyboard action, without any key check.
		search_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.hindKey(getActivity(), search_et);
				pageIndex = 1;
				new getList().execute();
			}
		});
		
		
		// Filled here, before initView sets PriceAdapter and CarAgeAdapter over these lists.
		prices.add("不限"); 
		prices.add("3万以内"); 
		prices.add("3-5万"); 
		prices.add("5-10万"); 
		prices.add("10-15万"); 
		prices.add("15-20万"); 
		prices.add("20-50万"); 
		prices.add("50万以上"); 
		
		prices_value.add(""); 
		prices_value.add("0,3"); 
		prices_value.add("3,5"); 
		prices_value.add("5,10"); 
		prices_value.add("10,15"); 
		prices_value.add("15,20"); 
		prices_value.add("20,50"); 
		prices_value.add("50"); 
		
		carAges.add("不限"); 
		carAges.add("1年内"); 
		carAges.add("1-2年"); 
		carAges.add("2-3年"); 
		carAges.add("3-5年"); 
		carAges.add("5-8年"); 
		carAges.add("8年以上"); 
		
		carAges_value.add(""); 
		carAges_value.add("0,1"); 
		carAges_value.add("1,2"); 
		carAges_value.add("2,3"); 
		carAges_value.add("3,5"); 
		carAges_value.add("5,8"); 
		carAges_value.add("8"); 
		
		
		initTitleBar();
		initView();
		
		// Four independent loads start together. They may finish in any order, and each one
		// updates only its own views.
		new getTopList().execute();
		new getList().execute();
		new getBandList().execute();
		new getCityList().execute();
		
	}
	

	/**
	 * Hides the title text and turns the right icon into the member-centre button.
	 */
	private void initTitleBar() {
		dock_center_tv = (TextView) rootView.findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.INVISIBLE);
		
		dock_right_iv = (ImageView) rootView.findViewById(R.id.dock_right_iv);
		dock_right_iv.setImageResource(R.drawable.huiyuanzhongxin);
		dock_right_iv.setVisibility(View.VISIBLE);
		dock_right_iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A logged-in user goes to the personal centre. Anyone else goes to login with the
				// reverse slide animation, including when there is no user object.
				if (Common.currUser!=null && Common.currUser.isLogin()) {
					Intent intent = new Intent(getActivity(), GeRenZhongXinActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
				}
				
			}
		});
	}
	/**
	 * Finds the list, banner and tab views, builds the four filter dialogs, and pairs each tab's
	 * open click with a dismiss listener that undoes it.
	 */
	private void initView(){
		
		line = rootView.findViewById(R.id.line);
		
		more = (TextView) rootView.findViewById(R.id.more);
		// Opens the full list of trades.
		more.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), JiaoYiDongTaiActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
		auto = (AutoScrollTextView) rootView.findViewById(R.id.autoTxt);
		common_progressbar = (LinearLayout) rootView.findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) rootView.findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) rootView.findViewById(R.id.common_progress_tv);
		// The frame animation is set as the background, then read back as an AnimationDrawable so
		// getList can start and stop it.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		
		
		pull_list_view = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
		pull_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			public void onRefresh() {
				// A pull from the top always restarts at page 1. getList then replaces the loaded
				// rows with the ones it fetches.
				if (pull_list_view.hasPullFromTop()) {
					pageIndex=1;
					new getList().execute();
				} else {
					// A pull from the bottom loads the next page only while one remains. For
					// example, pageIndex 3 with pageTotal 3 shows the last-page toast and ends the
					// refresh here, because no getList will end it.
					if (pageIndex+1<=pageTotal) {
						pageIndex++;
						new getList().execute();
					} else {
						MyToast.show(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT);
						pull_list_view.onRefreshComplete();
					}
				}
			}
		});
		
		// Shared by every row image: one placeholder for loading, an empty URI and failure, memory
		// and disk caching, and RGB_565 bitmaps at two bytes per pixel with integer subsampling.
		options =new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_img_small)			//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_img_small)	 //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_img_small)		    //设置图片加载/解码过程中错误时候显示的图片		
		.cacheInMemory(true)									  //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) 										//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();					//创建配置过得DisplayImageOption对象
		
		
		// The brand dialog holds two lists: brands on the left, and the selected brand's models on
		// the right.
		searchOne = View.inflate(getActivity(), R.layout.fragment_one_search_one, null);
		searchOneDialog = new MyDialogDefault(getActivity());
		searchOneDialog.setRootView(searchOne);
		BrandList = (ListView) searchOne.findViewById(R.id.listview01);
		ModelList = (ListView) searchOne.findViewById(R.id.listview02);
		
		
		searchTwo = View.inflate(getActivity(), R.layout.fragment_one_search_two, null);
		searchTwoDialog = new MyDialogDefault(getActivity());
		searchTwoDialog.setRootView(searchTwo);
		PriceList = (ListView) searchTwo.findViewById(R.id.listview01);
		// The price and age panels have fixed options, so their adapters are set now. CityList
		// gets its adapter only after getCityList succeeds.
		PriceList.setAdapter(new PriceAdapter());
		
		searchThree = View.inflate(getActivity(), R.layout.fragment_one_search_two, null);
		searchThreeDialog = new MyDialogDefault(getActivity());
		searchThreeDialog.setRootView(searchThree);
		CarAgeList = (ListView) searchThree.findViewById(R.id.listview01);
		CarAgeList.setAdapter(new CarAgeAdapter());
		
		
		searchFour = View.inflate(getActivity(), R.layout.fragment_one_search_two, null);
		searchFourDialog = new MyDialogDefault(getActivity());
		searchFourDialog.setRootView(searchFour);
		CityList = (ListView) searchFour.findViewById(R.id.listview01);
		
		
		
		pinpai_ll = (LinearLayout) rootView.findViewById(R.id.pinpai_ll);
		pinpai_iv = (ImageView) rootView.findViewById(R.id.pinpai_iv);
		pinpai = (TextView) rootView.findViewById(R.id.pinpai);
		// Opening a tab colours its label and turns its arrow down. It then shows the tab's dialog
		// under line and queues message 6, so main_bg fades in 200 ms later.
		pinpai_ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pinpai.setTextColor(getResources().getColor(R.color.theme_color));
				pinpai_iv.setImageResource(R.drawable.blue_down);
				searchOneDialog.show(line, MyDialogDefault.DialogAnimStyle.ANIM_GROW_FROM_BOTTOM, false, true);
				handler.sendEmptyMessageDelayed(6, 200);
			}
		});
		jiage_ll = (LinearLayout) rootView.findViewById(R.id.jiage_ll);
		jiage_iv = (ImageView) rootView.findViewById(R.id.jiage_iv);
		jiage = (TextView) rootView.findViewById(R.id.jiage);
		jiage_ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				jiage.setTextColor(getResources().getColor(R.color.theme_color));
				jiage_iv.setImageResource(R.drawable.blue_down);
				searchTwoDialog.show(line, MyDialogDefault.DialogAnimStyle.ANIM_GROW_FROM_BOTTOM, false, true);
				handler.sendEmptyMessageDelayed(6, 200);
			}
		});
		age_ll = (LinearLayout) rootView.findViewById(R.id.age_ll);
		age_iv = (ImageView) rootView.findViewById(R.id.age_iv);
		age = (TextView) rootView.findViewById(R.id.age);
		age_ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				age.setTextColor(getResources().getColor(R.color.theme_color));
				age_iv.setImageResource(R.drawable.blue_down);
				searchThreeDialog.show(line, MyDialogDefault.DialogAnimStyle.ANIM_GROW_FROM_BOTTOM, false, true);
				handler.sendEmptyMessageDelayed(6, 200);
			}
		});
		city_ll = (LinearLayout) rootView.findViewById(R.id.city_ll);
		city_iv = (ImageView) rootView.findViewById(R.id.city_iv);
		city = (TextView) rootView.findViewById(R.id.city);
		city_ll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				city.setTextColor(getResources().getColor(R.color.theme_color));
				city_iv.setImageResource(R.drawable.blue_down);
				searchFourDialog.show(line, MyDialogDefault.DialogAnimStyle.ANIM_GROW_FROM_BOTTOM, false, true);
				handler.sendEmptyMessageDelayed(6, 200);
			}
		});
		
		
		// Each dismiss listener restores its tab's grey label and right arrow, and hides main_bg
		// at once without a fade.
		searchOneDialog.setOnDismissListener(new MyDialogDefault.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				pinpai.setTextColor(getResources().getColor(R.color.dock_selector_background));
				pinpai_iv.setImageResource(R.drawable.gray_right);
				main.main_bg.setVisibility(View.GONE);
				
			}
		});
		
		
		searchTwoDialog.setOnDismissListener(new MyDialogDefault.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				jiage.setTextColor(getResources().getColor(R.color.dock_selector_background));
				jiage_iv.setImageResource(R.drawable.gray_right);
				main.main_bg.setVisibility(View.GONE);
				
			}
		});
		
		
		searchThreeDialog.setOnDismissListener(new MyDialogDefault.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				age.setTextColor(getResources().getColor(R.color.dock_selector_background));
				age_iv.setImageResource(R.drawable.gray_right);
				main.main_bg.setVisibility(View.GONE);
			}
		});
		
		searchFourDialog.setOnDismissListener(new MyDialogDefault.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				city.setTextColor(getResources().getColor(R.color.dock_selector_background));
				city_iv.setImageResource(R.drawable.gray_right);
				main.main_bg.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Binds each MaiCheEntity in entities to a fragment_main_item row. Recycled rows keep their
	 * views, so each bind sets listeners, visibility and text again.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return entities.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.fragment_main_item, null);
			}
			// A new listener per bind captures this row's position, so a recycled view opens the
			// car of its current row.
			convertView.setOnClickListener(new ItemClickListener(position));
			LinearLayout ll_dengji = (LinearLayout) convertView.findViewById(R.id.ll_dengji);
			ImageView iv_yuding = (ImageView) convertView.findViewById(R.id.iv_yuding);
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			ImageView iv_dengji = (ImageView) convertView.findViewById(R.id.iv_dengji);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			TextView tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			
			
			// An empty status hides the badge, and "0" hides it too. "1" and "2" pick one of two
			// badge images. The status must be numeric for Integer.parseInt.
			if (TextUtils.isEmpty(entities.get(position).getStatus())) {
				iv_yuding.setVisibility(View.GONE);
			} else {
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
			
			
			
			// The server's relative image path is appended to Common.HOST. Loading, caching and
			// placeholders follow options.
			imageLoader.displayImage(Common.HOST +entities.get(position).getImgUrl(), iv_pic, options);
			
			if (TextUtils.isEmpty(entities.get(position).getLevelName())) {
				ll_dengji.setVisibility(View.GONE);
			} else {
				ll_dengji.setVisibility(View.VISIBLE);
				// The level name is used as a drawable resource name and resolved at run time with
				// getIdentifier in this app's package.
				iv_dengji.setImageResource(getResources().getIdentifier(entities.get(position).getLevelName(), "drawable", getActivity().getPackageName()));
			}
			
			tv_title.setText(entities.get(position).getTitle());
			
			// Builds three lines: brand, model and type joined without spaces, then mileage, then
			// the licence date cut from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd".
			tv_content.setText(entities.get(position).getBrandName()+entities.get(position).getModelName()+entities.get(position).getType()+ "\n"+"行驶里程：" + entities.get(position).getMileage()+"公里"+"\n"+"上牌时间：" + Utils.getTimeMonthAndDay(entities.get(position).getGetLicenseTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			// The price is divided by 10000 to show it in 万 and made bold through Html.fromHtml.
			// The double is appended as it is, so "85000" shows 8.5 and "100000" shows 10.0.
			String money = "出售价格<b>" + Double.parseDouble(entities.get(position).getNowPrice())/10000+"</b>万";
			tv_money.setText(Html.fromHtml(money));
			
			tv_company.setText(entities.get(position).getCompanyName());
			
			LinearLayout shop_ll = (LinearLayout) convertView.findViewById(R.id.shop_ll);
			// Tapping the shop area opens the seller's shop instead of the car.
			shop_ll.setOnClickListener(new ShopClickListener(position));
			
			
			
			return convertView;
		}
	}
	
	/**
	 * Opens the car detail screen with the entity ID under "id". entities is read at click time,
	 * so the index must still be valid then.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position;
		public ItemClickListener(int position) {
			this.position = position;
		}
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CheLiangDetailActivity.class);
			intent.putExtra("id", entities.get(position).getID());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}
	}
	
	/**
	 * Opens the shop screen under the same "id" key, passing the seller's user ID rather than the
	 * car ID.
	 */
	private class ShopClickListener implements View.OnClickListener {
		private int position;
		public ShopClickListener(int position) {
			this.position = position;
		}
		public  void onClick(View v) {
			Intent intent = new Intent(getActivity(), ShangPuDetailActivity.class);
			intent.putExtra("id", entities.get(position).getUserID());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}
	}
	
	/**
	 * Handles a click on a brand row by marking it selected and redrawing the brands. Row 0, "all
	 * brands", clears the brand and model filters and the model list, closes the dialog, resets
	 * the tab label and reloads page 1. Any other row only fetches that brand's models; the filter
	 * changes when a model is picked in ModelClick.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int position;
		public MyOnClickListener(int position) {
			this.position = position;
		}
		public  void onClick(View v) {
			brandPosition=position;
			handler.sendEmptyMessage(50);
			if (position==0) {
				brandID = "";
				modelID = "";
				childData.clear();
				handler.sendEmptyMessage(100);
				searchOneDialog.dismiss();
				pageIndex = 1;
				pinpai.setText("品牌");
				new getList().execute();
			} else {
				// The position indexes pinPaiEntities directly. This matches the BrandAdapter row,
				// because both read the same list.
				new getModelList().execute(GuideOneFragment.pinPaiEntities.get(position).getID());
			}
			
			
			
		}
	}
	
	
	
	/**
	 * Lists brand names. The row at brandPosition gets the highlight background and its marker
	 * view. Other rows get the plain background with the marker INVISIBLE, which keeps their
	 * layout unchanged.
	 */
	public class BrandAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return pinPaiEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return pinPaiEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PinPaiEntity pinPaiEntity = pinPaiEntities.get(position);
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.groupitem, null);
			}
			TextView content= (TextView) convertView.findViewById(R.id.content_001);
			View view = convertView.findViewById(R.id.view);
			content.setText(pinPaiEntity.getBrandName());
			if (brandPosition ==position) {
				convertView.setBackgroundColor(getResources().getColor(R.color.common_background));
				view.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.common_whiter));
				view.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new MyOnClickListener(position));
			return convertView;
		}

	}
	
	
	
	
	/**
	 * Loads the brands. It empties Common.pinPaiEntities and the static copy first. On success the
	 * static list holds every brand plus an "all brands" entry at index 0, so it is one longer
	 * than Common's list.
	 */
	private class getBandList extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(getActivity())) {
				flag =true;
			} 
			Common.pinPaiEntities.clear();
			pinPaiEntities.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "brandlist");
				try {
					// Success is a "ret" of "0". Any other value stores the server's "message",
					// and any network or JSON exception also counts as failure.
					String temp = HttpTool.postHttp("/App/Product/Supply.aspx", map);
					LogUtil.i(temp);
					JSONObject ob = new JSONObject(temp);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						JSONArray array = ob.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							Common.pinPaiEntities.add(PinPaiEntity.getInstance(array.getJSONObject(i))) ;
						}
						// Inserting at 0 after the copy shifts every brand down by one, so the
						// server's first brand ends up at position 1.
						pinPaiEntities.addAll(Common.pinPaiEntities);
						pinPaiEntities.add(0, new PinPaiEntity("", "全部品牌", "", "", ""));
						
						return "y";
					} else {
						msg = ob.getString("message");
						return "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "n";
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			
			// Message 50 is sent on every outcome, so the brand adapter is created even when the
			// list stays empty.
			handler.sendEmptyMessage(50);
			if (NET_WORK.equals(result)) {
			} else if ("y".equals(result)) {
			} else if ("n".equals(result)) {
			}
		}
	}
	
	
	/**
	 * Models of the selected brand, shown by ModelAdapter. Filled by getModelList's onPostExecute
	 * and cleared when "all brands" is picked.
	 */
	ArrayList<CheXiEntity> childData = new ArrayList<CheXiEntity>();
	/**
	 * Fetches the models for the brand ID passed as its single parameter. Results collect in
	 * loaded on the worker thread and reach childData only in onPostExecute.
	 */
	private class getModelList extends AsyncTask<String, String, String> {
		private String msg = "获取车系失败";
		private ArrayList<CheXiEntity> loaded = new ArrayList<CheXiEntity>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "modellist");
			map.put("brandID", params[0]);

			try {
				String temp = HttpTool.postHttp("/App/Product/Supply.aspx", map);
				LogUtil.i(temp);
				JSONObject ob = new JSONObject(temp);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					JSONArray array = ob.getJSONArray("result");
					// Added only when the status is "0" and before the server's models, so this
					// synthetic "all models" entry is always row 0.
					loaded.add(new CheXiEntity("0", "1", "全部车系", "", "", ""));
					for (int i = 0; i < array.length(); i++) {
						loaded.add(CheXiEntity.getInstance(array.getJSONObject(i)));
					}
					return "y";
				} else {
					msg = ob.getString("message");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The brand's models replace the old ones here, on the UI thread, just before the redraw.
			childData.clear();
			childData.addAll(loaded);
			// On failure loaded holds only what was parsed before the error, usually nothing. The
			// model list then shrinks to that rather than keeping the previous brand's models.
			handler.sendEmptyMessage(100);
			if ("y".equals(result)) {
			} else if ("n".equals(result)) {
			}
		}
	}

	
	
	/**
	 * Shows model names. Unlike the brand list, only the marker view of the row at modelPosition
	 * changes; the background does not.
	 */
	private class ModelAdapter extends BaseAdapter {
		public int getCount() {
			return childData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.groupitem, null);
			}
			TextView content= (TextView) convertView.findViewById(R.id.content_001);
			content.setText(childData.get(position).getModelName());
			View view = convertView.findViewById(R.id.view);
			
			if (modelPosition == position) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			
			convertView.setOnClickListener(new ModelClick(position));
			return convertView;
		}
	}
	
	
	
	
	
	/**
	 * Picking a model sets the brand filter from brandPosition and the model filter from the
	 * clicked row, closes the dialog and reloads page 1. The tab shows the model name, or the
	 * brand name for the entry whose ID is "0".
	 */
	private class ModelClick implements View.OnClickListener {
		
		int position;
		public ModelClick(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			modelPosition = position;
			handler.sendEmptyMessage(100);
			
			brandID = GuideOneFragment.pinPaiEntities.get(brandPosition).getID();
			modelID = childData.get(position).getID();
			searchOneDialog.dismiss();
			pageIndex = 1;
			// The chosen ID is sent as modelID in both cases; only the label differs.
			if (!childData.get(position).getID().equals("0")) {
				pinpai.setText(childData.get(position).getModelName());
			} else {
				pinpai.setText(GuideOneFragment.pinPaiEntities.get(brandPosition).getBrandName());
			}
			new getList().execute();
		}
	}
	
	
	
	/**
	 * Shows the fixed price labels. Each row's listener maps its index into prices_value.
	 */
	private class PriceAdapter extends BaseAdapter {
		public int getCount() {
			return prices.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.groupitem, null);
			}
			TextView content= (TextView) convertView.findViewById(R.id.content_001);
			content.setText(prices.get(position));
			convertView.setOnClickListener(new PriceClickListener(position));
			return convertView;
		}
	}
	
	/**
	 * Sets the tab label and the price filter from the same index, then reloads page 1. Index 0
	 * sets an empty price, so getList sends no "price".
	 */
	private class PriceClickListener implements View.OnClickListener {
		private int position;
		public PriceClickListener(int position) {
			this.position=position;
		}
		public void onClick(View v) {
			searchTwoDialog.dismiss();
			jiage.setText(prices.get(position));
			price = prices_value.get(position);
			pageIndex = 1;
			new getList().execute();
		}
	}
	
	
	
	/**
	 * Shows the fixed car-age labels. Each row's listener maps its index into carAges_value.
	 */
	private class CarAgeAdapter extends BaseAdapter {
		public int getCount() {
			return carAges.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.groupitem, null);
			}
			TextView content= (TextView) convertView.findViewById(R.id.content_001);
			content.setText(carAges.get(position));
			convertView.setOnClickListener(new AgeClickListener(position));
			return convertView;
		}
	}
	
	
	
	/**
	 * Sets the tab label and the age filter from the same index. For example, index 6 shows the
	 * 8-years-plus label and sends "8" as "age".
	 */
	private class AgeClickListener implements View.OnClickListener {
		private int position;
		public AgeClickListener(int position) {
			this.position=position;
		}
		public void onClick(View v) {
			searchThreeDialog.dismiss();
			age.setText(carAges.get(position));
			carAge = carAges_value.get(position);
			pageIndex = 1;
			new getList().execute();
		}
	}
	
	
	
	
	
	/**
	 * Indexes of the selected brand and model rows, used for highlighting and by ModelClick to
	 * read the brand. Both start at 0, the "all" entries.
	 */
	int brandPosition = 0;
	int modelPosition = 0;
	/** The search words of the list's first page, sent again with its later pages. */
	private String search;
	/**
	 * Loads one page of cars with the current filters. pageIndex and the filter fields are read
	 * when doInBackground runs, not when the task is created. Rows collect in loaded and reach
	 * entities only in onPostExecute.
	 */
	private class getList extends AsyncTask<String, String, String> {
		/**
		 * Set in onPreExecute when there is no network, so doInBackground skips the request.
		 */
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private ArrayList<MaiCheEntity> loaded = new ArrayList<MaiCheEntity>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(getActivity())) {
				flag =true;
			}
			// Only a first-page load shows the spinner; onPostExecute clears the rows for it. Later
			// pages append to what is already listed.
			if (pageIndex ==1) {
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "supplylist");
				// Only non-empty filters are added, so an empty value and a null one both mean no
				// filter.
				map.put("pageSize", pageSize+"");
				map.put("page", pageIndex+"");
				if(!TextUtils.isEmpty(brandID)){map.put("brandID", brandID);}
				if(!TextUtils.isEmpty(modelID)){map.put("modelID", modelID);}
				if(!TextUtils.isEmpty(provinceID)){map.put("provinceID", provinceID);}
				if(!TextUtils.isEmpty(cityID)){map.put("cityID", cityID);}
				if(!TextUtils.isEmpty(price)){map.put("price", price);}
				if(!TextUtils.isEmpty(carAge)){map.put("age", carAge);}
				if(!TextUtils.isEmpty(region)){map.put("region", region);}
				// A first page takes the search box's words; later pages keep the words of their first page.
				if (pageIndex == 1) {search = search_et.getText().toString();}
				if(!TextUtils.isEmpty(search)){map.put("search", search);}
				try {
					String temp = HttpTool.postHttp("/App/Product/Supply.aspx", map);
					LogUtil.i(temp);
					JSONObject ob = new JSONObject(temp);
					String status = ob.getString("ret");
					// The server's "pageTotal" is treated as a row count and rounded up to pages
					// of pageSize. For example, 25 rows give (24/10)+1 = 3 pages and 10 rows give
					// 1. 0 rows also give 1, because -1/10 truncates to 0.
					if ("0".equals(status)) {
						//计算分页
						pageTotal = ((ob.getInt("pageTotal")-1)/pageSize) + 1;
						JSONArray array = ob.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							loaded.add(MaiCheEntity.getInstance(array.getJSONObject(i))) ;
						}
						return "y";
					} else {
						msg = ob.getString("message");
						return "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "n";
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The search box is emptied after every load. A later page still sends the words of its
			// first page, but a refresh or filter change sends no "search" value.
			if (!TextUtils.isEmpty(search_et.getText().toString())) {
				search_et.setText("");
			}
			// The spinner was started only for page 1, so its running state shows whether this
			// load owns it.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (pull_list_view.isRefreshing()) {
				pull_list_view.onRefreshComplete();
			}
			// Page 1 replaces the rows, on the UI thread just before the redraw; a failed load-more
			// puts the page back. This always runs, even on failure, so the list adapter is set up
			// once and then refreshed.
			if (pageIndex == 1) {
				entities.clear();
			}
			entities.addAll(loaded);
			if (!"y".equals(result) && pageIndex > 1) {
				pageIndex--;
			}
			handler.sendEmptyMessage(0);
			// No network and failure each show a toast. A failure shows the server's message, or
			// the default text when an exception ended the request.
			if (NET_WORK.equals(result)) {
				MyToast.show(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
			} else if ("n".equals(result)) {
				MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Fetches page 1 of the trade records with a page size of 1 for the banner. The loop keeps the
	 * last element it parses, so with a single row that row becomes entity.
	 */
	private class getTopList extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(getActivity())) {
				flag =true;
			} 
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "recordlist");
				map.put("page", "1");
				map.put("pageSize", "1");

				try {
					String temp = HttpTool.postHttp("/App/Order/Order.aspx", map);
					LogUtil.i("top", temp);
					JSONObject ob = new JSONObject(temp);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						JSONArray array = ob.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							entity = JiaoYiDongTaiEntity.getInstance(array.getJSONObject(i));
						}
						return "y";
					} else {
						msg = ob.getString("message");
						return "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "n";
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// No network leaves the banner as it is without a toast, unlike a server error.
			if (NET_WORK.equals(result)) {
				
			} else if ("y".equals(result)) {
				if (entity!=null) {
					// Quotes the buyer and the seller, names the car model and shows the amount
					// divided by 10000. For example, "250000" shows 25.0.
					auto.setText("“"+entity.getBuyer()+"”" + " 和 " +"“"+entity.getSeller()+"”，交易车辆" +entity.getCarModel()+ "，交易金额" + Double.parseDouble(entity.getTotalAmount())/10000+"万");
				}
				
			} else if ("n".equals(result)) {
				MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
			}
		}
	}
	
	
	
	/**
	 * Cached views of one region row: ten area text views, which initArrayList puts in order into
	 * textViews, plus the region button.
	 */
	private class HolderView {
		public TextView content1;
		public TextView content2;
		public TextView content3;
		public TextView content4;
		public TextView content5;
		public TextView content6;
		public TextView content7;
		public TextView content8;
		public TextView content9;
		public TextView content10;
		
		public TextView button;
		
		public ArrayList<TextView> textViews;
		
		/**
		 * Copies the current field references, so it must run after the fields are assigned.
		 * CityAdapter calls it right after its findViewById calls.
		 */
		public void initArrayList() {
			textViews = new ArrayList<TextView>();
			textViews.add(content1);
			textViews.add(content2);
			textViews.add(content3);
			textViews.add(content4);
			textViews.add(content5);
			textViews.add(content6);
			textViews.add(content7);
			textViews.add(content8);
			textViews.add(content9);
			textViews.add(content10);
		}
	}
	
	
	
	
	
	/**
	 * Each element of Common.cityArrayList is one region row. The first entity's region name goes
	 * on the button, and up to ten area names go on the text views.
	 */
	private class CityAdapter extends BaseAdapter {
		public int getCount() {
			return Common.cityArrayList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView==null) {
				holderView = new HolderView();
				convertView=View.inflate(getActivity(), R.layout.fragment_one_search_four_item, null);
				holderView.content1= (TextView) convertView.findViewById(R.id.content1);
				holderView.content2= (TextView) convertView.findViewById(R.id.content2);
				holderView.content3= (TextView) convertView.findViewById(R.id.content3);
				holderView.content4= (TextView) convertView.findViewById(R.id.content4);
				holderView.content5= (TextView) convertView.findViewById(R.id.content5);
				holderView.content6= (TextView) convertView.findViewById(R.id.content6);
				holderView.content7= (TextView) convertView.findViewById(R.id.content7);
				holderView.content8= (TextView) convertView.findViewById(R.id.content8);
				holderView.content9= (TextView) convertView.findViewById(R.id.content9);
				holderView.content10= (TextView) convertView.findViewById(R.id.content10);
				holderView.button= (TextView) convertView.findViewById(R.id.button);
				holderView.initArrayList();
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			ArrayList<CityEntity> arrayList = Common.cityArrayList.get(position);
			// Slots past the row's size are hidden and made unclickable; INVISIBLE keeps the
			// grid's columns aligned. Areas past the tenth are not shown.
			for (int i = 0; i < 10; i++) {
				if (i<arrayList.size()) {
					holderView.textViews.get(i).setVisibility(View.VISIBLE);
					holderView.textViews.get(i).setClickable(true);
					holderView.textViews.get(i).setText(arrayList.get(i).getAreaName());
					// Area listeners carry the row index. The button listener uses the
					// one-argument constructor, which stores -1.
					holderView.textViews.get(i).setOnClickListener(new CityClickListener(holderView.textViews.get(i), position));
				} else {
					holderView.textViews.get(i).setVisibility(View.INVISIBLE);
					holderView.textViews.get(i).setClickable(false);
				}
				
				if (i==0) {
					holderView.button.setText(arrayList.get(i).getRegion());
					holderView.button.setOnClickListener(new CityClickListener(holderView.button));
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Handles both kinds of tap in the region panel. The tapped view's text becomes the tab label
	 * and, by default, the region filter.
	 */
	private class CityClickListener implements View.OnClickListener {
		private TextView button;
		private int position;
		public CityClickListener(TextView button) {
			this.button = button;
			position = -1;
		}
		public CityClickListener(TextView button, int position) {
			this.button = button;
			this.position = position;
		}
		public void onClick(View v) {
			city.setText(button.getText().toString());
			searchFourDialog.dismiss();
			region = button.getText().toString();
			// There are three cases. The "all areas" text clears both filters. A region button
			// (position -1) keeps its name as region and clears provinceID. An area clears region
			// and sends the ID of the entity at the view's tag index as provinceID.
			if (region.equals("全部地区")) {
				region = "";
				provinceID = "";
			} else if (position==-1) {
				provinceID = "";
			} else {
				region = "";
				ArrayList<CityEntity> arrayList = Common.cityArrayList.get(position);
				// The view's tag is read as the area's index within its row, so each area view
				// must carry a numeric tag.
				CityEntity cityEntity = arrayList.get(Integer.valueOf(button.getTag().toString()));
				provinceID = cityEntity.getID();
			}
			pageIndex = 1;
			new getList().execute();
		}
	}
	
	
	
	
	
	
	
	/**
	 * Builds Common.cityArrayList: a synthetic first row with one entity whose region is "all
	 * areas", then one row per region from the server's "Area" arrays. CityList gets a new
	 * CityAdapter only on success.
	 */
	private class getCityList extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(getActivity())) {
				flag =true;
			} 
			// The shared list may still hold the rows of an earlier instance of this fragment.
			Common.cityArrayList.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "regionlist");
				try {
					String temp = HttpTool.postHttp("/App/Product/Area.aspx", map);
					LogUtil.i(temp);
					JSONObject ob = new JSONObject(temp);
					String status = ob.getString("ret");
					if ("0".equals(status)) {
						JSONArray array = ob.getJSONArray("result");
						ArrayList<CityEntity> firstRow = new ArrayList<CityEntity>();
						CityEntity entityTemp = new CityEntity();
						entityTemp.setRegion("全部地区");
						firstRow.add(entityTemp);
						// Rows are appended to the shared list, which onPreExecute has emptied.
						Common.cityArrayList.add(firstRow);
						for (int i = 0; i < array.length(); i++) {
							// Each element of "result" must have an "Area" array. A missing one
							// throws, the load reports failure, and the rows added so far stay in
							// the list.
							JSONArray areas = array.getJSONObject(i).getJSONArray("Area");
							ArrayList<CityEntity> row = new ArrayList<CityEntity>();
							for (int j = 0; j < areas.length(); j++) {
								row.add(CityEntity.getInstance(areas.getJSONObject(j)));
							}
							Common.cityArrayList.add(row);
						}
						return "y";
					} else {
						msg = ob.getString("message");
						return "n";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "n";
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (NET_WORK.equals(result)) {
			} else if ("y".equals(result)) {
				CityList.setAdapter(new CityAdapter());
			} else if ("n".equals(result)) {
				
			}
		}
	}
	
	
	/**
	 * Reloads from page 1 with the current filters. Any text in the search box is used for this
	 * first page.
	 */
	public void flushList() {
		pageIndex=1;
		new getList().execute();
	}
	
}
