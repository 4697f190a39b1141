package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void cacheHoldsOnePost() throws Exception {
		StandIn.restart();
		StandIn.post("Alt: Memmelsdorfer Str.");
		Post.loadPostsFromServer(app);
	}

	/** Runs the alarm's broadcast and waits until its download has ended. */
	private void alarm() throws Exception {
		app.sendBroadcast(new Intent(app, PushReceiver.class));
		StandIn.waitFor(() -> app.getSharedPreferences("receiver_data", 0).contains("loading"));
	}

	@Test
	public void notifiesOfNewPostsAndReschedules() throws Exception {
		StandIn.post("Neu: Hauptsmoorstr.");
		StandIn.post("Neu: Zollnerstr.");
		long start = System.currentTimeMillis();
		alarm();

		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(1);
		assertEquals("Neuer Blitzer", notification.tickerText.toString());
		assertEquals("Blitzer - Bamberg und Landkreis", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Neu: Hauptsmoorstr.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(BlitzerBaLkrActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(PushReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		long delay = next.triggerAtTime - start;
		assertTrue(delay >= 5 * 60 * 1000 && delay < 6 * 60 * 1000);
	}

	@Test
	public void nothingNewNotifiesNothingAndPushOffSchedulesNothing() throws Exception {
		app.getSharedPreferences("PrefsFile", 0).edit().putBoolean("PushState", false).commit();
		alarm();
		assertEquals(0, notifications.size());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
