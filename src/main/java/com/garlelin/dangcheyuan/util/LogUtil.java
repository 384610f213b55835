/*
 * Writes info logs only in debug builds, by default under one fixed tag.
 */
package com.garlelin.dangcheyuan.util;

import android.util.Log;

import com.garlelin.dangcheyuan.BuildConfig;

/**
 * 调试日志
 */
public class LogUtil {
	private static final String TAG = "dangcheyuan";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null", so Log.i never gets a null
			// message.
			Log.i(tag, String.valueOf(msg));
		}
	}
}
