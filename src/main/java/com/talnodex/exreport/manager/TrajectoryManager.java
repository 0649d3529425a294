/*
 * Keeps per-device, per-day trajectory rows in ixnofen_report_trajectory_tb and fetches them from
 * the server. syncReportTypeData sends a reportTrajectoryNew request over the shared HTTP client.
 * On success, LoadDataHttpResponseHandler passes the response to updateTragetoryData, which
 * upserts each record keyed by deviceId plus trajectoryDate, with at most seven per device, before
 * it calls the listener. Sync here does not go through syncWhole, so BaseManager.cancelNetSync
 * does not stop these requests.
 */
package com.talnodex.exreport.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.Iterator;

import org.apache.http.Header;

public class TrajectoryManager extends BaseManager {
    /**
     * Column names of the trajectory table; response fields are stored under their own JSON keys,
     * so those keys must match these names.
     */
    public class TrajectoryTable {
        public static final String COLNUM_ID = "id";
        public static final String COLNUM_GEO = "geo";
        public static final String COLNUM_NAME = "name";
        public static final String COLNUM_CODE = "code";
        public static final String COLNUM_PHONE = "phone";
        public static final String COLNUM_LOCATIONTIME = "locationTime";
        public static final String COLNUM_DEVICEID = "deviceId";
        public static final String COLNUM_STATUS = "status";
        public static final String COLNUM_RECEIVETIME = "receiveTime";
        public static final String COLNUM_PCODE = "parentsCode";
        public static final String COLNUM_TRAJECTORYDATE = "trajectoryDate";
        public static final String COLNUM_TRA = "trajectory";
        public static final String COLNUM_UPDATETIME = "updateTime";
    }

    private static final String trajectory_db_name = "ixnofen_report_trajectory_tb";
    private DbOperator db;
    private Context context;

    public TrajectoryManager(Context ctx) {
        context = ctx;
        db = DbOperator.getInstance(ctx);
    }

    /**
     * Fills code, name and phone from the first organization row with the trajectory's device id;
     * when none matches, those fields are left as they were.
     */
    private void setOrg(TrajectoryInfo trajectory) {
        Cursor cursor = db.query("v30_md_organization", null, "deviceId=?", new String[]{trajectory.getDeviceId()}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            trajectory.setCode(cursor.getString(cursor.getColumnIndex("code")));
            trajectory.setName(cursor.getString(cursor.getColumnIndex("name")));
            trajectory.setPhone(cursor.getString(cursor.getColumnIndex("telphone")));
        }
        if (null != cursor) {
            cursor.close();
        }
    }

    public TrajectoryInfo getTrajectoryInfoByDeviceIdDay(String deviceId, String day) {
        TrajectoryInfo trajectory = null;
        Cursor cursor = null;
    	// Demo mode ignores the day and takes the first row for the device; otherwise the row must
    	// match both device and date.
    	if(Config.isDemo()){
    		cursor = db.query(trajectory_db_name, null, "deviceId=?", new String[]{deviceId}, null, null, null);
    	}else{
    		cursor = db.query(trajectory_db_name, null, "deviceId=? and trajectoryDate=?", new String[]{deviceId, day}, null, null, null);
    	}
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                trajectory = new TrajectoryInfo();
                trajectory.setDeviceId(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_DEVICEID)));
                // Relies on the device id set just above, because setOrg looks rows up by it.
                setOrg(trajectory);
                trajectory.setGeo(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_GEO)));
                trajectory.setLocationTime(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_LOCATIONTIME)));
                trajectory.setId(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_ID)));
                trajectory.setReceiveTime(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_RECEIVETIME)));
                trajectory.setTrajectoryDate(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_TRAJECTORYDATE)));
                trajectory.setStatus(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_STATUS)));
                trajectory.setTrajectory(cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_TRA)));
                String lastupdatetime = cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_UPDATETIME));
                // A missing or empty stored time falls back to the table-wide sync time from
                // SyncDbTools.
                if(lastupdatetime==null||lastupdatetime.equals("")){
                    lastupdatetime = new SyncDbTools(context).queryUpdateTime(trajectory_db_name);
                }
                trajectory.setUpdateTime(lastupdatetime);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return trajectory;
    }

    public void syncReportTypeData(String deviceId, String day, SynchronizedListener resultCb) {
        syncTrajectory(deviceId, day, resultCb);
    }

    /**
     * Builds {"type":"reportTrajectoryNew","deviceId":user
     * id,"code":[{"code":deviceId}],"time":time,"lastUpdateTime":""} and sends it as the
     * downlinkReqStr parameter of a GET to the downlink URL. The request's deviceId field carries
     * the stored user id, while the method's deviceId argument goes into the code array.
     */
    private void syncTrajectory(String deviceId, String time, SynchronizedListener resultCb) {
        // 请求参数
        JSONObject json = new JSONObject();
        try {
            json.put("type", "reportTrajectoryNew");
            json.put("deviceId", PersistentSharedConfig.getUserId(context));
            json.put("code", parperCodeJson(deviceId));
            json.put("time", time);
            json.put("lastUpdateTime", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("downlinkReqStr", json.toString());
        AsyncHttpClient mAsyncHttpClient = SOSApplication.getGlobalHttpClient();
        mAsyncHttpClient.get(context, Config.getDownlinkUrl(), requestParams, new LoadDataHttpResponseHandler(resultCb));
    }

    /**
     * Expects a JSON object with a data array; each element becomes one row whose columns are the
     * element's keys and whose values are their string forms.
     */
    private void updateTragetoryData(String respon) {
        try {
            JSONArray locations = new JSONObject(respon).getJSONArray("data");
            for (int i = 0; i < locations.length(); i++) {
                ContentValues cv = new ContentValues();
                Iterator keys = ((JSONObject) locations.get(i)).keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // A key whose value cannot be read as a string is skipped, and the rest of the
                    // element is still stored.
                    try {
                        cv.put(key, ((JSONObject) locations.get(i)).getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Set after the server fields are copied, so it replaces any updateTime in the
                // response with the local time in milliseconds.
                cv.put(TrajectoryTable.COLNUM_UPDATETIME, "" + System.currentTimeMillis());
                insertTrajectoryByCode(cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each record must contain deviceId and trajectoryDate; if one is absent, get returns null and
     * toString throws NullPointerException.
     */
    private void insertTrajectoryByCode(ContentValues cv) {
    	String deviceId = cv.get(TrajectoryTable.COLNUM_DEVICEID).toString();
        insertTrajectoryByCode(deviceId,cv);
    }

    private void insertTrajectoryByCode(String deviceId,ContentValues cv) {
        String trajectoryDate = cv.get(TrajectoryTable.COLNUM_TRAJECTORYDATE).toString();
        int count = 7;
        Cursor cursor = db.query(trajectory_db_name, null, "deviceId=? and trajectoryDate=?", new String[]{deviceId, trajectoryDate}, null, null, null);
        // A row for the same device and date is overwritten in place, so resyncing a day never
        // duplicates it.
        if (cursor != null && cursor.getCount() > 0) {
            db.updateSql(trajectory_db_name, cv, "deviceId=? and trajectoryDate=?", new String[]{deviceId, trajectoryDate});
        } else {
        	if (cursor != null) {
        	    cursor.close();
        	}
        	// Ordered by id ascending, so the first row has the lowest id; when seven or more rows
        	// exist it is deleted before the insert, and only that one row is removed per insert.
        	cursor = db.query(trajectory_db_name, null, "deviceId=?", new String[]{deviceId}, null, null, TrajectoryTable.COLNUM_ID);
            if (cursor != null && cursor.getCount() >= count) {
                if (cursor.moveToFirst()) {
                    db.deleteSql(trajectory_db_name, "id=?", new String[]{cursor.getString(cursor.getColumnIndex(TrajectoryTable.COLNUM_ID))});
                }
            }
            long temp = db.insertSql(trajectory_db_name, null, cv);
            // A -1 result is treated as a failure and only printed; the listener still receives
            // syncSuccess.
            if (temp == -1) {
                System.out.println("出错了");
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Wraps a single code as [{"code": value}], the array form the request's code field uses.
     */
    private JSONArray parperCodeJson(String couplet) {
        JSONArray json = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", couplet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json.put(jsonObject);
        return json;
    }

  /**
   * 下载轨迹数据的网络回调
   */
  private final class LoadDataHttpResponseHandler extends TalnodexHttpResponseHandler {

    /**
     * Must be non-null, since both callbacks call it without a check.
     */
    private SynchronizedListener resultCb;

    public LoadDataHttpResponseHandler(SynchronizedListener cb) {
      this.resultCb = cb;
    }

    /**
     * Any HTTP failure only reports syncFailure; nothing is written to the table.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      resultCb.syncFailure();
    }

    /**
     * Stores the response before syncSuccess, so a listener that reads the table sees the new
     * rows.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
      updateTragetoryData(responseString);
      resultCb.syncSuccess();
    }
  }
}
