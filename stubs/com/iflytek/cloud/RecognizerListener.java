/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 * There is no speech service on this machine: see SpeechRecognizer. Called members only.
 */
package com.iflytek.cloud;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onEvent(int eventType, int arg1, int arg2, String msg);

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);
}
