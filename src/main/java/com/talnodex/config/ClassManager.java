/*
 * Maps a module id string to the Activity class that opens that module. The id is tested against
 * one literal after another, and the first match sets the result. Several ids share a target: "33"
 * and "28" both give attendance, and "40" and "30" both give order management. The method returns
 * null for an id that no branch knows, and for "203" in demo login mode, so callers must check for
 * null before starting anything.
 */
package com.talnodex.config;

import com.talnodex.activity.AgencyListActivity;
import com.talnodex.activity.AttendanceManageActivity;
import com.talnodex.activity.FarmersListActivity;
import com.talnodex.activity.MarketPromotionActivity;
import com.talnodex.activity.MarketSurveyActivity;
import com.talnodex.activity.PlanActivity;
import com.talnodex.activity.ReportGralleryAAHActivity;
import com.talnodex.activity.ReportGralleryActivity;
import com.talnodex.activity.TodayCustomVisitActivity;
import com.talnodex.activity.VisitAndCommunicationActivity;
import com.talnodex.activity.VisitHistoryActivity;
import com.talnodex.activity.WorkPlanActivity;
import com.talnodex.customer.view.CustomerActivity;
import com.talnodex.log.HLog;
import com.talnodex.report.VisitActivity;
import com.talnodex.userdefined.notice.NoticeActivity;
import com.talnodex.userdefined.order.OrderManagerActivity;
import com.talnodex.userdefined.photomessage.PhotoMessageActivity;
import com.talnodex.userdefined.promotion.apply.PromotionsActivity;
import com.talnodex.userdefined.promotion.execute.SalesExecutiveActivity;
import com.talnodex.userdefined.warings.tab.WaringTabActivity;
import com.talnodex.userdefined.workdaily.WorkDailyActivity;
import com.talnodex.worksummary.view.WorkSummaryActivity;
import com.norrero.orderlistlib.activity.OrderListActivity;

public class ClassManager {
	private static final String TAG = "ClassManager";

	/**
	 * 根据模块的moudlsId来得到要启动的activty的类名
	 * 
	 * @param id 模块id
	 */
	public static Class<?> getExeClass(String id) {
		// Stays null unless a branch assigns it, and null is the only "no module" signal the
		// caller gets.
		Class clazz = null;

		// Ids are compared as exact strings, so "027" or " 27" match nothing. A null id throws
		// NullPointerException on the first equals call.
		if (id.equals("27")) {
			HLog.d(TAG, "click is PublizeActivity,moudlsId=" + 27);
			clazz = NoticeActivity.class;
		} else if (id.equals("33") || id.equals("28")) {
			HLog.d(TAG, "click is AttendanceActivity,moudlsId=" + 33);
			clazz = AttendanceManageActivity.class;
		} else if (id.equals("40") || id.equals("30")) {
			HLog.d(TAG, "click is OrderManagerActivity,moudlsId=" + 40);
			clazz = OrderManagerActivity.class;
		} else if (id.equals("55")) {
			HLog.d(TAG, "click is PromotionsActivity,moudlsId=" + 55);
			clazz = PromotionsActivity.class;
		} else if (id.equals("56")) {
			HLog.d(TAG, "click is SalesExecutiveActivity,moudlsId=" + 56);
			clazz = SalesExecutiveActivity.class;
		} else if (id.equals("53")) {
			HLog.d(TAG, "click is WorkDailyActivity,moudlsId=" + 53);
			clazz = WorkDailyActivity.class;
		} else if (id.equals("54")) {
			HLog.d(TAG, "click is PhotoMessageActivity,moudlsId=" + 54);
			clazz = PhotoMessageActivity.class;
		} else if (id.equals("57")) {
			HLog.d(TAG, "click is VisitStatistics,moudlsId=" + 57);

			clazz = VisitActivity.class;
		} else if (id.equals("1000")) {
			HLog.d(TAG, "click is VisitStatistics,moudlsId=" + id);
			clazz = WaringTabActivity.class;

		} else if (id.equals("1001")) {
			HLog.d(TAG, "click is VisitStatistics,moudlsId=" + id);
			clazz = ReportGralleryActivity.class;
		} else if (id.equals("201")) {
			HLog.d(TAG, "click is NoticeActivity,moudlsId=" + id);
			clazz = WorkSummaryActivity.class;
		} else if (id.equals("203")) {
			// Only this branch makes its result depend on login mode. In demo mode (Config.isDemo,
			// login mode 1) clazz stays null, so "203" returns null there.
			HLog.d(TAG, "click is ApplyAndApproveActivity,moudlsId=" + id);
			if (!Config.isDemo()) {
				clazz = CustomerActivity.class;
			}
		} else if (id.equals("84")) {
			HLog.d(TAG, "click is NoticeActivity,moudlsId=" + id);
			clazz = PlanActivity.class;
		} else if (id.equals("5")) {
			HLog.d(TAG, "click is FarmersListActivity,moudlsId=" + id);
			clazz = FarmersListActivity.class;
		} else if (id.equals("6")) {
			HLog.d(TAG, "click is AgencyListActivity,moudlsId=" + id);
			clazz = AgencyListActivity.class;
		}

		else if (id.equals("8904")) {
			HLog.d(TAG, "click is VisitAndCommunicationActivity,moudlsId=" + id);
			clazz = VisitAndCommunicationActivity.class;
		} else if (id.equals("8903")) {
			HLog.d(TAG, "click is MarketPromotionActivity,moudlsId=" + id);
			clazz = MarketPromotionActivity.class;
		} else if (id.equals("8902")) {
			HLog.d(TAG, "click is MarketSurveyActivity,moudlsId=" + id);
			clazz = MarketSurveyActivity.class;
		} else if (id.equals("8901")) {
			HLog.d(TAG, "click is VisitHistoryActivity,moudlsId=" + id);
			clazz = VisitHistoryActivity.class;
		} else if (id.equals("8700")) {
			HLog.d(TAG, "click is VisitHistoryActivity,moudlsId=" + id);
			clazz = ReportGralleryAAHActivity.class;
		}

		// 今日客户拜访
		else if (id.equals("29")) {
			HLog.d(TAG, "click is TodayCustomVisitActivity,moudlsId=" + id);
			clazz = TodayCustomVisitActivity.class;
		} else if (id.equals("8800")) {
			HLog.d(TAG, "click is WorkPlanActivity,moudlsId=" + id);
			clazz = WorkPlanActivity.class;
		} else if (id.equals("204")) {
			HLog.d(TAG, "click is VisitStatistics,moudlsId=" + id);
			clazz = OrderListActivity.class;
		}

		// Trace: getExeClass("28") fails the "27" test, matches the second branch and returns
		// AttendanceManageActivity.class, while getExeClass("999") falls through every test and
		// returns null.
		return clazz;
	}

}
