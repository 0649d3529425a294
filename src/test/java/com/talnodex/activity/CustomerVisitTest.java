/*
 * A Robolectric test of a visit in progress: the setup begins a visit through the handler, and the
 * test fills the visit's form, picks a companion, opens an order, then ends the visit. Child
 * screens are built by hand from the intents the visit screen started, and their results are
 * handed back with receiveResult, because Robolectric does not run the back stack between
 * activities. The server's "visit" uplinks are counted, so the begin must be the first and the end
 * the second. The shop point and COLLEAGUE link the setup to the assertions.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrero.orderlistlib.activity.CreateOrderActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.convertible.VisitDynamicActivity;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.standin.server.Request;
import com.talnodex.standin.server.ShippedData;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

/** A visit in progress: its form, a companion, an order, and its end reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerVisitTest extends AppTestCase {

	/**
	 * Registered in setup as a second user. The companion list offers them, and the end upload
	 * must carry this number as accompanyVisitCode.
	 */
	private static final String COLLEAGUE = "13900000098";
	/**
	 * The point the visit began at, reused as the visit screen's pointInfo extra so both refer to
	 * the same place.
	 */
	private PointInfo shop;

	@Before
	public void visitStarted() throws Exception {
		// the enterprise's setting (visits may have a companion) comes with the login answer
		ShippedData.given(server);
		// Must follow ShippedData.given, because the enterprise setting only reaches the app
		// through this login's answer.
		VisitSteps.loggedIn(server);
		AccountSteps.register(server, COLLEAGUE, "secret2");
		// The seeded customer's JSON is changed in place to add the management attribute before
		// the sync copies it.
		VisitSteps.customer(server, "3", "C1", "张记粮油", 39.91288, 116.41082).addProperty("crm_cus_manage_attr", "直供");
		// Syncing after seeding lets queryVisitCustomerByCode below find C1 locally.
		VisitSteps.sync("v30_md_customer");
		// a temporary visit begun at the shop, as the visit list begins it
		shop = new PointInfo();
		shop.setLatitude(39.9116);
		shop.setLongitude(116.4046);
		shop.setPoiName("王府井书店");
		shop.setAddress("北京市东城区王府井大街218号");
		CustomerVisitHandler handler = new CustomerVisitHandler(RuntimeEnvironment.getApplication());
		VisitCustomer customer = handler.queryVisitCustomerByCode("C1");
		// This sends the visit's begin. Waiting for exactly one visit uplink makes the test start
		// only after it arrived, and lets the end be identified later as the second.
		handler.uploadVisit(shop, customer, null);
		assertTrue(waitFor(() -> VisitSteps.uplinks(server, "visit").size() == 1));
	}

	@Test
	public void formCompanionAndOrderDuringAVisitThenItsEndReachesTheServer() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerVisitIngActivity.class)
				.putExtra("code", "C1").putExtra("pointInfo", shop);
		// setup() runs create, start and resume, so the header and place fields are already filled
		// from the extras.
		CustomerVisitIngActivity visit = Robolectric.buildActivity(CustomerVisitIngActivity.class, open).setup().get();
		assertEquals("张记粮油", ((TextView) visit.findViewById(R.id.top_activity_name)).getText().toString());
		assertEquals("王府井书店", ((TextView) visit.findViewById(R.id.location_poiName)).getText().toString());

		// the visit's form
		FormSteps.row(visit, "拜访记录").performClick();
		// The intent the row click started is reused, so the form gets the extras the visit screen
		// chose.
		Intent asked = AccountSteps.started(VisitDynamicActivity.class);
		VisitDynamicActivity form = Robolectric.buildActivity(VisitDynamicActivity.class, asked).setup().get();
		FormSteps.type(form, "拜访内容", "补货两箱");
		form.findViewById(R.id.top_right_text).performClick();
		// Saving raises two confirmation dialogs in a row, and both must be accepted before the
		// form is sent.
		FormSteps.confirm(FormSteps.alert());
		FormSteps.confirm(FormSteps.alert());
		// The form counts as sent once one "form" row exists for the logged-in phone.
		assertTrue(waitFor(() -> server.store().rows("form", VisitSteps.PHONE, 0).size() == 1));
		// The form's result is delivered by hand; only then does the module list show the form as
		// submitted.
		Shadows.shadowOf(visit).receiveResult(asked, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
		assertTrue(VisitSteps.texts(visit.findViewById(R.id.module_layout)).contains("已提交"));

		// a companion, from the colleagues the server knows
		assertEquals(View.VISIBLE, visit.findViewById(R.id.accompany_layout).getVisibility());
		visit.findViewById(R.id.accompany_layout).performClick();
		Intent pick = AccountSteps.started(AccompanyListActivity.class);
		AccompanyListActivity companions = Robolectric.buildActivity(AccompanyListActivity.class, pick).setup().get();
		// Calling the refresh callback directly loads the list without a pull gesture; the null
		// argument is not read by this path.
		companions.onRefreshBegin(null);
		ListView people = (ListView) companions.findViewById(R.id.listview);
		// Only the registered colleague is listed, so the first row is that person.
		assertTrue(waitFor(() -> people.getAdapter().getCount() == 1));
		// A null view is enough, since the selection comes from position 0.
		people.performItemClick(null, 0, 0);
		Shadows.shadowOf(visit).receiveResult(pick, Shadows.shadowOf(companions).getResultCode(), Shadows.shadowOf(companions).getResultIntent());
		assertEquals("测试员", ((TextView) visit.findViewById(R.id.accompany_name)).getText().toString());

		// an order for this customer
		visit.findViewById(R.id.report_rl).performClick();
		// The order screen is started with this customer's code as customerId.
		assertEquals("C1", AccountSteps.started(CreateOrderActivity.class).getStringExtra("customerId"));

		// the end of the visit
		visit.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		// The end is a second visit uplink, distinct from the begin sent in setup.
		assertTrue(waitFor(() -> VisitSteps.uplinks(server, "visit").size() == 2));
		List<JsonObject> visits = VisitSteps.uplinks(server, "visit");
		JsonObject end = visits.get(1);
		// The end is sent with signType 1 and the same visit_code as the begin, which ties both
		// uploads to one visit.
		assertEquals("1", Request.str(end, "signType"));
		assertEquals(Request.str(visits.get(0), "visit_code"), Request.str(end, "visit_code"));
		assertEquals(COLLEAGUE, Request.str(end, "accompanyVisitCode"));
		assertTrue(visit.isFinishing());
		// The finishing screen reports isComplete to its caller; the default false makes a missing
		// extra fail.
		assertTrue(Shadows.shadowOf(visit).getResultIntent().getBooleanExtra("isComplete", false));
	}
}
