package com.talnodex.report;

import static org.junit.Assert.assertEquals;

import com.talnodex.dao.SummaryTable;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.report.firstpage.CustomerReportData;
import com.talnodex.server.SummaryHandler;
import com.talnodex.server.VisitHandler;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The arithmetic the summaries rest on: team percentages, visit counts within week and month, customer sums. */
@RunWith(RobolectricTestRunner.class)
public class SummaryArithmeticTest extends AppTestCase {

	/** Rows as the report sync gives them to the app's own table code. */
	private static void synced(String type, String rows) throws Exception {
		// The table's content travels as a JSON string inside the outer object: the inner object
		// is written out, its double quotes escaped, and set as the value under the table's key,
		// the shape exeSyncTable is given here.
		new SyncDbTools(RuntimeEnvironment.getApplication()).exeSyncTable(
				new JSONObject("{\"" + type + "\":\"" + ("{\"lastUpdateTime\":\"1\",\"data\":" + rows + "}").replace("\"", "\\\"") + "\"}"));
	}

	/**
	 * One department with three employees under it; A is the owner, tied to the logged-in device.
	 * It is written with single quotes, which are replaced by double quotes before syncing.
	 */
	private static final String TEAM = "[{id:1,code:'D',parentCode:'-1',name:'销售部',isEmployee:'0',isOwner:'0',deviceId:''},"
			+ "{id:2,code:'A',parentCode:'D',name:'甲',isEmployee:'1',isOwner:'1',deviceId:'" + ReportSteps.OWNER + "'},"
			+ "{id:3,code:'B',parentCode:'D',name:'乙',isEmployee:'1',isOwner:'0',deviceId:'b'},"
			+ "{id:4,code:'C',parentCode:'D',name:'丙',isEmployee:'1',isOwner:'0',deviceId:'c'}]";

	@Test
	public void teamPercentagesAverageThoseWithDataAndGreyIsTheRest() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		synced("uSyncOrganization", TEAM.replace('\'', '"'));
		// Only A and B get location rows, so C counts as a member but not as one with data.
		synced("locationToday", "[{\"id\":1,\"code\":\"A\",\"type\":\"1\",\"redPoint\":\"60\",\"bluePoint\":\"10\",\"grayPoint\":\"30\"},"
				+ "{\"id\":2,\"code\":\"B\",\"type\":\"1\",\"redPoint\":\"31\",\"bluePoint\":\"40\",\"grayPoint\":\"29\"}]");

		List<SummaryTable> rows = new SummaryHandler(RuntimeEnvironment.getApplication(), null).getTotalSummary("ixnofen_today_point_tb");
		SummaryTable total = rows.get(0);
		assertEquals("合计", total.getName());
		// three people, two with data: red (60+31)/2 = 45, blue (10+40)/2 = 25, grey 100-45-25
		assertEquals(3, total.getEmployeeCount());
		// The sum 60 + 31 = 91 halves to 45.5 and is expected as 45, so the average is cut to a
		// whole number; averaging grey (30 and 29) would give 29.5, not the 30 asserted.
		assertEquals("45", total.getRedPoint());
		assertEquals("25", total.getBluePoint());
		assertEquals("30", total.getGrayPoint());
		// The list closes with a row whose grey reads "---" instead of a number.
		assertEquals("---", rows.get(rows.size() - 1).getGrayPoint());
	}

	@Test
	public void visitsCountFromMondayAndFromTheFirstOfTheMonth() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		Calendar monday = Calendar.getInstance();
		// Calendar numbers Sunday 1 to Saturday 7, so (day + 5) % 7 is 0 on a Monday, 1 on a
		// Tuesday and 6 on a Sunday, the days back to the latest Monday.
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		midnight(monday);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		midnight(first);
		long week = monday.getTimeInMillis();
		long month = first.getTimeInMillis();
		// One visit at each period start and one a minute before each. If Monday is the 3rd, the
		// week counts 1 (only Monday 00:00) and the month counts 3 (all but the minute before the
		// 1st).
		long[] visits = { week, week - 60000, month, month - 60000 };
		for (long t : visits) {
			ReportSteps.visit(server, ReportSteps.OWNER, "C1", t);
		}
		ReportSteps.sync("v30_md_organization", "ixnofen_week_visit_tb", "ixnofen_month_visit_tb");

		VisitHandler handler = new VisitHandler(RuntimeEnvironment.getApplication(), null);
		VisitSummaryTable thisWeek = handler.getTotalSummary("ixnofen_week_visit_tb").get(0);
		VisitSummaryTable thisMonth = handler.getTotalSummary("ixnofen_month_visit_tb").get(0);
		// a visit at 00:00 of the first day counts, one a minute earlier belongs to the period before
		assertEquals(String.valueOf(countFrom(visits, week)), thisWeek.getVisitPoint());
		assertEquals(String.valueOf(countFrom(visits, month)), thisMonth.getVisitPoint());
	}

	@Test
	public void allLevelsSumTheLevelsPerDayAndTheMonthsIncrease() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		synced("v40CustRptService", "[{\"id\":\"1|d\",\"date\":\"2024-05-02\",\"allNum\":\"10\",\"incNum\":\"2\",\"level\":\"1\"},"
				+ "{\"id\":\"2|d\",\"date\":\"2024-05-02\",\"allNum\":\"5\",\"incNum\":\"-1\",\"level\":\"2\"},"
				+ "{\"id\":\"1|e\",\"date\":\"2024-05-03\",\"allNum\":\"11\",\"incNum\":\"1\",\"level\":\"1\"}]");
		// The month's increase per level, 3 and 4.
		synced("V40CustRptMonthIncrseaseService", "[{\"c_level\":\"1\",\"increase_num\":\"3\"},{\"c_level\":\"2\",\"increase_num\":\"4\"}]");

		CustomerReportData report = new CustomerReportData(RuntimeEnvironment.getApplication());
		// -1 stands for a missing value and counts 0; a level without a row that day adds nothing
		assertEquals(15, report.getDateToCustomerNumMap("全部").get("2024-05-02").getAllNum());
		// Increases 2 and -1 sum to 2, not 1.
		assertEquals(2, report.getDateToCustomerNumMap("全部").get("2024-05-02").getIncNum());
		// Only level 1 has a row on the second day, so its 11 stands alone.
		assertEquals(11, report.getDateToCustomerNumMap("全部").get("2024-05-03").getAllNum());
		// Summed over levels, 3 + 4 = 7.
		assertEquals("7", report.getIncreaseNum("全部"));
		// No increase row covers the ungraded category, which reads "--".
		assertEquals("--", report.getIncreaseNum("未分级"));
	}

	/**
	 * The bound is inclusive, so a visit exactly at the period's start is counted in it.
	 */
	private static int countFrom(long[] times, long start) {
		int n = 0;
		for (long t : times) {
			if (t >= start) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Keeps the date and zeroes the clock, giving that day's start in the default time zone.
	 */
	private static void midnight(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
