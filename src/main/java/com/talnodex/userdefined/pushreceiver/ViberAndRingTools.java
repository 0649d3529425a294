/*
 * Plays the one-second vibration and the ring.mp3 asset used as the push reminder, through a
 * lazily created singleton. warn is the only public method that plays anything, and it does both
 * only when PersistentSharedConfig.isDistrub returns true.
 */
package com.talnodex.userdefined.pushreceiver;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;

import java.io.IOException;

/**
 * 类描述：振动和铃声处理辅助类
 */
public class ViberAndRingTools {
	private Context context = null;
	private static ViberAndRingTools instance = null;

	public ViberAndRingTools(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Keeps the context from the first call until clean() clears it.
	 */
	public static ViberAndRingTools getInstance(Context c) {
		if (instance == null) {
			instance = new ViberAndRingTools(c);
		}
		return instance;
	}

	public static void clean() {
		instance = null;
	}

	private void viber() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000L);
	}

	private void ring() {
		// A new player is created for each ring, so overlapping reminders play independently.
		MediaPlayer mediaplayer = new MediaPlayer();
		mediaplayer.reset();
		AssetFileDescriptor assetFileDescriptor = null;
		boolean started = false;
		try {
			assetFileDescriptor = context.getAssets().openFd("ring.mp3");
			mediaplayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			mediaplayer.setAudioStreamType(2);//2表示铃声音频流
			mediaplayer.prepare();
			// Once playback ends the player releases itself; the started flag below keeps the
			// finally block from releasing it a second time.
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaplayer.start();
			started = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// If any step failed before start, the player never plays and is released here
			// instead.
			if (!started) {
				mediaplayer.release();
			}
			if (assetFileDescriptor != null) {
				try {
					assetFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void warn() {
		if (PersistentSharedConfig.isDistrub(context)) {
			viber();
			ring();
		}
	}

}
