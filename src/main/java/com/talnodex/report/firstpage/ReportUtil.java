/*
 * Builds the list of table names a report sync should fetch for a given sync kind. A location
 * table is kept only when LocationNeedSyncStrategy says so, and a visit table only when
 * OtherReportNeedSyncStrategy says so. Customer tables are added unconditionally. The result keeps
 * the order location, then visit, then customer tables.
 */
package com.talnodex.report.firstpage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ReportUtil {

    /**
     * 获取需要同步的表名：定位表和拜访表按各自的同步策略判断，客户表总是需要同步。
     */
    public static List<String> getNeedSyncTables(Context context, ReportSyncType syncType) {
        String []locationTables = syncType.getLocationTables();
        String []visitTables = syncType.getVisitTables();
        String []customerTables = syncType.getCustomerTables();
        List<String> tableList = new ArrayList<String>();
        for(String tableName : locationTables){
            NeedSyncStrategy needSyncStrategy = new LocationNeedSyncStrategy(context, tableName);
            if(needSyncStrategy.needSync()){
                tableList.add(tableName);
            }
        }

        for(String tableName : visitTables){
            NeedSyncStrategy needSyncStrategy = new OtherReportNeedSyncStrategy(context, tableName);
            if(needSyncStrategy.needSync()){
                tableList.add(tableName);
            }
        }

        for(String tableName : customerTables){
            tableList.add(tableName);
        }
        return tableList;
    }

    /**
     * The sync kinds differ only in their location tables. REFRESH_SYNC adds the organization and
     * customer tables to the three that INIT_SYNC also lists, while the visit and customer lists
     * are the same for both.
     */
    public enum ReportSyncType {
        INIT_SYNC{
            @Override
            String[] getLocationTables() {
                return new String[]{"ixnofen_report_location_tb", "ixnofen_today_point_tb", "ixnofen_graypoint_sort_tb"};
            }
        },
        REFRESH_SYNC{
            @Override
            String[] getLocationTables() {
                return new String[]{"ixnofen_report_location_tb", "ixnofen_today_point_tb", "ixnofen_graypoint_sort_tb",
                        "v30_md_organization", "v30_md_customer"};
            }
        };

        String[] getVisitTables(){
            return new String[]{"v40_visit_average", "ixnofen_month_visit_tb"};
        }

        String[] getCustomerTables(){
            return new String[]{"v40_customer_report", "v40_report_customer_increase"};
        }

        abstract String[] getLocationTables();
    }
}
