/*
 * Builds a new-customer card like FirstPageNewCustomerReportItemData, but from locally stored
 * customers of one level, and treats the newest creation date as "yesterday". The constructor
 * loads a map from creation-time millis to customer lists and computes everything at once; an
 * empty map leaves zeros and an empty series. Counts are list sizes, and a day counts only when a
 * key equals the probed millis exactly. No day is marked uncertain, so the yesterday number is
 * always shown.
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.customer.dao.CustomerInfo;
import com.talnodex.customer.manager.CustomerManager;
import com.talnodex.report.view.ValueFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class FirstPageNewCustomerReportItemDemoData implements
		FirstPageReportLineItemData {
	private int growthYesterday;
	private int growthCurrentMonth;
	private float growthPerDay;
	private int month;
	private String levelText;
	private TreeMap<Long, ArrayList<CustomerInfo>> createDateUtcTimeToCustomerInfoMap;
	private ArrayList<XY> xyList = new ArrayList<XY>();

	/**
	 * level selects which customers are loaded; levelText only goes into the title.
	 */
	public FirstPageNewCustomerReportItemDemoData(Context context, String level,
			String levelText) {
		CustomerManager customerManager = new CustomerManager(context);
		TreeMap<Long, ArrayList<CustomerInfo>> createDateUtcTimeToCustomerInfoMap = customerManager
				.getCreateDateUtcTimeToCustomerInfoMapOfLevel(level);
		setCreateDateUtcTimeToCustomerInfoMap(
				createDateUtcTimeToCustomerInfoMap, levelText);
	}

	private void setCreateDateUtcTimeToCustomerInfoMap(
			TreeMap<Long, ArrayList<CustomerInfo>> createDataUtailTimeToCustomerInfoMap,
			String level) {
		this.createDateUtcTimeToCustomerInfoMap = createDataUtailTimeToCustomerInfoMap;
		this.levelText = level;
		this.compute();
	}

	private void compute() {
		// With no keys there is no last date to anchor on, so month stays 0 and xyList stays
		// empty.
		if (createDateUtcTimeToCustomerInfoMap.size() == 0) {
			return;
		}
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		this.month = cal.get(Calendar.MONTH) + 1;
		// ///////////////////////////////////////////
		// 计算昨天的新增客户数
		// //////////////////////////////////////////
		int showDateDayCount = 30;// 显示的日期数

		// 演示数据以最后一个日期作为昨天
		Long demoYesterday = createDateUtcTimeToCustomerInfoMap.lastKey();
		ArrayList<CustomerInfo> customerInfoList = createDateUtcTimeToCustomerInfoMap.get(demoYesterday);
		if (customerInfoList == null) {
			this.growthYesterday = 0;
		}else {
			this.growthYesterday = customerInfoList.size();
		}

		// ////////////////////////////////////////////
		// 计算本月的昨日的日均增长量
		// ////////////////////////////////////////////

		// 本月到昨天为止的天数
		int yesterdayInt = cal.get(Calendar.DAY_OF_MONTH) - 1;
		// yesterdayInt is today's day of month minus one, e.g. 14 on the 15th. On the 1st it is 0,
		// the loop below does not run and the daily average stays 0.
		this.growthCurrentMonth = 0;
		cal.setTimeInMillis(demoYesterday);
		// Steps back from the newest key one day at a time, keeping its time of day, so it sums
		// yesterdayInt consecutive demo days ending at that key.
		for (int i = 0; i <= yesterdayInt - 1; i++) {

			Long date = cal.getTimeInMillis();
			ArrayList<CustomerInfo> customerInfoTemp = createDateUtcTimeToCustomerInfoMap
					.get(date);
			if (customerInfoTemp != null) {
				this.growthCurrentMonth += customerInfoTemp.size();
			}
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}

		// ////////////////////////////////////////////
		// 计算过去30天内每天的新增客户数
		// ////////////////////////////////////////////
		cal.setTimeInMillis(demoYesterday);
		// 清楚日期中的时分秒
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Moves to local midnight of the newest day and back 29 days, so the 30 passes probe that
		// window up to and including the newest day.
		cal.add(Calendar.DAY_OF_MONTH, -(showDateDayCount - 1));

		Calendar calForRealDay = Calendar.getInstance();
		calForRealDay.setTime(now);
		// A second calendar supplies the labels, running from 30 days before today to yesterday,
		// so demo counts appear under real recent dates.
		calForRealDay.add(Calendar.DAY_OF_MONTH, -showDateDayCount);

		for (int i = 1; i <= showDateDayCount; i++) {
			Long date = cal.getTimeInMillis();
			ArrayList<CustomerInfo> customerInfoTemp = createDateUtcTimeToCustomerInfoMap
					.get(date);
			XY xy = new XY();
			xy.x = String.format("%02d", calForRealDay.get(Calendar.DAY_OF_MONTH));
			if (customerInfoTemp == null) {
				xy.y = 0;
			}else {
				xy.y = customerInfoTemp.size();
			}
			xyList.add(xy);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			calForRealDay.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (this.growthCurrentMonth == 0 || yesterdayInt == 0) {
			this.growthPerDay = 0;
		} else {
			// For example, 28 customers over 14 days give 2.0.
			this.growthPerDay = (float) growthCurrentMonth
					/ (float) yesterdayInt;
		}

	}

	@Override
	public String getTitle() {
		return "新增客户-" + levelText;
	}

	@Override
	public String getLeftText1() {
		// Rounds half up to one decimal, so 1.25 becomes 1.3.
		float growthPerDayRound = new BigDecimal(String.valueOf(this.growthPerDay))
				.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return month + "月日均增长量:" + String.valueOf(growthPerDayRound);
	}

	@Override
	public String getLeftText2() {
		return month + "月新增客户:" + String.valueOf(growthCurrentMonth);
	}

	@Override
	public String getRightNumber() {
		return String.valueOf(growthYesterday);
	}

	@Override
	public String getRightText() {
		return "昨日新增客户";
	}

	@Override
	public List<XY> getXYList() {
		return xyList;
	}

	@Override
	public int getItemType() {
		return 2;
	}

	@Override
	public int getColor() {
		return SOSApplication.getInstance().getResources()
				.getColor(R.color.report_customer_new);
	}

	@Override
	public int getHorLineColor() {
		return SOSApplication.getInstance().getResources()
				.getColor(R.color.report_newcustomer_horline);
	}

	@Override
	public boolean isFill() {
		return true;
	}

	@Override
	public boolean isHasAverageLine() {
		return true;
	}

	@Override
	public ValueFormatter getValueFormatter() {
		return new CurrentValueFormatter();
	}

	private class CurrentValueFormatter implements ValueFormatter {

		@Override
		public String getFormattedValue(float value) {
			return String.valueOf((int) value);
		}
	}
}
