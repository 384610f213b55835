/*
 * Wraps a subclass-supplied view between header and footer prompts and turns vertical drags at
 * either end into refresh requests. onInterceptTouchEvent watches drags over the child. Once
 * checkPullStart sees a move past the touch slop at an allowed end, it returns true so the rest of
 * the gesture goes to onTouchEvent. That method shows the prompt and, on release, either starts a
 * refresh or hides the prompt. While refreshing is set, touches pass through; the owner calls
 * onRefreshComplete when the listener's work ends, to hide the prompt and allow the next pull.
 */
package com.garlelin.dangcheyuan.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelin.dangcheyuan.R;

/**
 * 下拉刷新、上拉加载：头部提示（pull_to_refresh_header）+ 可刷新的视图 + 底部提示。
 * 方向由布局属性 mode1 决定（pullDownFromTop、pullUpFromBottom、both，缺省为 both）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// mode1 的取值
	static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	static final int MODE_BOTH = 0x3;

	// 手指移动距离与拉出距离之比
	private static final float FRICTION = 2.0f;
	// 拉出多少 dp 后松开即刷新
	private static final int REFRESH_DISTANCE_DP = 60;

	private int mode;
	/**
	 * Set by checkPullStart when a pull begins and by setRefreshingInternal. Read by pullDistance,
	 * showPull and hasPullFromTop.
	 */
	private int currentMode;// 本次拉动的方向
	private boolean refreshing;
	private boolean pulling;
	private float initialY;
	private int touchSlop;
	private int refreshDistance;

	private T refreshableView;
	private View headerLayout, footerLayout;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converted to pixels once. At density 2.0, 60 dp is 120 px, and with FRICTION 2 the
		// finger must move 240 px from where it went down.
		refreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInt(R.styleable.PullToRefresh_mode1, MODE_BOTH);
		// Called from the constructor, so a subclass's createRefreshableView runs before that
		// subclass's own field initializers and must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		headerLayout = createLoadingLayout(a, R.drawable.pulltorefresh_down_arrow);
		footerLayout = createLoadingLayout(a, R.drawable.pulltorefresh_up_arrow);
		a.recycle();

		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the child all the space the header and footer leave over.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both prompts start hidden and are shown only during a pull or a refresh.
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	/** 创建被包裹的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 已到顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 已到底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	private View createLoadingLayout(TypedArray a, int arrow) {
		// Header and footer are both inflated from the header layout and differ only in their
		// arrow.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, this, false);
		((ImageView) layout.findViewById(R.id.pull_to_refresh_image)).setImageResource(arrow);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			layout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			((TextView) layout.findViewById(R.id.pull_to_refresh_text))
					.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		return layout;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** 本次刷新是否由下拉（顶部）触发；上拉加载为 false */
	public final boolean hasPullFromTop() {
		// currentMode keeps the last pull's direction after onRefreshComplete, so this reports the
		// most recent pull.
		return currentMode == MODE_PULL_DOWN_TO_REFRESH;
	}

	/** 刷新完成：收起提示 */
	public final void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh nothing is intercepted, so the child scrolls normally and no second
		// refresh can start.
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev.getY());
			break;
		default:
			break;
		}
		// Returning true takes the gesture from the child once a pull starts. The child gets a
		// CANCEL, and later moves come to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接下按下事件（例如列表为空）时，从这里开始跟踪
			initialY = ev.getY();
			pulling = false;
			// DOWN must be consumed to receive the MOVE and UP events that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				checkPullStart(ev.getY());
			}
			if (pulling) {
				showPull(pullDistance(ev.getY()));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// A release past the threshold starts a refresh; a shorter pull only hides the
				// prompt.
				if (pullDistance(ev.getY()) >= refreshDistance) {
					setRefreshingInternal(currentMode);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** 手指移过触摸阈值，且列表在相应的一端时，开始拉动 */
	private void checkPullStart(float y) {
		float dy = y - initialY;
		// Movement within the slop, such as a tap's jitter, does not start a pull.
		if (Math.abs(dy) <= touchSlop) {
			return;
		}
		// dy > 0 means the finger moved down, which pulls from the top. The direction must be
		// enabled in mode, and the child must report being at that end.
		if (dy > 0 && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			currentMode = MODE_PULL_DOWN_TO_REFRESH;
			pulling = true;
		} else if (dy < 0 && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			currentMode = MODE_PULL_UP_TO_REFRESH;
			pulling = true;
		}
	}

	private float pullDistance(float y) {
		float dy = y - initialY;
		// Measured from the down position and halved by FRICTION; movement against the pull
		// direction counts as 0. For example, down at y = 100 and now y = 340 in a top pull gives
		// (340 - 100) / 2 = 120.
		return (currentMode == MODE_PULL_DOWN_TO_REFRESH ? Math.max(0, dy) : Math.max(0, -dy)) / FRICTION;
	}

	/** 拉动中：显示箭头与“下拉刷新/上拉加载”或“松开刷新” */
	private void showPull(float distance) {
		boolean top = currentMode == MODE_PULL_DOWN_TO_REFRESH;
		// The label switches to release-to-refresh at the same distance that the release check in
		// onTouchEvent uses.
		int label = distance >= refreshDistance ? R.string.pull_to_refresh_release_label
				: top ? R.string.pull_to_refresh_pull_label_down : R.string.pull_to_refresh_pull_label_up;
		showLayout(top ? headerLayout : footerLayout, false, label);
	}

	/** 开始刷新并通知监听者；由松手时的触摸处理调用 */
	void setRefreshingInternal(int pullMode) {
		// Set before the listener is notified, so a listener that checks isRefreshing or
		// hasPullFromTop sees the new state.
		refreshing = true;
		currentMode = pullMode;
		showLayout(pullMode == MODE_PULL_DOWN_TO_REFRESH ? headerLayout : footerLayout, true,
				R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	private void showLayout(View layout, boolean progress, int label) {
		// The progress indicator replaces the arrow while refreshing; the arrow shows while
		// pulling.
		layout.findViewById(R.id.pull_to_refresh_image).setVisibility(progress ? View.GONE : View.VISIBLE);
		layout.findViewById(R.id.pull_to_refresh_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
		((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(label);
		layout.setVisibility(View.VISIBLE);
	}
}
