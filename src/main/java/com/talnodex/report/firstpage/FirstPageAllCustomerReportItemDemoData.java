/*
 * Builds the all-customer summary card and its 30-point chart for one customer level from a map of
 * creation times to customer lists, fetched once in the constructor. The constructor passes the
 * map to setCreateDateUtcTimeToCustomerInfoMap, which stores it with the level label and runs
 * compute once. compute fills every field the getters read, so the getters only format stored
 * values. The latest creation time in the map, not the real previous day, is the reference day for
 * the yesterday count, the month count and the end of the chart window; the chart's day labels
 * come from the real current date.
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.customer.dao.CustomerInfo;
import com.talnodex.customer.manager.CustomerManager;
import com.talnodex.report.view.ValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirstPageAllCustomerReportItemDemoData implements FirstPageReportLineItemData {

    private ArrayList<XY> xyList = new ArrayList<>();

    private int totalCustomerNum;

    private int month;

    private String leveText;

    private int growthYesterday;

    private int growthCurrentMonth;

    /**
     * Keys are creation times in milliseconds, iterated in ascending order. compute reads keys by
     * exact equality, so a list counts only where its key equals the timestamp being looked up.
     */
    private TreeMap<Long, ArrayList<CustomerInfo>> createDateUtcTimeToCustomerInfoMap;


    public FirstPageAllCustomerReportItemDemoData(Context context, String level, String levelText) {
        CustomerManager customerManager = new CustomerManager(context);
        TreeMap<Long, ArrayList<CustomerInfo>> createDateUtcTimeToCustomerInfoMap = customerManager.getCreateDateUtcTimeToCustomerInfoMapOfLevel(level);
        setCreateDateUtcTimeToCustomerInfoMap(createDateUtcTimeToCustomerInfoMap,levelText);
    }

    private void setCreateDateUtcTimeToCustomerInfoMap(TreeMap<Long, ArrayList<CustomerInfo>> createDateUtcTimeToCustomerInfoMap,String levelText) {
        this.createDateUtcTimeToCustomerInfoMap = createDateUtcTimeToCustomerInfoMap;
        this.leveText = levelText;
        compute();
    }

    private void compute() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Calendar months are zero-based, so 1 is added to get the 1-12 number shown in the month
        // text.
        month = cal.get(Calendar.MONTH) + 1;

        // The latest creation time stands in for yesterday; the current time is used when the
        // level has no customers.
        Long demoYesterday = createDateUtcTimeToCustomerInfoMap.isEmpty() ? now.getTime() : createDateUtcTimeToCustomerInfoMap.lastKey();
        ArrayList<CustomerInfo> customerInfoList = createDateUtcTimeToCustomerInfoMap.get(demoYesterday);
        // With an empty map the current time is not a key, so the lookup returns null and the
        // yesterday count is 0.
        if(customerInfoList == null) {
            growthYesterday = 0;
        }else {
            growthYesterday = customerInfoList.size();
        }

        // Steps back one day at a time from the reference timestamp, once per day of the current
        // month before today: on the 10th yesterdayInt is 9 and nine timestamps are checked; on
        // the 1st it is 0 and the month count stays 0.
        int yesterdayInt = cal.get(Calendar.DAY_OF_MONTH) - 1;
        growthCurrentMonth = 0;
        cal.setTimeInMillis(demoYesterday);
        for(int i = 0;i <= yesterdayInt - 1;i++) {
            Long date = cal.getTimeInMillis();
            ArrayList<CustomerInfo> infoList = createDateUtcTimeToCustomerInfoMap.get(date);
            if(infoList != null) {
                growthCurrentMonth += infoList.size();
            }
            cal.add(Calendar.DAY_OF_MONTH,-1);
        }

        // The total sums every list's size across all keys, independent of any date window.
        totalCustomerNum = 0;
        Iterator<Map.Entry<Long, ArrayList<CustomerInfo>>> entries = createDateUtcTimeToCustomerInfoMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, ArrayList<CustomerInfo>> entry = entries.next();
            ArrayList<CustomerInfo> list = entry.getValue();
            totalCustomerNum += list.size();
        }

        // The window starts at local midnight of the reference day minus 29 days, so it spans 30
        // midnights ending on the reference day.
        int showDateDayCount = 30;
        cal.setTimeInMillis(demoYesterday);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -(showDateDayCount-1));

        Long firstShowDateUtc = cal.getTimeInMillis();
        // Seeds the running total with every customer created before the window; because keys
        // ascend, the loop can stop at the first key at or after the start.
        int customerAccum = 0;
        Iterator<Long> dateIterator = createDateUtcTimeToCustomerInfoMap.keySet().iterator();
        while (dateIterator.hasNext()) {
            Long dateUtc = dateIterator.next();
            if(dateUtc >= firstShowDateUtc) {
                break;
            }
            ArrayList<CustomerInfo> infoList = createDateUtcTimeToCustomerInfoMap.get(dateUtc);
            customerAccum += infoList.size();
        }

        // Labels run from 30 days before now up to yesterday, whatever the reference day is: with
        // today the 15th, the last label is "14".
        Calendar calForRealDay = Calendar.getInstance();
        calForRealDay.setTime(now);
        calForRealDay.add(Calendar.DAY_OF_MONTH, -(showDateDayCount));
        for(int i = 1;i <= showDateDayCount;i++) {
            Long date = cal.getTimeInMillis();
            ArrayList<CustomerInfo> infoList = createDateUtcTimeToCustomerInfoMap.get(date);

            XY xy = new XY();
            xy.x = String.format("%02d",calForRealDay.get(Calendar.DAY_OF_MONTH));
            // Each y is the cumulative count up to that day, so the line never falls; a day with
            // no exact midnight key repeats the previous total.
            if(infoList == null) {
                xy.y = customerAccum;
            }else {
                customerAccum += infoList.size();
                xy.y = customerAccum;
            }
            xyList.add(xy);

            cal.add(Calendar.DAY_OF_MONTH,1);
            calForRealDay.add(Calendar.DAY_OF_MONTH,1);
        }
    }

    @Override
    public String getTitle() {
        return "客户总量-" + leveText;
    }

    @Override
    public String getLeftText1() {
        return "昨日净增客户：" + growthYesterday;
    }

    @Override
    public String getLeftText2() {
        return month+"月净增客户: " + growthCurrentMonth;
    }

    @Override
    public String getRightNumber() {
        return String.valueOf(totalCustomerNum);
    }

    @Override
    public String getRightText() {
        return "总客户数";
    }

    public int getXCount() {
        return xyList.size();
    }

    @Override
    public List<XY> getXYList() {
        return xyList;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public int getColor() {
        return SOSApplication.getInstance().getResources().getColor(R.color.report_customer_all);
    }

    @Override
    public int getHorLineColor() {
        // A fully transparent ARGB value, so this card draws no visible horizontal lines.
        return 0x00000000;
    }

    @Override
    public boolean isFill() {
        return true;
    }


    @Override
    public boolean isHasAverageLine() {
        return false;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return new CurrentValueFormatter();
    }

    private class CurrentValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            // Truncates toward zero, so 12.9 is shown as 12.
            return String.valueOf((int)value);
        }
    }
}
