/*
 * Tests LocationActivityEx, the map of staff positions, against the fake server. Each test seeds
 * an owner and a colleague with timed position fixes, syncs the organisation and reads the map
 * through people, which turns each LocationOverlayItem annotation into the person's code and the
 * status of their position. The first test also syncs the IM contacts so that
 * IMFriendSelectActivity has employees to list; the person picked there comes back as a result,
 * and the map's gallery selects them. The red filter, followed by a click on the selected card's
 * right part, draws that person's trajectory for the day as one polyline overlay plus three
 * annotations.
 */
package com.talnodex.exreport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.IMFriendSelectActivity;
import com.mapbar.map.Annotation;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.PolylineOverlay;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.LocationOverlayItem;
import com.talnodex.mapevent.MyMapView;

import com.talnodex.report.ReportSteps;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.talnodex.fuda.salemap.R;

/** Staff positions on the map, a person picked from the organisation, and one person's trajectory of a day. */
@RunWith(RobolectricTestRunner.class)
public class StaffLocationTest extends AppTestCase {

	@Test
	public void positionsOfTheTeamAndATrajectory() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		// Fix times are taken relative to now, so each person's latest fix stays a second old or
		// two hours old whenever the test runs.
		long now = System.currentTimeMillis();
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 2000, "network", 117.01, 36.65);
		// The colleague's GPS fix, one second old, is later than the network fix, so it is the
		// latest position.
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 1000, "gps", 117.02, 36.66);
		// The owner's only fix is 7200000 ms, that is two hours, old.
		ReportSteps.position(server, ReportSteps.OWNER, now - 7200000, "gps", 117.03, 36.67);
		ReportSteps.sync("v30_md_organization");
		// the start-up's IM step: the colleagues as IM contacts
		boolean[] synced = new boolean[1];
		// The callback stores its result in a one-element array, because a local captured by a
		// lambda must be effectively final.
		new AutoSynczation(RuntimeEnvironment.getApplication(), (result, msg) -> synced[0] = result).initalSyncIM("im");
		assertTrue(waitFor(() -> synced[0]));

		LocationActivityEx screen = Robolectric.buildActivity(LocationActivityEx.class).setup().get();
		MapRenderer map = ((MyMapView) screen.findViewById(R.id.bmapView)).getMapRenderer();
		// Waits until both people have an annotation on the map.
		assertTrue(waitFor(() -> people(map).size() == 2));
		// the colleague's latest position is by GPS a second ago (red), the owner's two hours old (grey)
		assertEquals("0", people(map).get(ReportSteps.COLLEAGUE));
		assertEquals("2", people(map).get(ReportSteps.OWNER));

		// the organisation picker lists the employees; the one picked is selected on the map
		screen.findViewById(R.id.imageview_organization_menu).performClick();
		// The intent that the map screen started for the organisation picker.
		Intent asked = AccountSteps.started(IMFriendSelectActivity.class);
		IMFriendSelectActivity picker = Robolectric.buildActivity(IMFriendSelectActivity.class, asked).setup().get();
		ListView listed = (ListView) picker.findViewById(R.id.pick_friends);
		// The picker lists both synced employees.
		assertEquals(2, listed.getAdapter().getCount());
		for (int i = 0; i < listed.getAdapter().getCount(); i++) {
			if (ReportSteps.texts(listed.getAdapter().getView(i, null, listed)).contains("李四")) {
				// Rows are matched by the text of a fresh getView; the click then passes a null
				// view, since only the position is needed.
				listed.performItemClick(null, i, i);
			}
		}
		// The picker's result code and result intent are handed back to the map screen by hand.
		Shadows.shadowOf(screen).receiveResult(asked, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		Gallery gallery = (Gallery) screen.findViewById(R.id.view_pager);
		// Idling lets the gallery move its selection to the person who was returned.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ReportSteps.texts(gallery.getSelectedView()).startsWith("李四"));

		// only the red ones
		screen.findViewById(R.id.button_red).performClick();
		// After the red filter, only the colleague's annotation is left on the map.
		assertEquals(List.of(ReportSteps.COLLEAGUE), new ArrayList<>(people(map).keySet()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View card = gallery.getSelectedView();
		// The selected card begins with the name, followed by the department line.
		assertTrue(ReportSteps.texts(card).startsWith("李四\n部门：测试企业"));

		// the colleague's trajectory of today: two positions joined by a line
		card.findViewById(R.id.right_ll).performClick();
		// Waits until exactly one overlay is drawn, the line of the trajectory.
		assertTrue(waitFor(() -> map.getOverlays().size() == 1));
		assertTrue(map.getOverlays().get(0) instanceof PolylineOverlay);
		// the start, the end and the arrow between them
		assertEquals(3, map.getAnnotations().size());
		// The title switches to the trajectory query, and the update-time line mentions the
		// trajectory.
		assertEquals("轨迹查询", ((TextView) screen.findViewById(R.id.top_activity_name)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tv_update_time)).getText().toString().contains("轨迹"));
	}

	@Test
	public void trajectoryWithAPositionWithoutFix() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		long now = System.currentTimeMillis();
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 3000, "gps", 117.01, 36.65);
		// the phone had no fix: 0,0
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 2000, "gps", 0, 0);
		ReportSteps.position(server, ReportSteps.COLLEAGUE, now - 1000, "gps", 117.02, 36.66);
		ReportSteps.position(server, ReportSteps.OWNER, now - 7200000, "gps", 117.03, 36.67);
		ReportSteps.sync("v30_md_organization");

		LocationActivityEx screen = Robolectric.buildActivity(LocationActivityEx.class).setup().get();
		MapRenderer map = ((MyMapView) screen.findViewById(R.id.bmapView)).getMapRenderer();
		assertTrue(waitFor(() -> people(map).size() == 2));
		// With the red filter, the colleague's card is the selected one.
		screen.findViewById(R.id.button_red).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View card = ((Gallery) screen.findViewById(R.id.view_pager)).getSelectedView();
		assertTrue(ReportSteps.texts(card).startsWith("李四"));

		// the point without a fix is left out: start, end and the arrow between them
		card.findViewById(R.id.right_ll).performClick();
		assertTrue(waitFor(() -> map.getOverlays().size() == 1));
		// Three annotations, the same count as for two real positions.
		assertEquals(3, map.getAnnotations().size());
	}

	/** The people on the map: code -> status of their position. */
	private static Map<String, String> people(MapRenderer map) {
		// LinkedHashMap keeps the order in which the renderer lists its annotations.
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (Annotation a : map.getAnnotations()) {
			// Annotations of other types are skipped.
			if (a instanceof LocationOverlayItem) {
				LocationInfo info = ((LocationOverlayItem) a).getLocationInfo();
				// put overwrites, so a code listed twice keeps the status of its last annotation.
				out.put(info.getCode(), info.getStatus());
			}
		}
		return out;
	}
}
