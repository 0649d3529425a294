/*
 * Signs a user in and runs the start-up handler, then finds the intent it issued for
 * SOSLocationService and runs that service by hand. It then polls until the server holds exactly
 * one GPS row for the user. That row's coordinates must equal the known GCJ-02 fix converted to
 * WGS-84. Finally it polls the local ixnofen_gps_db until its only row has status "1".
 */
package com.ixnofen.soslocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.server.WorkConfig;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.db.DbOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SOSLocationServiceTest extends AppTestCase {

	private static final String USER = "13900000088";

	/**
	 * The services the first sync starts include the timed location: within working hours it
	 * takes a fix (location.properties, GCJ-02), keeps it in ixnofen_gps_db as WGS-84 and uploads
	 * it; the row is marked uploaded once the server has it.
	 */
	@Test
	public void firstSyncStartsTimedLocationThatKeepsAndUploadsPositions() throws Exception {
		WorkConfig.signedIn(server, USER);
		Application app = RuntimeEnvironment.getApplication();
		// Under Robolectric, starting services only records their intents; nothing runs until a
		// test drives them.
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).startService();
		Intent timed = startedService(SOSLocationService.class.getName());
		assertNotNull("timed location started", timed);
		// Runs the recorded intent with flags 0 and start id 1.
		Robolectric.buildService(SOSLocationService.class, timed).create().startCommand(0, 1);

		assertTrue("position uploaded", waitFor(() -> server.store().rows("gps", USER, 0).size() == 1));
		JsonObject held = server.store().rows("gps", USER, 0).get(0).getAsJsonObject();
		// The expected position is derived from the fix with the same converter, and compared
		// within 1e-7 degrees.
		double[] wgs = UtilConverter.gcj02ToWgs84(39.91300, 116.41080);
		assertEquals(wgs[0], held.get("latitude").getAsDouble(), 1e-7);
		assertEquals(wgs[1], held.get("longitude").getAsDouble(), 1e-7);
		assertEquals("gps", held.get("locationType").getAsString());
		// Statuses are concatenated in id order, so "1" means exactly one row, and that row is
		// marked uploaded.
		assertTrue("row marked uploaded", waitFor(() -> statusOfRows(app).equals("1")));
	}

	private static Intent startedService(String className) {
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		// Each call removes the intent it returns, so non-matching intents are consumed, and later
		// searches will not see them.
		while ((next = shadow.getNextStartedService()) != null) {
			if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	private static String statusOfRows(Application app) {
		StringBuilder statuses = new StringBuilder();
		// Ordering by id keeps the concatenated statuses in a fixed order.
		Cursor c = DbOperator.getInstance(app).query("ixnofen_gps_db", null, null, null, null, null, "id");
		while (c.moveToNext()) {
			statuses.append(c.getString(c.getColumnIndex("status")));
		}
		c.close();
		return statuses.toString();
	}
}
