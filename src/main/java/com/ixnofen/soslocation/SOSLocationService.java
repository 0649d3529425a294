/*
 * Keeps a self-rescheduling tick on the main looper. Each run rereads the timed location
 * configuration, locates through a fresh SOSLocationManager when the configuration is active and
 * Tools.configWorkingDays accepts the days and hours, and posts itself again after the interval. A
 * good fix is inserted into the gps table as not uploaded and is followed at once by upload, which
 * sends every pending row in one uplink request and marks those rows uploaded only when the server
 * replies with result "0". userId comes from the start intent and goes into both the rows and the
 * request; onDestroy cancels the tick and the running locate.
 */
package com.ixnofen.soslocation;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.http.RequestParams;
import com.talnodex.http.TextHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.util.Tools;
import com.talnodex.util.db.DbOperator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时定位服务：在配置的工作日与工作时间内，每隔配置的间隔定位一次，
 * 把定位结果（WGS-84）记入 gps 记录表 ixnofen_gps_db（status 0：未上传），
 * 随后把未上传的记录以上行类型 "gps" 上传，服务器收下后标为已上传（status 1）。
 */
public class SOSLocationService extends Service {

    private static final String TAG = "SOSLocationService";
    static final String EXTRA_USER_ID = "userId";
    static final String TABLE_GPS = "ixnofen_gps_db";

    /**
     * Ticks, locating and upload callbacks all start from this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userId;
    private SOSLocationManager manager;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The configuration is reread on every tick, so a changed interval or switch takes
            // effect from the next run.
            SOSLocationConfigEntity entity = SOSLocationEntityFactory.prepareEntity(
                    SOSLocationService.this, SOSLocationEntityFactory.TYPE_TIMED);
            if (entity.isActivate() && Tools.configWorkingDays(entity.getWeek(), entity.getWorkTime())) {
                locate(entity);
            }
            // The tick reschedules itself even when inactive or outside working hours, so the loop
            // only ends through removeCallbacks; an interval of 300 posts again after 300000 ms.
            handler.postDelayed(this, entity.getInterval() * 1000L);
        }
    };

    public static void startTimedLocationService(String userId, Context context) {
        Intent intent = new Intent(context, SOSLocationService.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startService(intent);
    }

    public static void stopLocationService(Context context) {
        context.stopService(new Intent(context, SOSLocationService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the extra, the userId from an earlier start is kept.
        if (intent != null && intent.hasExtra(EXTRA_USER_ID)) {
            userId = intent.getStringExtra(EXTRA_USER_ID);
        }
        HLog.i(TAG, "timed location for user " + userId);
        // Removing the pending tick before posting keeps repeated starts from running parallel
        // loops.
        handler.removeCallbacks(tick);
        handler.post(tick);
        // The system redelivers the last intent after a restart, so userId is restored.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        if (manager != null) {
            manager.stop();
        }
        super.onDestroy();
    }

    private void locate(SOSLocationConfigEntity entity) {
        // Each tick builds a new manager, whose client starts out null, so the previous manager's
        // client must be stopped here or it would keep reporting.
        if (manager != null) {
            manager.stop();
        }
        manager = SOSLocationBuilder.build(this, entity);
        manager.start(new SOSLocationManagerListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    save(location);
                } else {
                    HLog.i(TAG, "timed location failed");
                }
            }
        });
    }

    private void save(Location location) {
        ContentValues values = new ContentValues();
        values.put("longitude", String.valueOf(location.getLongitude()));
        values.put("latitude", String.valueOf(location.getLatitude()));
        // Status "0" marks the row as not uploaded; upload selects on exactly this value.
        values.put("status", "0");
        values.put("locationTime", String.valueOf(location.getTime()));
        values.put("createon", String.valueOf(System.currentTimeMillis()));
        values.put("radius", String.valueOf(location.getAccuracy()));
        values.put("locationType", location.getProvider());
        // The deviceId column holds the userId from the start intent.
        values.put("deviceId", userId);
        long id = DbOperator.getInstance(this).insertSql(TABLE_GPS, null, values);
        HLog.i(TAG, "timed location saved, row " + id);
        // Upload runs after every saved fix, so rows left over from failed uploads are retried
        // along with the new one.
        upload();
    }

    /**
     * Sends every row not uploaded yet; rows the server took (result "0") get status 1, the others
     * stay for the next fix.
     */
    private void upload() {
        // ids is filled in the same order as the JSON rows and captured by the callback, so only
        // rows read here are marked later; rows inserted after the query stay at status "0".
        final List<String> ids = new ArrayList<String>();
        JSONObject json = new JSONObject();
        try {
            JSONArray locations = new JSONArray();
            Cursor cursor = DbOperator.getInstance(this).query(TABLE_GPS, null, "status=?",
                    new String[]{"0"}, null, null, "id");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(cursor.getColumnIndex("id")));
                    JSONObject loc = new JSONObject();
                    for (String column : new String[]{"longitude", "latitude", "locationTime", "radius", "locationType"}) {
                        loc.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                    locations.put(loc);
                }
                cursor.close();
            }
            JSONObject data = new JSONObject();
            data.put("deviceId", userId);
            data.put("locations", locations);
            json.put("type", "gps");
            json.put("data", data);
        } catch (JSONException e) {
            HLog.e(TAG, "gps upload json: " + e);
            return;
        }
        // The JSON is built first, but with no pending rows no request is sent.
        if (ids.isEmpty()) {
            return;
        }
        SOSApplication.getGlobalHttpClient().post(this, Config.getUplinkUrl(),
                new RequestParams("uplinkStr", json.toString()), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // Any result other than "0", or a body that is not JSON, leaves every
                            // row pending.
                            if (!"0".equals(new JSONObject(responseString).optString("result"))) {
                                return;
                            }
                        } catch (JSONException e) {
                            return;
                        }
                        ContentValues sent = new ContentValues();
                        sent.put("status", "1");
                        DbOperator db = DbOperator.getInstance(SOSLocationService.this);
                        // Each sent row is updated by its own id.
                        for (String id : ids) {
                            db.updateSql(TABLE_GPS, sent, "id=?", new String[]{id});
                        }
                        HLog.i(TAG, "gps uploaded: " + ids.size());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        HLog.i(TAG, "gps upload failed: " + statusCode);
                    }
                });
    }
}
