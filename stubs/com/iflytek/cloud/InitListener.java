/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 * There is no speech service on this machine: see SpeechRecognizer. Called members only.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
