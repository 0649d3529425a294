/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 * There is no speech service on this machine: see SpeechRecognizer. Called members only.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(params);
	}
}
