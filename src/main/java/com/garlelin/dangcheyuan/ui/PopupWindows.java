/*
 * Wraps a PopupWindow with the context and WindowManager it was built from, for subclasses to
 * build on. A subclass gives the content with setContentView, calls preShow to set the window's
 * background, size and touch handling, and then shows the window.
 */
package com.garlelin.dangcheyuan.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow 基类：持有弹窗、根布局和 WindowManager
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mContext = context;
		// The PopupWindow is created empty; it gets no content until setContentView or preShow.
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 显示前的设置：内容、背景、触摸与焦点，大小默认包裹内容（子类可在之后另设）
	 */
	protected void preShow() {
		// A background is needed for a touch outside the window to dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Wrap-content is only the default; a subclass may set its own size after preShow returns.
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		// Together with the background above, a touch outside the popup dismisses it.
		mWindow.setOutsideTouchable(true);
		// This puts back the view kept in mRootView, so setContentView must have run first or the
		// popup is given a null view.
		mWindow.setContentView(mRootView);
	}

	/**
	 * 设置内容布局
	 * @param root
	 */
	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * 弹窗关闭监听
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	/**
	 * 关闭弹窗
	 */
	public void dismiss() {
		mWindow.dismiss();
	}
}
