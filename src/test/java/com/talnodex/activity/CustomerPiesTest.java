/*
 * Robolectric tests that open two pie screens from the customer screen's menu: customers grouped
 * by level, and customers grouped by how many visits they had this week. Each test seeds the
 * server through ReportSteps, syncs the organization, dictionary and customer tables, and only
 * then builds the customer screen. Lists fill asynchronously, so every check polls with waitFor
 * before it reads texts. The menu() helper takes the latest pop-up Robolectric recorded, so it
 * must be called right after the menu button's click.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.talnodex.customer.view.CustomerActivity;
import com.talnodex.report.ReportSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

import cn.talnodex.fuda.salemap.R;

/** The customers by level and by how often they were visited, from the customer screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CustomerPiesTest extends AppTestCase {

	/**
	 * Three customers give percentages with rounding: two at level 1 and one with no level.
	 */
	@Test
	public void levelPieAndVisitFrequencyPieWithTheirCustomers() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		ReportSteps.level(server, "1", "A级");
		ReportSteps.customer(server, "C1", "泉城超市", "1");
		ReportSteps.customer(server, "C2", "历下批发部", "1");
		// The empty level code puts C3 in the unlevelled slice, which the screen labels 未分级.
		ReportSteps.customer(server, "C3", "天桥便利店", "");
		// Visits stamped a second or two before now fall inside both this week's count and the
		// 30-day count that the customer rows show.
		long now = System.currentTimeMillis();
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", now - 2000);
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", now - 1000);
		// The owner's own visit to C3 is counted beside the colleague's, so visits by every user
		// of the enterprise reach the pies.
		ReportSteps.visit(server, ReportSteps.OWNER, "C3", now - 1000);
		// Sync comes after all seeding, so the local tables hold C1 to C3 and the level before the
		// screen reads them.
		ReportSteps.sync("v30_md_organization", "v30_md_ent_dictionary", "v30_md_customer");

		CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		customers.findViewById(R.id.menu).performClick();
		// The pop-up must be fetched before any other pop-up opens, because menu() returns only
		// the most recent one.
		menu().getContentView().findViewById(R.id.first_item).performClick();
		CustomLevelPieActivity levels = ReportSteps.open(CustomLevelPieActivity.class);
		ListView slices = (ListView) levels.findViewById(R.id.pie_list);
		// Two slices are expected: level A and the unlevelled group.
		assertTrue(waitFor(() -> slices.getChildCount() == 2));
		// Each slice row gives three texts: label, count and share. For example, 2 of 3 customers
		// is 66.7%, shown as 67%, and 1 of 3 is 33%.
		assertEquals("A级\n2家\n67%\n未分级\n1家\n33%\n", ReportSteps.texts(slices));
		// the customers of level A, with their visits of the last 30 days
		slices.performItemClick(slices.getChildAt(0), 0, 0);
		// Clicking a slice fills this second list on the same screen; no new activity is started.
		ListView levelA = (ListView) levels.findViewById(R.id.lv_customersum);
		// Waiting for the last expected name, not just visibility, ensures both rows are bound
		// before the exact comparison.
		assertTrue(waitFor(() -> levelA.isShown() && ReportSteps.texts(levelA).contains("历下批发部")));
		// Each row reads level, name and 30-day visit count: C1 has the colleague's two visits and
		// C2 has none.
		assertEquals("A级\n泉城超市\n2\nA级\n历下批发部\n0\n", ReportSteps.texts(levelA));

		// The menu is reopened from the same customer screen that is still alive from the first
		// part.
		customers.findViewById(R.id.menu).performClick();
		menu().getContentView().findViewById(R.id.second_item).performClick();
		CustomVisitPieActivity visits = ReportSteps.open(CustomVisitPieActivity.class);
		// this week: no visit to C2, one to C3, two to C1
		ListView times = (ListView) visits.findViewById(R.id.pie_list);
		// Three slices, one for each distinct visit count: 0 (C2), 1 (C3) and 2 (C1).
		assertTrue(waitFor(() -> times.getChildCount() == 3));
		// Each slice holds 1 of 3 customers, so each shows 33%, and the shares add up to 99%.
		assertEquals("被拜访0次：\n1家\n33%\n被拜访1次：\n1家\n33%\n被拜访2次：\n1家\n33%\n", ReportSteps.texts(times));
		// Position 2 is the slice of customers visited twice, which holds only C1.
		times.performItemClick(times.getChildAt(2), 2, 2);
		ListView twice = (ListView) visits.findViewById(R.id.lv_customersum);
		assertTrue(waitFor(() -> twice.isShown() && ReportSteps.texts(twice).contains("泉城超市")));
		// The row ends with name, level, the time of the latest visit (now - 1000, the later of
		// C1's two) formatted as MM-dd HH:mm, and the count 2. endsWith leaves out whatever comes
		// before the name.
		assertTrue(ReportSteps.texts(twice).endsWith("泉城超市\nA级\n" + new SimpleDateFormat("MM-dd HH:mm").format(now - 1000) + "\n2\n"));
	}

	/**
	 * The level screen must still show a level's customers after an activity recreate, as happens
	 * on rotation.
	 */
	@Test
	public void aLevelsCustomersShowAfterTheScreenIsTurned() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.level(server, "1", "A级");
		ReportSteps.customer(server, "C1", "泉城超市", "1");
		ReportSteps.sync("v30_md_organization", "v30_md_ent_dictionary", "v30_md_customer");

		CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		customers.findViewById(R.id.menu).performClick();
		menu().getContentView().findViewById(R.id.first_item).performClick();
		// The screen is built from the intent the menu click started, so it gets the same extras
		// the app passes.
		ActivityController<CustomLevelPieActivity> screen = Robolectric.buildActivity(CustomLevelPieActivity.class,
				AccountSteps.started(CustomLevelPieActivity.class)).setup();
		ListView shown = (ListView) screen.get().findViewById(R.id.pie_list);
		// Waiting before recreate lets the first load finish, so the test checks a reload rather
		// than a load cut short.
		assertTrue(waitFor(() -> shown.getChildCount() == 1));
		// recreate() destroys the activity and builds a new one, so views must be looked up again
		// from screen.get().
		screen.recreate();
		CustomLevelPieActivity levels = screen.get();
		// The earlier list belongs to the destroyed instance and is no longer used.
		ListView slices = (ListView) levels.findViewById(R.id.pie_list);
		assertTrue(waitFor(() -> slices.getChildCount() == 1));
		slices.performItemClick(slices.getChildAt(0), 0, 0);
		ListView levelA = (ListView) levels.findViewById(R.id.lv_customersum);
		assertTrue(waitFor(() -> levelA.isShown() && ReportSteps.texts(levelA).contains("泉城超市")));
	}

	/** Refreshed twice, then with the server gone: the cached customers of "全部" show, each once. */
	@Test
	public void visitCountsCustomersShowOnceFromTheCacheWhenTheServerIsGone() throws Exception {
		// One customer with one visit gives a single pie slice, so the customer list under it has
		// exactly one entry to count.
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.level(server, "1", "A级");
		ReportSteps.customer(server, "C1", "泉城超市", "1");
		ReportSteps.visit(server, ReportSteps.OWNER, "C1", System.currentTimeMillis() - 1000);
		ReportSteps.sync("v30_md_organization", "v30_md_ent_dictionary", "v30_md_customer");

		CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		customers.findViewById(R.id.menu).performClick();
		menu().getContentView().findViewById(R.id.second_item).performClick();
		CustomVisitPieActivity visits = ReportSteps.open(CustomVisitPieActivity.class);
		ListView times = (ListView) visits.findViewById(R.id.pie_list);
		assertTrue(waitFor(() -> times.getChildCount() == 1));
		// The customer list is looked up once and reused after each refresh, so the same view must
		// keep its content across reloads.
		ListView once = (ListView) visits.findViewById(R.id.lv_customersum);
		times.performItemClick(times.getChildAt(0), 0, 0);
		assertTrue(waitFor(() -> once.isShown() && ReportSteps.texts(once).contains("泉城超市")));
		// The first refresh runs with the server up and must still show the customer.
		visits.findViewById(R.id.tv_location_refresh).performClick();
		assertTrue(waitFor(() -> once.isShown() && ReportSteps.texts(once).contains("泉城超市")));
		// After the server stops, the next refresh can only be filled from what the screen cached.
		server.stop();
		visits.findViewById(R.id.tv_location_refresh).performClick();
		// Visibility is not checked here; only the content coming from the cache is.
		assertTrue(waitFor(() -> ReportSteps.texts(once).contains("泉城超市")));
		// split with limit -1 keeps trailing empty pieces, so pieces minus 1 equals occurrences.
		// For example, "a\nX\n" split on X gives 2 pieces, meaning one occurrence; a cache
		// appended to old rows would give 2 or more.
		assertEquals(1, ReportSteps.texts(once).split("泉城超市", -1).length - 1);
	}

	/**
	 * Robolectric records pop-up windows on the application's shadow, and this returns the newest
	 * one.
	 */
	private static PopupWindow menu() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
