/*
 * Keeps the folder for camera photos and rewrites a JPEG upright when its EXIF tag marks it as
 * turned. isXuanZhuan reads the orientation, rotates the decoded bitmap by the matching angle and
 * writes it back over the same path. It returns true only when the file was rewritten.
 */
package com.garlelin.dangcheyuan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

/**
 * 图片工具：拍照存放目录，按 EXIF 方向把照片转正
 */
public class ImageTool {

	/** 拍照图片的存放目录（以分隔符结尾），类加载时建好 */
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory()
			+ "/dangcheyuan/album/";

	static {
		// Runs once when the class loads, so the folder exists before any photo is saved; if it
		// already exists nothing changes.
		new File(ALBUM_PATH).mkdirs();
	}

	/**
	 * 照片按 EXIF 方向旋转过时，把文件重写成正向的 JPEG。
	 * 
	 * @param path 图片路径
	 * @return 是否做了旋转
	 */
	public static boolean isXuanZhuan(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the 90, 180 and 270 tags count; any other value, such as a mirrored one, leaves
			// degree at 0 and the file untouched.
			int degree = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree == 0) {
				return false;
			}
			FileInputStream in = new FileInputStream(path);
			// The full-size image is decoded in memory; running out of memory falls into the
			// OutOfMemoryError catch below and returns false.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return false;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// 重新压缩的 JPEG 不带 EXIF 方向，文件从此是正向的
			FileOutputStream out = new FileOutputStream(path);
			// Quality 90 out of 100; the new file replaces the original in place.
			rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// createBitmap may hand back the same object, so the result is recycled only when it
			// is a separate bitmap.
			if (rotated != bitmap) {
				rotated.recycle();
			}
			bitmap.recycle();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return false;
	}
}
