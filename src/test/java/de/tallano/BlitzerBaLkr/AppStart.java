package de.tallano.BlitzerBaLkr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
		ListView list = (ListView) Robolectric.buildActivity(launcher, launch).setup().get().findViewById(R.id.list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.timeLabel)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.descriptionLabel)).getText());
		}
	}
}
