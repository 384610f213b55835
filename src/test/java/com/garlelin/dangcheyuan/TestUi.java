package com.garlelin.dangcheyuan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.garlelin.dangcheyuan.common.Common;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.StubServer;

/** Helpers for the screen tests: the server stand-in, waiting on background work, finding and using views. */
public class TestUi {

	/** Starts the server stand-in (once a JVM) and empties its store; the app's shared state starts as in a new process. */
	public static void server() {
		StubServer.start();
		StubServer.reset();
		Common.currUser = null;
		Common.SMSNUM = "";
		Common.tel = null;
		Common.msCount = 0;
		Common.city = null;
		Common.pinPaiEntities.clear();
		Common.areaList.clear();
		Common.cityArrayList.clear();
		Common.cityEntity = Common.qiugouCityEntity = Common.diquEntity = null;
		Common.cheXiEntity = Common.qiugouCheXiEntity = null;
		Common.imageToSeeList.clear();
		Common.selectIndex = 0;
		Common.imageToSeeIshowSave = Common.imageToSeeIshowDetele = false;
		// the server's image paths start again with its store: forget images cached from earlier tests
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	/** Runs the main looper until the condition holds (background tasks and replies run meanwhile). */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	public static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the clickable view showing this text, as a person would tap it. */
	public static void click(View root, String text) {
		View v = find(root, text, true);
		if (v == null) {
			fail("no view shows " + text);
		}
		v.performClick();
	}

	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Clicks the view with this onClick tag. */
	public static void clickTag(Activity a, String tag) {
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	public static View find(View v, String text) {
		return find(v, text, false);
	}

	static View find(View v, String text, boolean clickable) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()
				&& (!clickable || v.isClickable())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
