/*
 * Opens the work tab's report gallery and follows its pictures. Position 0 leads to the team
 * screen and from there the work analysis, position 1 to the customer distribution, and position 2
 * to the market's stock chart. Charts are checked by reading the HTML pages the screens write
 * under the files directory, after waiting until each file exists and is not empty. Other tests
 * check the demo stock of a trial account, and the distribution map after a farmer and an agency
 * have been added through their forms.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mapbar.map.Annotation;
import com.talnodex.chart.CustomerOverlayItem;
import com.talnodex.chart.EmployeesActivity;
import com.talnodex.chart.JobAnalysisActivity;
import com.talnodex.chart.LocationCustomerActivity;
import com.talnodex.chart.MarketActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.report.ReportSteps;
import com.talnodex.standin.server.ShippedData;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.setting.MoreSteps;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import cn.talnodex.fuda.salemap.R;

/** The report galleries of the work tab and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ReportGalleryTest extends AppTestCase {

	@Test
	public void galleryOpensTheTeamMapAndTheStockMarket() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.register(server, ReportSteps.COLLEAGUE, "李四");
		ReportSteps.customer(server, "C1", "泉城养殖场", "");
		// The visit is stamped one minute ago, so it falls today.
		ReportSteps.visit(server, ReportSteps.COLLEAGUE, "C1", System.currentTimeMillis() - 60000);
		ReportSteps.stockForm(server, ReportSteps.COLLEAGUE, "C1", "可繁母猪", 120);
		long now = System.currentTimeMillis();
		ReportSteps.workPlan(server, ReportSteps.OWNER, "WP1", now - 3000, now - 1000);
		ReportSteps.sync("v30_md_organization", "v30_md_customer");
		ReportSteps.modulesDownloaded();

		Gallery pictures = (Gallery) galleryFromTheWorkTab().findViewById(R.id.report_gallery);

		// Position 0 opens the team screen; the row view is passed as null.
		pictures.performItemClick(null, 0, 0);
		EmployeesActivity team = ReportSteps.open(EmployeesActivity.class);
		team.findViewById(R.id.top_right_btn_grey).performClick();
		// today's work: the plan of the category it was planned with, begun and ended (2 seconds)
		JobAnalysisActivity work = ReportSteps.open(JobAnalysisActivity.class);
		work.findViewById(R.id.top_right_btn).performClick();
		File workChart = new File(work.getFilesDir(), "ixnofenClient/local_pie/histogram_with_line.html");
		// Waits until the chart page has been written and is not empty.
		assertTrue(waitFor(() -> workChart.isFile() && workChart.length() > 0));
		String workPage = new String(Files.readAllBytes(workChart.toPath()), StandardCharsets.UTF_8);
		// One category, with 2.0 both planned and done.
		assertTrue(workPage, workPage.contains("var names = \"工作计划\".split(\",\");") && workPage.contains("var plan = [2.0], reality = [2.0];"));

		pictures.performItemClick(null, 1, 1);
		// Position 1 is checked only through the activity it starts.
		assertEquals(LocationCustomerActivity.class.getName(), AccountSteps.started(LocationCustomerActivity.class).getComponent().getClassName());

		// the sows in stock this week: the farm was visited lately, and it is new
		String page = stockChart(pictures);
		// Seven values for each colour; the 120 sows appear only in the last slot of blue and
		// green, and red stays at zero.
		assertTrue(page, page.contains("var red = [0,0,0,0,0,0,0], blue = [0,0,0,0,0,0,120], green = [0,0,0,0,0,0,120];"));
	}

	/** A trial account (demo mode): the stock market draws the demo stock instead of "无法得到数据". */
	@Test
	public void aTrialAccountsStockMarketShowsTheDemoStock() throws Exception {
		CircleSteps.loggedIn(server, ReportSteps.OWNER, false);
		ReportSteps.sync("v30_md_organization");
		String page = stockChart((Gallery) galleryFromTheWorkTab().findViewById(R.id.report_gallery));
		// The demo stock gives single-value arrays.
		assertTrue(page, page.contains("var red = [220], blue = [266], green = [3];"));
	}

	@Test
	public void distributionShowsTheShippedCustomersAndAFarmerAndAnAgencyAddedThroughTheirForms() throws Exception {
		// Supplies the customers that the distribution later shows alongside the two added ones.
		ShippedData.given(server);
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, ReportSteps.OWNER, "secret1");
		main.findViewById(R.id.rl_maintab_work).performClick();
		TableLayout grid = (TableLayout) main.findViewById(R.id.tblmain);
		// Waits until the work grid has filled its tiles.
		assertTrue(waitFor(() -> ReportSteps.tile(grid, "报表统计") != null));
		((View) ReportSteps.tile(grid, "养殖户").getParent()).performClick();
		FarmersListActivity farmers = ReportSteps.open(FarmersListActivity.class);
		farmers.findViewById(R.id.farmers_add_btn).performClick();
		FormSteps.addThroughTheForm(farmers, "养殖户名称", "李家猪场");
		ListView farmerList = (ListView) farmers.findViewById(R.id.farmers_listview);
		assertTrue(waitFor(() -> farmerList.getAdapter().getCount() == 1));
		((View) ReportSteps.tile(grid, "经销商").getParent()).performClick();
		AgencyListActivity agencies = ReportSteps.open(AgencyListActivity.class);
		agencies.findViewById(R.id.agency_add_btn).performClick();
		FormSteps.addThroughTheForm(agencies, "经销商名称", "城东经销部");
		ListView agencyList = (ListView) agencies.findViewById(R.id.agency_listview);
		// Three agencies: the one added plus the two shipped ones.
		assertTrue(waitFor(() -> agencyList.getAdapter().getCount() == 3));

		((View) ReportSteps.tile(grid, "报表统计").getParent()).performClick();
		ReportGralleryAAHActivity gallery = ReportSteps.open(ReportGralleryAAHActivity.class);
		((Gallery) gallery.findViewById(R.id.report_gallery)).performItemClick(null, 1, 1);
		LocationCustomerActivity distribution = ReportSteps.open(LocationCustomerActivity.class);
		TextView count = (TextView) distribution.findViewById(R.id.location_customer_count);
		// Four customers: one farmer and three agencies.
		assertTrue(count.getText().toString(), waitFor(() -> "客户 4 个".equals(count.getText().toString())));
		// The map view is the first child of the frame layout.
		MyMapView map = (MyMapView) ((ViewGroup) distribution.findViewById(R.id.framelayout)).getChildAt(0);
		// A TreeSet sorts the "type name" strings, so the comparison does not depend on the order
		// of the annotations.
		Set<String> pins = new TreeSet<String>();
		for (Annotation pin : map.getMapRenderer().getAnnotations()) {
			pins.add(((CustomerOverlayItem) pin).getCustomer().getType() + " " + ((CustomerOverlayItem) pin).getCustomer().getName());
		}
		assertEquals("[cus 李家猪场, dis 城东经销部, dis 新东安市场, dis 王府井百货大楼]", pins.toString());
	}

	/** From the main screen's work tab, the report gallery (报表统计). */
	private static ReportGralleryAAHActivity galleryFromTheWorkTab() {
		ReportSteps.tapOnTheWorkTab("报表统计");
		return ReportSteps.open(ReportGralleryAAHActivity.class);
	}

	/** The gallery's third picture, the market, showing its stock: the page of its three-colour chart. */
	private static String stockChart(Gallery pictures) throws Exception {
		pictures.performItemClick(null, 2, 2);
		MarketActivity market = ReportSteps.open(MarketActivity.class);
		// Choosing the stock view is what writes the three-colour chart.
		market.findViewById(R.id.radiobutton_stock).performClick();
		File chart = new File(market.getFilesDir(), "ixnofenClient/local_pie/threecolors.html");
		// Waits until the page is written before reading it.
		assertTrue(waitFor(() -> chart.isFile() && chart.length() > 0));
		return new String(Files.readAllBytes(chart.toPath()), StandardCharsets.UTF_8);
	}
}
