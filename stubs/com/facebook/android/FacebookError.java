/* Stand-in for the Facebook SDK's error of a Graph answer: its message, type and code. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private final String errorType;
	private final int errorCode;

	public FacebookError(String message, String errorType, int errorCode) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
