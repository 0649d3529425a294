/*
 * Tests farmers and agencies for a trial account, with ModuleParser loaded first so the add forms
 * exist. Rows of type "cus" appear as farmers and rows of type "dis" as agencies. The farmer test
 * refreshes the list by calling onRefreshBegin directly, then checks the herd and history counts
 * and that a tap opens the detail with the code and module id. It also opens the history and then
 * the agency list. The map tests count annotations on CustomerCoordinateActivity. The agency test
 * adds through the form, then refreshes, and expects the added agency only once.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talnodex.activity.AgencyListActivity;
import com.talnodex.activity.CustomerCoordinateActivity;
import com.talnodex.activity.FarmersListActivity;
import com.talnodex.activity.HistoryListActivity;
import com.talnodex.convertible.DynamicDetailActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.ModuleParser;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

/** Farmers (module 5) and agencies (module 6) from the server, refreshed, opened, added and mapped. */
@RunWith(RobolectricTestRunner.class)
public class FarmersAndAgenciesTest extends AppTestCase {

	@Before
	public void loggedIn() throws Exception {
		CustomerSteps.loggedIn(server);
		// the work tab has loaded the modules (and so the add forms) before these screens open
		ModuleParser.load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void refreshListsTheServersFarmersWithTheirHistory() {
		// Type "cus" makes this a farmer; fatAmount later shows as "育肥猪:800".
		CustomerSteps.row(server, "customerNewV40", "code", "F1", "name", "王家猪场", "name_py", "wangjia", "type", "cus",
				"status", "0", "sowAmount", "120", "fatAmount", "800");
		CustomerSteps.row(server, "customerNewV40", "code", "D1", "name", "城东经销部", "name_py", "chengdong", "type", "dis",
				"status", "0");
		// The history row links to F1 through customer_code, and its desc W1 is turned into "查看猪舍"
		// by the work_desc dictionary entry below.
		CustomerSteps.row(server, "historyList", "id", "1", "code", "H1", "customer_code", "F1", "type", "拜访养殖户",
				"date", "1765900800000", "desc", "W1");
		CustomerSteps.row(server, "dictionary", "id", "1", "code", "W1", "text", "查看猪舍", "parentCode", "work_desc");
		// Only the dictionary is synced; the farmers arrive through the pull-down refresh below.
		CustomerSteps.sync("v30_md_ent_dictionary");
		FarmersListActivity farmers = Robolectric.buildActivity(FarmersListActivity.class).setup().get();
		ListView list = (ListView) farmers.findViewById(R.id.farmers_listview);
		((PtrFrameLayout.OnPtrRefreshListener) farmers).onRefreshBegin(
				(PtrFrameLayout) farmers.findViewById(R.id.farmers_listview_ptr));
		// One row, because D1 is of type "dis" and is not a farmer.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		String shown = CustomerSteps.texts(row);
		// "历史拜访  1" has two spaces and counts F1's one history row.
		assertTrue(shown, shown.contains("王家猪场") && shown.contains("育肥猪:800") && shown.contains("历史拜访  1"));

		list.performItemClick(row, 0, 0);
		Intent open = AccountSteps.started(DynamicDetailActivity.class);
		assertEquals("F1", open.getStringExtra("code"));
		// The farmer detail opens with module id "10".
		assertEquals("10", open.getStringExtra("moduleId"));

		// The row's history button starts HistoryListActivity for that farmer.
		row.findViewById(R.id.listview_farmers_visitHistory).performClick();
		HistoryListActivity history = CustomerSteps.open(HistoryListActivity.class);
		ListView visits = (ListView) history.findViewById(R.id.xListView);
		assertTrue(waitFor(() -> visits.getAdapter().getCount() == 1));
		assertTrue(CustomerSteps.texts(visits.getAdapter().getView(0, null, visits)).contains("查看猪舍"));

		// The agency list shows D1, the row of type "dis".
		AgencyListActivity agencies = Robolectric.buildActivity(AgencyListActivity.class).setup().get();
		ListView agencyList = (ListView) agencies.findViewById(R.id.agency_listview);
		assertTrue(waitFor(() -> agencyList.getAdapter().getCount() == 1));
		assertTrue(CustomerSteps.texts(agencyList.getAdapter().getView(0, null, agencyList)).contains("城东经销部"));
	}

	@Test
	public void farmersMapShowsEachFarmerWithAPlaceAfterOneIsAdded() {
		CustomerSteps.row(server, "customerNewV40", "code", "F1", "name", "王家猪场", "name_py", "wangjia", "type", "cus",
				"status", "0", "coordinate", "117.02,36.67");
		CustomerSteps.sync("v30_md_customer");
		FarmersListActivity farmers = Robolectric.buildActivity(FarmersListActivity.class).setup().get();
		farmers.findViewById(R.id.farmers_add_btn).performClick();
		// FormSteps fills the field with that label and saves; the list then holds the synced
		// farmer and the new one.
		FormSteps.addThroughTheForm(farmers, "养殖户名称", "李家猪场");
		ListView list = (ListView) farmers.findViewById(R.id.farmers_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

		// top_right_1 starts the farmers map.
		farmers.findViewById(R.id.top_right_1).performClick();
		CustomerCoordinateActivity map = CustomerSteps.open(CustomerCoordinateActivity.class);
		assertTrue(waitFor(() -> map.mMapView.getMapRenderer().getAnnotations().size() == 2));
	}

	@Test
	public void farmersMapShowsTheLocatedFarmerWhenAnotherHasNoPlace() {
		CustomerSteps.row(server, "customerNewV40", "code", "F1", "name", "王家猪场", "name_py", "wangjia", "type", "cus",
				"status", "0", "coordinate", "117.02,36.67");
		CustomerSteps.row(server, "customerNewV40", "code", "F2", "name", "李家猪场", "name_py", "lijia", "type", "cus",
				"status", "0");
		CustomerSteps.sync("v30_md_customer");
		FarmersListActivity farmers = Robolectric.buildActivity(FarmersListActivity.class).setup().get();
		farmers.findViewById(R.id.top_right_1).performClick();
		CustomerCoordinateActivity map = CustomerSteps.open(CustomerCoordinateActivity.class);
		// F2 has no coordinate, so only F1 gets a pin.
		assertTrue(waitFor(() -> map.mMapView.getMapRenderer().getAnnotations().size() == 1));
	}

	@Test
	public void agencyAddedThroughTheFormIsListedOnReturnAndOnceAfterARefresh() {
		AgencyListActivity agencies = Robolectric.buildActivity(AgencyListActivity.class).setup().get();
		agencies.findViewById(R.id.agency_add_btn).performClick();
		FormSteps.addThroughTheForm(agencies, "经销商名称", "城东经销部");
		ListView list = (ListView) agencies.findViewById(R.id.agency_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		assertTrue(CustomerSteps.texts(list.getAdapter().getView(0, null, list)).contains("城东经销部"));

		// D2 is added on the server only after the form save, so only the refresh can bring it in.
		CustomerSteps.row(server, "customerNewV40", "code", "D2", "name", "城西经销部", "name_py", "chengxi", "type", "dis",
				"status", "0");
		agencies.onRefreshBegin((PtrFrameLayout) agencies.findViewById(R.id.agency_ptr));
		assertTrue(waitFor(() -> CustomerSteps.texts(list).contains("城西经销部")));
		String shown = CustomerSteps.texts(list);
		// Equal first and last positions mean the agency added through the form appears exactly
		// once after the refresh; the shown text is the failure message.
		assertEquals(shown, shown.indexOf("城东经销部"), shown.lastIndexOf("城东经销部"));
	}
}
