/*
 * Builds the figures and the 30-point line series for one level's customer-total card from a
 * date-keyed CustomerNum map. setDateToCusCustomerNumMap stores the map and runs computeData.
 * computeData reads yesterday's total and increment, sums the increments of yesterday's month up
 * to yesterday, and makes one chart point per day for the 30 days before today. The getters format
 * these values for the card. The month's increase text comes from setCusCustomerNumIncrease, not
 * from growthCurrentMonth. When a day is missing after a first day that has data, hasUncertainData
 * hides the totals as "---".
 */
package com.talnodex.report.firstpage;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.report.view.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 *客户总量的图表的数据类型
 */

public class FirstPageAllCustomerReportItemData implements FirstPageReportLineItemData {

    /**
     * Text shown by getLeftText2, supplied from outside through setCusCustomerNumIncrease.
     */
    private String increaseNum;

    private String increaseNumYest;
    private String level;

    private int totalCustomerNum;

    private int month;
    private int growthCurrentMonth;
    private int growthYesterday;


    /**
     * Becomes true when any charted day was filled in after the first day had data, and is reset
     * on each new map.
     */
    private boolean hasUncertainData;
    private TreeMap<String, CustomerNum> dateToCusCustomerNumMap;
    private ArrayList<XY> xyList = new ArrayList<>();

    public void setDateToCusCustomerNumMap(TreeMap<String, CustomerNum> dateToCusCustomerNumMap) {
        // A null map is ignored, so the previous data and points stay in place.
        if (dateToCusCustomerNumMap != null) {
            this.dateToCusCustomerNumMap = dateToCusCustomerNumMap;
            hasUncertainData = false;
            computeData();
        }

    }

    public void setLevel(String level) {
        this.level = level;
    }

    private String getFormattedDate(Date date) {
        // The yyyy-MM-dd pattern must match the map's date keys, or every lookup misses.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**客户总量报表下日、月期间的处理
     */
    @SuppressWarnings("MagicConstant")
    public void computeData() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        //当前月
        month = cal.get(Calendar.MONTH) + 1;
        //昨天增量的计算
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date yesterday = cal.getTime();
        // Yesterday's row supplies both the total shown on the right and yesterday's increment.
        CustomerNum yesterdayCustomerNum = dateToCusCustomerNumMap.get(getFormattedDate(yesterday));//获取昨天得数据
        // With no row for yesterday, growthYesterday and totalCustomerNum are 0.
        growthYesterday = 0;
        totalCustomerNum = 0;
        if (yesterdayCustomerNum != null) {
            growthYesterday = yesterdayCustomerNum.getIncNum();
            //昨天的总数
            totalCustomerNum = yesterdayCustomerNum.getAllNum();
        }


        // 从昨天倒推，累加昨天所在月份每天的增量
        int yesterdayInt = cal.get(Calendar.DAY_OF_MONTH);
        // Example: on the 15th, yesterdayInt is 14 and the loop sums the 14th back to the 1st. On
        // the 1st, it sums the whole previous month.
        growthCurrentMonth = 0;
        cal.setTime(now);
        for (int i = 0; i <= yesterdayInt - 1; i++) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            Date date = cal.getTime();
            CustomerNum customerNum = dateToCusCustomerNumMap.get(getFormattedDate(date));
            if (customerNum != null) {
                growthCurrentMonth += customerNum.getIncNum();
            }
        }

        //显示多少天的数据到图上
        int showDateDayCount = 30;
        // The time is set to midnight and the date moved back 30 days, so the points run from 30
        // days ago through yesterday, one per day.
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -(showDateDayCount));
        // Starts at 0, so days missing before the first row plot as 0.
        float lastValidY =0;
        boolean hasFirstData = true;
        xyList.clear();
        for(int i=0;i<showDateDayCount;i++) {
            Date date = cal.getTime();
            CustomerNum customerNum = dateToCusCustomerNumMap.get(getFormattedDate(date));
            XY xy = new XY();
            // The x label is the two-digit day of the month, for example "05".
            xy.x =String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));

            if (customerNum != null) {
                xy.y = customerNum.getAllNum();
                lastValidY = xy.y;
            } else {
                // 按数据缺失,  将值置为上次有数据的地方
                xy.y = lastValidY;
                //缺失第一条数据
                if (i == 0) {
                    // hasFirstData never becomes true again, so when the first day is missing, no
                    // later gap in this series is marked uncertain.
                    hasFirstData = false;
                }

                //数据不确定
                if (hasFirstData) {
                    // A gap after real data is plotted at the last known total and flagged, and
                    // the card then shows "---".
                    xy.isUncertainData = true;
                    hasUncertainData = true;
                }
            }
            xyList.add(xy);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // With 30 points this branch always runs: yesterday's total minus the day before, for
        // example 120 and 117 give "3". A filled-in day gives 0.
        if(xyList.size() > 1) {
            increaseNumYest = String.valueOf((int)(xyList.get(xyList.size() -1).y - xyList.get(xyList.size() - 2).y));//最后一个天的值 - 倒数第二天的值
        } else if (xyList.size() == 1) {
            increaseNumYest = String.valueOf((int)xyList.get(xyList.size() - 2).y);
        } else {
            increaseNumYest = "0";
        }

    }


    @Override
    public String getTitle() {
        return "客户总量-" + level;
    }

    @Override
    public String getLeftText1() {
        // Uncertain data replaces yesterday's net increase with "---".
        return hasUncertainData ? "昨日净增客户：---" : "昨日净增客户：" + increaseNumYest;
    }

    @Override
    public String getLeftText2() {
        return month + "月净增客户: " + increaseNum;
    }

    @Override
    public String getRightNumber() {
        // The total shown is yesterday's allNum, or 0 when there is no row for yesterday.
        return hasUncertainData ? "---" : String.valueOf(totalCustomerNum);
    }

    @Override
    public String getRightText() {
        return "总客户数";
    }

    @Override
    public List<XY> getXYList() {
        return xyList;
    }

    @Override
    public int getItemType() {
        return ChartItem.TYPE_FIRSTPAGE_CUSTOMER_TOTAL;
    }

    @Override
    public int getColor() {
        return SOSApplication.getInstance().getResources().getColor(R.color.report_customer_all);
    }

    @Override
    public boolean isFill() {
        return true;
    }

    @Override
    public int getHorLineColor() {
        return 0;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return new CurrentValueFormatter();
    }

    @Override
    public boolean isHasAverageLine() {
        return false;
    }

    private class CurrentValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
           // Drops any fraction, so 12.9 shows as "12".
           return String.valueOf((int)value);
        }
    }

    public void setCusCustomerNumIncrease(String increaseNum) {
        this.increaseNum = increaseNum;
    }
}
