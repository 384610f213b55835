/*
 * Fills a grid of photos: each cell loads its thumbnail from the local file through the shared
 * ImageLoader and shows or hides the selection marks from the item's isSelected flag.
 */
package com.ralvotro.multiphotopicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlelin.dangcheyuan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralvotro.multiphotopicker.model.ImageItem;

import java.util.List;

/**
 * 图片网格：显示缩略图，选中的图片加上选中标记
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItem> mDataList;
	private DisplayImageOptions options;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		// The same placeholder is used while loading, for an empty path and on failure. RGB_565
		// stores each pixel in half the bytes of ARGB_8888, and IN_SAMPLE_INT shrinks images by
		// whole-number factors while decoding.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_img_small)
				.showImageForEmptyUri(R.drawable.default_img_small)
				.showImageOnFail(R.drawable.default_img_small)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid; getItem and getView do not check for null and assume
		// a list is set.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Views are found once per new cell and kept in the tag; recycled cells reuse them.
			convertView = View.inflate(mContext, R.layout.item_image_list, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.selected_tag = (ImageView) convertView.findViewById(R.id.selected_tag);
			holder.image_selected_bg = convertView.findViewById(R.id.image_selected_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageItem item = mDataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.sourcePath, holder.image, options);
		// 选中的图片显示勾和半透明遮罩
		if (item.isSelected) {
			// Both branches set visibility because a recycled cell keeps the state of the photo it
			// last showed.
			holder.selected_tag.setVisibility(View.VISIBLE);
			holder.image_selected_bg.setVisibility(View.VISIBLE);
		} else {
			holder.selected_tag.setVisibility(View.GONE);
			holder.image_selected_bg.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView selected_tag;
		View image_selected_bg;
	}
}
