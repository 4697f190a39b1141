package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
	private static final long MINUTE = 60 * 1000;

	@Before
	public void server() throws Exception {
		StandIn.restart();
	}

	private static String ago(long millis) {
		Date now = new Date();
		return new Post("", "").getDifference(new Date(now.getTime() - millis), now);
	}

	@Test
	public void differenceTellsMinutesOneHourOrHours() {
		assertEquals("vor 5 Minuten", ago(5 * MINUTE));
		assertEquals("vor einer Stunde", ago(90 * MINUTE));
		assertEquals("vor 3 Stunden", ago(185 * MINUTE));
		assertEquals("corrupted", new Post("", "").getDifference(null, new Date()));
	}

	@Test
	public void datumIsReadAsUtcInAnyDeviceZone() {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		String tenMinutesAgo = utc.format(new Date(System.currentTimeMillis() - 10 * MINUTE - 5000));
		TimeZone device = TimeZone.getDefault();
		try {
			for (String zone : new String[] { "UTC", "Europe/Berlin" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				assertEquals(zone, "vor 10 Minuten", new Post("Blitzer", tenMinutesAgo).getDatum());
			}
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void decodeJsonRefusesAMissingKey() throws Exception {
		assertEquals("a", Post.decodeJSON("{\"Posts\":[{\"msg\":\"a\",\"datum\":\"\"}]}")[0].getMsg());
		for (String json : new String[] { "{}", "{\"Posts\":[{\"msg\":\"a\"}]}" }) {
			try {
				Post.decodeJSON(json);
				throw new AssertionError(json);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void newPostsAreThoseWhoseMessageTheCacheLacks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.post("Alt");
		assertEquals("Alt", Post.getNewPosts(app)[0].getMsg());
		StandIn.post("Neu");
		Post[] fresh = Post.getNewPosts(app);
		assertEquals(1, fresh.length);
		assertEquals("Neu", fresh[0].getMsg());
		assertEquals(0, Post.getNewPosts(app).length);
	}

	@Test
	public void aReplyThatIsNoJsonLeavesTheCacheAlone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.post("Alt");
		Post.loadPostsFromServer(app);
		StandIn.broken("<html>Wartung</html>");
		try {
			Post.getNewPosts(app);
			throw new AssertionError("no JSON");
		} catch (JSONException expected) {
		}
		assertEquals("Alt", Post.loadPostsFromDisk(app)[0].getMsg());
	}
}
