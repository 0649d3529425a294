/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 * There is no speech service on this machine: see SpeechRecognizer. Called members only.
 */
package com.iflytek.cloud;

public class SpeechError {
	private final int errorCode;
	private final String description;

	SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	/** The description, followed by the error code when asked. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
