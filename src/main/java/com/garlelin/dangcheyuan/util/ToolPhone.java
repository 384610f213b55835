/*
 * Opens the dialler with a number filled in; the user still has to place the call.
 */
package com.garlelin.dangcheyuan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话：打开拨号界面
 */
public class ToolPhone {
	public static void toCallPhoneActivity(Context context, String phone) {
		// 网页链接传来的号码带有"phone:"前缀
		if (phone.startsWith("phone:")) {
			phone = phone.substring("phone:".length());
		}
		// For "phone:123" the Uri is "tel:123".
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK lets a context that is not an Activity start the dialler.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
