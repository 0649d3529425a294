package com.talnodex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talnodex.server.MainStartUpHandler;
import com.talnodex.server.WorkConfig;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Job 9: the start-up sets the statistics alarm; when it fires in working hours the collected statistics are taken from the cache. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAlarmTest extends AppTestCase {

	@Test
	public void startUpAlarmFiresTheReceiverWhichTakesTheCachedStatistics() throws Exception {
		WorkConfig.signedIn(server, "13900000031");
		Application app = RuntimeEnvironment.getApplication();
		String cache = "TsStatistic_cached_" + app.getPackageName();
		try (FileOutputStream out = app.openFileOutput(cache, Context.MODE_PRIVATE)) {
			out.write("[{\"type\":\"sync\",\"data\":[]}]".getBytes(StandardCharsets.UTF_8));
		}

		new MainStartUpHandler(app, new Handler(Looper.getMainLooper()));
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(StatisticsReceiver.class.getName(), fired.getComponent().getClassName());
		// the receiver is declared, so the system can deliver the alarm to it
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(fired, 0).size());

		alarm.operation.send();
		assertTrue(waitFor(() -> !app.getFileStreamPath(cache).exists()));
		assertFalse(app.getFileStreamPath(cache).exists());
	}
}
