/*
 * Runs settings flows against the test server with Robolectric. The password test changes the
 * password through the verify and reset screens, then runs LoginService once and checks that its
 * sync imports a product the server added and never sends the user to the welcome screen. The
 * work-circle test saves a rights choice on leaving its screen and checks that a later IM sync
 * keeps it in the preference cache. Two no-disturb tests pick a time window through dialogs, then
 * check that IM sound and vibration are off, that the service arms an alarm for the window's end,
 * and that a restart with no intent keeps them off.
 */
package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.service.AutoDistrubService;
import com.talnodex.service.LoginService;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.talnodex.fuda.salemap.R;

/** Settings: the changed password keeps the login valid at the next re-validation, whose sync brings new data; work-circle rights; no-disturb. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

	/**
	 * Login phone, used as the account key in the server store and as the prefix of the cached
	 * rights key.
	 */
	private static final String PHONE = "13900000402";

	@Test
	public void changedPasswordIsKeptForTheNextRevalidation() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		SelfInfoActivity settings = MoreSteps.open(main, R.id.setting, SelfInfoActivity.class);
		VerifyPasswordActivity verify = MoreSteps.open(settings, R.id.login_password, VerifyPasswordActivity.class);
		((EditText) verify.findViewById(R.id.old_password)).setText("secret1");
		verify.findViewById(R.id.splash_next).performClick();
		// The verify screen starts the reset screen once the old password passes; waitAndOpen
		// builds it from the intent the app started.
		ResetPasswordActivity reset = (ResetPasswordActivity) waitAndOpen(ResetPasswordActivity.class);
		((EditText) reset.findViewById(R.id.splash_input_passwords)).setText("secret2");
		reset.findViewById(R.id.splash_next).performClick();
		assertTrue(waitFor(() -> "重置密码成功！".equals(ShadowToast.getTextOfLatestToast())));
		// The server keeps the MD5 string from SplashUtils, so an equal hash shows the reset
		// reached the account.
		assertEquals(SplashUtils.getMD5Str("secret2"), server.store().accounts.get(PHONE).password);

		// the back office adds a product after the first sync
		int products = DbOperator.getInstance(main).getCounts("select count(*) from v30_md_product");
		// The product count is taken before the row is added, so the later check expects exactly
		// one more product.
		JsonObject product = new JsonObject();
		product.addProperty("code", "P900");
		product.addProperty("name", "新品种子");
		server.store().addRow("productV302", null, product);
		// startCommand(0, 1) delivers a single start with flags 0 and start id 1; the service then
		// re-validates the login and starts a sync.
		ServiceController<LoginService> controller = Robolectric.buildService(LoginService.class).create().startCommand(0, 1);
		// The service stopping itself marks the end of its re-validation; waitFor returns whether
		// that happened in time.
		assertTrue(waitFor(() -> Shadows.shadowOf(controller.get()).isStoppedBySelf()));
		// as a device does, the system destroys the service that stopped itself; the sync it started runs on
		controller.destroy();
		// The new product appearing in the local table shows that the sync kept running after the
		// service was destroyed.
		assertTrue(waitFor(() -> DbOperator.getInstance(main).getCounts("select count(*) from v30_md_product") == products + 1));
		// a refused re-validation would send the user to the welcome screen to log in again
		Intent next;
		// Drains every activity the main screen started; any one of them being the welcome screen
		// fails the test.
		while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
			assertNotEquals(MainWelcomeActivity.class.getName(), next.getComponent().getClassName());
		}
		assertEquals(2, PersistentSharedConfig.LoginConfig.getLoginMode());
	}

	/** The work-circle rights chosen on leaving the screen reach the server and survive the next IM sync. */
	@Test
	public void workCircleRightsReachTheServerAndSurviveTheImSync() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		SelfInfoActivity settings = MoreSteps.open(main, R.id.setting, SelfInfoActivity.class);
		WorkRingManagerActivity rights = MoreSteps.open(settings, R.id.info_work_ring, WorkRingManagerActivity.class);
		// Choosing the own row and then tapping the top-left text finishes the screen, which is
		// when the choice is sent.
		rights.findViewById(R.id.rl_own).performClick();
		rights.findViewById(R.id.top_left_text).performClick();
		assertTrue(rights.isFinishing());
		// Exactly one circleAuth row under this phone means the rights were sent once.
		assertTrue(waitFor(() -> server.store().rows("circleAuth", PHONE, 0).size() == 1));

		// Cache key for the user's own rights, prefixed with the phone.
		String key = PHONE + "_selfAuthType";
		// Single-element array so the callback lambda can store its result for the test to poll;
		// it stays null until the callback runs.
		Boolean[] synced = new Boolean[1];
		new AutoSynczation(main, (ok, type) -> synced[0] = ok).initalSyncIM("im");
		assertTrue(waitFor(() -> Boolean.TRUE.equals(synced[0])));
		// The cached rights must still read 2 once the IM sync has finished.
		assertEquals("2", SharedPreferenceTools.getInstance(main).getCache(key));
	}

	/** No-disturb from now on: IM notifications go quiet and the service is woken at the window's end. */
	@Test
	public void noDisturbWindowMutesImAndArmsItsServiceForTheEnd() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		SelfInfoActivity settings = MoreSteps.open(main, R.id.setting, SelfInfoActivity.class);
		NoDisturbMode mode = MoreSteps.open(settings, R.id.setting_msg_mode, NoDisturbMode.class);
		// The window starts at the current hour and minute and ends two hours later, so the
		// present moment lies inside it when the switch is turned on.
		Calendar now = Calendar.getInstance();
		pick(mode, R.id.start_time_rl, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// Cloned so that adding two hours leaves now untouched; Calendar.add rolls past midnight,
		// so 23:10 becomes 01:10.
		Calendar end = (Calendar) now.clone();
		end.add(Calendar.HOUR_OF_DAY, 2);
		pick(mode, R.id.end_time_rl, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
		mode.findViewById(R.id.switch_mode).performClick();
		// Turning the mode on inside the window mutes IM sound and vibration at once.
		assertFalse(EMChatManager.getInstance().getChatOptions().getNotifyBySoundAndVibrate());

		// Leaving the screen starts services; the loop below skips the other started services
		// until the one with the start action appears.
		mode.findViewById(R.id.top_activity_call_back).performClick();
		Intent start;
		do {
			start = Shadows.shadowOf(mode).getNextStartedService();
		} while (!"com.talnodex.START_DISTURB_SERVICE_ACTION".equals(start.getAction()));
		assertEquals(AutoDistrubService.class.getName(), mode.getPackageManager().resolveService(start, 0).serviceInfo.name);
		// Started by hand because the test runner does not start services from intents; this runs
		// the code that schedules the end alarm.
		Robolectric.buildService(AutoDistrubService.class, start).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// Keeps the last scheduled alarm whose pending intent carries the disturb action and
		// ignores all others.
		for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf((AlarmManager) mode.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (a.operation != null && "com.talnodex.DISTURB_SERVICE_ACTION".equals(Shadows.shadowOf(a.operation).getSavedIntent().getAction())) {
				alarm = a;
			}
		}
		// the alarm's implicit intent, as the system resolves it within the app
		Intent inApp = new Intent(Shadows.shadowOf(alarm.operation).getSavedIntent()).setPackage(mode.getPackageName());
		assertEquals(AutoDistrubService.class.getName(), mode.getPackageManager().resolveService(inApp, 0).serviceInfo.name);
		// Minutes from the emulated elapsed clock to the trigger; integer division truncates, so
		// 119 minutes and 20 seconds counts as 119, and the 118 to 120 range absorbs the seconds
		// lost when only hour and minute were picked.
		long inMinutes = (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 60000;
		assertTrue(String.valueOf(inMinutes), inMinutes >= 118 && inMinutes <= 120);
	}

	/** Inside a no-disturb window that ends soon, the host restarting the killed service keeps IM notifications quiet. */
	@Test
	public void restartedNoDisturbServiceKeepsImQuietInsideTheWindow() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		SelfInfoActivity settings = MoreSteps.open(main, R.id.setting, SelfInfoActivity.class);
		NoDisturbMode mode = MoreSteps.open(settings, R.id.setting_msg_mode, NoDisturbMode.class);
		// The window runs from three hours ago to one hour ahead, so now is inside it and its end
		// is near.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, -3);
		pick(mode, R.id.start_time_rl, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR_OF_DAY, 1);
		pick(mode, R.id.end_time_rl, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
		mode.findViewById(R.id.switch_mode).performClick();
		mode.findViewById(R.id.top_activity_call_back).performClick();

		// a sticky service the system killed is started again with no intent
		Robolectric.buildService(AutoDistrubService.class).create().get().onStartCommand(null, 0, 1);
		// onStartCommand is called directly with a null intent, as a sticky restart delivers it,
		// and sound and vibration must stay off.
		assertFalse(EMChatManager.getInstance().getChatOptions().getNotifyBySoundAndVibrate());
	}

	/**
	 * Opens the row's time dialog, sets the time and confirms it; idling the main looper runs the
	 * posted callbacks so the screen has stored the time before the next step.
	 */
	private static void pick(NoDisturbMode mode, int row, int hour, int minute) {
		mode.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the activity from the intent the app last started for that class, so it gets the
	 * extras the app set.
	 */
	private static android.app.Activity waitAndOpen(Class<? extends android.app.Activity> c) {
		return Robolectric.buildActivity(c, com.talnodex.user.AccountSteps.started(c)).setup().get();
	}
}
