/*
 * Lists the photo albums on the device and forwards the user's picks to the caller. loadBuckets
 * reads every image from MediaStore once in onCreate and fills two parallel structures: a map from
 * album name to its images, and the album names in first-seen order. BucketAdapter reads both to
 * draw each row. Tapping a row opens ImageChooseActivity with that album's list and the remaining
 * pick limit under request 100; a result code of 200 from it is forwarded to this screen's caller
 * as code 500 with the same "image_list".
 */
package com.ralvotro.multiphotopicker.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelin.dangcheyuan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralvotro.multiphotopicker.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册列表：按相册列出手机里的图片，点相册进入 ImageChooseActivity 选图。
 * ImageChooseActivity 以 200 返回 "image_list"，本页再以 500 把同一个 "image_list" 交给调用者。
 */
public class ImageBucketChooseActivity extends Activity {

	private ImageView dock_left_iv;
	private TextView dock_center_tv;
	private ListView mListView;
	/**
	 * 相册名 → 该相册的图片
	 */
	private LinkedHashMap<String, ArrayList<ImageItem>> buckets = new LinkedHashMap<String, ArrayList<ImageItem>>();
	/**
	 * Keeps the album names in the same order as the map's keys, so a list position maps straight
	 * to an album.
	 */
	private ArrayList<String> bucketNames = new ArrayList<String>();
	/**
	 * The number of photos the caller still allows, 9 when the extra is missing; it is passed on
	 * to the picker without change.
	 */
	private int availableSize;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.VISIBLE);
		dock_center_tv.setText("相册");

		availableSize = getIntent().getIntExtra("can_add_image_size", 9);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_img_small)
				.showImageForEmptyUri(R.drawable.default_img_small)
				.showImageOnFail(R.drawable.default_img_small)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		// The query runs on the main thread before the adapter is set, so the list is complete
		// when first drawn.
		loadBuckets();

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(new BucketAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = bucketNames.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				// The album's ArrayList goes in as a Serializable extra, so the picker works on
				// its own copy.
				intent.putExtra("image_list", buckets.get(name));
				intent.putExtra("buck_name", name);
				intent.putExtra("can_add_image_size", availableSize);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
	}

	/**
	 * 从 MediaStore 读出全部图片，按相册分组，新图在前
	 */
	private void loadBuckets() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Newest-first order means albums are added in the order of their newest photo, and each
		// album's first item is its newest photo.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			item.sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			ArrayList<ImageItem> list = buckets.get(name);
			// An album list is created only along with its first photo, so no album is ever empty
			// and list.get(0) in the adapter always has an item.
			if (list == null) {
				list = new ArrayList<ImageItem>();
				buckets.put(name, list);
				bucketNames.add(name);
			}
			list.add(item);
		}
		cursor.close();
	}

	public void clickLeft(View v) {
		this.finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation is set after finish so it applies to this exit.
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选图页完成时返回 200，调用者等的是 500
		if (requestCode == 100 && resultCode == 200) {
			Intent intent = new Intent();
			intent.putExtra("image_list", data.getSerializableExtra("image_list"));
			setResult(500, intent);
			this.finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucketNames.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.item_bucket_list, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			String bucketName = bucketNames.get(position);
			ArrayList<ImageItem> list = buckets.get(bucketName);
			name.setText(bucketName);
			count.setText(list.size() + "张");
			// The album's newest photo serves as its cover.
			ImageLoader.getInstance().displayImage("file://" + list.get(0).sourcePath, image, options);
			return convertView;
		}
	}
}
