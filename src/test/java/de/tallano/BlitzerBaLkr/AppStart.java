package de.tallano.BlitzerBaLkr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under its host: launches the manifest's launcher activity against the posts
 * server at -Dblitzer.url and prints each row of the report list. Run by the README, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		for (String row : StandIn.rows(Robolectric.buildActivity(launcher, launch).setup().get())) {
			System.out.println(row);
		}
	}
}
