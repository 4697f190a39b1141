/* Stand-in for the Facebook SDK's error of a failed sign-in screen. */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
