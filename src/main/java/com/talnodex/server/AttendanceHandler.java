/*
 * Records daily sign-in and sign-out attendance in the local v40_bd_attendance table, grades each
 * one against the configured work hours, and uploads it. upload converts the coordinates, then
 * does the rest on a background thread. There it saves or updates today's row for that type, posts
 * a JSON uplink as function 33, queues any photo, passes today's rows to mHandlerListener, and
 * adds integral when today has both kinds of row. Grading compares the time with the work window
 * through calcDifferentMinute. Streak counts carry on from the previous work day's row of the same
 * type, which getRecentlyMilliseconds and isWorkDay locate. Each saved uplink request yields an
 * operator record and an IM message through dealOperatorRecord, and getCheckDesc turns today's
 * latest row into a message.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cytabex.utils.DateTool;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Attendance;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.userdefined.photomessage.ImageUploader;
import com.talnodex.userdefined.photomessage.InfoDataManager;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;
import com.ixnofen.soslocation.UtilConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceHandler extends BaseHandler implements
        UploadUtils.OnRequestSavedListener {
    /**
     * Codes sent in the uplink as sign_in_place_acq or sign_out_place_acq; upload maps the
     * provider name "cell" to CELL, "gps" to GPS, and any other name, null included, to NETWORK.
     */
    public static final String CELL = "1";// 基站定位

    public static final String GPS = "0";// gps定位

    public static final String NETWORK = "2";// 网络定位

    /**
     * 86,400,000 ms, used to step back whole days from the day key that DeviceTools.getTodayMills
     * gives.
     */
    public static final long DAY_MILLSECONDS = 24 * 60 * 60 * 1000;
    /**
     * 迟到
     */
    public static final int GO_TO_WORK_LATE = 0;
    /**
     * 早到
     */
    public static final int GO_TO_WORK_EARLY = 1;
    /**
     * 早退
     */
    public static final int GO_OFF_WORK_EARLY = 2;
    /**
     * 晚退
     */
    public static final int GO_OFF_WORK_LATE = 3;
    /**
     * 签到
     */
    public static final int SIGN_IN = 0;
    /**
     * 签退
     */
    public static final int SIGN_OUT = 1;

    /**
     * Threshold in minutes: signing in at least this long before the start, or signing out at
     * least this long after the end, is graded early arrival or late leave.
     */
    public final static int TIME_INTERVAL = 30;// 考勤时间间隔

    /**
     * Work schedule config: getWeek gives the weekday bit mask and getWorkTime the window string;
     * loaded in the constructor and reloaded lazily where it is found null.
     */
    private SOSLocationConfigEntity locationConfigEntity;

    /**
     * 上传完成
     */
    public static final int UPLOAD_SUCESS = 111;
    /**
     * Last arguments of upload, with the coordinates already converted; onRequestSaved builds its
     * operator record from type, address and poiName, so a later upload call overwrites what it
     * will use.
     */
    private int type;
    private String address;
    private String poiName;
    private double mLatitude, mLongitude;
    private String locType;

    public AttendanceHandler(Context context) {
        super(context);
        locationConfigEntity = SOSLocationEntityFactory
                .prepareEntity(mContext, 1);
    }

    /**
     * 提示签到信息
     *
     * @return
     */
    public String getCheckDesc() {
        // 取出今天最近的一条考勤数据
        Attendance att = getTodayLastAttendances((DeviceTools.getTodayMills()));
        // Stays empty when check_type is none of the handled cases.
        String result = "";

        if (att == null) {
            // 今天还没有考勤的数据。
            result = "您还没有签到哦";
        } else {
            // check_type and count come from dealWithCheckType; count is the run of consecutive
            // work days with the same grade for this type.
            switch (att.getCheck_type()) {
                case -1:// 正常
                    result = att.getType() == SIGN_IN ? "上班签到，一天工作好心情。"
                            : "终于下班了，明天更美好。";
                    break;
                case GO_TO_WORK_LATE:// 迟到
                    // Counts 1 to 3 have fixed texts; any other count falls to default with the
                    // number inserted.
                    switch (att.getCount()) {
                        case 1:
                            result = "上班迟到了，要不要晚点下班？";
                            break;
                        case 2:
                            result = "连续迟到2天，小心领导批斗！";
                            break;
                        case 3:
                            result = "连续迟到3天，老板可能会找你谈话。";
                            break;
                        default:
                            result = "连续迟到" + att.getCount() + "天，辞职申请写好了吗？";
                            break;
                    }
                    break;
                case GO_TO_WORK_EARLY:// 早到
                    // Early arrival has fixed texts only for 1 and 2; from 3 on, the number is
                    // inserted.
                    switch (att.getCount()) {
                        case 1:
                            result = "上班这么早，你家老板知道吗？";
                            break;
                        case 2:
                            result = "连续早到2天，该涨涨工资了。";
                            break;
                        default:
                            result = "连续早到" + att.getCount() + "天，世界很大出去看看吧。";
                            break;
                    }
                    break;
                case GO_OFF_WORK_EARLY:// 早退
                    switch (att.getCount()) {
                        case 1:
                            result = "早退了，要不要晚点下班？";
                            break;
                        case 2:
                            result = "连续早退2天，小心领导批斗！";
                            break;
                        case 3:
                            result = "连续早退3天，老板可能会找你谈话。";
                            break;
                        default:
                            result = "连续早退" + att.getCount() + "天，辞职申请写好了吗？";
                            break;
                    }
                    break;
                case GO_OFF_WORK_LATE:// 晚退
                    switch (att.getCount()) {
                        case 1:
                            result = "加班这么晚，你家老板知道吗？";
                            break;
                        case 2:
                            result = "连续加班2天，该涨涨工资了。";
                            break;
                        default:
                            result = "连续加班" + att.getCount() + "天，世界很大出去看看吧。";
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * 判断指定日期是否是工作日
     *
     * @param date
     * @return
     */
    public boolean isWorkDay(Date date) {
        // Reloaded here if prepareEntity gave null at construction.
        if (locationConfigEntity == null) {
            locationConfigEntity = SOSLocationEntityFactory
                    .prepareEntity(mContext, 1);
        }
        boolean isWorkDay = false;
        try {
            // Bit dayOfWeek-1 of the mask marks that weekday: dayOfWeek 3 tests bit 2, so mask 31
            // (binary 11111) makes it a work day and mask 27 (binary 11011) does not.
            int dayOfWeek = DateTool.getDateWeekNum(date);// 获取星期序号
            int workDay = locationConfigEntity.getWeek();// 获取工作天数2进制标识
            // 判断周天对应的标识，是否工作天数的标识一致
            isWorkDay = (workDay & (1 << (dayOfWeek - 1))) != 0;
        } catch (Exception e) {
            // Any exception leaves the result false, so getMillseconds treats that day as a
            // non-work day.
            Log.i("Test", "split work time exception: " + Log.getStackTraceString(e));
        }
        return isWorkDay;
    }

    /**
     * 获取上班时间
     *
     * @return
     */
    public String getWorkTime() {
        if (locationConfigEntity == null) {
            locationConfigEntity = SOSLocationEntityFactory
                    .prepareEntity(mContext, 1);
        }
        // The window is expected as HH:mm:ss-HH:mm:ss, 17 characters, matching the offsets
        // calcDifferentMinute parses.
        String workTime = locationConfigEntity.getWorkTime();
        // Trimmed to HH:mm-HH:mm, e.g. 08:30:00-17:30:00 becomes 08:30-17:30; any other length is
        // returned unchanged.
        if (workTime.length() == 17)
            workTime = workTime.substring(0, 5) + "-" + workTime.substring(9, 14);
        return workTime;
    }

    /**
     * 取出指定日期按打卡时间最近的一条考勤记录
     *
     * @return
     */
    public Attendance getTodayLastAttendances(long currentMills) {
        Attendance attendances = null;
        // Only the first row in check_time descending order is read, the latest check of either
        // type for the given day key; null when there is none.
        Cursor cursor = mDbOperator.query("v40_bd_attendance", null,
                "milliscond=?",
                new String[]{String.valueOf(currentMills)}, null, null,
                "check_time desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attendances = setVO(cursor);
            }
            cursor.close();
        }
        return attendances;
    }

    /**
     * 通过时间戳获取某次考勤签到或签退信息
     *
     * @param currentMills
     * @return
     */
    public Attendance getAttendancesByMillis(long currentMills, int type) {
        Attendance attendances = null;
        Cursor cursor = mDbOperator.query("v40_bd_attendance", null,
                "milliscond=? and type=?",
                new String[]{currentMills + "", type + ""}, null, null, null);
        if (cursor != null) {
            // Keeps the last row the cursor yields, with no ordering; saveOrUpdateAttendance
            // inserts only when no row for that day and type exists, so there is normally at most
            // one.
            while (cursor.moveToNext()) {
                attendances = setVO(cursor);
            }
            cursor.close();
        }
        return attendances;
    }


    /**
     * Returns every row keyed to today, both types, newest check_time first; an empty list when
     * there are none or the cursor is null.
     */
    public List<Attendance> getTodayAttendance() {
        List<Attendance> attendances = new ArrayList<Attendance>();
        Cursor cursor = mDbOperator.query("v40_bd_attendance", null,
                "milliscond=?",
                new String[]{DeviceTools.getTodayMills() + ""}, null, null,
                "check_time desc");
        Attendance att;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                att = setVO(cursor);
                attendances.add(att);
            }
            cursor.close();
        }

        return attendances;
    }

    /**
     * 从游标当前行读取考勤记录
     *
     * @param cursor 游标
     * @return 返回考勤vo
     */
    private Attendance setVO(Cursor cursor) {
        // Maps the current cursor row; the caller positions and closes the cursor, and columns are
        // looked up by name, so callers query with a null projection to get them all.
        Attendance attendance = new Attendance();
        attendance.setId(cursor.getInt(cursor.getColumnIndex("id")));
        attendance.setMilliscond(cursor.getString(cursor
                .getColumnIndex("milliscond")));
        attendance.setType(cursor.getInt(cursor
                .getColumnIndex("type")));
        attendance
                .setCheck_time(cursor.getString(cursor
                        .getColumnIndex("check_time")));
        attendance.setPoi_name(cursor.getString(cursor
                .getColumnIndex("poi_name")));
        attendance.setAddress(cursor.getString(cursor
                .getColumnIndex("address")));
        attendance.setPhoto_path(cursor.getString(cursor
                .getColumnIndex("photo_path")));
        attendance.setCheck_type(cursor.getInt(cursor
                .getColumnIndex("check_type")));
        attendance.setCount(cursor.getInt(cursor
                .getColumnIndex("count")));

        return attendance;
    }

    /**
     * 签到签退分开存储，更新数据库后上传考勤数据
     *
     * @param locationType
     * @param latitude
     * @param longitude
     * @param type
     * @param address
     * @param poiName
     * @param imagePath
     */
    public void upload(final String locationType, double latitude, double longitude, final int type,
                       final String address, final String poiName, final String imagePath, final String mark) {
        // Latitude is at index 0 and longitude at 1; the converted pair is what is stored locally
        // and uploaded.
        final double[] latlng = UtilConverter.gcj02ToWgs84(latitude, longitude);// GCJ-02坐标转WGS84坐标
        this.locType = locationType;
        this.mLatitude = latlng[0];
        this.mLongitude = latlng[1];
        this.type = type;
        this.address = address;
        this.poiName = poiName;

        // Database writes and the upload run off the caller's thread, in the order below.
        new Thread() {
            @Override
            public void run() {
                // Saved first so that getTodayAttendance and isCompleteAttendance further down see
                // the new row.
                saveOrUpdateAttendance(locationType, latlng[0], latlng[1], type, address, poiName, imagePath);
                // 上传考勤数据
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    json.put("type", "chockingIn");
                    data.put("lat", latlng[0]);
                    data.put("lng", latlng[1]);
                    // 备注
                    data.put("desc", mark);
                    // Only the file name after the last '/' is sent; a path without '/' is sent
                    // whole, since lastIndexOf gives -1.
                    if (TextUtils.isEmpty(imagePath))
                        data.put("imageName", "");
                    else
                        data.put("imageName",
                                imagePath.substring(imagePath.lastIndexOf("/") + 1));
                    // Null or empty address and poiName are sent as empty strings rather than left
                    // out.
                    if (!TextUtils.isEmpty(address)) {
                        data.put("address", address);
                    } else {
                        data.put("address", "");
                    }
                    if (!TextUtils.isEmpty(poiName)) {
                        data.put("poiName", poiName);
                    } else {
                        data.put("poiName", "");
                    }
                    // 用户设备的时间
                    data.put("renderTime", new Date().getTime());
                    data.put("deviceId", PersistentSharedConfig.getUserId(mContext));

                    String locTypeTmp;
                    // Provider names map to the codes above; null or any unknown name becomes
                    // NETWORK.
                    if ("cell".equals(locationType)) {
                        locTypeTmp = AttendanceHandler.CELL;
                    } else if ("gps".equals(locationType)) {
                        locTypeTmp = AttendanceHandler.GPS;
                    } else {
                        locTypeTmp = AttendanceHandler.NETWORK;
                    }

                    // 区分签到还是签退，0：签到，1：签退
                    if (type == SIGN_IN) {
                        data.put("flag", SIGN_IN + "");
                        data.put("sign_in_place_acq", locTypeTmp);
                    } else if (type == SIGN_OUT) {
                        data.put("flag", SIGN_OUT + "");
                        data.put("sign_out_place_acq", locTypeTmp);
                    }
                    // json ends up as {"type":"chockingIn","data":{...}}; a JSONException leaves
                    // it partly filled, and it is still uploaded.
                    json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 以功能号33上传
                UploadUtils uploadUtil = new UploadUtils(mContext);
                // UploadUtils reports the stored request back through this call's own listener,
                // which writes the operator record with this call's type and place.
                uploadUtil.setOnSavedListener(new UploadUtils.OnRequestSavedListener() {
                    @Override
                    public void onRequestSaved(int id, String function,
                                               String requestData) {
                        dealOperatorRecord(type, id, address, requestData, poiName);
                    }
                });
                // The JSON travels as the uplinkStr field, which dealOperatorRecord later reads
                // back from the saved request data under params.
                RequestParams params = new RequestParams("uplinkStr", json.toString());
                params.setUseMultipart(true);
                // Function code 33 here matches the function type dealOperatorRecord stores in the
                // operator record.
                uploadUtil.asyncUpload(Config.getUplinkUrl(),
                        "33", params);

                // The photo goes through its own upload path; the attendance JSON carries only its
                // file name.
                if (!TextUtils.isEmpty(imagePath))
                    uploadImage(imagePath);

                Message msg = new Message();

                // msg.obj is today's full List<Attendance>, read after the save; the listener is
                // called directly on this background thread.
                msg.obj = getTodayAttendance();
                msg.what = UPLOAD_SUCESS;
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }

                // 考勤完成判定
                if (isCompleteAttendance()) {
                    // Checked after every upload, so each save made while today has both a sign-in
                    // and a sign-out row adds a record with value 10.
                    HLog.i("IntegralHelper", "已完成当天签到签退的考勤任务");
                    IntegralHelper.addIntegralRecord(mContext, 10, IntegralRewardEnum.ATTENDANCE.getCode(), IntegralRewardEnum.ATTENDANCE.getDesc());
                }
            }
        }.start();
    }

    /**
     * 离线考勤图片上传
     *
     * @param imagePath
     */
    public void uploadImage(String imagePath) {
        long pictureId;
        // The photo message row is inserted first because its id links the detail row and is
        // passed to ImageUploader.
        pictureId = insertImgData();
        String filepath = imagePath;
        // File name is the text after the last '/', or the whole path if there is none.
        String filename = filepath.substring(filepath.lastIndexOf("/") + 1,
                filepath.length());
        insertImgDlData(pictureId, filepath, filename);
        new ImageUploader(mContext, pictureId, "业务拍照信息").upload();
    }

    private long insertImgData() {
        ContentValues values = new ContentValues();
        values.put("code", "");
        values.put("name", "考勤数据拍照");
        values.put("renderTime", DateTool.showTime().toString());
        values.put("off_line_identification", "-1");
        return new InfoDataManager(mContext).insertData(values);
    }

    private void insertImgDlData(long id, String filepath, String filename) {
        ContentValues cv = new ContentValues();
        cv.put("description", "考勤数据拍照");
        cv.put("category", "");
        cv.put("categoryName", "");
        cv.put("picPath", filepath);
        cv.put("picName", filename);
        cv.put("photo_msg_id", id);
        new InfoDataManager(mContext).insertDlData(cv);
    }

    /**
     * 保存或者更新当天的上班或者下班的考勤信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    private void saveOrUpdateAttendance(String locationType, double latitude,
                                        double longitude, int type, String address, String poiName,
                                        String imagePath) {
        // photo_path, address and poi_name go into both the insert and the update values.
        ContentValues values = new ContentValues();
        values.put("photo_path", imagePath);
        values.put("address", address);
        values.put("poi_name", poiName);
        // Current epoch ms, stored as check_time and graded against the work window.
        long currentMills = (new Date()).getTime();
        // 先查询今天有没有数据
        Cursor cursor = mDbOperator.query("v40_bd_attendance", null,
                "milliscond=? and type=?",
                new String[]{DeviceTools.getTodayMills() + "", String.valueOf(type)},
                null, null, null);
        if (cursor != null) {
            // Previous work day's row of the same type, which supplies the streak to continue;
            // getRecentlyMilliseconds(1) starts at yesterday and steps back over non-work days.
            Attendance lastAttendances = getAttendancesByMillis(
                    getRecentlyMilliseconds(1)[0], type);
            // diff is positive when early for sign-in or late for sign-out; see
            // calcDifferentMinute.
            int diff = calcDifferentMinute(currentMills, type);
            if (cursor.moveToFirst()) {
                // 已有记录：签到保留最早的时间，签退保留最晚的时间
                String checktime = cursor.getString(cursor
                        .getColumnIndex("check_time"));

                // No previous row means no streak: lastCheckType -1 and count 0, so any non-normal
                // grade starts at 1.
                if (lastAttendances == null) {
                    dealWithCheckType(values, diff, -1, 0, type);
                } else {
                    dealWithCheckType(values, diff,
                            lastAttendances.getCheck_type(),
                            lastAttendances.getCount(), type);
                }

                // For an existing row, sign-in replaces the stored time only when the new one is
                // earlier, and sign-out only when it is later; otherwise nothing is written, and
                // the kept check's grade, photo and place stay as they were.
                if (type == SIGN_IN) {
                    // check_time must parse as a long; it is always written from currentMills.
                    if (Long.parseLong(checktime) > currentMills) {

                        values.put("check_time", currentMills);

                        mDbOperator.updateSql(
                                "v40_bd_attendance",
                                values,
                                "milliscond=? and type=?",
                                new String[]{DeviceTools.getTodayMills() + "",
                                        String.valueOf(type)});
                    }
                } else {
                    if (Long.parseLong(checktime) < currentMills) {
                        values.put("check_time", currentMills);

                        mDbOperator.updateSql(
                                "v40_bd_attendance",
                                values,
                                "milliscond=? and type=?",
                                new String[]{DeviceTools.getTodayMills() + "",
                                        String.valueOf(type)});
                    }
                }
            } else {
                // New row keyed by today's day value and type, so later calls for the same day and
                // type take the update branch above.
                if (lastAttendances == null) {
                    values.put("milliscond", DeviceTools.getTodayMills());
                    values.put("check_time", currentMills);
                    values.put("type", type);
                    dealWithCheckType(values, diff, -1, 0, type);
                } else {
                    values.put("milliscond", DeviceTools.getTodayMills());
                    values.put("check_time", currentMills);
                    values.put("type", type);
                    dealWithCheckType(values, diff,
                            lastAttendances.getCheck_type(),
                            lastAttendances.getCount(), type);
                }

                mDbOperator.insertSql("v40_bd_attendance", null, values);
            }
            cursor.close();
        }
    }

    /**
     * 根据早到或者迟到以及上次考勤信息的连续性处理数据库的早到连续到、迟到连续到、早退连续到、晚退连续到
     *
     * @param values        对象
     * @param diff          今天与工作时间的时间差
     * @param lastCheckType 上次考勤类型号
     * @param lastCount     上次考勤值
     * @param type          签到或签退
     * @return 更新后的对象
     */
    private ContentValues dealWithCheckType(ContentValues values, int diff,
                                            int lastCheckType, int lastCount, int type) {
        // The defaults mean normal, check_type -1 and count 0, kept when diff lies from 0 to
        // TIME_INTERVAL-1 minutes.
        values.put("count", 0);
        values.put("check_type", -1);
        if (type == SIGN_IN) {// 表示签到的状态
            // Example: start 09:00:00 and sign-in at 08:20 give diff 40, early; if the previous
            // work day was also early with count 2 the count becomes 3, otherwise 1.
            if (diff >= TIME_INTERVAL) {// 提前半小时以上为早到
                if (GO_TO_WORK_EARLY == lastCheckType) {// 上次考勤也是早到则连续计数
                    values.put("count", lastCount + 1);
                } else {
                    values.put("count", 1);
                }
                values.put("check_type", GO_TO_WORK_EARLY);
            } else if (diff < 0) {// 迟到
                if (GO_TO_WORK_LATE == lastCheckType)
                    values.put("count", lastCount + 1);
                else {
                    values.put("count", 1);
                }
                values.put("check_type", GO_TO_WORK_LATE);
            }
        } else {// 表示签退的状态
            // Example: end 17:30:00 and sign-out at 18:15 give diff 45, late leave; sign-out at
            // 17:20 gives -10, early leave.
            if (diff >= TIME_INTERVAL) {// 延后半小时以上为晚退
                if (GO_OFF_WORK_LATE == lastCheckType) {// 上次考勤也是晚退则连续计数
                    values.put("count", lastCount + 1);
                } else {
                    values.put("count", 1);
                }
                values.put("check_type", GO_OFF_WORK_LATE);
            } else if (diff < 0) {// 早退
                if (GO_OFF_WORK_EARLY == lastCheckType)
                    values.put("count", lastCount + 1);
                else {
                    values.put("count", 1);
                }
                values.put("check_type", GO_OFF_WORK_EARLY);
            }
        }
        return values;
    }

    /**
     * 返回最近最小的几天中的时间戳。
     *
     * @param size 天数
     * @return 时间戳
     */
    private long[] getRecentlyMilliseconds(int size) {
        // Each entry is a day value: the first is the nearest work day at or before yesterday, and
        // each later one the nearest at or before the day before the previous entry.
        long[] recentlyMilliseconds = new long[size];
        // Starts from yesterday's day key, so today itself is never returned.
        long currentMills = DeviceTools.getTodayMills() - DAY_MILLSECONDS;
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                recentlyMilliseconds[i] = getMillseconds(currentMills);
            } else {
                recentlyMilliseconds[i] = getMillseconds(recentlyMilliseconds[i - 1]
                        - DAY_MILLSECONDS);
            }
        }
        return recentlyMilliseconds;
    }

    /**
     * 取出第一个工作天的时间戳
     *
     * @param millseconds 当前时间戳
     * @return 最接近的工作日的时间戳
     */
    private long getMillseconds(long millseconds) {
        // Steps back one day at a time, at most one week, until isWorkDay is true.
        for (int i = 0; i < 7; i++) {// 如果不是工作天，就往前一天查找最近的工作日。
            Date date = new Date(millseconds - i * DAY_MILLSECONDS);
            if (isWorkDay(date)) {
                return millseconds - i * DAY_MILLSECONDS;
            }
        }
        // Falls back to the input when none of the seven days is a work day, for example with an
        // empty week mask or when isWorkDay fails.
        return millseconds;
    }

    /**
     * 通过上班时间还是下班时间获取今天的考勤方式，以及根据工作时间来判定当前时间的迟到、早退、加班以及正常。
     *
     * @param currentMills 当前毫秒数
     * @return 时间差分钟数
     */
    public int calcDifferentMinute(long currentMills, int type) {
        int diff = 0;
        // Offsets: 0-2 hour, 3-5 minute and 6-8 second of the start; 9-11, 12-14 and 15-17 of the
        // end; any other length returns 0, which grades as normal.
        String workTime = locationConfigEntity.getWorkTime();
        if (workTime.length() == 17) {
            String beginHour, beginM, beginS;
            String endHour, endM, endS;
            Calendar calendar;
            if (type == SIGN_IN) {
                beginHour = workTime.substring(0, 2);
                beginM = workTime.substring(3, 5);
                beginS = workTime.substring(6, 8);

                // Calendar.getInstance() holds the current date and time; only hour, minute and
                // second are replaced, so the target lies on today's date and keeps the current
                // milliseconds.
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(beginHour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(beginM));
                calendar.set(Calendar.SECOND, Integer.parseInt(beginS));

                // The long difference is cast to int before dividing, and integer division
                // truncates: 40 minutes 30 seconds early is 2,430,000 ms, giving diff 40.
                diff = (int) (calendar.getTimeInMillis() - currentMills) / (60 * 1000);
            } else {
                endHour = workTime.substring(9, 11);
                endM = workTime.substring(12, 14);
                endS = workTime.substring(15, 17);

                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(endM));
                calendar.set(Calendar.SECOND, Integer.parseInt(endS));

                // Sign reversed, so positive means after the end of work.
                diff = (int) (currentMills - calendar.getTimeInMillis()) / (60 * 1000);
            }

        }
        return diff;
    }

    /**
     * Used when this handler is registered as an UploadUtils listener; it describes the request
     * with the fields from the latest upload call, while upload's own listener uses that call's
     * arguments.
     */
    @Override
    public void onRequestSaved(int id, String function,
                               String requestData) {
        dealOperatorRecord(type, id, address, requestData, poiName);
    }

    /**
     * Writes a pending operator record (status -1, function 33) for the saved request and sends
     * the request's data object to the IM group as function 28.
     */
    private void dealOperatorRecord(int type, long recordsId, String address,
                                    String requestParams, String poiName) {
        MyOperatorRecord operRecord = new MyOperatorRecord();
        // Null is turned into empty so the content text never shows null.
        if (address == null || "".equals(address)) {
            address = "";
        }
        if (poiName == null || "".equals(poiName)) {
            poiName = "";
        }
        // Any type other than SIGN_IN is labelled as sign-out.
        if (type == SIGN_IN) {
            operRecord.setContent("考勤签到【" + poiName + "," + address + "】");
        } else {
            operRecord.setContent("考勤签退【" + poiName + "," + address + "】");
        }
        operRecord.setRequestData(requestParams);
        operRecord.setCreatetime(String.valueOf((new Date()).getTime()));
        operRecord.setStatus("-1");
        operRecord.setFunctionType("33");
        operRecord.setRecordsId(String.valueOf(recordsId));
        operRecord.setType("0");
        operatorHandler.insertOperRecords(operRecord);

        IMMessageInfo imMessageInfo = new IMMessageInfo();
        imMessageInfo.setDataType("json");
        imMessageInfo.setFunctionType("28");
        try {
            // requestData is expected as {"params":{"uplinkStr":"<json>"}}; the inner data object
            // becomes the IM content.
            JSONObject jsonObject = new JSONObject(requestParams);
            JSONObject params = jsonObject.getJSONObject("params");
            String jsonStr = params.get("uplinkStr").toString();
            JSONObject jsonObjectNew = new JSONObject(jsonStr);
            JSONObject jsonParams = jsonObjectNew.getJSONObject("data");
            imMessageInfo.setReqContent(jsonParams.toString());
        } catch (JSONException e) {
            // On any parse failure the IM message is still sent, with empty content.
            e.printStackTrace();
            imMessageInfo.setReqContent("");
        }
        operatorHandler.sendInfoToIMGroup(imMessageInfo);
    }

    /**
     * 判断当天是否完成考勤（当天有签到和签退）
     *
     * @return
     */
    public boolean isCompleteAttendance() {
        // Scans all of today's rows, and both flags must end up set, from one SIGN_IN row and one
        // SIGN_OUT row; the id desc order does not affect the result.
        boolean hasInAttendance = false;
        boolean hasOutAttendance = false;
        Cursor cr = mDbOperator.query("v40_bd_attendance", null, "milliscond=?",
                new String[]{DeviceTools.getTodayMills() + ""},
                null, null, "id desc");
        if (cr != null) {
            while (cr.moveToNext()) {
                if (cr.getInt(cr.getColumnIndex("type")) == SIGN_IN)
                    hasInAttendance = true;
                if (cr.getInt(cr.getColumnIndex("type")) == SIGN_OUT)
                    hasOutAttendance = true;
            }
            cr.close();
        }
        return hasInAttendance && hasOutAttendance;
    }
}
