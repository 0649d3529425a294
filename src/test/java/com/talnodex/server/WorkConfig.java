package com.talnodex.server;

import android.content.Context;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.user.AccountSteps;

import org.robolectric.RuntimeEnvironment;

/** Set-up the attendance and location tests share: a signed-in user and the enterprise's work settings. */
public final class WorkConfig {

	private WorkConfig() {
	}

	/** The state a normal login leaves: the account is the user id the app sends as deviceId. */
	public static void signedIn(String account) {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount(account);
		PersistentSharedConfig.LoginConfig.setLoginMode(2);
	}

	/**
	 * The enterprise's configuration as the login answer carries it (confData), applied the way
	 * login applies it: attendance and timed location on, every day from begin to end ("HH:mm"),
	 * a fix every intervalSeconds.
	 */
	public static void everyDay(String begin, String end, int intervalSeconds) {
		Context context = RuntimeEnvironment.getApplication();
		String location = "{\"activate\":\"0\",\"beginTime\":\"" + begin + "\",\"endTime\":\"" + end
				+ "\",\"locPeriod\":\"1,2,3,4,5,6,7\",\"locInterval\":" + intervalSeconds + "}";
		new ConfigHandler(context).setConfig("[{\"type\":\"location\",\"value\":{\"attendLocation\":" + location
				+ ",\"travelLocation\":" + location + "}}]");
	}
}
