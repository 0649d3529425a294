/*
 * Exercises the sign-in screen of module 33 with a logged-in user. The screen class comes from
 * ClassManager, and the nearby places load into a list. A sign-in is then submitted. The test
 * looks for it in the server's uplinks, in the photo uploads, in the screen's list of today's
 * sign-ins and in the local v40_bd_attendance table. The helpers count photo uplinks under the
 * store's lock and find a place's position by its name.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixnofen.soslocation.UtilConverter;
import com.talnodex.camera.CameraActivity;
import com.talnodex.config.ClassManager;
import com.talnodex.dao.PointInfo;
import com.talnodex.server.WorkConfig;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AttendanceManageActivityTest extends AppTestCase {

	private static final String USER = "13900000033";

	/**
	 * Module 33 of the work grid: the screen locates (location.properties), lists the places
	 * within 150 m, and a sign-in at the chosen place with a note and a photo is saved for today
	 * and uploaded as function 33 (WGS-84), the photo on its own; a second sign-in is refused with
	 * the code's toast.
	 */
	@Test
	public void signInAtChosenPlaceIsSavedAndUploadedOnce() throws Exception {
		WorkConfig.signedIn(server, USER);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("33");
		Activity screen = Robolectric.buildActivity(module).setup().get();
		ListView places = (ListView) screen.findViewById(R.id.listview);
		// Waits for the place list to fill and become visible once the screen has located itself.
		assertTrue("nearby places listed", waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0
				&& places.getVisibility() == View.VISIBLE));

		screen.findViewById(R.id.btn_check_in).performClick();
		// The check-in button opens the place chooser instead of submitting.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_poi_layout).getVisibility());
		// The place is found by name, so the test does not depend on the order of the nearby list.
		int chosen = indexOf(places.getAdapter(), "王府井步行街");
		places.performItemClick(null, chosen, chosen);
		// Runs the work the item click posted to the main looper before the note is typed.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.mark_et)).setText("早会");
		screen.findViewById(R.id.iv_photo).performClick();
		Intent camera = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// Writes a small file into the app's files directory, then returns its path as the
		// camera's imgfilepath extra so the screen takes it as the photo.
		File photo = new File(screen.getFilesDir(), "att_1.jpg");
		Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
		Shadows.shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("imgfilepath", photo.getPath()));
		screen.findViewById(R.id.attendance_btn).performClick();

		// Exactly one chockingIn record from the user must arrive.
		assertTrue("uplink received", waitFor(() -> server.store().rows("chockingIn", USER, 0).size() == 1));
		JsonObject sent = server.store().rows("chockingIn", USER, 0).get(0).getAsJsonObject();
		assertEquals("0", sent.get("flag").getAsString());
		assertEquals("王府井步行街", sent.get("poiName").getAsString());
		assertEquals("早会", sent.get("desc").getAsString());
		// The upload must carry the screen's GCJ-02 position converted to WGS-84; a tolerance of
		// 2e-5 degrees allows for rounding in the conversion.
		double[] wgs = UtilConverter.gcj02ToWgs84(39.91350, 116.41075);
		assertEquals(wgs[0], sent.get("lat").getAsDouble(), 2e-5);
		assertEquals(wgs[1], sent.get("lng").getAsDouble(), 2e-5);
		assertEquals("att_1.jpg", sent.get("imageName").getAsString());
		// The photo travels as its own uplink, counted as one photograph uplink carrying one file.
		assertTrue("photo uploaded", waitFor(() -> photoUploads() == 1));

		ListView today = (ListView) screen.findViewById(R.id.att_listview);
		assertTrue(waitFor(() -> today.getAdapter().getCount() == 1));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_attendance_null).getVisibility());
		// The local row is looked up by DeviceTools.getTodayMills() and type "0", and it must hold
		// the chosen place's name.
		Cursor saved = DbOperator.getInstance(screen).query("v40_bd_attendance", null, "milliscond=? and type=?",
				new String[]{String.valueOf(DeviceTools.getTodayMills()), "0"}, null, null, null);
		assertTrue(saved.moveToFirst());
		assertEquals("王府井步行街", saved.getString(saved.getColumnIndex("poi_name")));
		saved.close();

		screen.findViewById(R.id.btn_check_in).performClick();
		// A second check-in on the same screen is refused with a toast.
		assertEquals("已经签到了", ShadowToast.getTextOfLatestToast());
	}

	/** An enterprise that has set no attendance days: a sign-in on the screen is still saved and uploaded. */
	@Test
	public void signInIsUploadedWhenNoWorkDaysAreSet() throws Exception {
		CircleSteps.loggedIn(server, "13900000034", true);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("33");
		Activity screen = Robolectric.buildActivity(module).setup().get();
		ListView places = (ListView) screen.findViewById(R.id.listview);
		assertTrue(waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0));
		screen.findViewById(R.id.btn_check_in).performClick();
		// Here the first place is chosen with no note and no photo, and only the arrival of the
		// upload is checked.
		places.performItemClick(null, 0, 0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.attendance_btn).performClick();
		assertTrue("uplink received", waitFor(() -> server.store().rows("chockingIn", "13900000034", 0).size() == 1));
	}

	/**
	 * Counts uplinks of type photograph that carry exactly one file, reading the store under its
	 * lock.
	 */
	private int photoUploads() {
		int n = 0;
		synchronized (server.store()) {
			for (Store.Uplink up : server.store().uplinks) {
				if ("photograph".equals(up.type) && up.files.size() == 1) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Every adapter item must be a PointInfo; the method fails when no item carries the name.
	 */
	static int indexOf(ListAdapter adapter, String poiName) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (poiName.equals(((PointInfo) adapter.getItem(i)).getPoiName())) {
				return i;
			}
		}
		throw new AssertionError(poiName + " not listed");
	}
}
