package com.talnodex.standin.server;

import java.io.File;
import java.io.IOException;

/**
 * The data file shipped with the stand-in (StandInServer.SEED): its rows (the enterprise setting,
 * customers, products, price list, dictionary) given to a server, as the start command gives them.
 */
public final class ShippedData {

	private ShippedData() {
	}

	public static void given(StandInServer server) throws IOException {
		Store shipped = Store.open(new File(StandInServer.SEED));
		synchronized (server.store()) {
			server.store().rows.putAll(shipped.rows);
		}
	}
}
