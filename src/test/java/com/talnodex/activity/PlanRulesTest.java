/*
 * Calls the plan and route handlers directly, without screens, against three synced customers and
 * a plan P1 for tomorrow that holds C1. It checks both the local queries and the rows the server
 * holds for the phone. The rules covered are these: customers added to a day that has a plan join
 * that plan; customers added to several days join a plan or make one for each day; emptying a plan
 * deletes it, and a later sync does not restore it; a deleted route stays gone on a fresh
 * database.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnodex.config.Config;
import com.talnodex.dao.CalendarItem;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.server.RouteHandler;
import com.talnodex.standin.server.Request;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.db.DbOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The rules plans and routes rest on: one plan a day, what a day's plan takes in, what a delete leaves. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Days are kept as strings of epoch milliseconds, the form the handlers take.
	 */
	private final String tomorrow = String.valueOf(VisitSteps.day(1));
	private final String dayAfter = String.valueOf(VisitSteps.day(2));

	@Before
	public void planForTomorrowSynced() throws Exception {
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);
		VisitSteps.customer(server, "2", "C2", "李家超市", 39.91550, 116.41170);
		VisitSteps.customer(server, "3", "C3", "王氏农资", 39.91720, 116.41040);
		VisitSteps.plan(server, "P1", VisitSteps.day(1), "C1");
		VisitSteps.sync("v30_md_customer", "v30_visitplan_tb");
	}

	@Test
	public void customersAddedToADayWithAPlanJoinThatPlan() {
		// No plan code is given, yet tomorrow already has P1, so C2 joins P1 and no second plan is
		// made.
		new PlanEventCustimerHandler(app).savePlan(null, tomorrow, Arrays.asList("C2"));
		// New customers go in front of the ones already in the plan: C2 before C1.
		assertTrue(waitFor(() -> "C2,C1".equals(Request.str(plans().get(0).getAsJsonObject(), "customerCodes"))));
		assertEquals(1, plans().size());
		CalendarItem day = new PlanEventCustimerHandler(app).queryCalendarForDate(tomorrow);
		assertEquals("P1", day.getCode());
		assertEquals(Arrays.asList("C2", "C1"), day.getCusList());
	}

	@Test
	public void aRouteAddedOnTwoDaysJoinsOneDaysPlanAndMakesTheOther() {
		// Tomorrow's P1 becomes C2,C3,C1, and the day after gets a new plan holding C2,C3.
		new PlanEventCustimerHandler(app).savePlanForDateList(Arrays.asList(tomorrow, dayAfter), Arrays.asList("C2", "C3"));
		assertTrue(waitFor(() -> plans().size() == 2));
		PlanEventCustimerHandler held = new PlanEventCustimerHandler(app);
		assertEquals(Arrays.asList("C2", "C3", "C1"), held.queryCalendarForDate(tomorrow).getCusList());
		CalendarItem made = held.queryCalendarForDate(dayAfter);
		assertEquals(Arrays.asList("C2", "C3"), made.getCusList());
		for (int i = 0; i < 2; i++) {
			JsonObject p = plans().get(i).getAsJsonObject();
			// The expected codes for each server row are chosen by that row's planDate.
			assertEquals(Request.str(p, "planDate").equals(tomorrow) ? "C2,C3,C1" : "C2,C3", Request.str(p, "customerCodes"));
		}
		// The plan made for the day after is the second row, and the server holds the code it was
		// given locally.
		assertEquals(made.getCode(), Request.str(plans().get(1).getAsJsonObject(), "code"));
	}

	@Test
	public void takingOutEveryCustomerDeletesThePlanAndTheNextSyncLeavesItOut() {
		// A second plan, for the day after, shows that the deletion leaves other plans alone.
		VisitSteps.plan(server, "P2", VisitSteps.day(2), "C2");
		VisitSteps.sync("v30_visitplan_tb");
		// An empty customer string takes every customer out of P1.
		new PlanEventCustimerHandler(app).updatePlan("P1", "");
		assertNull(new PlanEventCustimerHandler(app).queryEventForDate(tomorrow));
		assertTrue(waitFor(() -> plans().size() == 1));
		assertEquals("P2", Request.str(plans().get(0).getAsJsonObject(), "code"));
		// A further sync must not bring P1 back.
		VisitSteps.sync("v30_visitplan_tb");
		assertNull(new PlanEventCustimerHandler(app).queryEventForDate(tomorrow));
		assertEquals("P2", new PlanEventCustimerHandler(app).queryEventForDate(dayAfter).getCode());
	}

	@Test
	public void aDeletedRouteLeavesTheOthersHereAndOnAnotherPhone() {
		RouteHandler routes = new RouteHandler(app);
		routes.saveRoute(null, "城东线", Arrays.asList("C3", "C1"));
		routes.saveRoute(null, "城西线", Arrays.asList("C2"));
		assertTrue(waitFor(() -> server.store().rows("v40SyncVisitRoute", VisitSteps.PHONE, 0).size() == 2));
		String east = routes.queryRoute().get(0).getCode();
		// The route keeps its customers in the order given, C3 before C1.
		assertEquals("C3,C1", routes.queryRoute(east).getCustomeCode());

		routes.deleteRoute(Collections.singletonList(east));
		assertEquals(1, routes.queryRoute().size());
		assertEquals("城西线", routes.queryRoute().get(0).getName());
		// The delete reaches the server as actionType "3" on that route's row.
		assertTrue(waitFor(() -> "3".equals(Request.str(server.store().rows("v40SyncVisitRoute", VisitSteps.PHONE, 0)
				.get(0).getAsJsonObject(), "actionType"))));

		// the same account on another phone: a new database, its routes from the server
		DbOperator.removeDbInstance(Config.getDbName(app));
		app.deleteDatabase(Config.getDbName(app));
		DbOperator.getInstance(app).initTableInfo();
		// The new database's routes come only from the server, so the deleted route must not
		// return.
		VisitSteps.sync("ixnofen_route");
		RouteHandler other = new RouteHandler(app);
		assertEquals(1, other.queryRoute().size());
		assertEquals("城西线", other.queryRoute().get(0).getName());
		assertEquals("C2", other.queryRoute().get(0).getCustomeCode());
	}

	/**
	 * The server's plan rows for the phone.
	 */
	private JsonArray plans() {
		return server.store().rows("v40SyncVisitPlan", VisitSteps.PHONE, 0);
	}
}
