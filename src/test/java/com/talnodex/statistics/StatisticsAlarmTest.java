package com.talnodex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talnodex.server.MainStartUpHandler;
import com.talnodex.server.WorkConfig;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start-up sets the statistics alarm; when it fires in working hours the collected statistics reach the server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAlarmTest extends AppTestCase {

	@Test
	public void startUpAlarmFiresTheReceiverWhichSendsTheCollectedStatistics() throws Exception {
		WorkConfig.signedIn(server, "13900000031");
		Application app = RuntimeEnvironment.getApplication();

		new MainStartUpHandler(app, new Handler(Looper.getMainLooper()));
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(StatisticsReceiver.class.getName(), fired.getComponent().getClassName());
		// the receiver is declared, so the system can deliver the alarm to it
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(fired, 0).size());

		// the receiver collects the device's state and sends it; the server keeps it
		alarm.operation.send();
		assertTrue(waitFor(() -> !uplinks(server, "statistics").isEmpty()));
		Store.Uplink sent = uplinks(server, "statistics").get(0);
		assertEquals("13900000031", sent.user);
		assertTrue(sent.body, sent.body.contains("\"type\":\"collect\"") && sent.body.contains("\"subtype\":\"collectGps\""));
		// the cache is deleted once the server has taken it
		assertTrue(waitFor(() -> !app.getFileStreamPath("TsStatistic_cached_" + app.getPackageName()).exists()));
	}
}
