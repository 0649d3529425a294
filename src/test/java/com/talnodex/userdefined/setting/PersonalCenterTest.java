/*
 * Drives the logged-in app from the More tab through the personal centre screens with Robolectric.
 * Each screen is opened by MoreSteps.open from the one before, and the shown texts are checked
 * against the account the test server registered. The first test goes through the centre, profile,
 * level page, achievements, today's task and the points record, then polls the server store until
 * the day's points arrive. The second goes from the profile's photo picker through the camera to
 * the head crop screen, handing the camera's result back to the picker by hand.
 */
package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.activity.IntegralRecordActivity;
import com.talnodex.activity.LevelDescInfoActivity;
import com.talnodex.activity.PersonInfoActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.activity.TodayTaskRewardActivity;
import com.talnodex.camera.CameraActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.myachievement.AchievementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** The personal centre: profile and level, achievements, today's tasks and the points record; the points reach the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends AppTestCase {

	/**
	 * Login phone, and also the key under which the server store keeps this account's points.
	 */
	private static final String PHONE = "13900000401";

	@Test
	public void personalCentreShowsTodaysPointsAndTheServerGetsThem() throws Exception {
		// Logs in through the test server and lands on the main screen's More tab; every later
		// screen is reached from here by clicks.
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		PersonalCenterActivity centre = MoreSteps.open(main, R.id.info_self_person_rl, PersonalCenterActivity.class);
		assertEquals("测试员", text(centre, R.id.person_name));
		// The level and continuous-use boxes put the value and its label on two lines joined by a
		// newline, so a fresh account reads Lv1 and 1 day.
		assertEquals("Lv1\n等级", text(centre, R.id.person_level));
		assertEquals("1天\n连续使用", text(centre, R.id.person_continuous_use));

		PersonInfoActivity info = MoreSteps.open(centre, R.id.person_info, PersonInfoActivity.class);
		assertEquals(PHONE, text(info, R.id.telphone));
		LevelDescInfoActivity level = MoreSteps.open(info, R.id.levelLayout, LevelDescInfoActivity.class);
		// Only the prefix is checked; the full text is the assertion message, so a failure shows
		// what the screen displayed.
		assertTrue(text(level, R.id.mylevel), text(level, R.id.mylevel).startsWith("我的等级:Lv1"));
		AchievementActivity achievements = MoreSteps.open(centre, R.id.achievement, AchievementActivity.class);
		// A non-empty first grid shows that the achievement list loaded for the new account.
		assertTrue(((GridView) achievements.findViewById(R.id.firstGridView)).getAdapter().getCount() > 0);

		TodayTaskRewardActivity today = MoreSteps.open(centre, R.id.today_task, TodayTaskRewardActivity.class);
		assertEquals("连续使用1/7天", text(today, R.id.continuous_use_day));
		IntegralRecordActivity record = MoreSteps.open(today, R.id.integralRecord, IntegralRecordActivity.class);
		ListView list = (ListView) record.findViewById(R.id.xListView);
		assertTrue(list.getAdapter().getCount() > 0);

		// the first use of the day is worth 3 points, pushed to the server under the account
		// (the app pushes its count each time it changes: the last push holds the day's points)
		waitFor(() -> server.store().integrals.containsKey(PHONE) && server.store().integrals.get(PHONE).get("integral").getAsInt() == 3);
		// The waitFor result above is ignored, so these two asserts fail the test if the push
		// never arrived; containsKey comes first so that a missing account fails here and not with
		// a NullPointerException in the next line.
		assertTrue(server.store().integrals.containsKey(PHONE));
		assertEquals(3, server.store().integrals.get(PHONE).get("integral").getAsInt());
	}

	/** A new photo from the camera opens the crop screen: the picture under the mask with its window. */
	@Test
	public void cameraPhotoOpensTheCropScreen() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		PersonalCenterActivity centre = MoreSteps.open(main, R.id.info_self_person_rl, PersonalCenterActivity.class);
		PersonInfoActivity info = MoreSteps.open(centre, R.id.person_info, PersonInfoActivity.class);
		// The profile's head row opens the picker; its take-photo button starts CameraActivity,
		// and AccountSteps.started fetches that intent so the camera is built from exactly what
		// the app sent.
		SelectPhotoActivity picker = MoreSteps.open(info, R.id.info_self_person_rl, SelectPhotoActivity.class);
		picker.findViewById(R.id.btn_take_photo).performClick();
		Intent toCamera = AccountSteps.started(CameraActivity.class);
		// setup runs create, start and resume; the next line clicks the second child of the
		// content's first child, a lookup by position that depends on the order of the camera
		// layout.
		Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
		((ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// Results are not routed between activities in this test, so the camera's result intent is
		// handed to the picker as RESULT_OK for the same request intent; the picker then starts
		// HeadSettingActivity.
		Shadows.shadowOf(picker).receiveResult(toCamera, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
		// Built from the intent the picker just started, so it carries the photo the camera
		// returned.
		HeadSettingActivity head = Robolectric.buildActivity(HeadSettingActivity.class, AccountSteps.started(HeadSettingActivity.class)).setup().get();
		View photo = head.findViewById(R.id.header_imageview);
		View mask = head.findViewById(R.id.rect_view);
		assertTrue(photo.isShown() && photo.getHeight() > 0);
		// The mask must match the photo's width and height exactly; a mask larger or smaller than
		// the shown image fails here.
		assertTrue(mask.isShown() && mask.getWidth() == photo.getWidth() && mask.getHeight() == photo.getHeight());
	}

	/**
	 * Casts to TextView, so an id of another kind of view throws ClassCastException; the text is
	 * returned as displayed, newlines included.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
