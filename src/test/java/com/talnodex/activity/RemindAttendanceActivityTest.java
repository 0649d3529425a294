/*
 * Checks the attendance reminder end to end. The screen's switch and choice list start the
 * reminder service, which the test runs by hand with the recorded intent so that it sets an alarm.
 * The alarm's intent is then run through the service again to post the notification, whose tap
 * opens the attendance screen. A second test starts the service with reminding on and then off,
 * and expects the alarm to be gone. A recursive helper finds the choice dialog's list.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.server.WorkConfig;
import com.talnodex.service.RemindAttendanceService;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindAttendanceActivityTest extends AppTestCase {

	/**
	 * The reminder screen of the attendance screen: switched on with "15 minutes after work", it
	 * has the service set an alarm for 15 minutes after today's end of work (the enterprise's
	 * setting from the login: 00:00 to 23:59); the alarm's notification opens the attendance screen.
	 */
	@Test
	public void reminderSwitchedOnNotifiesAfterWorkAndOpensAttendance() throws Exception {
		WorkConfig.signedIn(server, "13900000028");
		Application app = RuntimeEnvironment.getApplication();
		RemindAttendanceActivity remind = Robolectric.buildActivity(RemindAttendanceActivity.class).setup().get();

		((CheckBox) remind.findViewById(R.id.rb_status)).setChecked(true);
		// Switching the reminder on reveals the work-time rows.
		assertEquals(View.VISIBLE, remind.findViewById(R.id.rl_work).getVisibility());
		remind.findViewById(R.id.rl_end_work).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView list = listIn(choices.getWindow().getDecorView());
		// The row view is passed as null and the choice is made by position: position 2 shows as
		// 15分钟.
		list.performItemClick(null, 2, 2);
		assertEquals("15分钟", ((TextView) remind.findViewById(R.id.end_work)).getText().toString());
		// Leaving the screen finishes it and starts the service.
		remind.findViewById(R.id.top_left_text).performClick();
		assertTrue(remind.isFinishing());

		// Robolectric records started services without running them, so the service is built from
		// the recorded intent.
		Intent set = Shadows.shadowOf(app).getNextStartedService();
		assertEquals("com.talnodex.SET_REMIND_ATTENDANCE_ACTION", set.getAction());
		assertTrue(set.getBooleanExtra("remind", false));
		Robolectric.buildService(RemindAttendanceService.class, set).create().startCommand(0, 1);

		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		Calendar at = Calendar.getInstance();
		long now = at.getTimeInMillis();
		at.set(Calendar.HOUR_OF_DAY, 23);
		at.set(Calendar.MINUTE, 59);
		at.set(Calendar.SECOND, 0);
		at.add(Calendar.MINUTE, 15);
		// The alarm is compared as a delay from elapsed realtime, with one minute of slack for the
		// seconds and milliseconds left in "at". At 22:00, for example, the target is 23:59 plus
		// 15 minutes, which is 00:14 the next day, a delay of 2 h 14 min.
		assertEquals(at.getTimeInMillis() - now, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 60000);
		Intent fire = Shadows.shadowOf(alarm.operation).getSavedIntent();
		// The alarm's intent carries attendanceType 1.
		assertEquals(1, fire.getIntExtra("attendanceType", -1));

		// Running the service with the alarm's intent is what posts the notification.
		Robolectric.buildService(RemindAttendanceService.class, fire).create().startCommand(0, 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您应该下班签退了，别忘记哦", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(AttendanceManageActivity.class.getName(), open.getComponent().getClassName());
	}

	/** Switching the reminder off takes back the pending reminder. */
	@Test
	public void reminderSwitchedOffCancelsTheAlarm() throws Exception {
		WorkConfig.signedIn(server, "13900000028");
		Application app = RuntimeEnvironment.getApplication();
		Intent on = new Intent("com.talnodex.SET_REMIND_ATTENDANCE_ACTION").putExtra("remind", true);
		Robolectric.buildService(RemindAttendanceService.class, on).create().startCommand(0, 1);
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertNotNull(alarms.peekNextScheduledAlarm());

		Intent off = new Intent("com.talnodex.SET_REMIND_ATTENDANCE_ACTION").putExtra("remind", false);
		// The same action with remind set to false.
		Robolectric.buildService(RemindAttendanceService.class, off).create().startCommand(0, 2);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/**
	 * Searches the view tree depth-first and returns the first ListView found, or null when there
	 * is none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
