package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlitzerBaLkrActivityTest {

	@Before
	public void server() throws Exception {
		StandIn.restart();
	}

	@Test
	public void listShowsTheServersPostsNewestFirst() throws Exception {
		StandIn.post("Hallstadt, Bamberger Str.");
		StandIn.post("Berliner Ring");
		BlitzerBaLkrActivity activity = Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup().get();
		ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertEquals("Lade. Bitte Warten...", shadowOf(dialog).getMessage().toString());

		assertEquals("[vor 0 Minuten\tBerliner Ring, vor 0 Minuten\tHallstadt, Bamberger Str.]",
				Arrays.toString(StandIn.rows(activity)));
		assertFalse(dialog.isShowing());
		assertEquals(2, Post.loadPostsFromDisk(activity).length);
	}

	@Test
	public void noPostsShowsThePlaceholderRow() throws Exception {
		BlitzerBaLkrActivity activity = Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup().get();
		assertEquals("[\tKeine Blitzermeldungen vorhanden.]", Arrays.toString(StandIn.rows(activity)));
	}

	@Test
	public void failedDownloadClosesTheDialogAndSaysSo() throws Exception {
		StandIn.broken(null);
		Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup();
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Die Blitzermeldungen konnten nicht geladen werden.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void buttonsOpenInfoReportAndSponsor() {
		BlitzerBaLkrActivity activity = Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup().get();
		activity.findViewById(R.id.infoButton).performClick();
		assertEquals(ImpressumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.meldenButton).performClick();
		assertEquals(BlitzerMeldenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.logoButton).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.sponsor.example/", browser.getDataString());
	}
}
