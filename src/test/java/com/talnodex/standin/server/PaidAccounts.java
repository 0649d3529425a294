package com.talnodex.standin.server;

/**
 * Test code only: marks a registered account formal (paid) in the stand-in's store. Purchase is
 * billing, which stays unpaid outside the tests; nothing under stubs/ or src/main sets this mark.
 */
public final class PaidAccounts {

	private PaidAccounts() {
	}

	public static void markPaid(StandInServer server, String phone) {
		synchronized (server.store()) {
			server.store().paidAccounts.add(phone);
		}
	}
}
