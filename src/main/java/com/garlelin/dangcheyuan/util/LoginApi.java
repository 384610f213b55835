/*
 * Runs a third-party login through ShareSDK. Call setPlatform and setOnLoginListener, then login.
 * ShareSDK reports back to this object, and each outcome is posted to the main thread: success to
 * the listener, errors and cancels as toasts.
 */
package com.garlelin.dangcheyuan.util;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 第三方登录：请求平台授权，授权完成后在主线程回调 OnLoginListener.onLogin
 */
public class LoginApi implements PlatformActionListener {
	private String platform;
	private OnLoginListener loginListener;
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setOnLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void login(Context context) {
		// The application context is kept for the toasts, so this object does not hold on to the
		// calling screen.
		this.context = context.getApplicationContext();
		ShareSDK.initSDK(context);
		Platform plat = ShareSDK.getPlatform(platform);
		plat.setPlatformActionListener(this);
		// Passing null asks for the current user's details, which come back as the map in
		// onComplete.
		plat.showUser(null);
	}

	public void onComplete(final Platform plat, int action, final HashMap<String, Object> res) {
		// The result is handed on through the main-thread handler, so the listener can update the
		// UI. With no listener set, the result is dropped.
		handler.post(new Runnable() {
			public void run() {
				if (loginListener != null) {
					loginListener.onLogin(plat.getName(), res);
				}
			}
		});
	}

	public void onError(Platform plat, int action, Throwable t) {
		toast("授权失败");
	}

	public void onCancel(Platform plat, int action) {
		toast("授权已取消");
	}

	private void toast(final String text) {
		handler.post(new Runnable() {
			public void run() {
				MyToast.show(context, text, Toast.LENGTH_SHORT);
			}
		});
	}
}
