package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ImpressumActivityTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static boolean pushState() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", 0).getBoolean("PushState", true);
	}

	private static void assertPollScheduled() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(PushReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void linksOpenMailChooserAndPages() {
		Activity activity = Robolectric.buildActivity(ImpressumActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		int[] mails = { R.id.fabianMail, R.id.sebastianMail, R.id.huemmerMail };
		String[] addresses = { "autor1@mail.example", "autor2@mail.example", "kontakt@sponsor.example" };
		for (int i = 0; i < mails.length; i++) {
			activity.findViewById(mails[i]).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertArrayEquals(new String[] { addresses[i] }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
		int[] links = { R.id.sebastianWeb, R.id.huemmerWeb, R.id.sponsorButton };
		String[] pages = { "http://www.entwickler.example/", "http://www.sponsor.example/", "http://www.sponsor.example/" };
		for (int i = 0; i < links.length; i++) {
			activity.findViewById(links[i]).performClick();
			assertEquals(pages[i], shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void pushSwitchStoresStateAndSchedulesPoll() {
		Activity activity = Robolectric.buildActivity(ImpressumActivity.class).setup().get();
		CheckBox pushSwitch = (CheckBox) activity.findViewById(R.id.pushSwitch);
		assertTrue(pushSwitch.isChecked());
		assertNull(alarms().getNextScheduledAlarm());

		pushSwitch.performClick();
		assertFalse(pushState());
		assertNull(alarms().getNextScheduledAlarm());
		assertFalse(((CheckBox) Robolectric.buildActivity(ImpressumActivity.class).setup().get()
				.findViewById(R.id.pushSwitch)).isChecked());

		pushSwitch.performClick();
		assertTrue(pushState());
		assertPollScheduled();
	}

	@Test
	public void mainScreenSchedulesPollOnlyWhilePushIsOn() throws Exception {
		StandIn.restart();
		Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup();
		assertPollScheduled();
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", 0).edit().putBoolean("PushState", false).commit();
		Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup();
		assertNull(alarms().getNextScheduledAlarm());
	}
}
