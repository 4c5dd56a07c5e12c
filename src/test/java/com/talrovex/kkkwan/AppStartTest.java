/*
 * Checks under Robolectric that the manifest's application class is created and becomes the
 * singleton. It also checks that building the activity from the package's launch intent records
 * that activity as the application's main activity.
 */
package com.talrovex.kkkwan;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void manifestStartsApplicationAndLauncherBecomesMainActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof QDApplication);
		assertSame(app, QDApplication.getInstance());
		assertTrue(app.getBaseContext() != null);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the launch intent instead of being named, so the test
		// follows whichever activity the manifest declares.
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
		// sMainActivity is private, so it is read by reflection; get(null) works because the field
		// is static.
		Field main = QDApplication.class.getDeclaredField("sMainActivity");
		main.setAccessible(true);
		assertSame(activity, main.get(null));

		System.out.println("application: " + app.getClass().getName() + ", onCreate ran: "
				+ (QDApplication.getInstance() == app) + ", main activity: " + main.get(null).getClass().getName());
	}
}
