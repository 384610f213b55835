/*
 * Shows a grid of images passed in through the intent and lets the user toggle a selection capped
 * at can_add_image_size, or nine if that extra is absent. Each tap flips the item's isSelected
 * flag, which the grid adapter renders. The same tap adds the item to or removes it from
 * selectedImgs, keyed by imageId. The "完成" button returns the selected items as image_list with
 * result code 200, while the back button returns none.
 */
package com.ralvotro.multiphotopicker.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotro.multiphotopicker.adapter.ImageGridAdapter;
import com.ralvotro.multiphotopicker.model.ImageItem;
import com.garlelin.dangcheyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends Activity {

	/**
	 * Items shown in the grid; a tapped position indexes this list directly.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private GridView mGridView;
	private ImageGridAdapter mAdapter;
	/**
	 * Chosen items keyed by imageId; the map's size is what the cap is checked against.
	 */
	private HashMap<String,ImageItem> selectedImgs = new HashMap<String,ImageItem>();
	private int availableSize;
	private String mBucketName;
	private ImageView dock_left_iv;
	private TextView dock_center_tv,dock_right_tv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_choose);
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.VISIBLE);
		dock_right_tv = (TextView) findViewById(R.id.dock_right_tv);
		dock_right_tv.setVisibility(View.VISIBLE);
		dock_right_tv.setText("完成");
		
		// A missing extra yields an empty grid rather than a null list.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if(mDataList==null){
			mDataList = new ArrayList<ImageItem>();
		}
		mBucketName = getIntent().getStringExtra("buck_name");
		if (TextUtils.isEmpty(mBucketName)) {
			mBucketName = "请选择";
		}
		
		availableSize = getIntent().getIntExtra("can_add_image_size", 9);

		initView();
		initListener();
	}
	
	//点击左边按钮
		public void clickLeft(View v) {
			// Finishes without setResult, so the caller gets the default canceled result and no
			// images.
			this.finish();
			overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
		}
		
		//点击右边按钮
		public void clickRight(View v) {
			Intent intent = new Intent();
			// The map's values are copied into an ArrayList for the extra, in HashMap order rather
			// than grid order.
			intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
			setResult(200, intent);
			this.finish();
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		}

	private void initView() {
		dock_center_tv.setText(mBucketName);
		
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter(ImageChooseActivity.this, mDataList);
		mGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mDataList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selectedImgs.remove(item.imageId);
				} else {
					// For example, with a cap of 3 and three already chosen, tapping a fourth
					// shows "最多选择3张图片" and changes nothing, while tapping a chosen one still
					// deselects it.
					if(selectedImgs.size()>=availableSize){
						Toast.makeText(ImageChooseActivity.this, "最多选择"+availableSize+"张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					item.isSelected = true;
					selectedImgs.put(item.imageId, item);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

	}
}
