/*
 * Each test signs in a salesman with a phone number unused in this run and loads the shared master
 * data. The first test submits an order from another phone and has the server approve, ship and
 * bill it. It then checks the order's list row and its five progress steps, and that the "订单-已创建"
 * step opens the order detail with the right id. The second test starts the delivery track screen
 * directly with a shipment id and checks the driver, plate, date and map route. It also checks
 * that the call dialog leads to a CALL intent for the driver's number.
 */
package com.norrero.orderlistlib.activity;

import static com.norrero.orderlistlib.OrderTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.talnodex.standin.server.OrderArea;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The progress of an order and the track of its delivery. */
@RunWith(RobolectricTestRunner.class)
public class CheckOrderProgressActivityTest extends AppTestCase {

	/**
	 * A new number per test gives each test its own per-user databases, since those stay open by
	 * name for the whole process.
	 */
	private String phone;

	@Before
	public void salesmanWithMasterData() throws Exception {
		phone = newPhone();
		loggedIn(server, phone);
		masterData(server, phone);
	}

	@Test
	public void completedForecastShowsItsStepsAndOpensItsOrder() throws Exception {
		String id = submittedElsewhere(server, phone, "进度单");
		OrderArea area = OrderArea.of(server);
		// approve() returns the order id; ship() returns the shipment id, which bill() then takes.
		String orderId = area.approve(id);
		area.bill(area.ship(orderId, "王师傅", "13700000001", "鲁A12345"));

		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = OrderListActivityTest.listOf(screen, PreOrderFragment.class);
		// rows() excludes header and footer views, so 1 means one order row.
		assertTrue(waitFor(() -> rows(list) == 1));
		View row = rowView(list, 0);
		assertEquals("已完成", text(row, R.id.status));
		// A completed order must not offer cancelling.
		assertEquals(View.GONE, row.findViewById(R.id.tv_cancel).getVisibility());
		row.findViewById(R.id.tv_check_progress).performClick();
		CheckOrderProgressActivity progress = open(CheckOrderProgressActivity.class);
		ListView steps = (ListView) progress.findViewById(R.id.listview);
		assertTrue(waitFor(() -> rows(steps) == 5));
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			contents.add(text(rowView(steps, i), R.id.tv_content));
		}
		// The steps' order is not asserted, only that all five are present.
		assertTrue(contents.toString(), contents.containsAll(List.of("预报单-已提交", "订单-已创建", "订单-已审核",
				"出库单-已出库", "应收单-已开票")));

		// The step's row is located by its text, so the click does not depend on the steps' order.
		rowView(steps, contents.indexOf("订单-已创建")).findViewById(R.id.tv_detail).performClick();
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(orderId, opened.getStringExtra("orderId"));
	}

	/**
	 * The track is shown from the delivery steps of the progress, which this flavour leaves out
	 * (they belong to the customer's layout), so the screen is started here with its extra.
	 */
	@Test
	public void deliveryTrackShowsDriverAndRouteAndCallsTheDriver() throws Exception {
		String id = submittedElsewhere(server, phone, "配送单");
		OrderArea area = OrderArea.of(server);
		String shipId = area.ship(area.approve(id), "王师傅", "13700000001", "鲁A12345");
		area.trackPoint(shipId, 36.651, 117.120, "济南市历下区");
		area.trackPoint(shipId, 36.672, 117.003, "济南市天桥区");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryTrackActivity.class)
				.putExtra("shipOrderId", shipId);
		DeliveryTrackActivity track = Robolectric.buildActivity(DeliveryTrackActivity.class, intent).setup().get();
		View screen = track.getWindow().getDecorView();
		assertTrue(waitFor(() -> "王师傅".equals(text(screen, R.id.tv_delivery_person))));
		assertEquals("鲁A12345", text(screen, R.id.tv_license_number));
		// The shipment is made during the test, so the delivery date is expected to be today.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(screen, R.id.tv_delivery_date));
		// the map holds the route: a line through both points, a marker at each end
		List<?> overlays = overlays((MapView) track.findViewById(R.id.mapView));
		// Overlays are matched by simple class name: two track points give one line and at least
		// two markers.
		assertTrue(overlays.toString(), count(overlays, "Polyline") == 1 && count(overlays, "Marker") >= 2);

		track.findViewById(R.id.iv_tel).performClick();
		assertEquals("13700000001", dialogMessage());
		// In this dialog, the view with id tv_cancel is the one that places the call.
		clickInDialog(R.id.tv_cancel);
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13700000001", call.getDataString());
	}

	/**
	 * Reads the map's private "overlays" list by reflection, as the map exposes no getter for it
	 * here.
	 */
	private static List<?> overlays(MapView map) throws Exception {
		Field f = map.getMap().getClass().getDeclaredField("overlays");
		f.setAccessible(true);
		return (List<?>) f.get(map.getMap());
	}

	private static int count(List<?> overlays, String kind) {
		int n = 0;
		for (Object o : overlays) {
			// Counts exact simple-name matches only, so subclasses with other names are not
			// counted.
			if (o.getClass().getSimpleName().equals(kind)) {
				n++;
			}
		}
		return n;
	}
}
