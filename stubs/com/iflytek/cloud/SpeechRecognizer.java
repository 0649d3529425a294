/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 * There is no speech service on this machine: see SpeechRecognizer. Called members only.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * No recogniser is here: the init listener is told NO_SERVICE, and startListening answers
 * NO_SERVICE and reports it to the listener's onError on the main thread; nothing is ever heard.
 */
public class SpeechRecognizer {
	/** Error code for "no speech service". */
	static final int NO_SERVICE = 21001;
	static final String NO_SERVICE_TEXT = "没有语音服务";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(NO_SERVICE);
				}
			});
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new SpeechError(NO_SERVICE, NO_SERVICE_TEXT));
				}
			});
		}
		return NO_SERVICE;
	}

	public void stopListening() {
	}

	public void cancel() {
	}

	public boolean isListening() {
		return false;
	}

	/** Drops what is still posted to the listeners; nothing else is held. */
	public boolean destroy() {
		handler.removeCallbacksAndMessages(null);
		return true;
	}
}
