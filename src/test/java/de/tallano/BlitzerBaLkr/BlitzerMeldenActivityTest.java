package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlitzerMeldenActivityTest {

	@Before
	public void server() throws Exception {
		StandIn.restart();
	}

	private static BlitzerMeldenActivity start() {
		return Robolectric.buildActivity(BlitzerMeldenActivity.class).setup().get();
	}

	private static void saveToken(String token, long expires) {
		RuntimeEnvironment.getApplication().getSharedPreferences("BlitzerMeldenActivity", 0).edit()
				.putString("access_token", token).putLong("access_expires", expires).commit();
	}

	private static void melden(Activity activity, String message) {
		((EditText) activity.findViewById(R.id.blitzerMessage)).setText(message);
		activity.findViewById(R.id.meldenButton).performClick();
	}

	@Test
	public void signedInReportIsPostedToThePageAndClosesTheScreen() throws Exception {
		BlitzerMeldenActivity activity = start();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Facebook.AUTHORIZE, signIn.getAction());
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
				new Intent().putExtra("access_token", StandIn.FAN).putExtra("expires_in", "3600"));
		assertNull(shadowOf(start()).getNextStartedActivityForResult());

		melden(activity, "Blitzer an der Kettenbrücke");
		Dialog dialog = ShadowProgressDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		StandIn.waitFor(activity::isFinishing);
		assertFalse(dialog.isShowing());
		assertEquals("Blitzer an der Kettenbrücke", Post.loadPostsFromServer(activity)[0].getMsg());
	}

	@Test
	public void error210AsksForALikeAndOtherErrorsAndNetworkFailuresAreUnknown() throws Exception {
		saveToken("no-fan", 0);
		BlitzerMeldenActivity activity = start();
		melden(activity, "Blitzer Pödeldorfer Str.");
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Du musst zuerst auf Facebook unsere Seite \"liken\"", ShadowToast.getTextOfLatestToast());

		saveToken(StandIn.FAN, 0);
		activity = start();
		ShadowToast.reset();
		melden(activity, "");
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Es ist ein unbekannter Fehler aufgetreten.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, Post.loadPostsFromServer(activity).length);

		StandIn.broken(null);
		ShadowToast.reset();
		melden(activity, "Blitzer Pödeldorfer Str.");
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Es ist ein unbekannter Fehler aufgetreten.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void expiredTokenAsksForSignInAndCancelClosesTheScreen() {
		saveToken(StandIn.FAN, System.currentTimeMillis() - 1000);
		BlitzerMeldenActivity activity = start();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
