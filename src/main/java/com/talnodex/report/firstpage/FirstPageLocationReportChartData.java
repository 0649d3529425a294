/*
 * Holds the inputs for the location card (location records, per-person gray-point entries and
 * summary rows) and derives point counts, gray percentages and the per-capita gray value from
 * them. The red, blue and gray counts are computed lazily by getRedPointNum and cached until
 * setLocationInfoList resets the flag, so getBluePointNum and getGrayPointNum return computed
 * values only after getRedPointNum has run. mHasUncertainData, set by testUncertainData or
 * setHasUncertainData, zeroes every percentage and turns the per-capita value into "---".
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import com.talnodex.config.Config;
import com.talnodex.dao.GrayPoint;
import com.talnodex.dao.SummaryTable;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.sync.SyncDbTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FirstPageLocationReportChartData {

    private List<LocationInfo> mLocationInfoList;       // 定位点的列表
    private List<GrayPoint> mGrayPointList;     // 灰点的列表
    private List<SummaryTable> mSummaryTableList;       // 灰点的中间数据

    private int mRedPointNum;
    private int mGrayPointNum;
    private int mBluePointNum;

    private boolean mRedBlueGreyPointNumComputed;       // num是否已经计算过了，如果已经计算过了，直接返回num的数据，如果没有算过，先算一下。

    private boolean mHasUncertainData = false;

    private Context mContext;

    public FirstPageLocationReportChartData(Context context) {
        mContext = context;
    }

    public void setLocationInfoList(List<LocationInfo> locationInfoList) {
        this.mRedBlueGreyPointNumComputed = false;
        this.mLocationInfoList = locationInfoList;
    }

    public void setGrayPointList(List<GrayPoint> grayPointList) {
        this.mGrayPointList = grayPointList;
    }

    public void setmSummaryTableList(List<SummaryTable> mSummaryTableList) {
        this.mSummaryTableList = mSummaryTableList;
    }

    public List<GrayPointPercentage> getGrayPointPercentageList() {
        List<GrayPointPercentage> ret = new ArrayList<>();

        if (mGrayPointList == null) {
            return ret;
        }

        for (GrayPoint grayPoint : mGrayPointList) {
            String name = grayPoint.getName();
            // Names of five or more characters are cut to their first three plus "..", so "ABCDE"
            // becomes "ABC.."; shorter names pass unchanged.
            if (name != null && name.length() >= 5) {
                name = name.substring(0, 3) + "..";
            }
            float percent;

            if (mHasUncertainData == true || grayPoint.getGrayPoint().equals("---")) {
                percent = 0.0f;
            }
            else {
                // Any value other than "---" is parsed as a float percentage.
                percent = Float.parseFloat(grayPoint.getGrayPoint());
            }
            GrayPointPercentage grayPointPercentage = new GrayPointPercentage(name, percent);
            ret.add(grayPointPercentage);
        }
        return ret;
    }

    public int getRedPointNum() {
        if (mRedBlueGreyPointNumComputed == false) {
            // Only this getter triggers the computation; setGrayPointList alone does not clear the
            // cache.
            computeRedBlueGreyPointNum(mLocationInfoList);
            mRedBlueGreyPointNumComputed = true;
        }

        return mRedPointNum;
    }

    public int getBluePointNum() {
        return mBluePointNum;
    }

    public int getGrayPointNum() {
        return mGrayPointNum;
    }

    public String getGrayPointPerCapita() {
        String grayPoint;

        // 查询不到灰点人均中间数据，返回---
        if (mHasUncertainData == true || mSummaryTableList == null || mSummaryTableList.size() == 0) {
          grayPoint = "---";
        }
        else {
            // Only the first summary row is read.
            grayPoint = mSummaryTableList.get(0).getGrayPoint();
            if (grayPoint == null) {
                grayPoint = "---";
            }
        }

        return grayPoint;
    }

    private void computeRedBlueGreyPointNum(List<LocationInfo> locationInfos) {
        mRedPointNum = 0;
        mGrayPointNum = 0;
        mBluePointNum = 0;

        int peopleNum;
        int hasLocationPeopleNum;

        if (locationInfos != null) {
            for (int i = 0; i < locationInfos.size(); i++) {
                // Status "1" counts as blue, "2" as gray, and any other value, including null, as
                // red.
                if ("1".equals(locationInfos.get(i).getStatus())) {
                    mBluePointNum++;
                } else if ("2".equals(locationInfos.get(i).getStatus())) {
                    mGrayPointNum++;
                } else {
                    mRedPointNum++;
                }
            }
        }
        // 没有定位记录的人员视为灰点
        if (mLocationInfoList != null && mGrayPointList != null) {
            // Everyone in the gray-point list without a location record is added to the gray
            // count: 10 people and 7 records add 3. This runs only when both lists are set.
            peopleNum = mGrayPointList.size();
            hasLocationPeopleNum = mLocationInfoList.size();
            mGrayPointNum += peopleNum - hasLocationPeopleNum;
        }

    }

    public void testUncertainData() {
        // In demo mode the flag keeps whatever value it already has.
        if(!Config.isDemo()) {
            Calendar cal = Calendar.getInstance();
            Date now = new Date();
            cal.setTime(now);
            long nowTimeStamp = cal.getTimeInMillis();
            SyncDbTools syncDbTools = new SyncDbTools(mContext);
            // Reads the stored last update time of the named table as a millisecond string.
            String updateTimeStampString = syncDbTools.queryUpdateTime("ixnofen_today_point_tb");
            long lastUpdateTimeStamp = 0;
            if (updateTimeStampString == null || updateTimeStampString.equals("")) {
                mHasUncertainData = true;
            }else {
                try{
                    lastUpdateTimeStamp = Long.valueOf(updateTimeStampString);
                }catch (NumberFormatException e) {
                    mHasUncertainData = true;
                }
            }
            // A last update at 23:55 with now 00:05 the next day falls on a different day, but is
            // only ten minutes old, so the data counts as certain.
            int nowDay  = cal.get(Calendar.DAY_OF_YEAR);
            int nowYear = cal.get(Calendar.YEAR);
            cal.setTimeInMillis(lastUpdateTimeStamp);
            int lastTimeDay  = cal.get(Calendar.DAY_OF_YEAR);
            int lastTimeYear = cal.get(Calendar.YEAR);
            // This comparison sets the flag in every case and overrides the assignments above. A
            // missing or unparsable time leaves the stamp at 0. Data is uncertain when the last
            // update falls on another calendar day and is more than 15 minutes (900000 ms) old.
            if((lastTimeDay != nowDay || lastTimeYear != nowYear) && (nowTimeStamp - lastUpdateTimeStamp > 15*60*1000)) {
                mHasUncertainData = true;
            }else {
                mHasUncertainData = false;
            }
        }
    }

    public void setHasUncertainData(boolean hasUncertainData) {
        // Sets the flag directly; a later testUncertainData call in non-demo mode overwrites it.
        mHasUncertainData = hasUncertainData;
    }
}
