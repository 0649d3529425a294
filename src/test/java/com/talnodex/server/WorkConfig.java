package com.talnodex.server;

import com.talnodex.standin.server.ShippedData;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.workinfo.CircleSteps;

/** Set-up the attendance and location tests share: a signed-in user of an enterprise with its work settings. */
public final class WorkConfig {

	private WorkConfig() {
	}

	/**
	 * The server holds the shipped data file, whose enterprise setting has attendance and timed
	 * location on every day from 00:00 to 23:59, a fix every 300 s; the account logs in on the
	 * login screen, whose answer carries that setting (confData) to the app.
	 */
	public static void signedIn(StandInServer server, String account) throws Exception {
		ShippedData.given(server);
		CircleSteps.loggedIn(server, account, true);
	}
}
