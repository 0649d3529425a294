/*
 * Checks sign-in against a previous day's record: a late row for yesterday is written straight
 * into the local table, then two sign-ins go through AttendanceHandler. Uploads finish in the
 * background, so each check polls with waitFor.
 */
package com.talnodex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.talnodex.dao.Attendance;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceHandlerTest extends AppTestCase {

	/**
	 * Work starts at 00:00, so a sign-in now is late; after a late sign-in on the previous
	 * workday it is the second late day in a row, and the screen's tip says so. A later second
	 * sign-in keeps the earlier time.
	 */
	@Test
	public void lateSignInContinuesTheStreakAndKeepsTheEarliestTime() throws Exception {
		WorkConfig.signedIn(server, "13900000077");
		Application app = RuntimeEnvironment.getApplication();
		long today = DeviceTools.getTodayMills();
		ContentValues yesterday = new ContentValues();
		// The row is keyed by the previous day's start, checked in an hour after it, marked late
		// with a streak count of 1.
		yesterday.put("milliscond", today - AttendanceHandler.DAY_MILLSECONDS);
		yesterday.put("type", AttendanceHandler.SIGN_IN);
		yesterday.put("check_time", today - AttendanceHandler.DAY_MILLSECONDS + 3600000);
		yesterday.put("check_type", AttendanceHandler.GO_TO_WORK_LATE);
		yesterday.put("count", 1);
		DbOperator.getInstance(app).insertSql("v40_bd_attendance", null, yesterday);

		AttendanceHandler handler = new AttendanceHandler(app);
		handler.upload("gps", 39.913, 116.4108, AttendanceHandler.SIGN_IN, "王府井大街", "王府井书店", "", "");
		// upload returns before the record exists, so the test waits for it.
		assertTrue(waitFor(() -> handler.getAttendancesByMillis(today, AttendanceHandler.SIGN_IN) != null));
		Attendance first = handler.getAttendancesByMillis(today, AttendanceHandler.SIGN_IN);
		assertEquals(AttendanceHandler.GO_TO_WORK_LATE, first.getCheck_type());
		// Yesterday's count of 1 plus today's late sign-in gives 2.
		assertEquals(2, first.getCount());
		assertEquals("连续迟到2天，小心领导批斗！", handler.getCheckDesc());

		handler.upload("gps", 39.913, 116.4108, AttendanceHandler.SIGN_IN, "王府井大街", "王府井书店", "", "");
		// Both sign-ins reach the server as two rows under the account.
		assertTrue(waitFor(() -> server.store().rows("chockingIn", "13900000077", 0).size() == 2));
		// The local record still holds the first sign-in's time.
		assertEquals(first.getCheck_time(), handler.getAttendancesByMillis(today, AttendanceHandler.SIGN_IN).getCheck_time());
	}
}
