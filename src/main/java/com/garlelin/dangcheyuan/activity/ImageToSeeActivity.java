/*
 * Full-screen pager over the shared list of image addresses. The adapter reads
 * Common.imageToSeeList directly, the page label is refreshed on each page change, and the shared
 * flags decide whether the save and delete buttons show. Deleting removes from that same list, so
 * the caller sees the shortened list. Saving runs a background copy into the public Pictures
 * folder. onDestroy resets the flags and the start index so the next launch starts from defaults.
 */
package com.garlelin.dangcheyuan.activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.util.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：全屏翻看 Common.imageToSeeList，从 Common.selectIndex 开始。
 * Common.imageToSeeIshowSave 时可把当前图片保存到手机相册；Common.imageToSeeIshowDetele 时可从
 * Common.imageToSeeList 删除当前图片（调用者返回后读回该列表）。关闭时清除这些标志。
 */
public class ImageToSeeActivity extends Activity {
	private ViewPager viewPager;
	private TextView imagetosee_tv_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_to_see);
		viewPager = (ViewPager) findViewById(R.id.ImageViewPager);
		imagetosee_tv_page = (TextView) findViewById(R.id.imagetosee_tv_page);
		findViewById(R.id.imagetosee_tv_save).setVisibility(Common.imageToSeeIshowSave ? View.VISIBLE : View.GONE);
		findViewById(R.id.imagetosee_tv_delete).setVisibility(Common.imageToSeeIshowDetele ? View.VISIBLE : View.GONE);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage();
			}
		});
		// A stale or out-of-range start index, such as 5 with a 3-image list, falls back to the
		// first image.
		int index = Common.selectIndex;
		if (index < 0 || index >= Common.imageToSeeList.size())
			index = 0;
		viewPager.setAdapter(new ImageAdapter());
		viewPager.setCurrentItem(index);
		// setCurrentItem(0) on a fresh pager does not change the page, so no onPageSelected
		// arrives to set the label; this call fills it.
		showPage();
	}

	/**
	 * 页码，如 "2/5"
	 */
	private void showPage() {
		// Uses the live list size, so after a delete from five images it reads, for example, 2/4.
		imagetosee_tv_page.setText((viewPager.getCurrentItem() + 1) + "/" + Common.imageToSeeList.size());
	}

	/**
	 * 点图片关闭
	 */
	public void clickLeft(View view) {
		finish();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 调用者只设置、从不清除这些标志
		Common.imageToSeeIshowSave = false;
		Common.imageToSeeIshowDetele = false;
		// The start index is reset too, so a caller that does not set it opens at the first image.
		Common.selectIndex = 0;
	}

	/**
	 * 保存当前图片到相册
	 */
	public void clickSave(View view) {
		// The current item indexes the same list the adapter reads, so the address saved is the
		// one on screen.
		if (Common.imageToSeeList.size() > 0)
			new SaveTask().execute(Common.imageToSeeList.get(viewPager.getCurrentItem()));
	}

	/**
	 * 删除当前图片，删完即关闭
	 */
	public void clickDelete(View view) {
		if (Common.imageToSeeList.size() == 0)
			return;
		int index = viewPager.getCurrentItem();
		Common.imageToSeeList.remove(index);
		if (Common.imageToSeeList.size() == 0) {
			clickLeft(null);
			return;
		}
		// The adapter is replaced rather than notified, because PagerAdapter's default
		// getItemPosition keeps existing pages and notifyDataSetChanged would leave the removed
		// image showing.
		viewPager.setAdapter(new ImageAdapter());
		// Deleting the last page moves back one. With 5 images, deleting index 4 leaves 4, and
		// min(4, 3) = 3 selects the new last image.
		viewPager.setCurrentItem(Math.min(index, Common.imageToSeeList.size() - 1));
		showPage();
	}

	/**
	 * 从图片缓存（没有时从图片地址）复制到 Pictures 目录；结果为保存的文件，失败为 null
	 */
	private class SaveTask extends AsyncTask<String, String, File> {
		@Override
		protected File doInBackground(String... params) {
			String url = params[0];
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The millisecond timestamp keeps the names of successive saves distinct.
			File file = new File(dir, "dangcheyuan_" + System.currentTimeMillis() + ".jpg");
			InputStream in = null;
			OutputStream out = null;
			try {
				dir.mkdirs();
				// Reading the loader's disk cache avoids downloading an image that was already
				// shown; an address not yet cached is fetched again from the network.
				File cached = ImageLoader.getInstance().getDiscCache().get(url);
				if (cached != null && cached.exists())
					in = new FileInputStream(cached);
				else
					in = new URL(url).openStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				// Removes a partly written file so a failed copy leaves nothing in the gallery
				// folder.
				file.delete();
				return null;
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				MyToast.show(ImageToSeeActivity.this, "保存失败", Toast.LENGTH_SHORT);
			} else {
				// The media scanner broadcast makes the new file show up in the gallery without
				// waiting for a full rescan.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				MyToast.show(ImageToSeeActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT);
			}
		}
	}

	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Common.imageToSeeList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(ImageToSeeActivity.this, R.layout.image_to_see_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.loop_item_iv);
			// Loads asynchronously through the loader configured at startup, which is the same
			// disk cache the save task reads.
			ImageLoader.getInstance().displayImage(Common.imageToSeeList.get(position), iv);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
