package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.activity.CustomerDetailActivity;
import com.talnodex.activity.InitiativeLocationActivity;
import com.talnodex.activity.SelectUsedActivity;
import com.talnodex.dao.PointInfo;
import com.talnodex.standin.server.Request;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** Job 1: a customer's detail screen shows what the server holds, and marking its place reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest extends AppTestCase {

	private JsonObject customer;

	@Before
	public void customerSynced() throws Exception {
		CustomerSteps.loggedIn(server);
		customer = CustomerSteps.customer(server, "C1", "张记粮油");
		CustomerSteps.sync("v30_md_customer");
	}

	@Test
	public void detailShowsTheServersInfoAndMarkingThePlaceReachesTheServer() {
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("code", "C1")).setup().get();
		assertEquals("张记粮油", ((TextView) detail.findViewById(R.id.customer_name)).getText().toString());
		assertTrue(waitFor(() -> CustomerSteps.texts(detail.findViewById(R.id.ll_info_layout)).contains("历下区泉城路1号")));

		detail.findViewById(R.id.ll_loc_address).performClick();
		Intent select = AccountSteps.started(SelectUsedActivity.class);
		Shadows.shadowOf(detail).receiveResult(select, 0, new Intent().putExtra("loc", true));
		Intent locate = AccountSteps.started(InitiativeLocationActivity.class);
		PointInfo here = new PointInfo();
		here.setLongitude(117.02);
		here.setLatitude(36.67);
		here.setPoiName("泉城广场");
		here.setAddress("济南市历下区");
		Shadows.shadowOf(detail).receiveResult(locate, 0, new Intent().putExtra("pointInfo", here));

		TextView place = (TextView) detail.findViewById(R.id.tv_address);
		assertTrue(waitFor(() -> "泉城广场(济南市历下区)".equals(place.getText().toString())));
		assertTrue(waitFor(() -> "117.02,36.67".equals(Request.str(customer, "coordinate"))));
		assertEquals("泉城广场(济南市历下区)", Request.str(customer, "loc_desc"));
	}
}
