/*
 * A plain ViewPager subclass for the car detail image carousel that adds only the two standard
 * constructors.
 */
package com.garlelin.dangcheyuan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 车辆详情的图片轮播
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
