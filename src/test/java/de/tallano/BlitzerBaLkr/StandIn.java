package de.tallano.BlitzerBaLkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import standin.PostsServer;

/** The posts-server stand-in on one loopback port for all tests, waiting for the app's background work, and the list's rows. */
final class StandIn {
	static final String FAN = "fan-token";
	private static HttpServer server;

	/** Starts the server empty; the app's addresses point at its port, which stays. */
	static synchronized void restart() throws IOException {
		if (server == null) {
			server = PostsServer.start(0, FAN);
			String address = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("blitzer.url", address + "/getPosts.php");
			System.setProperty("facebook.graph.url", address);
		} else {
			int port = server.getAddress().getPort();
			server.stop(0);
			server = PostsServer.start(port, FAN);
		}
	}

	/** Puts a server on the same port that answers each request with 200 and this page, or for null drops it unanswered. */
	static synchronized void broken(String page) throws IOException {
		int port = server.getAddress().getPort();
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			if (page != null) {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(page.getBytes("UTF-8"));
			}
			exchange.close();
		});
		server.start();
	}

	static void post(String message) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("facebook.graph.url") + "/page/feed").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("access_token=" + FAN + "&message=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("the app's background work did not finish");
	}

	/** Waits for the report list and gives each row as time label, tab, message. */
	static String[] rows(Activity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) row.findViewById(R.id.timeLabel)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.descriptionLabel)).getText();
		}
		return rows;
	}
}
