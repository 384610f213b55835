/*
 * Runs once when the process starts. It keeps the application in a static field, resolves the
 * cache, images and audio directories under app-specific external storage (or internal storage
 * when that is missing), and creates them. It then sets up the shared image loader with its disk
 * cache in the images directory. Common's directory fields stay null until this runs.
 */
package com.garlelin.dangcheyuan;

import java.io.File;

import android.app.Application;

import com.garlelin.dangcheyuan.common.Common;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动：建立缓存目录，初始化图片加载器（磁盘缓存在 images 目录）
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	/**
	 * 应用实例，供无 Context 的工具类使用（如定位）
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// getExternalFilesDir returns null when external storage is not mounted, so the internal
		// files directory keeps the paths non-null.
		File root = getExternalFilesDir(null);
		if (root == null) {
			root = getFilesDir();
		}
		Common.DIR_CACHE = new File(root, "cache").getPath();
		Common.DIR_IMAGES = new File(root, "images").getPath();
		Common.DIR_AUDIO = new File(root, "audio").getPath();
		new File(Common.DIR_CACHE).mkdirs();
		new File(Common.DIR_IMAGES).mkdirs();
		new File(Common.DIR_AUDIO).mkdirs();

		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(new File(Common.DIR_IMAGES))).build());
	}
}
