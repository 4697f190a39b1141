/*
 * Stand-in for the Facebook SDK's asynchronous Graph requests. It sends the request with the
 * session's access_token to Facebook.GRAPH_URL on a worker thread and hands the answer to the
 * listener on that same thread.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = send(graphPath, params, httpMethod);
					JSONObject answer = response.startsWith("{") ? new JSONObject(response) : new JSONObject();
					JSONObject error = answer.optJSONObject("error");
					if (error == null) listener.onComplete(response, state);
					else listener.onFacebookError(new FacebookError(error.optString("message"),
							error.optString("type", null), error.optInt("code")), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				} catch (JSONException e) {
					listener.onIOException(new IOException(e), state);
				}
			}
		}.start();
	}

	private String send(String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder form = new StringBuilder("access_token=");
		form.append(URLEncoder.encode(String.valueOf(facebook.getAccessToken()), "UTF-8"));
		for (String key : params.keySet()) {
			form.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Facebook.GRAPH_URL + "/" + graphPath).openConnection();
		connection.setRequestMethod(httpMethod);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		connection.getResponseCode();
		InputStream error = connection.getErrorStream();
		try (InputStream in = error != null ? error : connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
