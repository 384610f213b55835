/*
 * Finds the activity the manifest marks as launcher through the package manager's launch intent,
 * runs it through Robolectric's full create, start and resume setup, and passes if its window's
 * decor view is shown.
 */
package com.garlelin.dangcheyuan;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

/** Starts the app as the launcher does: the launcher activity of the manifest, with the server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherStarts() throws Exception {
		TestUi.server();
		// Reading the launch intent follows whichever activity the manifest declares, rather than
		// naming one here.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garlelin.dangcheyuan");
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("Started " + cls.getSimpleName());
		assertTrue(a.getWindow().getDecorView().isShown());
	}
}
