/*
 * Handles push broadcasts, acting only on the custom-message action. Each such message is logged
 * and re-sent as an in-app broadcast carrying the same extras. Other push actions delivered here
 * are ignored.
 */
package com.garlelin.dangcheyuan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.garlelin.dangcheyuan.util.LogUtil;

/**
 * 推送消息接收：收到自定义消息后转发广播，个人中心据此刷新未读站内信数
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogUtil.i("收到推送消息：" + intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			Intent msgIntent = new Intent("com.garlelin.dangcheyuan.activity.ReceiverMsg");
			if (intent.getExtras() != null) {
				msgIntent.putExtras(intent.getExtras());
			}
			// Setting the package limits delivery to receivers inside this app.
			msgIntent.setPackage(context.getPackageName());
			context.sendBroadcast(msgIntent);
		}
	}
}
