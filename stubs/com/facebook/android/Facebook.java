/*
 * Stand-in for the Facebook SDK's session and sign-in, which are not rebuilt here. authorize starts
 * a sign-in screen for a result; whatever answers it (the host, as the sign-in app would) hands
 * back access_token and expires_in, which authorizeCallback turns into the session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	/** Where AsyncFacebookRunner sends its requests: by default the posts-server stand-in. */
	public static final String GRAPH_URL = System.getProperty("facebook.graph.url", "http://127.0.0.1:8080");
	public static final String AUTHORIZE = "com.facebook.android.AUTHORIZE";
	public static final int AUTHORIZE_REQUEST = 0xFB;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener authorizeListener;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorizeListener = listener;
		Intent intent = new Intent(AUTHORIZE);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", String.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST || authorizeListener == null) return;
		Bundle values = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		String error = values.getString("error");
		if (resultCode == Activity.RESULT_OK && error == null && values.getString("access_token") != null) {
			setAccessToken(values.getString("access_token"));
			Object expiresIn = values.get("expires_in");
			long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn.toString());
			setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
			authorizeListener.onComplete(values);
		} else if (resultCode == Activity.RESULT_CANCELED && error == null) {
			authorizeListener.onCancel();
		} else {
			authorizeListener.onError(new DialogError(error != null ? error : "Sign-in gave no access token"));
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
