package com.garlelin.dangcheyuan.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.ralvotro.multiphotopicker.view.ImageBucketChooseActivity;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.activity.GeRenZhongXinActivity;
import com.garlelin.dangcheyuan.activity.ImageToSeeActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.MainActivity;
import com.garlelin.dangcheyuan.activity.ZhiLiaoActivity;
import com.garlelin.dangcheyuan.car.AddCarActivity;
import com.garlelin.dangcheyuan.car.CityActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.ui.MyGridView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.ImageTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * View fields are filled in onActivityCreated through initTitleBar and initView; the handler, the
 * adapter, the dialogs and both tasks read them only afterwards.
 */
public class GuideTwoFragment extends Fragment {
	// 头部
	private ImageView dock_right_iv;
	private TextView dock_center_tv;

	private MainActivity mActivity;
	private View rootView;

	private MyGridView mGridview;

	// 加载动画控件
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private LinearLayout common_progressbar;
	private AnimationDrawable animationDrawable;

	private List<String> imageToSeeList = new ArrayList<String>();
	private MyAdapter myAdapter;

	// 加载图片使用
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in initView: each slot shows bg_img while loading, for an empty URI or on failure, and
	 * images are cached in memory and on disk.
	 */
	DisplayImageOptions options;

	private LinearLayout pinpai_ll;
	private TextView pinpai_et;// 品牌
	private LinearLayout chexi_ll;
	private TextView chexi_tv;// 车系
	private LinearLayout weizhi_ll;
	private TextView weizhi_tv;// 位置
	private EditText cheming_et;
	private EditText chekuan_et;
	private EditText pailiang_et;
	private EditText time_et;
	private EditText licheng_et;
	private EditText maijia_et;
	private EditText soujia_et;
	private EditText liuyan_et;

	private TextView submit;

	/**
	 * Only message 0 is handled. The first refresh creates and attaches the adapter, and later
	 * ones only notify it, so every change to imageToSeeList needs a sendEmptyMessage(0) to
	 * appear.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新界面
			case 0:
				if (myAdapter == null) {
					myAdapter = new MyAdapter();
					mGridview.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
				break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_maiche, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is MainActivity; showAlertDialog and the submit task later use
		// its viewPager and flushOneFragment.
		mActivity = (MainActivity) getActivity();
		initTitleBar();

		initView();

		// This first refresh attaches the adapter, so the grid shows just the add cell while the
		// list is empty.
		handler.sendEmptyMessage(0);

	}

	private void initTitleBar() {

		// 头部
		dock_right_iv = (ImageView) rootView.findViewById(R.id.dock_right_iv);
		// The right icon opens the personal center when Common.currUser is logged in and the login
		// screen otherwise, with opposite slide animations.
		dock_right_iv.setImageResource(R.drawable.huiyuanzhongxin);
		dock_right_iv.setVisibility(View.VISIBLE);
		dock_right_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.currUser != null && Common.currUser.isLogin()) {
					Intent intent = new Intent(getActivity(),
							GeRenZhongXinActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_out_back,
							R.anim.translate_in_back);
				}
			}
		});

		dock_center_tv = (TextView) rootView.findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("我要卖车");

	}

	/**
	 * 初始化
	 */
	private void initView() {

		// Binds the grid, the loading overlay and the form fields, wires their clicks and builds
		// the date dialog; time_dialog is created in this same method, so it exists before the
		// date field can be tapped.
		mGridview = (MyGridView) rootView.findViewById(R.id.myGridView);

		common_progressbar = (LinearLayout) rootView
				.findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) rootView
				.findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) rootView
				.findViewById(R.id.common_progress_tv);
		// 加载动画
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		// 加载背景图片
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_img)
				.showImageForEmptyUri(R.drawable.bg_img)
				.showImageOnFail(R.drawable.bg_img).cacheInMemory(true)
				.cacheOnDisc(true).build();

		submit = (TextView) rootView.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in form order and stop at the first empty field with that field's
				// toast, so a chosen brand with no series shows only the series message; photos
				// are checked last, then the login.
				if (TextUtils.isEmpty(pinpai_et.getText().toString())) {
					MyToast.show(getActivity(), "请选择车辆品牌", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(chexi_tv.getText().toString())) {
					MyToast.show(getActivity(), "请选择车系", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(weizhi_tv.getText().toString())) {
					MyToast.show(getActivity(), "请选择车辆所在地", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(cheming_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入车名", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(chekuan_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入车款", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(pailiang_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入排量", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(time_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入上牌时间", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(licheng_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入行驶礼里程", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(maijia_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入购入价格", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(soujia_et.getText().toString())) {
					MyToast.show(getActivity(), "请输入预售价格", Toast.LENGTH_SHORT);
					return;
				}
				if (imageToSeeList.size() == 0) {
					MyToast.show(getActivity(), "请上传车辆图片", Toast.LENGTH_SHORT);
					return;
				}
				// A logged-out user is sent to login instead of submitting, and the form keeps its
				// values.
				if (Common.currUser != null && Common.currUser.isLogin()) {
					// Hides the keyboard using the price field before the task starts.
					Utils.hindKey(getActivity(), soujia_et);
					new submit().execute();
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_out_back,
							R.anim.translate_in_back);
				}

			}
		});

		pinpai_ll = (LinearLayout) rootView.findViewById(R.id.pinpai_ll);
		// Request 66 asks AddCarActivity for a brand; onActivityResult expects result code 666 and
		// a "position" extra.
		pinpai_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddCarActivity.class);
				intent.putExtra("index", "1");
				intent.putExtra("titleName", "车辆品牌");
				startActivityForResult(intent, 66);
				getActivity().overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);

			}
		});
		pinpai_et = (TextView) rootView.findViewById(R.id.pinpai_et);

		chexi_ll = (LinearLayout) rootView.findViewById(R.id.chexi_ll);
		chexi_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The series list needs the chosen brand's position, so while brandPosition is
				// still -1 only a toast is shown; request 77 expects result code 777.
				if (brandPosition!=-1) {
					
				Intent intent = new Intent(getActivity(), AddCarActivity.class);
				intent.putExtra("index", "2");
				intent.putExtra("position", brandPosition);
				intent.putExtra("titleName", "车系");
				startActivityForResult(intent, 77);
				getActivity().overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
				}else{
					MyToast.show(getActivity(), "请先选择品牌", Toast.LENGTH_SHORT);
				}
					
			}
		});
		chexi_tv = (TextView) rootView.findViewById(R.id.chexi_tv);

		weizhi_ll = (LinearLayout) rootView.findViewById(R.id.weizhi_ll);
		weizhi_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request 88 expects result code 888, after which Common.diquEntity holds the
				// chosen area.
				Intent intent = new Intent(getActivity(), CityActivity.class);// 跳转到地区选择
				intent.putExtra("titleName", "车辆位置");
				startActivityForResult(intent, 88);
				getActivity().overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);

			}
		});
		weizhi_tv = (TextView) rootView.findViewById(R.id.weizhi_tv);

		cheming_et = (EditText) rootView.findViewById(R.id.cheming_et);
		chekuan_et = (EditText) rootView.findViewById(R.id.chekuan_et);
		pailiang_et = (EditText) rootView.findViewById(R.id.pailiang_et);

		time_et = (EditText) rootView.findViewById(R.id.time_et);
		// With focus disabled the keyboard never opens for this field; a tap only opens the date
		// dialog, so its text comes from that dialog.
		time_et.setFocusable(false);
		time_et.setFocusableInTouchMode(false);
		time_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				time_dialog.show();

			}
		});
		licheng_et = (EditText) rootView.findViewById(R.id.gongli_et);
		maijia_et = (EditText) rootView.findViewById(R.id.maijia_et);
		soujia_et = (EditText) rootView.findViewById(R.id.soujia_et);

		liuyan_et = (EditText) rootView.findViewById(R.id.liuyan_et);

		// 时间控件初始化
		Calendar calendar = Calendar.getInstance();
		final int mYear = calendar.get(Calendar.YEAR);
		final int mMonth = calendar.get(Calendar.MONTH);
		final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		final int mMinute = calendar.get(Calendar.MINUTE);

		// The OnDateSetListener is empty; the date is written by the "完成" button set below.
		time_dialog = new DatePickerDialog(getActivity(),

		DatePickerDialog.THEME_HOLO_LIGHT,

		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

			}

		}, mYear, mMonth, mDay);
		// The max date is the current time, so no future registration date can be picked.
		time_dialog.getDatePicker().setMaxDate(new Date().getTime());

		time_dialog.setButton("完成", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker view = time_dialog.getDatePicker();

				// Reads the picker's current values. getMonth is zero-based, so month index 2 with
				// day 7 is written as year-3-7, without zero padding.
				time_et.setText((new StringBuilder().append(view.getYear())
						.append("-").append((view.getMonth() + 1)).append("-")
						.append(view.getDayOfMonth())));

			}
		});

		time_dialog.setCanceledOnTouchOutside(true);

		time_dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}

		});
	}

	/**
	 * The view's tag chooses the action. 0 opens the photo source dialog while fewer than nine
	 * photos are listed. Any other number n opens the viewer at photo n - 1, matching the position
	 * + 1 tag the adapter puts on each thumbnail.
	 */
	public void clickTab(View view) {
		String index = view.getTag().toString();
		int i = Integer.valueOf(index);
		if (i == 0) {
			if (imageToSeeList.size() < 9) {
				showImageDialog();
			} else {
				MyToast.show(getActivity(), "最多只能上传9张图片", Toast.LENGTH_SHORT);
			}
		} else {
			// The viewer works on a copy in Common.imageToSeeList with deletion enabled; request
			// 100 copies that list back whatever the result code.
			Common.imageToSeeIshowDetele = true;
			Common.imageToSeeList.clear();
			for (int x = 0; x < imageToSeeList.size(); x++) {
				Common.imageToSeeList.add(imageToSeeList.get(x));
			}
			Common.selectIndex = i - 1;

			Intent intent = new Intent(getActivity(), ImageToSeeActivity.class);
			startActivityForResult(intent, 100);
			getActivity().overridePendingTransition(R.anim.translate_in,
					R.anim.translate_out);
		}

	}

	/**
	 * 图片来源选择
	 */
	private void showImageDialog() {
		// Offers two sources. The camera writes to a numbered file under ImageTool.ALBUM_PATH and
		// returns with code 20. The album picker returns with code 1000.
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_dialog);
		View imageView = View.inflate(getActivity(), R.layout.dialog_image,
				null);
		dialog.setContentView(imageView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView takePhoto = (TextView) imageView
				.findViewById(R.id.dialog_image_tv_0);
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// The file name is the current image count, e.g. with 2 images it is "2.jpg", or the
				// next count whose file is not listed (a photo deleted in the viewer frees a lower
				// count). The result handler for code 20 reads the name back from captureFile.
				int n = imageToSeeList.size();
				while (imageToSeeList.contains("file://" + new File(ImageTool.ALBUM_PATH + n + ".jpg").getAbsolutePath())) {
					n++;
				}
				File file = captureFile = new File(ImageTool.ALBUM_PATH + n + ".jpg");
				// An existing file with this name is deleted first, so the camera writes a fresh
				// one.
				if (file.exists()) {
					file.delete();
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

				startActivityForResult(intent, 20);
				dialog.dismiss();
			}
		});

		TextView select = (TextView) imageView
				.findViewById(R.id.dialog_image_tv_1);
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(getActivity(),
						ImageBucketChooseActivity.class);
				// Limits the album picker to the free slots, e.g. 4 listed photos leave 5.
				albumIntent.putExtra("can_add_image_size",
						9 - imageToSeeList.size());

				getActivity().overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
				startActivityForResult(albumIntent, 1000);
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * Index into Common.pinPaiEntities of the chosen brand, or -1 when none is chosen; reset after
	 * a successful submit.
	 */
	private int brandPosition=-1;

	/** The file the camera was asked to write, read back by the result handler for code 20. */
	private File captureFile;

	/**
	 * Branches on the request code and, where checked, on a result code the child screen returns.
	 * The series and location screens return their choice in Common fields; the brand position and
	 * the album list come back as Intent extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 66 && resultCode == 666) {// 品牌
			brandPosition=data.getIntExtra("position", -1);
			if (brandPosition!=-1) {
				pinpai_et.setText(Common.pinPaiEntities.get(brandPosition).getBrandName());
				// A new brand voids the old series, so the series entity and its text are cleared
				// and must be picked again.
				Common.cheXiEntity = null;
				chexi_tv.setText("");
				
			}
			
			
		}
		if (requestCode == 77 && resultCode == 777) { // 车系
			// Only the display text is set here; submit later reads BrandID and ModelID from
			// Common.cheXiEntity.
			chexi_tv.setText(Common.cheXiEntity.getModelName());

		}
		if (requestCode == 88 && resultCode == 888) { // 位置
			weizhi_tv.setText(Common.diquEntity.getFullAreaName());

		}

		// 本地图库
		if (requestCode == 1000 && resultCode == 500) {
			@SuppressWarnings("unchecked")
			List<ImageItem> incomingDataList = (List<ImageItem>) data
					.getSerializableExtra("image_list");

			for (int i = 0; i < incomingDataList.size(); i++) {
				String url = "file://" + incomingDataList.get(i).sourcePath;
				imageToSeeList.add(url);
			}
			handler.sendEmptyMessage(0);
		}

		// 系统图库选择
		if (10 == requestCode) {
			// 获得数据
			if (data != null) {
				// Code 10 resolves the returned content URI to a file path through the MediaStore
				// DATA column. A path already listed only shows a toast, and any exception during
				// the lookup leaves the list unchanged.
				Uri uri = data.getData();
				try {

					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getActivity().getContentResolver().query(uri,
							filePathColumns, null, null, null);
					String imagePath;
					try {
						c.moveToFirst();// 游标移到第一位
						int columnIndex = c
								.getColumnIndex(filePathColumns[0]);// 获得列值
						imagePath = c.getString(columnIndex);
					} finally {
						c.close();
					}
					String url = "file://" + imagePath;

					boolean listed = false;
					for (int i = 0; i < imageToSeeList.size(); i++) {
						if (url.equals(imageToSeeList.get(i))) {
							listed = true;
							break;
						}
					}
					if (listed) {
						MyToast.show(getActivity(), "已经选择了该图片", Toast.LENGTH_SHORT);
					} else {
						imageToSeeList.add(url);

						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {

				}

			}
		} else if (requestCode == 100) {// 删除图片
			// Replaces the list with the viewer's copy, so photos deleted there disappear here.
			imageToSeeList.clear();
			for (int x = 0; x < Common.imageToSeeList.size(); x++) {
				imageToSeeList.add(Common.imageToSeeList.get(x));
			}

			handler.sendEmptyMessage(0);

		} else if (requestCode == 20 && resultCode == getActivity().RESULT_OK
				) {

			try {
				// File names are reused by the camera handler, so the disc cache is cleared to
				// stop an earlier image cached under the same path from being shown.
				imageLoader.clearDiscCache();
				// This is the same file that was passed as EXTRA_OUTPUT.
				File myCaptureFile = captureFile;
				// The path goes through ImageTool.isXuanZhuan before it is listed; any exception
				// from here on shows the read-failure toast.
				ImageTool.isXuanZhuan(myCaptureFile.getAbsolutePath());

				imageToSeeList.add("file://" + myCaptureFile.getAbsolutePath());

				// The grid is refreshed only when the captured file exists.
				if (myCaptureFile.exists()) {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				MyToast.show(getActivity(), "图片读取失败", Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * 添加适配器
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While fewer than nine photos are listed, one extra trailing cell is the add button:
			// 3 photos give 4 cells, with position 3 as the add cell. At nine photos the add cell
			// is dropped.
			if (imageToSeeList.size() < 9) {
				return imageToSeeList.size() + 1;
			} else {
				return imageToSeeList.size();
			}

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

			// A convertView's tag records its layout, 0 for the add cell and 1 for a photo; a
			// recycled view of the wrong kind is replaced by a fresh inflation instead of being
			// reused.
			if (convertView != null) {
				int tag = Integer.valueOf(convertView.getTag().toString());
				if (position == imageToSeeList.size() && tag != 0) {
					convertView = View.inflate(getActivity(),
							R.layout.publish_message_item_add, null);
					convertView.setTag(0);
				}
				if (position != imageToSeeList.size() && tag != 1) {
					convertView = View.inflate(getActivity(),
							R.layout.publish_message_item, null);
					convertView.setTag(1);
				}
			} else {
				if (position == imageToSeeList.size()) {
					convertView = View.inflate(getActivity(),
							R.layout.publish_message_item_add, null);
					convertView.setTag(0);
				} else {
					convertView = View.inflate(getActivity(),
							R.layout.publish_message_item, null);
					convertView.setTag(1);
				}

			}

			ImageView publish_message_image = (ImageView) convertView
					.findViewById(R.id.publish_message_image);

			// 设置图片尺寸为(屏幕宽度-30dp)的1/3
			float width = (Utils.getScreenWidth(getActivity()) - (float) Utils
					.dip2px(getActivity(), 30)) / 3f;
			// Fits three square cells per row after 30dp of margins: on a 1080 px screen where
			// 30dp is 90 px, each side is (1080 - 90) / 3 = 330 px.
			LayoutParams params = new LayoutParams((int) width, (int) width);
			publish_message_image.setLayoutParams(params);

			// 加载图片
			if (position != imageToSeeList.size()) {
				imageLoader.displayImage(imageToSeeList.get(position),
						publish_message_image, options);
				// clickTab reads back position + 1, which keeps 0 free for the add cell.
				publish_message_image.setTag(position + 1);
			}

			return convertView;
		}
	}

	// 时间控件
	DatePickerDialog time_dialog;

	/**
	 * 显示dialog
	 */
	private void showAlertDialog() {
		// Shown after a successful submit. The left button dismisses and switches MainActivity's
		// pager to page 0 without animation; the right button only dismisses.
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_dialog);
		View view = View.inflate(getActivity(), R.layout.dialog_alert, null);
		TextView qx = (TextView) view.findViewById(R.id.left);
		TextView qd = (TextView) view.findViewById(R.id.right);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mActivity.viewPager.setCurrentItem(0, false);

			}
		});

		qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 获取个人详情
	 * 
	 */
	private class getUserDetail extends AsyncTask<String, String, String> {
		/**
		 * Set on the UI thread in onPreExecute when there is no network, then read in
		 * doInBackground to return the "network" marker without sending a request.
		 */
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(getActivity())) {
				flag = true;
			}

			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {

			if (flag) {
				return NET_WORK;
			}

			// Posts action personinfo for the current user. A "ret" of "0" replaces
			// Common.currUser with the entity parsed from "result" and keeps the old password and
			// login flag on it. Any other code, or any exception, returns "n".
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "personinfo");
			map.put("UserID", Common.currUser.getID() + "");

			try {
				String returnValue = HttpTool.postHttp(
						
						"/App/User/User.aspx", map);
				LogUtil.i(returnValue);
				JSONObject ob = new JSONObject(returnValue);
				String code = ob.getString("ret");
				if ("0".equals(code)) {
					JSONObject resultJson = ob.getJSONObject("result");
					UserEntity entity = UserEntity.getInstance(resultJson);
					entity.setPassword(Common.currUser.getPassword());
					entity.setLogin(Common.currUser.isLogin());

					Common.currUser = entity;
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
			// The overlay is hidden only while the animation is running. A "y" opens
			// ZhiLiaoActivity, and "n" shows the server message or the default failure text.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				Intent intent = new Intent(getActivity(), ZhiLiaoActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			} else if ("n".equals(result)) {
				MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 提交数据
	 */
	private class submit extends AsyncTask<String, String, String> {
		/**
		 * Uses the same network-flag scheme as getUserDetail: set in onPreExecute, checked first
		 * in doInBackground.
		 */
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(getActivity())) {
				flag = true;
			}

			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {

			if (flag) {
				return NET_WORK;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "merge");
			map.put("UserID", Common.currUser.getID());// 发布人

			// Brand and series IDs both come from the series entity, so a series must have been
			// chosen since the last brand change.
			map.put("BrandID", Common.cheXiEntity.getBrandID());// 品牌ID
			map.put("ModelID", Common.cheXiEntity.getID());// 车系ID

			map.put("Title", cheming_et.getText().toString());
			map.put("Type", chekuan_et.getText().toString());
			map.put("Contents", liuyan_et.getText().toString());
			try {
				// Prices are entered in units of ten thousand and sent multiplied, e.g. "12.5"
				// becomes "125000.0". A non-numeric entry throws NumberFormatException, and the
				// task returns "n" with the default message.
				map.put("OriginalPrice", (Double.parseDouble(maijia_et.getText()
						.toString()) * 10000) + "");
				map.put("NowPrice", (Double.parseDouble(soujia_et.getText()
						.toString()) * 10000) + "");
				map.put("Minmodel", licheng_et.getText().toString());
				// Province, city and area IDs come from the parent ID, ID and type ID of
				// Common.diquEntity.
				map.put("ProvinceID", Common.diquEntity.getParentID());
				map.put("CityID", Common.diquEntity.getID());
				map.put("AreaID", Common.diquEntity.getTypeID());

				map.put("Displacement", pailiang_et.getText().toString());
				map.put("GetLicenseTime", time_et.getText().toString());

				final ArrayList<File> files = new ArrayList<File>();
				for (int x = 0; x < imageToSeeList.size(); x++) {
					File f = new File(imageToSeeList.get(x).substring(7));
					files.add(f);
				}

				// Sends the fields and every listed photo under the part name "img". A "ret" of
				// "0" means success; any other code returns "n" with the server's "message".
				String returnValue = HttpTool.postHttp(
						
						"/App/Product/Supply.aspx", map, files,
						"img");
				LogUtil.i(returnValue);
				JSONObject ob = new JSONObject(returnValue);
				String code = ob.getString("ret");
				if ("0".equals(code)) {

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
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {

				// On success the dialog offers to leave for page 0, the photos and fields are
				// reset, and MainActivity's flushOneFragment is called. brandPosition and the
				// series entity are also cleared, so the next series pick needs a new brand.
				showAlertDialog();
				
				imageToSeeList.clear();
				handler.sendEmptyMessage(0);
				
				pinpai_et.setText("");
				chexi_tv.setText("");
				brandPosition=-1;
				Common.cheXiEntity=null;
				weizhi_tv.setText("");
				cheming_et.setText("");
				chekuan_et.setText("");
				pailiang_et.setText("");
				time_et.setText("");
				licheng_et.setText("");
				maijia_et.setText("");
				soujia_et.setText("");
				liuyan_et.setText("");
				
				mActivity.flushOneFragment();

			} else if ("n".equals(result)) {
				// Only this exact server message opens the two-button dialog that can fetch the
				// user's details; any other message just shows a toast.
				if (msg.equals("请先完善个人信息")) {
					showAlertDialog(msg);
				} else {
					MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Shows the given message. The left button only dismisses; the right button dismisses and
	 * starts getUserDetail, which opens ZhiLiaoActivity on success.
	 */
	private void showAlertDialog(String title) {
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_dialog);
		View view = View.inflate(getActivity(), R.layout.dialog_alert, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView left = (TextView) view.findViewById(R.id.left);
		TextView right = (TextView) view.findViewById(R.id.right);

		left.setText("以后再说");
		right.setText("立即完善");

		content.setText(title);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new getUserDetail().execute();

			}
		});
	}
}
