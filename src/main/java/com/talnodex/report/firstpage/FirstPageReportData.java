/*
 * Collects the data behind the first report page from several local sources; each load method
 * fills its own fields, and getters expose them. loadAllData runs the location, visit and customer
 * loads in that order. A getter returns null for anything whose load has not run or found nothing.
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import com.talnodex.config.Config;
import com.talnodex.customer.dao.VisitAverage;
import com.talnodex.dao.GrayPoint;
import com.talnodex.dao.SummaryTable;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.dao.OrganizationInfo;
import com.talnodex.exreport.thread.LocationSynchronizer;
import com.talnodex.exreport.thread.OrganizationSynchronizer;
import com.talnodex.server.SummaryHandler;
import com.talnodex.server.VisitHandler;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.List;

public class FirstPageReportData {

	List<SummaryTable> summaryTableList;
	List<VisitSummaryTable> monthSummaryList;
	List<VisitAverage> visitAverageList;
	List<LocationInfo> locationInfoList;
	List<GrayPoint> grayPointList;
	CustomerReportData customerReportData;
	private Context context;
	
	public FirstPageReportData(Context context) {
		this.context = context;
	}
	
	public void loadLocationData() {
		String code = SharedPreferenceTools.getInstance(context)
				.getCache("employeeCode");
		// In demo mode a fixed employee code replaces the cached one.
		if (Config.isDemo()) {
			code = "851141259";
		}
		OrganizationSynchronizer organzationSync = new OrganizationSynchronizer(
				context, null, code, false);
		OrganizationInfo organzationInfo = organzationSync
				.getOrganizationInfo();

		if (organzationInfo != null) {
			ArrayList<ArrayList<Organization>> organizationE = organzationInfo
					.getmOrganization_e();
			// Only the first organization group is used to fetch location info. Without
			// organization info, the location list keeps its earlier value.
			if (organizationE != null && organizationE.size() > 0) {

				if (organizationE.get(0) != null) {
					LocationSynchronizer str = new LocationSynchronizer(
							context, null, organizationE.get(0), false);
					this.locationInfoList = str.getLocationInfoList();
				}

			}
		}
		
		// Gray points and totals are read from the same table name, whether or not organization
		// info was found.
		SummaryHandler summaryHandler = new SummaryHandler(context, null);
		this.grayPointList = summaryHandler.getGrayPointSort("ixnofen_today_point_tb");
		this.summaryTableList = summaryHandler.getTotalSummary("ixnofen_today_point_tb");
	}
	
	public void loadVisitData() {
		VisitHandler visitHandler = new VisitHandler(context,
				null);
		this.monthSummaryList = visitHandler.getTotalSummary("ixnofen_month_visit_tb");
		// getVisitAverageList then returns null.
		if (!Config.isDemo()) {//演示模式下不需要拜访频率
			this.visitAverageList = visitHandler.getVisitAverageList();
		}
	}
	
	public void loadCustomerData() {
		// Each call replaces the previous instance with a new one built from the context.
		this.customerReportData = new CustomerReportData(context);
	}
	
	public void loadAllData() {
		loadLocationData();
		loadVisitData();
		loadCustomerData();
	}
	
	public List<SummaryTable> getSummaryTableList() {
		return summaryTableList;
	}

	public VisitSummaryTable getMonthTable() {
		// Returns the first summary of the month, or null when the list is missing or empty.
		if (monthSummaryList == null || monthSummaryList.size() <= 0) {
			return null;
		}
		return monthSummaryList.get(0);
	}

	public List<VisitAverage> getVisitAverageList() {
		return visitAverageList;
	}

	public CustomerReportData getCustomerReportData() {
		return customerReportData;
	}

	public List<LocationInfo> getLocationInfoList() {
		return locationInfoList;
	}

	public List<GrayPoint> getGrayPointList() {
		return grayPointList;
	}

}
