/*
 * Makes a route from three synced customers: two are picked, the route is named, and a third is
 * added through a separate screen whose result is handed back by hand. The saved route is then
 * checked on the server, shown with its customer count, and deleted. A second test ticks the same
 * customer again after a search has narrowed the list, and expects it to be picked only once.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.standin.server.Request;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.talnodex.fuda.salemap.R;

/** A route is made from picked customers, named, added to, shown, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteTest extends AppTestCase {

	@Before
	public void customersSynced() throws Exception {
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);
		VisitSteps.customer(server, "2", "C2", "李家超市", 39.91550, 116.41170);
		VisitSteps.customer(server, "3", "C3", "王氏农资", 39.91720, 116.41040);
		// Only customers are synced, so the route list starts empty.
		VisitSteps.sync("v30_md_customer");
	}

	@Test
	public void routeIsMadeNamedExtendedShownAndDeleted() {
		ActivityController<PlanRouteActivity> controller = Robolectric.buildActivity(PlanRouteActivity.class).setup();
		PlanRouteActivity routes = controller.get();
		routes.findViewById(R.id.btn_addcustomer).performClick();
		PlanAddRouteActivity picker = VisitSteps.open(PlanAddRouteActivity.class);
		ListView customers = (ListView) picker.findViewById(R.id.list_plan);
		assertTrue(waitFor(() -> customers.getAdapter().getCount() == 3));
		VisitSteps.tick(customers, "张记粮油");
		VisitSteps.tick(customers, "李家超市");
		// Confirming the pick opens the details screen holding the two chosen customers.
		picker.findViewById(R.id.top_right_text).performClick();

		PlanEditRouteDetailsActivity details = VisitSteps.open(PlanEditRouteDetailsActivity.class);
		ListView chosen = (ListView) details.findViewById(R.id.list_plan);
		assertTrue(waitFor(() -> chosen.getAdapter().getCount() == 2));
		((EditText) details.findViewById(R.id.et_name)).setText("城东线");
		details.findViewById(R.id.btn_addcustomer).performClick();
		Intent more = AccountSteps.started(PlanAddCustomerActivity.class);
		// The name typed so far is passed on to the add screen.
		assertEquals("城东线", more.getStringExtra(PlanAddCustomerActivity.INTENT_ACTION_ROUTE_NAME));
		PlanAddCustomerActivity adder = Robolectric.buildActivity(PlanAddCustomerActivity.class, more).setup().get();
		ListView all = (ListView) adder.findViewById(R.id.list_plan);
		assertTrue(waitFor(() -> all.getAdapter().getCount() == 3));
		VisitSteps.tick(all, "王氏农资");
		adder.findViewById(R.id.top_right_text).performClick();
		// Robolectric does not deliver activity results, so the adder's result is handed to the
		// details screen by hand; only after this does the list hold three.
		Shadows.shadowOf(details).receiveResult(more, Shadows.shadowOf(adder).getResultCode(), Shadows.shadowOf(adder).getResultIntent());
		assertEquals(3, chosen.getAdapter().getCount());
		details.findViewById(R.id.top_right_text).performClick();

		assertTrue(waitFor(() -> server.store().rows("v40SyncVisitRoute", VisitSteps.PHONE, 0).size() == 1));
		JsonObject held = server.store().rows("v40SyncVisitRoute", VisitSteps.PHONE, 0).get(0).getAsJsonObject();
		assertEquals("城东线", Request.str(held, "name"));
		// The codes are joined in the order picked, followed by the one added later.
		assertEquals("C1,C2,C3", Request.str(held, "customerCodes"));

		// Pausing and resuming reloads the route list.
		controller.pause().resume();
		ListView list = (ListView) routes.findViewById(R.id.list_route);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		View row = VisitSteps.row(list, "城东线");
		list.performItemClick(row, 0, 0);
		PlanRouteDetailsActivity shown = VisitSteps.open(PlanRouteDetailsActivity.class);
		// The details title counts the route's customers.
		assertTrue(waitFor(() -> "3家客户".equals(((TextView) shown.findViewById(R.id.tv_title)).getText().toString())));

		routes.findViewById(R.id.btn_edit).performClick();
		PlanEditRouteActivity editor = VisitSteps.open(PlanEditRouteActivity.class);
		ListView editable = (ListView) editor.findViewById(R.id.list_route);
		assertTrue(waitFor(() -> editable.getAdapter().getCount() == 1));
		VisitSteps.tick(editable, "城东线");
		editor.findViewById(R.id.btn_delete).performClick();
		// The delete reaches the server as the same route row with actionType "3", not as a
		// removed row; the local list then empties.
		assertTrue(waitFor(() -> "3".equals(Request.str(
				server.store().rows("v40SyncVisitRoute", VisitSteps.PHONE, 0).get(0).getAsJsonObject(), "actionType"))));
		controller.pause().resume();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void aCustomerTickedAgainInASearchIsPickedOnce() {
		Robolectric.buildActivity(PlanRouteActivity.class).setup().get().findViewById(R.id.btn_addcustomer).performClick();
		PlanAddRouteActivity picker = VisitSteps.open(PlanAddRouteActivity.class);
		ListView customers = (ListView) picker.findViewById(R.id.list_plan);
		assertTrue(waitFor(() -> customers.getAdapter().getCount() == 3));
		VisitSteps.tick(customers, "张记粮油");
		((EditText) picker.findViewById(R.id.customer_search)).setText("张记");
		assertTrue(waitFor(() -> customers.getAdapter().getCount() == 1));
		// Ticking the filtered row a second time must leave the count at one.
		VisitSteps.tick(customers, "张记粮油");
		assertEquals("确定(1)", ((TextView) picker.findViewById(R.id.top_right_text)).getText().toString());
		picker.findViewById(R.id.top_right_text).performClick();
		// The picked codes reach the details screen as the "cusCode" string list extra.
		assertEquals(1, AccountSteps.started(PlanEditRouteDetailsActivity.class).getStringArrayListExtra("cusCode").size());
	}
}
