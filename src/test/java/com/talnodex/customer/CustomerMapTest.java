/*
 * Tests the customer map by city for a formal account. The setup puts these on the server: level
 * and type dictionary entries, a city area, one customer created now with a coordinate, and one
 * visit uplink for that customer from this phone. It then syncs customers and dictionaries. The
 * map tests read pins(), which joins the names of the customer pins, each followed by ';'.
 * Comparing lengths checks the count in any order, and comparing whole strings also checks which
 * customers stayed. The filter tests click the level spinner, change the popup that opens, and
 * confirm it before reading the pins again.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbar.map.Annotation;
import com.talnodex.customer.dao.LocationOverlayItem;
import com.talnodex.customer.view.CustomerActivity;
import com.talnodex.customer.view.VisitListActivity;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

import cn.talnodex.fuda.salemap.R;

/** The customer map by city (module 203, formal accounts), its gallery and a customer's visits. */
@RunWith(RobolectricTestRunner.class)
public class CustomerMapTest extends AppTestCase {

	@Before
	public void formalAccountWithACustomer() throws Exception {
		CustomerSteps.loggedIn(server, true);
		// Dictionary rows turn codes into labels by parentCode; the customer's level "A类" and type
		// "T1" later show as "等级：A类" and "类型：批发".
		CustomerSteps.row(server, "dictionary", "id", "1", "code", "L1", "text", "A类", "parentCode", "cust_levels");
		CustomerSteps.row(server, "dictionary", "id", "2", "code", "T1", "text", "批发", "parentCode", "cust_type");
		CustomerSteps.row(server, "area", "id", "2", "code", "370100", "parent_code", "370000", "name", "济南市", "levels", "2");
		// createon is the current millis, so this customer counts as added this month for the
		// new-customers filter.
		CustomerSteps.row(server, "customerNewV40", "code", "C1", "name", "张记粮油", "status", "0", "coordinate", "117.02,36.67",
				"province_code", "山东省", "city_code", "济南市", "county_code", "历下区", "string2", "泉城路1号",
				"target", "A类", "cust_type", "T1", "createon", String.valueOf(System.currentTimeMillis()));
		// The visit is placed straight into the store's uplinks as if this phone had sent it, so
		// the visit list has one row to show.
		Store.Uplink visit = new Store.Uplink();
		visit.time = server.store().tick();
		visit.type = "visit";
		visit.user = CustomerSteps.PHONE;
		visit.body = "{\"type\":\"visit\",\"data\":{\"code\":\"C1\",\"signName\":\"开始拜访\",\"signTime\":\"2026-12-16 09:30:00\","
				+ "\"deviceId\":\"" + CustomerSteps.PHONE + "\"}}";
		server.store().uplinks.add(visit);
		CustomerSteps.sync("v30_md_customer", "v30_md_ent_dictionary");
	}

	@Test
	public void mapCountsTheServersCustomersAndTheGalleryOpensTheirVisits() {
		CustomerActivity map = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		TextView state = (TextView) map.findViewById(R.id.requesting_info);
		// The request status text containing "成功" marks that the map's customer request finished.
		assertTrue(waitFor(() -> state.getText().toString().contains("成功")));

		Gallery gallery = (Gallery) map.findViewById(R.id.view_pager);
		assertTrue(waitFor(() -> gallery.getAdapter().getCount() > 0));
		View card = gallery.getAdapter().getView(0, null, gallery);
		assertTrue(CustomerSteps.texts(card).contains("张记粮油"));
		// The visit icon on the first gallery card starts VisitListActivity for that customer.
		card.findViewById(R.id.imageview_visit).performClick();

		VisitListActivity visits = CustomerSteps.open(VisitListActivity.class);
		assertEquals("等级：A类", ((TextView) visits.findViewById(R.id.tv_level)).getText().toString());
		assertEquals("类型：批发", ((TextView) visits.findViewById(R.id.tv_type)).getText().toString());
		ListView list = (ListView) visits.findViewById(R.id.lv);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		String row = CustomerSteps.texts(list.getAdapter().getView(0, null, list));
		// The row text serves as the failure message, so a miss shows what was listed.
		assertTrue(row, row.contains("2026-12-16") && row.contains("09:30:00") && row.contains("测试员"));
	}

	@Test
	public void newCustomersFilterLeavesOnlyThisMonthsCustomerOnTheMap() {
		// added in this month of last year: not new
		Calendar lastYear = Calendar.getInstance();
		// Going back one year keeps the same month, so only the year rules this customer out as
		// new.
		lastYear.add(Calendar.YEAR, -1);
		CustomerSteps.row(server, "customerNewV40", "code", "C2", "name", "李记百货", "status", "0", "coordinate", "117.03,36.68",
				"province_code", "山东省", "city_code", "济南市", "county_code", "历下区", "string2", "泉城路2号",
				"target", "A类", "cust_type", "T1", "createon", String.valueOf(lastYear.getTimeInMillis()));
		CustomerSteps.sync("v30_md_customer");
		CustomerActivity map = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		MyMapView mapView = (MyMapView) map.findViewById(R.id.bmapView);
		// Comparing lengths accepts either pin order: each name is 4 characters plus ';', so 5 + 5
		// = 10.
		assertTrue(waitFor(() -> pins(mapView).length() == "张记粮油;李记百货;".length()));

		map.findViewById(R.id.spinner_level).performClick();
		// The application shadow's latest popup is the filter that the spinner click opened.
		View filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((CheckBox) filter.findViewById(R.id.add_cb)).setChecked(true);
		filter.findViewById(R.id.sure_bt).performClick();

		// With one pin left the order no longer matters, so the whole string is compared.
		assertEquals("张记粮油;", pins(mapView));
	}

	@Test
	public void regionTickedBackToWholeCountryKeepsEveryCustomerOnTheMap() throws Exception {
		// the app's start-up copies its shipped area database, which the region popup lists
		Application app = RuntimeEnvironment.getApplication();
		// createDatabase copies the shipped area database; the wait below compares the copied
		// file's length with the asset's available() size to tell when the copy has finished.
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).createDatabase();
		int size = app.getAssets().open("area4.2.3.db").available();
		assertTrue(waitFor(() -> app.getDatabasePath("area4.2.3.db").length() == size));
		// A second customer in another province, also created now, so only the region decides
		// whether it stays.
		CustomerSteps.row(server, "customerNewV40", "code", "C2", "name", "王记超市", "status", "0", "coordinate", "116.40,39.90",
				"province_code", "北京市", "city_code", "北京市", "county_code", "东城区", "string2", "长安街1号",
				"target", "A类", "cust_type", "T1", "createon", String.valueOf(System.currentTimeMillis()));
		CustomerSteps.sync("v30_md_customer");
		CustomerActivity map = Robolectric.buildActivity(CustomerActivity.class).setup().get();
		MyMapView mapView = (MyMapView) map.findViewById(R.id.bmapView);
		assertTrue(waitFor(() -> pins(mapView).length() == "张记粮油;王记超市;".length()));

		map.findViewById(R.id.spinner_level).performClick();
		View filter = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
		// all_country opens a second popup, the region list; filter still refers to the first
		// popup and is confirmed after the region list.
		filter.findViewById(R.id.all_country).performClick();
		View regions = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
		ListView list = (ListView) regions.findViewById(R.id.popup_list);
		// A province is ticked first and then the whole country, so the last choice is the one
		// checked.
		tickRow(list, "山东省");
		tickRow(list, "全国");
		regions.findViewById(R.id.window_list_sure).performClick();
		filter.findViewById(R.id.sure_bt).performClick();

		// The filter's region label shows the whole-country choice, and both customers keep their
		// pins.
		assertEquals("区域 : 全国", ((TextView) filter.findViewById(R.id.allCountry_tv)).getText().toString());
		assertEquals("张记粮油;王记超市;", pins(mapView));
	}

	/** Ticks the radio of the region popup's row with that name. */
	private static void tickRow(ListView list, String name) {
		// Each row is built fresh by the adapter. The first shown text followed by '\n' must equal
		// the name exactly, so a longer name that only starts with it does not match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (CustomerSteps.texts(row).startsWith(name + "\n")) {
				row.findViewById(R.id.name_tv).performClick();
				return;
			}
		}
		// Fails the test when no row shows that name.
		throw new AssertionError("no region row " + name);
	}

	/** The names of the customers the map holds a pin for. */
	private static String pins(MyMapView mapView) {
		StringBuilder pins = new StringBuilder();
		for (Annotation pin : mapView.getMapRenderer().getAnnotations()) {
			// Other annotations on the map are skipped, so only customer pins are counted.
			if (pin instanceof LocationOverlayItem) {
				pins.append(((LocationOverlayItem) pin).getInfo().getName()).append(';');
			}
		}
		return pins.toString();
	}
}
