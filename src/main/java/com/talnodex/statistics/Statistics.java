/*
 * Records usage events as JSON in a private app file and posts the whole backlog to the uplink
 * server. Each public get* method starts a thread that holds the shared lock object, builds
 * parallel subtype and value arrays, appends one event through write2Cache and then calls
 * sendMessage. write2Cache reads the current cache with getJsonCache, appends a type/data object
 * built by str2json and rewrites the file. sendMessage posts the cache and deletes it with del
 * only when the server answers with result "0". alarm schedules StatisticsReceiver to fire
 * repeatedly at the configured sampling interval.
 */
package com.talnodex.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.RequestParams;
import com.talnodex.http.SyncHttpClient;
import com.talnodex.http.TextHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.ixnofen.sosconfig.SOSGlobalConfigEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.Header;

/**
 * 统计的工具类。 采集用户的行为数据。
 */
public class Statistics {
    public static final String SYNC_TYPE_SUCCESS = "0"; // 发送成功
    public static final String SYNC_TYPE_FAIL_DATA = "1"; // 发送后服务器返回数据错误
    public static final String SYNC_TYPE_FAIL_TIMEOUT = "2"; // 发送超时
    public static final String SYNC_TYPE_FAIL_ERROR = "3"; // 发送错误
    /**
     * Holds 30 minutes in milliseconds until alarm overwrites it with the configured sampling
     * time.
     */
    private static long time_statistics = 30 * 60 * 1000l; // 定时发送时间
    private static final String TAG = "Statistics";

    /**
     * Values accepted by getUpload's uploadType; any other value leaves that event's first subtype
     * as an empty string.
     */
    public static final int UPLOADTYPE_LOCATION = 0;
    public static final int UPLOADTYPE_NORMAL = 1;

    // syncType:syncState同步状态,syncNet网络类型,syncData数据网络,syncStatistic定时上报
    private static final String TYPE_SYNC_STATE = "syncState";
    private static final String TYPE_SYNC_NET = "syncNet";
    private static final String TYPE_SYNC_DATA = "syncData";
    private static final String TYPE_SYNC_STATISTIC = "syncStatistic";

    // localType:locationState定位结果,locationGps定位GPS开关,locationTime定位时间,locationNet网络类型
    private static final String TYPE_LOCATION_SUBTYPE_STATE = "locationState";
    private static final String TYPE_LOCATION_SUBTYPE_GPS = "locationGps";
    private static final String TYPE_LOCATION_SUBTYPE_TIME = "locationTime";
    private static final String TYPE_LOCATION_SUBTYPE_NET = "locationNet";
    private static final String TYPE_LOCATION_SUBTYPE_STATISTIC = "locationStatistic";

    // collectType:
    private static final String TYPE_COLLECT_SUBTYPE_GPS = "collectGps";
    private static final String TYPE_COLLECT_SUBTYPE_NET = "collectNet";
    private static final String TYPE_COLLECT_SUBTYPE_DATA = "collectData";
    private static final String TYPE_COLLECT_SUBTYPE_SPACE = "collectSpace";
    private static final String TYPE_COLLECT_SUBTYPE_TRAFFIC = "collectTraffic";
    private static final String TYPE_COLLECT_SUBTYPE_STATISTIC = "collectStatistic";

    // uploadType:uploadLocationState 定位上报时上传状态，uploadNormalState 常规上报时上传状态，uploadNet上传网络类型，uploadStatistic定时上报,
    private static final String TYPE_UPLOAD_SUBTYPE_STATISTIC = "uploadStatistic";
    private static final String TYPE_UPLOAD_SUBTYPE_NET = "uploadNet";
    private static final String TYPE_UPLOAD_SUBTYPE_NORMAL_STATE = "uploadNormalState";
    private static final String TYPE_UPLOAD_SUBTYPE_LOCATION_STATE = "uploadLocationState";

    // type:数据类型,location,collect,upload,sync
    private static final String TYPE_LOCATION = "location";
    private static final String TYPE_COLLECT = "collect";
    private static final String TYPE_UPLOAD = "upload";
    private static final String TYPE_SYNC = "sync";

    /**
     * Lock shared by the event threads, so each event's append and send run one at a time, in
     * whatever order the threads acquire it.
     */
    private static Object object = new Object();

    /**
     * 构造函数
     */
    public Statistics() {
    }

    /**
     * 启动定时任务
     *
     * @param context
     */
    public static void alarm(Context context) {
    	
    	// samplingTime is taken as minutes: a value of 30 gives 30 * 1000 * 60 = 1,800,000 ms,
    	// used both as the delay before the first broadcast and as the repeat interval.
    	time_statistics = SOSGlobalConfigEntity.samplingTime * 1000 * 60;
        // 获取闹钟管理的实例
        AlarmManager mAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 创建要激活的广播的意图
        Intent mIntent = new Intent(context, StatisticsReceiver.class);
        // 创建激活广播接收器的延迟意图
        PendingIntent mPI = PendingIntent.getBroadcast(context, 0, mIntent, 0);
        // 设置循环闹钟
        mAM.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time_statistics, time_statistics, mPI);
    }

    /**
     * 获取本地的缓存
     *
     * @param context 上下文环境
     * @return json格式缓存
     */
    private synchronized static JSONArray getJsonCache(Context context) {
        // Returns null when the file is missing (the open throws and is caught), empty or
        // unparseable.
        JSONArray jsonCache = null;
        FileInputStream inputStream = null;
        String cachefileName = getStrCached(context);
        try {
            inputStream = context.openFileInput(cachefileName);
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer strBuffer = new StringBuffer();
            String result;
            while ((result = buffReader.readLine()) != null) {
                // Lines are joined with no separator between them before parsing.
                strBuffer.append(result);
            }
            try {
                if (strBuffer.length() != 0) {
                    jsonCache = new JSONArray(strBuffer.toString());
                }
            } catch (Exception e) {
                // A file that does not parse is deleted, so the next write2Cache starts a new
                // array instead of failing on it again.
                del(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonCache;
    }

    /**
     * 获取缓存文件名称
     *
     * @param context 上下文环境
     * @return 文件名
     */
    private static String getStrCached(Context context) {
        String packageName = context.getPackageName();
        // One name per package: a package "a.b" gives "TsStatistic_cached_a.b" in the app's
        // private file area.
        return "TsStatistic_cached_" + packageName;
    }

    /**
     * 删除缓存
     *
     * @param context 上下文环境
     */
    public synchronized static void del(Context context) {
        String cachefileName = getStrCached(context);
        context.deleteFile(cachefileName);
    }

    /**
     * Every entry in one event shares the same millisecond time stamp, stored as a string. The
     * state, value and desc arrays must be at least as long as subtype, or indexing them throws
     * ArrayIndexOutOfBoundsException.
     */
    private synchronized static JSONObject str2json(String type, String[] subtype, String[] state, String[] value, String[] desc) {
        JSONObject object = new JSONObject();
        JSONObject jsonOb;
        JSONArray jsonArr = new JSONArray();
        long timein = System.currentTimeMillis();
        try {
            int len = subtype.length;
            for (int i = 0; i < len; i++) {
                jsonOb = new JSONObject();
                jsonOb.put("subtype", subtype[i]);
                jsonOb.put("time", timein + "");
                jsonOb.put("state", state[i]);
                jsonOb.put("value", value[i]);
                jsonOb.put("desc", desc[i]);
                jsonArr.put(jsonOb);
            }
            object.put("type", type);
            object.put("data", jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 写入缓存
     *
     * @param context 上下文环境
     * @param type
     * @param subtype
     * @param state
     * @param value
     * @param desc
     */
    private synchronized static void write2Cache(Context context, String type, String[] subtype, String[] state, String[] value, String[] desc) {
        // Read, append and full rewrite all run under the class lock, which getJsonCache and del
        // also take, so two writers cannot interleave and drop an event.
        JSONArray jsonCache = getJsonCache(context);
        if (jsonCache == null) {
            jsonCache = new JSONArray();
        }
        jsonCache.put(str2json(type, subtype, state, value, desc));
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces the file's contents, so afterwards it holds exactly the array
            // just built, old events included.
            outputStream = context.openFileOutput(getStrCached(context), Context.MODE_PRIVATE);
            outputStream.write(jsonCache.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取本地的统计数据并清除缓存
     *
     * @param context 上下文环境
     */
    public synchronized static void sendMessage(final Context context) {

        // Nothing is sent when the cache is absent or unreadable. The method holds the class lock
        // for the whole post, so cache writes from other threads wait until the request ends.
        JSONArray jsonCache = getJsonCache(context);
        JSONObject send = new JSONObject();
        HLog.i(TAG, "sendMessage");
        if (jsonCache != null) {
            try {
                send.put("data", jsonCache);
                send.put("deviceId", PersistentSharedConfig.getUserId(context));
                send.put("type", "statistics");
                // 在本线程上发送，服务器收下后才删除缓存
                new SyncHttpClient().post(context, Config.getUplinkUrl(), new RequestParams("uplinkStr", send.toString()),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                // Only a JSON reply whose result is "0" clears the cache. Any
                                // other reply or a failure keeps it, so later events are appended
                                // and the whole backlog is sent again.
                                if ("0".equals(new JSONObject(responseString).optString("result"))) {
                                    del(context);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                HLog.i(TAG, "sendMessage fail: " + statusCode);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送采集参数统计
     */
    public static void getCollect(final Context context) {
        // The device queries and the post run on a new thread, so the caller is not blocked. The
        // event has six entries, and state and desc are left unset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    String type;
                    String[] subtype = new String[6];
                    String[] state = new String[6];
                    String[] value = new String[6];
                    String[] desc = new String[6];
                    //采集gps状态
                    subtype[0] = TYPE_COLLECT_SUBTYPE_GPS;
                    value[0] = DeviceInfo.isGPSOpen(context) ? "1" : "0";
                    //采集网络类型状态
                    subtype[1] = TYPE_COLLECT_SUBTYPE_NET;
                    value[1] = DeviceInfo.getNetState(context);
                    //数据网络状态
                    subtype[2] = TYPE_COLLECT_SUBTYPE_DATA;
                    value[2] = DeviceInfo.getMobileDataStatus(context) ? "1" : "0";
                    //空余空间状态
                    subtype[3] = TYPE_COLLECT_SUBTYPE_SPACE;
                    value[3] = DeviceInfo.getSdCardFreeSize() + "";
                    //流量统计状态
                    subtype[4] = TYPE_COLLECT_SUBTYPE_TRAFFIC;
                    value[4] = DeviceInfo.getTrafficBase(context) + "";
                    //统计状态
                    subtype[5] = TYPE_COLLECT_SUBTYPE_STATISTIC;
                    value[5] = "1";
                    type = TYPE_COLLECT;
                    write2Cache(context, type, subtype, state, value, desc);
                    sendMessage(context);
                }
            }
        }).start();
    }

    /**
     * 发送上报参数统计
     *
     * @param isSuccess  是否上报成功
     * @param uploadType 1:常规上报；0：定位上报；
     */
    public static void getUpload(final Context context, final boolean isSuccess, final int uploadType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    String[] subtype = new String[3];
                    String[] state = new String[3];
                    String[] value = new String[3];
                    String[] desc = new String[3];
                    //统计状态
                    subtype[2] = TYPE_UPLOAD_SUBTYPE_STATISTIC;
                    value[2] = "1";
                    //网络状态
                    subtype[1] = TYPE_UPLOAD_SUBTYPE_NET;
                    value[1] = DeviceInfo.getNetState(context);
                    String type = "";
                    //上报类型
                    switch (uploadType) {
                        case UPLOADTYPE_NORMAL:
                            type = TYPE_UPLOAD_SUBTYPE_NORMAL_STATE;
                            break;
                        case UPLOADTYPE_LOCATION:
                            type = TYPE_UPLOAD_SUBTYPE_LOCATION_STATE;
                            break;
                    }
                    subtype[0] = type;
                    // The upload outcome is stored as "1" for success and "0" for failure.
                    value[0] = isSuccess ? "1" : "0";
                    write2Cache(context, TYPE_UPLOAD, subtype, state, value, desc);
                    sendMessage(context);
                }
            }
        }).start();
    }

    /**
     * 发送定位参数统计
     *
     * @param timeString 定位耗时
     */
    public static void getLocation(Location location, final Context context, int timeString) {
        final Location finalLocation = location;
        final int finalTime = timeString;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    String[] subtype = new String[5];
                    String[] state = new String[5];
                    String[] value = new String[5];
                    String[] desc = new String[5];
                    //GPS开关状态
                    subtype[0] = TYPE_LOCATION_SUBTYPE_GPS;
                    value[0] = DeviceInfo.isGPSOpen(context) ? "1" : "0";
                    //当前地理定位，1代表当前能获取地理位置，0代表不能获取
                    subtype[1] = TYPE_LOCATION_SUBTYPE_STATE;
                    // Both coordinates must be non-zero for "1": a null location, or a fix at
                    // latitude 0 and longitude 30, records "0".
                    value[1] = finalLocation != null && finalLocation.getLatitude() != 0 && finalLocation.getLongitude() != 0 ? "1" : "0";
                    //获取一次定位需要的时间
                    subtype[2] = TYPE_LOCATION_SUBTYPE_TIME;
                    value[2] = "" + finalTime;
                    //网络类型
                    subtype[3] = "locationNet";
                    value[3] = DeviceInfo.getNetState(context);
                    //统计
                    subtype[4] = "locationStatistic";
                    value[4] = "1";

                    write2Cache(context, TYPE_LOCATION, subtype, state, value, desc);
                    sendMessage(context);
                }
            }
        }).start();
    }

    /**
     * 发送同步参数统计
     *
     * @param syncState 同步返回的状态
     */
    public static void getSync(final Context context, final String syncState) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    String[] subtype = new String[4];
                    String[] state = new String[4];
                    String[] value = new String[4];
                    String[] desc = new String[4];
                    subtype[0] = TYPE_SYNC_STATE;
                    // syncState is stored as given, with no check against the SYNC_TYPE_* codes.
                    value[0] = syncState;
                    subtype[1] = TYPE_SYNC_NET;
                    value[1] = DeviceInfo.getNetState(context);
                    subtype[2] = TYPE_SYNC_DATA;
                    value[2] = DeviceInfo.getMobileDataStatus(context) ? "1" : "0";
                    subtype[3] = TYPE_SYNC_STATISTIC;
                    value[3] = "1";
                    write2Cache(context, TYPE_SYNC, subtype, state, value, desc);
                    sendMessage(context);
                }
            }
        }).start();
    }
}
