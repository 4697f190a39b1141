package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class BlitzerBaLkrActivityTest {

	@Before
	public void server() throws Exception {
		StandIn.restart();
	}

	private String[] rows(BlitzerBaLkrActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) row.findViewById(R.id.timeLabel)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.descriptionLabel)).getText();
		}
		return rows;
	}

	@Test
	public void listShowsTheServersPostsNewestFirst() throws Exception {
		StandIn.post("Hallstadt, Bamberger Str.");
		StandIn.post("Berliner Ring");
		BlitzerBaLkrActivity activity = Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup().get();
		ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertEquals("Lade. Bitte Warten...", shadowOf(dialog).getMessage().toString());

		assertEquals("[vor 0 Minuten|Berliner Ring, vor 0 Minuten|Hallstadt, Bamberger Str.]",
				java.util.Arrays.toString(rows(activity)));
		assertFalse(dialog.isShowing());
		assertEquals(2, Post.loadPostsFromDisk(activity).length);
	}

	@Test
	public void noPostsShowsThePlaceholderRow() throws Exception {
		BlitzerBaLkrActivity activity = Robolectric.buildActivity(BlitzerBaLkrActivity.class).setup().get();
		assertEquals("[|Keine Blitzermeldungen vorhanden.]", java.util.Arrays.toString(rows(activity)));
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
