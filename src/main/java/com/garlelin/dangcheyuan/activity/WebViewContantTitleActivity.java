/*
 * Shows a web page under a title bar with a back icon, taking the page address from the launching
 * intent's "url" extra and the heading from its "title" extra. A WebViewClient drives a shared
 * loading overlay: a page start shows it and starts its frame animation, and a page finish stops
 * the animation and hides it. Links containing "cmd:call" go to a phone-call helper instead of
 * loading. Leaving by the back key or the title-bar icon plays the same reverse slide transition.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.ToolPhone;

public class WebViewContantTitleActivity extends Activity {

	// 通用的内容展示，带有标题的web activity

	// 通用标题栏
	private ImageView dock_left_iv;
	private TextView dock_center_tv;

	// 通用进度条
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private TextView common_progress_tv;
	// 动画
	private AnimationDrawable animationDrawable;

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view_content_title);

		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// getBackground on the next line returns the drawable set here, so this call must come
		// first for that value to be the loading animation cast to AnimationDrawable.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();

		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setVisibility(View.VISIBLE);
		dock_center_tv.setText(getIntent().getStringExtra("title"));
		webview = (WebView) findViewById(R.id.webView1);
		// JavaScript is turned on for every page shown here, including pages reached by following
		// links.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getIntent().getStringExtra("url"));
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				common_progressbar.setVisibility(View.VISIBLE);
				common_progress_tv.setText("正在加载...");
				animationDrawable.start();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The overlay is hidden only while the animation runs, so a finish that no start
				// has matched leaves the view as it is.
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
					common_progressbar.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(url);
				if (url.contains("cmd:call")) {
					// The text passed on keeps the marker itself, for example "cmd:call?phone:123"
					// yields "phone:123".
					String phone = url.substring(url.indexOf("phone:"),
							url.length());
					ToolPhone.toCallPhoneActivity(
							WebViewContantTitleActivity.this, phone);
				}
				// Only the call links are handled here; any other link loads in this WebView.
				return url.contains("cmd:call");
			}
		});
	}

	// 顶部方法
	public void clickLeft(View v) {
		// Takes a View only to fit the click-handler signature; the argument is never read, so
		// callers may pass null.
		finish();
		// Called right after finish so the closing uses the reverse slide rather than the default
		// animation.
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}

}
