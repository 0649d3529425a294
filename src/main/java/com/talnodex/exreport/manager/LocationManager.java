/*
 * Reads synced location rows from the local table ixnofen_report_location_tb and starts its sync.
 * getLocationsByCode builds an IN query over the given codes and maps each row into a
 * LocationInfo; getUpdateTime reports the table's last sync time, and syncReportTypeData resyncs
 * the whole table through BaseManager.
 */
package com.talnodex.exreport.manager;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.Config;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public class LocationManager extends BaseManager {
    /**
     * Column names of the location table, used both when building the query and when reading each
     * cursor column.
     */
    public class LocationTable {
        public static final String COLNUM_ID = "id";
        public static final String COLNUM_COORD = "coordinate";
        public static final String COLNUM_NAME = "name";
        public static final String COLNUM_CODE = "code";
        public static final String COLNUM_PHONE = "phone";
        public static final String COLNUM_GEO = "geo";
        public static final String COLNUM_LOCATIONTIME = "locationTime";
        public static final String COLNUM_RECEIVETIME = "receiveTime";
        public static final String COLNUM_STATUS = "status";
        public static final String COLNUM_PCODE = "parentsCode";
    }

    /**
     * Table name shared by the query, the update-time lookup and the sync request.
     */
    private static final String location_db_name = "ixnofen_report_location_tb";
    private DbOperator db;
    private Context context;

    public LocationManager(Context ctx) {
        context = ctx;
        db = DbOperator.getInstance(ctx);
    }

    public ArrayList<LocationInfo> getLocationsByCode(ArrayList<String> codes) {
    	// Read once, so every row in one call uses the same demo setting.
    	boolean isDemo=Config.isDemo();
        ArrayList<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
        // An empty list returns at once; otherwise the query would end with an unclosed "in(".
        if (codes.size() == 0)
            return locationInfos;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(location_db_name).append(" where ")
                .append(LocationTable.COLNUM_CODE).append(" in(");
        int n = codes.size();
        for (int i = 0; i < n; i++) {
            // escape single quotes so a code cannot break out of the SQL literal
            String code = String.valueOf(codes.get(i)).replace("'", "''");
            // The last code closes the list; for codes A and B the statement becomes select * from
            // ixnofen_report_location_tb where code in('A','B');
            if (i == codes.size() - 1) {
                sql.append("'").append(code).append("');");
            } else {
                sql.append("'").append(code).append("',");
            }
        }
        Cursor cursor = db.query(sql.toString());
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setId(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_ID)));
                locationInfo.setCoordinate(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_COORD)));
                locationInfo.setName(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_NAME)));
                locationInfo.setCode(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_CODE)));
                locationInfo.setPhone(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_PHONE)));
                locationInfo.setLocationTime(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_LOCATIONTIME)));
                // Geo is copied only in demo mode; otherwise it is left unset on the LocationInfo.
                if(isDemo){
                	locationInfo.setGeo(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_GEO)));
                }
                locationInfo.setReceiveTime(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_RECEIVETIME)));
                locationInfo.setStatus(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_STATUS)));
                locationInfo.setParentsCode(cursor.getString(cursor.getColumnIndex(LocationTable.COLNUM_PCODE)));
                locationInfos.add(locationInfo);
            }
        }
        // Closed whether or not rows were found, since an empty cursor still holds resources.
        if (cursor != null) {
            cursor.close();
        }
        return locationInfos;
    }

  /**
   * Returns the last sync time that SyncDbTools recorded for this table.
   */
  public String getUpdateTime() {
    return new SyncDbTools(context).queryUpdateTime(location_db_name);
  }

    /**
     * Resyncs the whole location table; the listener is passed through to Synchronization.
     */
    public void syncReportTypeData(SynchronizedListener result) {
        syncWhole(location_db_name, result, context);
    }
}
