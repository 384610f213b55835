/*
 * Shows a fixed layout saying the app may not be used, and closes instead of returning when Back
 * is pressed.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garlelin.dangcheyuan.R;

/**
 * 授权检查未通过：本应用未获授权，不能继续使用
 */
public class AuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize);
	}

	// 不返回应用，直接退出
	@Override
	public void onBackPressed() {
		// finishAffinity closes this activity and the ones below it with the same affinity, so
		// Back cannot reveal the app.
		finishAffinity();
	}
}
