/*
 * Lets the signed-in user edit and save their profile (company, city, address, contact and bank
 * details) and replace their head image. On start, the fields are filled from the shared
 * Common.currUser, and the city choice is seeded into the shared Common.cityEntity. CityActivity
 * (request 99) reports its choice back through that same object. Saving runs the submit task,
 * which posts the form and, when the server accepts it, copies the values back into
 * Common.currUser. Tapping the head area offers camera (request 20) or gallery (request 10).
 * onActivityResult turns either result into facePath and starts modifyFace, which uploads the file
 * and shows the returned image.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.car.CityActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.ui.CircleImageView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.ImageTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhiLiaoActivity extends Activity {

	// 顶部标题栏
	private ImageView dock_left_iv;
	private TextView dock_center_tv;
	
	private LinearLayout city_ll;
	private EditText name, phone, bank, bankName, bankNum, address;
	private TextView city;
	private EditText companyName;
	
	private LinearLayout head_ll;
	private CircleImageView civ;
	private ImageView dengji;
	private TextView jifen, alert;
	
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	private AnimationDrawable animationDrawable;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only this list's size is read, to build the capture file name both when the camera is
	 * launched and when its result arrives. Both places therefore name the same file as long as
	 * the list does not change in between.
	 */
	private List<String> imageToSeeList = new ArrayList<String>();
	DisplayImageOptions options;
	/**
	 * Local path of the picked or captured image. It is set in onActivityResult and read by
	 * modifyFace, and nothing in this class clears it.
	 */
	private String facePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiliao);

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("设置个人资料");
	}
	
	private void initView() {
		city_ll = (LinearLayout) findViewById(R.id.city_ll);
		city_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhiLiaoActivity.this, CityActivity.class);
				intent.putExtra("titleName", "所在城市");
				// The picker's answer is handled in onActivityResult only when request code 99
				// comes back with result code 999.
				startActivityForResult(intent, 99);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
		companyName = (EditText) findViewById(R.id.companyName);
		companyName.setText(Common.currUser.getCompanyName());
		city = (TextView) findViewById(R.id.city);
		// Seeds the shared city selection with the user's saved province and city, so a save
		// without visiting the city picker still sends the current IDs and keeps the names.
		Common.cityEntity = new CityEntity();
		Common.cityEntity.setParentID(Common.currUser.getProvinceID());
		Common.cityEntity.setID(Common.currUser.getCityID());
		Common.cityEntity.setAreaName(Common.currUser.getProvinceName());
		Common.cityEntity.setFullAreaName(Common.currUser.getCityName());
		// With an empty province name only the city is shown. Otherwise both names are joined with
		// a comma, so province "A" and city "B" display as "A,B".
		if(TextUtils.isEmpty(Common.currUser.getProvinceName())) {
			city.setText(Common.currUser.getCityName());
		}else{
			city.setText(Common.currUser.getProvinceName()+","+Common.currUser.getCityName());
		}
		address = (EditText) findViewById(R.id.address);
		address.setText(Common.currUser.getAddress());
		phone = (EditText) findViewById(R.id.phone);
		phone.setText(Common.currUser.getContactMobile());
		name = (EditText) findViewById(R.id.lianxiren);
		name.setText(Common.currUser.getContactName());
		bank = (EditText) findViewById(R.id.bank);
		bank.setText(Common.currUser.getAccountBank());
		bankName = (EditText) findViewById(R.id.bankName);
		bankName.setText(Common.currUser.getAccountName());
		bankNum = (EditText) findViewById(R.id.bankNum);
		bankNum.setText(Common.currUser.getAccountID());
		
		head_ll = (LinearLayout) findViewById(R.id.head_ll);
		head_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageDialog();
			}
		});
		civ = (CircleImageView) findViewById(R.id.circleImageView);
		dengji = (ImageView) findViewById(R.id.dengji_img);
		jifen = (TextView) findViewById(R.id.jifen);
		alert = (TextView) findViewById(R.id.alert);
		
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
		
		// Shared by the first head display and the redisplay after an upload. default_head shows
		// while loading, for an empty URI and on failure, and images are cached in memory and on
		// disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565) // 降低内存消耗
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// The stored head image is a path relative to Common.HOST, so the URL is their plain
		// concatenation.
		imageLoader.displayImage(Common.HOST+Common.currUser.getHeadImg(), civ, options);
		
		// The drawable is looked up by the level name string at runtime. getIdentifier gives 0
		// when no drawable has that name.
		dengji.setImageResource(getResources().getIdentifier(Common.currUser.getLevelName(), "drawable", getPackageName()));
		jifen.setText("当前积分："+Common.currUser.getScore());
		alert.setText("系统提示：距离下一等级还需交易" +Common.currUser.getNextLevelTrade()+ "次");
	}
	
	/**
	 * Checks the fields in a fixed order and toasts only the first empty one. The city check reads
	 * the displayed label, not the IDs held in Common.cityEntity. Only when all eight are filled
	 * does it hide the keyboard and start submit.
	 */
	public void SaveClick(View view) {
		if(TextUtils.isEmpty(companyName.getText().toString())) {
			MyToast.show(this, "请输入公司名称", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(city.getText().toString())) {
			MyToast.show(this, "请输入所在城市", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(address.getText().toString())) {
			MyToast.show(this, "请输入详细地址", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(phone.getText().toString())) {
			MyToast.show(this, "请输入联系电话", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(name.getText().toString())) {
			MyToast.show(this, "请输入联系人姓名", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(bank.getText().toString())) {
			MyToast.show(this, "请输入所属银行", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(bankName.getText().toString())) {
			MyToast.show(this, "请输入账户姓名", Toast.LENGTH_SHORT);
		} else if(TextUtils.isEmpty(bankNum.getText().toString())) {
			MyToast.show(this, "请输入银行卡号", Toast.LENGTH_SHORT);
		} else {
			Utils.hindKey(ZhiLiaoActivity.this, bankNum);
			new submit().execute();
		}
	}
	/**
	 * Never reads its argument, which is why submit can call it with null after a successful save.
	 */
	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}
	
	/**
	 * The background step hands its outcome to the UI thread as "network", "y" or "n". A server
	 * error message travels separately in msg.
	 */
	private class submit extends AsyncTask<String, String, String> {

		private boolean flag;
		private String msg = "加载失败";
		private final String NET_WORK = "network";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The connectivity check runs on the UI thread before the background step. flag makes
			// doInBackground return at once without sending anything.
			if (!Utils.isOpenNetwork(ZhiLiaoActivity.this)) {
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
			// ProvinceID and CityID come from Common.cityEntity. It holds either the values seeded
			// in initView or whatever the city picker stored there.
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "saveinfo");
			map.put("UserID", Common.currUser.getID());
			map.put("ProvinceID", Common.cityEntity.getParentID());
			map.put("CityID", Common.cityEntity.getID());
			map.put("Address", address.getText().toString());
			map.put("CompanyName", companyName.getText().toString());
			map.put("ContactName", name.getText().toString());
			map.put("ContactMobile", phone.getText().toString());
			map.put("AccountBank", bank.getText().toString());
			map.put("AccountName", bankName.getText().toString());
			map.put("AccountID", bankNum.getText().toString());
			try {
				String json = HttpTool.postHttp("/App/User/User.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");

				// A ret of "0" means success. Any other ret copies the server's "message" into
				// msg. Bad JSON, a missing key or a failed request lands in the catch and returns
				// "n", leaving msg at its default.
				if ("0".equals(status)) {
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
			// The progress bar is hidden only if the animation is still running at this point.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(ZhiLiaoActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// Updates the in-memory user from the form and the city names from
				// Common.cityEntity, so reopening this screen shows the saved values. The screen
				// then closes through clickLeft.
				Common.currUser.setCompanyName(companyName.getText().toString());
				Common.currUser.setContactName(name.getText().toString());
				Common.currUser.setContactMobile(phone.getText().toString());
				Common.currUser.setAccountBank(bank.getText().toString());
				Common.currUser.setAccountName(bankName.getText().toString());
				Common.currUser.setAccountID(bankNum.getText().toString());
				Common.currUser.setProvinceID(Common.cityEntity.getParentID());
				Common.currUser.setCityID(Common.cityEntity.getID());
				Common.currUser.setProvinceName(Common.cityEntity.getAreaName());
				Common.currUser.setCityName(Common.cityEntity.getFullAreaName());
				Common.currUser.setAddress(address.getText().toString());
				clickLeft(null);
			} else if ("n".equals(result)) {
				MyToast.show(ZhiLiaoActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * The dialog closes on a touch outside it. Each option dismisses it after launching its
	 * activity.
	 */
	private void showImageDialog() {
		final Dialog dialog = new Dialog(ZhiLiaoActivity.this, R.style.Theme_dialog);
		View view = View.inflate(ZhiLiaoActivity.this, R.layout.dialog_image, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		view.findViewById(R.id.dialog_image_tv_0).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// With an empty list the camera writes ALBUM_PATH + "0.jpg". Any old file
						// there is deleted first, so the existence check in onActivityResult
						// reflects only this capture.
						File file = new File(ImageTool.ALBUM_PATH
								+ imageToSeeList.size() + ".jpg");
						if (file.exists()) {
							file.delete();
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						startActivityForResult(intent,
								20);
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.dialog_image_tv_1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// The chooser wraps the gallery pick, and its result returns under request
						// code 10.
						startActivityForResult(Intent.createChooser(intent,
								"选择图片"), 10);
						overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
						dialog.dismiss();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city label is refreshed only when the picker returns 999, and any other result for
		// request 99 is ignored. After a pick the label shows only the full area name, not the
		// "province,city" form used at start.
		if((requestCode == 99) & (resultCode == 999)) {
			city.setText(Common.cityEntity.getFullAreaName());
		} else if (requestCode != 99) {
			// For the gallery branch only a null Intent stops processing; resultCode is not
			// checked.
			if (10 == requestCode) {
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				try {
					// Resolves the picked content URI to a file path by reading its DATA column.
					// Any exception during the query is swallowed, leaving facePath as it was.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(uri, filePathColumn,
							null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						facePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
				} catch (Exception e) {
				}
			} else if (requestCode == 20) {
				// A cancelled capture returns here. facePath is set only when the camera actually
				// wrote the expected file.
				if (resultCode != RESULT_OK) {
					return;
				}
				try {
					// 与拍照时写入的文件保持一致
					File myCaptureFile = new File(ImageTool.ALBUM_PATH
							+ imageToSeeList.size() + ".jpg");
					if (myCaptureFile.exists()) {

						facePath = myCaptureFile.getAbsolutePath();
						
					}
				} catch (Exception e) {
				}
			}
			// Either branch leads here, and the upload starts whenever facePath holds a non-empty
			// path.
			if(!TextUtils.isEmpty(facePath)) {
				new modifyFace().execute();
			}
		}
	}
	
	/**
	 * onPreExecute sets flag and msg when there is no network. msg is the text toasted for any
	 * result other than "y".
	 */
	private class modifyFace extends AsyncTask<String, String, String> {

		boolean flag = true;
		String msg = "上传失败";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(ZhiLiaoActivity.this)) {
				msg = "当前网络不可用";
				flag = false;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在上传...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "uploadimg");
			map.put("UserID", Common.currUser.getID()+"");

			// Runs ImageTool.isXuanZhuan on the file before sending it; its return value is not
			// used.
			ImageTool.isXuanZhuan(facePath);

			try {
				// Passes the form map, the image file and the string "img" to HttpTool.postHttp at
				// the same endpoint the profile save uses.
				String json = HttpTool.postHttp("/App/User/User.aspx", map,
						new File(facePath), "img");
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");

				if ("0".equals(status)) {
					// A successful reply must carry a "result" array whose first object has
					// "ImgUrl". It is stored into Common.currUser here on the background thread,
					// before onPostExecute redisplays it.
					JSONArray array = ob.getJSONArray("result");
					JSONObject object = array.getJSONObject(0);
					String headImg = object.getString("ImgUrl");
					Common.currUser.setHeadImg(headImg);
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
			// Unlike submit, this task stops the animation and hides the progress bar in every
			// case.
			animationDrawable.stop();
			common_progressbar.setVisibility(View.GONE);
			if ("y".equals(result)) {
				MyToast.show(ZhiLiaoActivity.this, "上传成功", Toast.LENGTH_SHORT);
				imageLoader.displayImage(Common.HOST+Common.currUser.getHeadImg(), civ, options);
			} else {
				MyToast.show(ZhiLiaoActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
}
