/*
 * Shows a toast whose default look is replaced by a custom background drawable holding one padded,
 * centred, white 15sp text view. Any length other than Toast.LENGTH_LONG is shown as LENGTH_SHORT.
 */
package com.garlelin.dangcheyuan.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;

public class MyToast {
	
	public static void show(Context context,String text,int length){
		int len = Toast.LENGTH_SHORT;
		if(length == Toast.LENGTH_LONG){
			len = Toast.LENGTH_LONG;
		}
		Toast toast = Toast.makeText(context, text, len);
		// Android 11 起 makeText 不再带默认视图
		if (toast.getView() == null) toast.setView(new LinearLayout(context));
		// The cast assumes the toast view is a LinearLayout; when makeText left no view, the line
		// above supplies one.
		LinearLayout _toast = (LinearLayout)toast.getView();
		// Drops the default message view so only the custom TextView added below is shown.
		_toast.removeAllViews();
		// 获取到Toast的View,将其background设置为我自定义的背景图片。  
		_toast.setBackgroundResource(R.drawable.toast_bg);
	    _toast.getBackground().setAlpha(450);
	    
	    _toast.setOrientation(LinearLayout.HORIZONTAL);
	    _toast.setGravity(Gravity.CENTER_VERTICAL);
	    
	    TextView tv = new TextView(context);
	    int width = LinearLayout.LayoutParams.WRAP_CONTENT; 
	    int height = LinearLayout.LayoutParams.WRAP_CONTENT;
	    tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	    tv.setGravity(Gravity.CENTER);
	    // Padding is 30dp left and right and 15dp top and bottom, which sizes the background
	    // around the text.
	    tv.setPadding(Utils.dip2px(context, 30), Utils.dip2px(context, 15),
				Utils.dip2px(context, 30), Utils.dip2px(context, 15));
	    tv.setTextColor(Color.parseColor("#ffffff"));
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    tv.setText(text);
	    _toast.addView(tv);
 
		toast.show();

	}

}
