/*
 * Holds small stateless helpers: network, keyboard and screen queries, date and size formatting,
 * phone-number checks, folder size and cleanup. sendMsg creates an SMS code, sends it through
 * HttpTool.msmPostHttp and saves the code and its expiry in Common for the page that checks it.
 */
package com.garlelin.dangcheyuan.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garlelin.dangcheyuan.common.Common;

/**
 * 常用工具方法
 */
public class Utils {
	// 交易期限：从起算时间起的天数
	private static final long TRADE_DAYS = 7;

	/** 网络是否可用 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means no active network, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 隐藏软键盘 */
	public static void hindKey(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 +
		// 0.5, which gives 8.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 时间格式转换，失败时返回原文 */
	public static String getTimeMonthAndDay(String time, String fromFormat, String toFormat) {
		try {
			// A parse failure falls to the catch and returns the input unchanged.
			Date date = new SimpleDateFormat(fromFormat, Locale.CHINA).parse(time);
			return new SimpleDateFormat(toFormat, Locale.CHINA).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** 交易剩余时间：起算时间加交易期限，减去现在 */
	public static String getShiJianCha(Date start) throws ParseException {
		// TRADE_DAYS is a long, so the product (604,800,000 ms for 7 days) is worked out in long
		// arithmetic.
		long left = start.getTime() + TRADE_DAYS * 24 * 3600 * 1000 - System.currentTimeMillis();
		if (left <= 0) {
			return "已截止";
		}
		long s = left / 1000;
		// Example: 90,061,000 ms left gives 90061 s, shown as 1天1小时1分1秒.
		return s / 86400 + "天" + s % 86400 / 3600 + "小时" + s % 3600 / 60 + "分" + s % 60 + "秒";
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string: a 1, then 3 to 9, then nine more digits, 11 in all.
		// "12345678901" fails on its second digit.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 目录大小（字节） */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			// A plain file counts at its own length; folders add up their contents recursively,
			// and unreadable ones count as 0.
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	public static String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The limits are powers of 1024, with two decimals past bytes: 1536 gives "1.50K".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "M";
		}
		return df.format(size / 1073741824.0) + "G";
	}

	/** 清空目录内容，保留目录本身 */
	public static void deletefile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A subfolder is emptied first, because delete only removes empty folders; the
				// folder at path itself is kept.
				deletefile(f.getPath());
			}
			f.delete();
		}
	}

	/**
	 * 发送短信验证码：生成验证码，经短信网关发到手机，成功后存入 Common.SMSNUM
	 */
	public static class sendMsg extends AsyncTask<String, Void, String> {
		private Context context;

		public sendMsg(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Pads a number from 0 to 999999 to six digits, so 42 becomes "000042".
			String code = String.format(Locale.CHINA, "%06d", new Random().nextInt(1000000));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mobile", params[0]);
			map.put("content", "您的验证码是" + code + "，10分钟内有效。");
			try {
				HttpTool.msmPostHttp(Common.SMS_URL, map);
				// The code counts as sent once the request returns; the response body is not
				// checked.
				return code;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String code) {
			if (code == null) {
				MyToast.show(context, "验证码发送失败", Toast.LENGTH_SHORT);
				return;
			}
			// The code and its expiry, 10 minutes from now as "yyyy-MM-dd HH:mm:ss", are saved
			// only after a send that did not throw.
			Common.SMSNUM = code;
			Common.SMSOVERTIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
		}
	}
}
