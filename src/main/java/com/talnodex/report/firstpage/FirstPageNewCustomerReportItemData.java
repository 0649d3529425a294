/*
 * Turns a map of per-day new-customer counts, keyed by "yyyy-MM-dd" date strings, into the texts
 * and the 30-point series of one line-chart card. setDateToCusCustomerNumMap stores the map,
 * clears the uncertainty flag and runs computeData, which fills every field the getters read.
 * Until that setter gets a non-null map, the getters show zeros and an empty series. Days missing
 * from the map count as zero, and a missing day after a known first day marks the card as
 * uncertain.
 */
package com.talnodex.report.firstpage;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.report.view.ValueFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class FirstPageNewCustomerReportItemData implements FirstPageReportLineItemData {
	private int growthYesterday;
	private int growthCurrentMonth;
	private float growthPerDay;
	private int month;
	private TreeMap<String, CustomerNum> dateToCusCustomerNumMap;
	private ArrayList<XY> xyList = new ArrayList<XY>();
	private String level;
	private boolean hasUncertainData;

	public FirstPageNewCustomerReportItemData() {

	}

	/**
	 * A null map is ignored, so the previous map and computed values stay.
	 */
	public void setDateToCusCustomerNumMap(TreeMap<String, CustomerNum> dateToCusCustomerNumMap) {
		if (dateToCusCustomerNumMap != null) {
			this.dateToCusCustomerNumMap = dateToCusCustomerNumMap;
			this.hasUncertainData = false;
			computeData();
		}
	}

	public void setLevel(String level) {
		this.level = level;
	}

	private String getFormattedDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	/**
	 * Needs the map to be set. Every date is built in the device's default time zone and looked up
	 * by its formatted string.
	 */
	public void computeData() {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		this.month = cal.get(Calendar.MONTH) + 1;
		// ///////////////////////////////////////////
		// 计算昨天的新增客户数
		// //////////////////////////////////////////
		int showDateDayCount = 30;// 显示的日期数

		// 获得昨日的日期
		cal.add(Calendar.DAY_OF_MONTH, -1);
		// 清楚日期中的时分秒
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date yesterday = cal.getTime();
		// The texts name yesterday's month, which is the month the sums below cover.
		this.month = cal.get(Calendar.MONTH) + 1;

		this.growthYesterday = 0;
		CustomerNum yesterdayCustomerNum = dateToCusCustomerNumMap.get(getFormattedDate(yesterday));
		if (yesterdayCustomerNum != null) {
			this.growthYesterday = yesterdayCustomerNum.getIncNum();
		}

		// ////////////////////////////////////////////
		// 计算本月的昨日的日均增长量
		// ////////////////////////////////////////////

		// 获得昨天是月中的第几天
		int yesterdayInt = cal.get(Calendar.DAY_OF_MONTH);
		this.growthCurrentMonth = 0;
		cal.setTime(now);
		// Walks back from now one day per pass for yesterdayInt passes, so it covers yesterday
		// down to the 1st of yesterday's month. On the 15th it sums the 14th to the 1st; on the
		// 1st it sums the whole previous month.
		for (int i = 0; i <= yesterdayInt - 1; i++) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			Date date = cal.getTime();
			String dateString = getFormattedDate(date);
			CustomerNum customerNum = dateToCusCustomerNumMap.get(dateString);
			if (customerNum != null) {
				this.growthCurrentMonth += customerNum.getIncNum();
			}
		}

		// ////////////////////////////////////////////
		// 计算过去30天内每天的新增客户数
		// ////////////////////////////////////////////
		cal.setTime(now);
		// 清楚日期中的时分秒
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Starts 30 days before today's midnight, so the 30 passes cover that day through
		// yesterday, each labelled with its two-digit day of month.
		cal.add(Calendar.DAY_OF_MONTH, -showDateDayCount);

		boolean hasFirstData = true;
		xyList.clear();
		for (int i = 0; i < showDateDayCount; i++) {
			Date date = cal.getTime();
			String dateString = getFormattedDate(date);
			CustomerNum customerNum = dateToCusCustomerNumMap.get(dateString);
			XY xy = new XY();
			xy.x = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
			if (customerNum != null) {
				xy.y = customerNum.getIncNum();
			}else {
				xy.y = 0;
				// If the oldest day is missing, hasFirstData stays false and no later gap is
				// flagged. If it is present, each later missing day is drawn as uncertain and
				// hides the yesterday number.
				if (i == 0) {
					hasFirstData = false;
				}
				if (hasFirstData) {
					xy.isUncertainData = true;
					this.hasUncertainData = true;
				}
			}
			xyList.add(xy);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (this.growthCurrentMonth == 0 || yesterdayInt == 0) {
			this.growthPerDay = 0;
		}else {
			// For example, 42 new customers up to the 14th give 42 / 14 = 3.0 per day.
			this.growthPerDay = (float)growthCurrentMonth / (float)yesterdayInt;
		}

	}


	@Override
	public String getTitle() {
		return "新增客户-" + level;
	}

	@Override
	public String getLeftText1() {
		// Rounds the decimal text of the float half up to one place, so 2.35 becomes 2.4.
		float growthPerDayRound = new BigDecimal(String.valueOf(this.growthPerDay)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		return month + "月日均增长量:" + String.valueOf(growthPerDayRound);
	}

	@Override
	public String getLeftText2() {
		return month + "月新增客户:" + String.valueOf(growthCurrentMonth);
	}

	@Override
	public String getRightNumber() {
		// Set when any charted day after a known first day had no entry; "---" then replaces the
		// count.
		if (this.hasUncertainData) {
			return "---";
		}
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
			// Drops the fraction toward zero for the labels above each point, so 3.9 is shown as
			// "3".
			return String.valueOf((int) value);
		}
	}

}
