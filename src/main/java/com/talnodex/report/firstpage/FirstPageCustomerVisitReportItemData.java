/*
 * Supplies the customer-visit card: a 30-day chart of per-day average visits, plus the month
 * average, yesterday's total and yesterday's average. Daily data enters through
 * setVisitAverageList, which indexes entries by their yyyy-MM-dd date and calls createXYListData
 * to rebuild the points; in demo mode the constructor feeds it a generated list instead. The month
 * text depends on setMonthTable having been called. hasUncertainData, set while the points are
 * built, makes both yesterday figures show "---".
 */
package com.talnodex.report.firstpage;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.customer.dao.VisitAverage;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.report.view.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstPageCustomerVisitReportItemData implements FirstPageReportLineItemData {

    private List<XY> xyList = new ArrayList<>();
    private VisitSummaryTable monthTable;

    private List<VisitAverage> visitAverageList;
    private int month;
    /**
     * Length of the chart window. createXYListData and createFakeVisitAverageList both start 30
     * days before today's midnight, so the last point is yesterday.
     */
    private static final int SHOW_DATA_DAY_COUNT = 30;

    // Demo visit counts, one per day
    private static int[] values = {90, 130, 150, 210, 213, 90, 225, 135, 168, 96, 270, 160, 100, 80, 150, 120, 90, 150, 210, 220, 150, 180, 210, 150, 160, 90, 220, 98, 120, 113};

    /**
     * True when some day after a present first day has no entry; getLeftText2 and getRightNumber
     * read it.
     */
    private boolean hasUncertainData;

    public FirstPageCustomerVisitReportItemData() {
        boolean isDemo = Config.isDemo();
        if (isDemo) {
            createFakeVisitAverageList();
        }

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // The month is captured once, at construction, so an instance kept past a month boundary
        // still shows the old month.
        month = cal.get(Calendar.MONTH) + 1;
    }

    public void setMonthTable(VisitSummaryTable monthTable) {
        this.monthTable = monthTable;
    }

    private String getFormattedDate(Date date) {
        // The yyyy-MM-dd output is the key format shared by the map lookups and the yesterday
        // search.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    public void createFakeVisitAverageList() {
        // Every generated entry divides by 29 days, so each chart point is values[i]/29 to one
        // decimal: 90/29 gives 3.1.
        String allDays = "29";
        ArrayList<VisitAverage> visitAverageList = new ArrayList<>();
        Calendar cal = getCalendaBeforeDayOfCount(SHOW_DATA_DAY_COUNT);
        for(int i = 0;i < SHOW_DATA_DAY_COUNT;i++) {
            Date date = cal.getTime();
            String dateString = getFormattedDate(date);
            VisitAverage visitAverage = new VisitAverage(dateString, String.valueOf(values[i]), allDays);
            visitAverageList.add(visitAverage);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        setVisitAverageList(visitAverageList);
    }

    private Calendar getCalendaBeforeDayOfCount( int showDateDayCount) {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -showDateDayCount);
        return cal;
    }

    public void setVisitAverageList(List<VisitAverage> visitAverageList) {
        this.visitAverageList = visitAverageList;
        // A null or empty list is still stored, but the method returns before clearing, so the
        // previous points stay in xyList.
        if (visitAverageList == null || visitAverageList.size() <= 0) {
            return;
        }
        xyList.clear();
        Map<String, VisitAverage> dateToVisitAverageMap = new HashMap<>();
        for(VisitAverage visitAverage : visitAverageList) {
            String date = visitAverage.getDate();
            // With duplicate dates the later entry replaces the earlier one in the map.
            dateToVisitAverageMap.put(date, visitAverage);
        }
        createXYListData(dateToVisitAverageMap);
    }

    public void createXYListData(Map<String, VisitAverage> dateToVisitAverageMap) {
        hasUncertainData = false;
        Calendar cal = getCalendaBeforeDayOfCount(SHOW_DATA_DAY_COUNT);
        // hasFirstData turns false only when the first day is missing and never turns back, so
        // gaps are flagged only when day one has data. With days 1 and 3 present and day 2
        // missing, day 2 is marked; with day 1 missing, nothing is marked.
        boolean hasFirstData = true;
        for(int i = 0;i < SHOW_DATA_DAY_COUNT;i++) {
            Date date = cal.getTime();
            String dateString = getFormattedDate(date);
            VisitAverage visitAverage = dateToVisitAverageMap.get(dateString);

            XY xy = new XY();
            // The last two characters of yyyy-MM-dd are the zero-padded day of the month.
            xy.x = dateString.substring(dateString.length()-2, dateString.length());
            if (visitAverage == null) {
                xy.y = 0;
                if(i == 0) {
                    hasFirstData = false;
                }
                if(hasFirstData) {
                    xy.isUncertainData = true;
                    hasUncertainData = true;
                }
            }else {
                String averageVisit = getAverageVisit(visitAverage.getAllVisit(), visitAverage.getAllDay());
                // getAverageVisit returns either its "0.0" default or String.valueOf of a float,
                // so this parse does not throw.
                xy.y = Float.parseFloat(averageVisit);
            }
            xyList.add(xy);
            cal.add(Calendar.DAY_OF_MONTH,1);
        }
    }

    @Override
    public String getTitle() {
        return "客户拜访";
    }

    @Override
    public String getLeftText1() {
        // Without a month table, getAverageVisit returns an empty string, so the text ends right
        // after the colon.
        return month+"月人均拜访:" + getAverageVisit(monthTable);
    }

    @Override
    public String getLeftText2() {
        String yesterdayAllVisit = "0";
        if(hasUncertainData) {
            yesterdayAllVisit = "---";
        }else {
            // The entry dated yesterday is used. With no such entry the total stays 0.
            VisitAverage yesterdayVisitAverage = getYesterdayVisitAverage();
            if (yesterdayVisitAverage != null) {
                yesterdayAllVisit = yesterdayVisitAverage.getAllVisit();
            }
        }
        return "昨日总拜访:" + yesterdayAllVisit;
    }

    @Override
    public String getRightNumber() {
        String s;
        if(hasUncertainData) {
            s =  "---";
        }else {
            VisitAverage yesterdayVisitAverage = getYesterdayVisitAverage();
            if (yesterdayVisitAverage != null) {
                s = getAverageVisit(yesterdayVisitAverage.getAllVisit(), yesterdayVisitAverage.getAllDay());
            }else {
                // No entry for yesterday shows the same 0.0 as a zero average.
                s = "0.0";
            }
        }
        return s;
    }

    private VisitAverage getYesterdayVisitAverage() {
        if (visitAverageList == null) {
            return null;
        }
        // Yesterday is today's local midnight minus one day, formatted to match the entry dates.
        String yesterday = getFormattedDate(getCalendaBeforeDayOfCount(1).getTime());
        // Searching from the end returns the last entry with yesterday's date when dates repeat.
        for (int i = visitAverageList.size() - 1; i >= 0; i--) {
            VisitAverage visitAverage = visitAverageList.get(i);
            if (yesterday.equals(visitAverage.getDate())) {
                return visitAverage;
            }
        }
        return null;
    }

    private String getAverageVisit(VisitSummaryTable table) {
        if (table == null) {
            return "";
        }
        String visitPoint = table.getVisitPoint();
        String allDayString = table.getAllDay();
        return getAverageVisit(visitPoint, allDayString);
    }

    private String getAverageVisit(String visitPoint, String allDayString) {
        String s = "0.0";
        try {
            float allVisit = visitPoint != null? Float.parseFloat(visitPoint) : 0.0f;
            float allDay = allDayString != null ? Float.parseFloat(allDayString) : 0.0f;
            float averageVisit = 0.0f;
            // A zero or missing day count gives 0.0 instead of dividing by zero.
            if (allDay != 0) {
                // Rounds to one decimal: 65 visits over 20 days is 3.25, times 10 is 32.5,
                // Math.round gives 33, so 3.3.
                averageVisit = Math.round(allVisit / allDay * 10.0f) / 10.0f;
            }
            s = String.valueOf(averageVisit);
        } catch (NumberFormatException e) {
        }
        return s;
    }

    @Override
    public String getRightText() {
        return "昨日人均拜访";
    }

    @Override
    public List<XY> getXYList() {
        return xyList;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getColor() {
        return SOSApplication.getInstance().getResources().getColor(R.color.report_visit);
    }

    @Override
    public int getHorLineColor() {
        return SOSApplication.getInstance().getResources().getColor(R.color.report_visit_horline);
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
            // Shows one decimal, matching the rounding in getAverageVisit.
            return String.format("%.1f",value);
        }
    }


}
