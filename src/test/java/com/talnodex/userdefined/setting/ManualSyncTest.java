/*
 * Four tests start from the same state: the PHONE account, logged in through the login screen and
 * shown on the "more" tab. The manual-sync test drains the started services until one carries the
 * upload action. It resolves that intent to AutoUploadOfflineService and waits for the done toast.
 * The system-state tests check the network-state text and the CDMA cell line. They also check that
 * a destroyed screen no longer updates when the cell changes.
 */
package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.service.AutoUploadOfflineService;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/** Manual sync pulls the data, re-validates the login and starts the upload of the offline queue; the system-state screen. */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest extends AppTestCase {

	/**
	 * Every test logs in anew with this account.
	 */
	private static final String PHONE = "13900000405";

	@Test
	public void manualSyncEndsDoneAndStartsTheOfflineUpload() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		main.findViewById(R.id.setting_manual_sync).performClick();
		// Started services are read as a queue. The loop discards intents until one carries the
		// upload action, and ends with null if none does.
		Intent upload = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (upload != null && !"com.talnodex.AUTO_UPLOAD_SERVICE".equals(upload.getAction())) {
			upload = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// the action the tab sends reaches the upload service declared for it
		assertEquals(AutoUploadOfflineService.class.getName(),
				main.getPackageManager().resolveService(upload, 0).serviceInfo.name);
		assertTrue(waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The system-state screen reports the server reachable once the server time answers. */
	@Test
	public void systemStateShowsTheServerReachable() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		SystemStateActivity state = MoreSteps.open(main, R.id.setting_system_state, SystemStateActivity.class);
		assertTrue(waitFor(() -> "正常".equals(((TextView) state.findViewById(R.id.net_state)).getText().toString())));
	}

	/** The system-state screen shows a CDMA cell's ids and position, and opens without looping on the cell callbacks. */
	@Test
	public void systemStateShowsTheCdmaCell() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		CdmaCellLocation cdma = new CdmaCellLocation();
		// Arguments are base station id, latitude, longitude, system id and network id. Traced
		// into the expected text: BID 1234, latitude 100, longitude 200, SID 13, NID 7.
		cdma.setCellLocationData(1234, 100, 200, 13, 7);
		// Set before the screen opens, so the screen finds the CDMA cell when it starts.
		telephony().setCellLocation(cdma);
		SystemStateActivity state = MoreSteps.open(main, R.id.setting_system_state, SystemStateActivity.class);
		// Runs the callbacks posted to the main looper so the cell text is written before it is
		// read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		String cell = ((TextView) state.findViewById(R.id.base_station_info)).getText().toString();
		// Only the end is compared, because other state lines come before the cell part.
		assertTrue(cell, cell.endsWith("是否GSM：false\nSID：13 BID：1234 NID：7\n经度：200 纬度：100"));
	}

	/** A closed system-state screen stops following the cell. */
	@Test
	public void closedSystemStateNoLongerFollowsTheCell() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		main.findViewById(R.id.setting_system_state).performClick();
		// Built by hand so the controller can drive the screen's later pause, stop and destroy.
		ActivityController<SystemStateActivity> state = Robolectric.buildActivity(SystemStateActivity.class, AccountSteps.started(SystemStateActivity.class)).setup();
		TextView cell = (TextView) state.get().findViewById(R.id.base_station_info);
		// Waits until the first update has finished, so the snapshot below is the screen's settled
		// text.
		assertTrue(waitFor(() -> "正常".equals(((TextView) state.get().findViewById(R.id.net_state)).getText().toString())));
		String shown = cell.getText().toString();
		state.get().findViewById(R.id.top_activity_call_back).performClick();
		// Takes the closed screen through the rest of its lifecycle before the cell changes.
		state.pause().stop().destroy();
		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(10, 20);
		// A GSM cell replaces the current one after the screen is destroyed.
		telephony().setCellLocation(gsm);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Text unchanged after the looper idles, so nothing updated the destroyed screen.
		assertEquals(shown, cell.getText().toString());
	}

	/**
	 * Returns the shadow of the application's telephony manager, the same one the screen uses.
	 */
	private static ShadowTelephonyManager telephony() {
		return Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
	}
}
