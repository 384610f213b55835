/*
 * Wraps a popup window that shows an inflated or supplied layout at full screen width next to an
 * anchor view, optionally dimming the hosting activity while it is visible. The caller sets the
 * content with setRootViewId or setRootView, then calls show, which places the window above or
 * below the anchor and picks a matching animation style. isBackgroundAlpha records whether show
 * dimmed the activity, so that onDismiss restores full opacity only in that case and then forwards
 * to the caller's own dismiss listener.
 */
package com.garlelin.dangcheyuan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.util.Utils;

/**
 * PopupWindow 封装
 * 
 */
public class MyDialogDefault extends PopupWindows implements PopupWindow.OnDismissListener {
	private DialogAnimStyle mAnimStyle;
	private Animation mTrackAnim;
	private OnDismissListener mDismissListener;
	/**
	 * Set only when show dimmed the activity; tells onDismiss whether to restore alpha 1.
	 */
	private boolean isBackgroundAlpha;
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * LEFT, CENTER and RIGHT each have separate drop-down and drop-up styles, while BOTTOM uses
	 * the drop-down style in every placement.
	 */
	public enum DialogAnimStyle {
		ANIM_GROW_FROM_LEFT, 
		ANIM_GROW_FROM_RIGHT,
		ANIM_GROW_FROM_CENTER,
		ANIM_GROW_FROM_BOTTOM
	}

	public MyDialogDefault(Context context) {
		super(context);
		// The context must be an Activity, because backgroundAlpha changes that activity's window;
		// any other Context fails this cast.
		activity = (Activity) context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);

		mTrackAnim.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;
				// Parabola with overshoot: t=0 gives -0.01, it peaks at 1.2 near t≈0.71 and ends
				// at about 0.9975 at t=1, so the animation passes its end value and then settles
				// back.
				return 1.2f - inner * inner;
			}
		});
	}
	
	/**
	 * 设置背景透明度
	 * @param bgAlpha 0.0f-1.0f
	 */
	public void backgroundAlpha(float bgAlpha){
		// Changes the alpha of the whole activity window, so everything behind the popup fades;
		// show passes 0.5 and onDismiss passes 1.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 设置跟布局
	 * @param layoutId R.layout.id
	 */
	public void setRootViewId(int layoutId) {
		// Inflated without a parent, so layout params on the XML root are not applied against any
		// container.
		mRootView = (ViewGroup) inflater.inflate(layoutId, null);
		setContentView(mRootView);
	}
	
	/**
	 * 设置跟布局
	 * @param view
	 */
	public void setRootView(View view){
		mRootView = view;
		setContentView(mRootView);
	}
	
	/**
	 * 显示popupWindow
	 * @param anchor 依附在哪一个view上面
	 * @param animStyle 动画风格
	 * @param backgroundAlpha 是否设置背景
	 * @param isdown 是否向下弹出
	 */
	public void show(View anchor,DialogAnimStyle animStyle,boolean backgroundAlpha,boolean isdown) {

		preShow();

		mAnimStyle = animStyle;

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// The anchor's bounds in screen coordinates, used for both the above and the below
		// placement.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

		mWindow.setWidth(screenWidth);
		mWindow.setHeight(mWindowManager.getDefaultDisplay().getHeight()-Utils.dip2px(activity, 300));
		// mRootView must be set before show is called, or this measure call has no view to work
		// on.
		mRootView.measure(screenWidth, screenWidth/2);

		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		// Centres the popup horizontally; when rootWidth equals screenWidth this is 0.
		xPos = (screenWidth - rootWidth) / 2;
		// Default placement ends the popup at the anchor's top edge, e.g. anchor top 800 and
		// rootHeight 300 give yPos 500.
		yPos = anchorRect.top - rootHeight;

		if(isdown){//强制向下弹出
			
			yPos = anchorRect.bottom;
			
			if (mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_LEFT) {
				mWindow.setAnimationStyle(R.style.Animation_dropdown_left);
			} else if(mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_CENTER) {
				mWindow.setAnimationStyle(R.style.Animation_dropdown_center);
			} else if(mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_RIGHT) {
				mWindow.setAnimationStyle(R.style.Animation_dropdown_right);
			} else if (mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_BOTTOM) {
				mWindow.setAnimationStyle(R.style.Animation_dropdown);
			}
		}else{
			
			// anchor.getTop() is relative to the anchor's parent, not the screen; if the popup is
			// taller, e.g. rootHeight 400 against top 300, it drops below the anchor instead.
			if (rootHeight > anchor.getTop()) {
				
				yPos = anchorRect.bottom;
				
				if (mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_LEFT) {
					mWindow.setAnimationStyle(R.style.Animation_dropdown_left);
				} else if(mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_CENTER) {
					mWindow.setAnimationStyle(R.style.Animation_dropdown_center);
				} else if(mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_RIGHT) {
					mWindow.setAnimationStyle(R.style.Animation_dropdown_right);
				} else if (mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_BOTTOM) {
					mWindow.setAnimationStyle(R.style.Animation_dropdown);
				}
				
			} else {
				
				if (mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_LEFT) {
					mWindow.setAnimationStyle(R.style.Animation_dropup_left);
				} else if(mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_CENTER) {
					mWindow.setAnimationStyle(R.style.Animation_dropup_center);
				} else if(mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_RIGHT) {
					mWindow.setAnimationStyle(R.style.Animation_dropup_right);
				} else if (mAnimStyle == DialogAnimStyle.ANIM_GROW_FROM_BOTTOM) {
					mWindow.setAnimationStyle(R.style.Animation_dropdown);
				}
			}
		}
		
		// With NO_GRAVITY, xPos and yPos are used as offsets from the top-left corner.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		
		// Dimming follows showing and is recorded so that onDismiss can undo it.
		if(backgroundAlpha){
			backgroundAlpha(0.5f);
			isBackgroundAlpha = true;
		}
	}
	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(MyDialogDefault.OnDismissListener listener) {
		// Registers this object through the PopupWindow.OnDismissListener overload so a dismissal
		// reaches onDismiss, which restores alpha before calling the caller's listener.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		// Resetting the flag keeps a repeated dismiss from changing the alpha again.
		if(isBackgroundAlpha){
			backgroundAlpha(1f);
			isBackgroundAlpha = false;
		}
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(MyDialogDefault source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}


}
