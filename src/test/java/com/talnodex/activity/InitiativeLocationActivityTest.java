/*
 * A Robolectric test of the position picker as forms and customer screens open it. It waits for
 * the nearby-place list, checks that the list is ordered by distance and that the accuracy circle
 * is on the map, picks one place, and checks that the returned point is the place's GCJ-02
 * position converted to WGS-84. It relies on the signed-in account and the places the server
 * returns for the fix.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnofen.soslocation.UtilConverter;
import com.mapbar.map.CircleOverlay;
import com.mapbar.map.Overlay;
import com.talnodex.dao.PointInfo;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.server.WorkConfig;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitiativeLocationActivityTest extends AppTestCase {

	/**
	 * Picking a position, as the forms and customer screens open it (titleName): the fix is drawn
	 * with its accuracy circle, the places within 150 m are listed nearest first (the fix itself
	 * at 0 m), and "确定" returns the chosen place as "pointInfo" in WGS-84.
	 */
	@Test
	public void chosenNearbyPlaceIsReturnedInWgs84() throws Exception {
		// The picker needs a signed-in account before it opens.
		WorkConfig.signedIn(server, "13900000044");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InitiativeLocationActivity.class)
				.putExtra("titleName", "选择位置");
		Activity screen = Robolectric.buildActivity(InitiativeLocationActivity.class, open).setup().get();
		assertEquals("选择位置", ((TextView) screen.findViewById(R.id.top_activity_name)).getText().toString());
		ListView places = (ListView) screen.findViewById(R.id.listview);
		// The list is filled asynchronously after the fix, so the test polls until it is visible
		// and has entries.
		assertTrue("nearby places listed", waitFor(() -> places.getVisibility() == View.VISIBLE
				&& places.getAdapter() != null && places.getAdapter().getCount() > 0));

		ListAdapter listed = places.getAdapter();
		// Starting at -1 lets the first distance, 0, pass the ordering check.
		float last = -1;
		for (int i = 0; i < listed.getCount(); i++) {
			float d = ((PointInfo) listed.getItem(i)).getDistance();
			// Each distance must be no less than the one before it and at most 150. For example,
			// 0, 35, 120 passes, and 0, 80, 60 fails.
			assertTrue("nearest first, within 150 m", d >= last && d <= 150);
			last = d;
		}
		// The first entry is the fix itself, at exactly 0 m.
		assertEquals(0, ((PointInfo) listed.getItem(0)).getDistance(), 0);
		boolean circle = false;
		// Any one CircleOverlay among the map's overlays is enough to count as the accuracy
		// circle.
		for (Overlay o : ((MyMapView) screen.findViewById(R.id.bmapView)).getMapRenderer().getOverlays()) {
			circle |= o instanceof CircleOverlay;
		}
		assertTrue("accuracy circle drawn", circle);

		// Finds the place by name through the helper that AttendanceManageActivityTest already
		// provides.
		int chosen = AttendanceManageActivityTest.indexOf(listed, "王府井百货大楼");
		// A null view is enough, since the choice is made by position.
		places.performItemClick(null, chosen, chosen);
		// Two seconds of main-looper time let any delayed work after the choice run before
		// confirming.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen.findViewById(R.id.top_right_text).performClick();

		// Confirming closes the picker with RESULT_OK and the point as its result.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		PointInfo result = Shadows.shadowOf(screen).getResultIntent().getParcelableExtra("pointInfo");
		assertEquals("王府井百货大楼", result.getPoiName());
		// The place's GCJ-02 coordinates are converted here for the expected values. The 2e-5
		// degree tolerance is about 2 m of latitude.
		double[] wgs = UtilConverter.gcj02ToWgs84(39.91410, 116.41068);
		assertEquals(wgs[0], result.getLatitude(), 2e-5);
		assertEquals(wgs[1], result.getLongitude(), 2e-5);
		// The result is marked with location type "gps".
		assertEquals("gps", result.getLocationType());
	}
}
