/*
 * Syncs the issue-warning table from the server and turns its local rows into display beans,
 * reporting results to a caller-supplied Handler. syncIssueWaring checks the network first. When
 * online, it runs a table sync; on success it sets a preference flag and posts the list built by
 * getDataFromDB, and on failure it posts an error code. getDataFromDB keeps only warnings with
 * noticeType "2" and attaches their reply rows, matched by codeId. It derives read and reply
 * counts both in Java and through count queries, and resolves display names from the organization
 * table. The getUpdateTime methods scan the same table newest first and format the first usable
 * numeric serverTime.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.log.HLog;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

public class WaringLocationDataManager {

    private Context context;
    private DbOperator instance;
    /**
     * Receives every result message; each message's what field holds one of the codes below, and
     * obj holds the bean list only on success.
     */
    private Handler handler;
    protected static final String TAG = "WaringLocationDataManager";
    public static final int SYNC_DATA_SUCCESS = 0x100010; // 数据同步成功
    public static final int SYNC_DATA_TIMEOUT = 0x100011; // 数据同步超时
    public static final int SYNC_DATA_ERROR = 0x100012; // 数据同步失败
    public static final int SYNC_DATA_NONET = 0x100013; // 网络异常
    public static final int SYNC_DATA_FIRST = 0x100014; // 首次同步
    /**
     * The warning table holds rows of both noticeType "1" and "2"; reply rows point back to a
     * warning through codeId, and the organization table maps a code to a display name.
     */
    private static final String ISSUEWARINGTB = "ixnofen_issue_waring_tb";
    private static final String ISSUEREPLY = "ixnofen_issue_waring_reply_tb";
    private final static String ORGANIZATION = "v30_md_organization";

    public WaringLocationDataManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Obtained once here and shared by every query method, so no method opens its own database
        // handle.
        this.instance = DbOperator.getInstance(context);
    }

    // 同步数据
    public void syncIssueWaring() {
        HLog.i(TAG, "issueWaring 开始同步数据");
        // Offline, no sync is attempted at all; the caller only gets SYNC_DATA_NONET.
        boolean connect = DeviceTools.isNetworkAvailable(this.context);

        if (connect) {
            Synchronization synchronization = new Synchronization(
                    this.context);
            // Only the warning table is synced. The reply and organization tables read later are
            // used as they already stand locally.
            synchronization.syncTables(ISSUEWARINGTB, new SynchronizedListener() {
                @Override
                public void syncFailure() {
                    Message msg = handler.obtainMessage();
                    msg.what = SYNC_DATA_ERROR;
                    handler.sendMessage(msg);
                }

                @Override
                public void syncSuccess() {
                    Message msg = handler.obtainMessage();
                    // The flag is written before the success message is sent, so a handler that
                    // reads FIRST_WARING_ISSUE_LIST on SYNC_DATA_SUCCESS already sees true.
                    SharedPreferenceTools
                            .getInstance(context).setBoolean(
                            "FIRST_WARING_ISSUE_LIST", true);
                    msg.what = SYNC_DATA_SUCCESS;
                    // The list is built inside the success callback, so the database is read only
                    // after the sync reports success, and the work runs on whichever thread
                    // invokes the listener.
                    msg.obj = getDataFromDB();
                    handler.sendMessage(msg);
                }
            });
        } else {
            // 提示网络异常
            Message msg = new Message();
            msg.what = SYNC_DATA_NONET;
            handler.sendMessage(msg);
        }
    }

    /**
     * 通知提醒数据来源（noticeType为2的记录及其回复）
     */
    public ArrayList<WaringLocationBean> getDataFromDB() {
        ArrayList<WaringLocationBean> mItem = new ArrayList<WaringLocationBean>();
        // Rows come back newest renderTime first, and the output list keeps that order because
        // beans are appended in cursor order.
        String orderBy = "renderTime desc";
        Cursor cursor = instance
                .query(ISSUEWARINGTB,
                        new String[]{"_id", "titleType", "renderTime",
                                "responseType", "content", "deviceId",
                                "pointType", "name", "code", "personNum",
                                "noticeType", "codeId"}, null, null, null,
                        null, orderBy);
        // A null cursor yields an empty list rather than null, so callers can iterate the result
        // without a check.
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String noticeType = cursor.getString(cursor
                        .getColumnIndex("noticeType"));
                // The noticeType filter runs in Java instead of in the query's selection, so every
                // row is read; rows with any other or null noticeType are skipped.
                if ("2".equals(noticeType)) {
                    String codeId = cursor
                            .getString(cursor.getColumnIndex("codeId"));
                    String titleType = cursor.getString(cursor
                            .getColumnIndex("titleType"));
                    String renderTime = cursor.getString(cursor
                            .getColumnIndex("renderTime"));
                    String responseType = cursor.getString(cursor
                            .getColumnIndex("responseType"));
                    String content = cursor.getString(cursor
                            .getColumnIndex("content"));
                    String deviceId = cursor.getString(cursor
                            .getColumnIndex("deviceId"));
                    String pointType = cursor.getString(cursor
                            .getColumnIndex("pointType"));
                    String code = cursor.getString(cursor
                            .getColumnIndex("code"));
                    // This is one organization lookup per warning row; an empty or unmatched code
                    // gives an empty name.
                    String name = getName(code);
                    WaringLocationBean waringLocationBean = new WaringLocationBean();// 一个codeId为一个对象
                    // One reply query runs per kept warning, so the cost grows with the number of
                    // warnings times the work of each reply lookup.
                    Cursor replyCursor = instance.query(ISSUEREPLY,
                            new String[]{"_id", "code", "replyContent",
                                    "unRead", "unReply", "isReceiver",
                                    "unReadFlag", "renderTime", "codeId"},
                            "codeId=?", new String[]{codeId}, null, null, null);
                    if (null != replyCursor) {
                        ArrayList<ReplyContentBean> mList = new ArrayList<ReplyContentBean>();
                        while (replyCursor.moveToNext()) {
                            String replyCode = replyCursor.getString(replyCursor
                                    .getColumnIndex("code"));
                            String mName = getName(replyCode);
                            String replyContent = replyCursor.getString(replyCursor
                                    .getColumnIndex("replyContent"));
                            String unRead = replyCursor.getString(replyCursor
                                    .getColumnIndex("unRead"));
                            String unReply = replyCursor.getString(replyCursor
                                    .getColumnIndex("unReply"));
                            String unReadFlag = replyCursor.getString(replyCursor
                                    .getColumnIndex("unReadFlag"));
                            String mRenderTime = replyCursor.getString(replyCursor
                                    .getColumnIndex("renderTime"));
                            String mCodeId = replyCursor.getString(replyCursor
                                    .getColumnIndex("codeId"));
                            ReplyContentBean replyContentBean = new ReplyContentBean();
                            replyContentBean.setCode(replyCode);
                            replyContentBean.setName(mName);
                            replyContentBean.setReplyContent(replyContent);
                            replyContentBean.setUnRead(unRead);
                            replyContentBean.setUnReplyFlag(unReply);
                            replyContentBean.setUnReadBaseFlag(unReadFlag);
                            replyContentBean.setRenderTime(mRenderTime);
                            replyContentBean.setId(mCodeId);
                            mList.add(replyContentBean);// 一个codeId有多个人回复
                            // The list is set only inside the loop, so a warning with no reply
                            // rows never gets a list from here; the counting below therefore
                            // checks for null and for size.
                            waringLocationBean.setList(mList);
                        }
                        replyCursor.close();
                    }
                    // personNum：有回复内容的人数；replyNum：有回复内容且unReadFlag为0的人数
                    int personNum = 0, replyNum = 0;
                    ArrayList<ReplyContentBean> list = waringLocationBean
                            .getList();
                    // Example: three replies with content "ok" (flag "0"), "fine" (flag "1") and
                    // "" (flag "0") give personNum 2 and replyNum 1.
                    if (null != list && list.size() > 0) {
                        for (ReplyContentBean replyContentBean : list) {
                            if (!TextUtils.isEmpty(replyContentBean
                                    .getReplyContent())
                                    && "0".equals(replyContentBean
                                    .getUnReadBaseFlag())) {
                                replyNum++;
                            }
                            if (!TextUtils.isEmpty(replyContentBean
                                    .getReplyContent())) {
                                personNum++;
                            }
                        }
                    }
                    // 人数
                    int mPersonNum = countReplies("codeId=?",
                            new String[]{codeId});
                    // 未回复但已读的人数
                    int unreplybutRead = countReplies(
                            "unReply='0' and unRead='1' and codeId=?",
                            new String[]{codeId});
                    // 未读人数（总数-未回复已读-已回复）
                    int unReadNum = mPersonNum - unreplybutRead - personNum;
                    // 有回复内容且unReadFlag为0的人数
                    int mUnreadBaseFlag = countReplies(
                            "unReadFlag='0' and replyContent not null and replyContent is not '' and codeId=?",
                            new String[]{codeId});
                    // Example: five reply rows for a codeId, one unreplied-but-read and two with
                    // content gives 5 - 1 - 2 = 2 unread. A row that has content and also matches
                    // unReply='0' and unRead='1' is subtracted twice, which can push the result
                    // below zero.
                    waringLocationBean.setUnReadNum(String.valueOf(unReadNum));// 3种状态中，一个codeId中未读的人
                    waringLocationBean.setUnReplybutReadNum(String
                            .valueOf(unreplybutRead));// 3种状态中，一个codeId未回复的人
                    waringLocationBean.setReplyPersonNum(String
                            .valueOf(replyNum));// 一个codeId中有回复内容且unReadFlag为0的人数
                    // The SQL here uses the same conditions as replyNum's in-memory loop,
                    // non-empty replyContent plus unReadFlag "0", so for the same reply rows the
                    // two values agree.
                    waringLocationBean.setUnReadShowNum(String
                            .valueOf(mUnreadBaseFlag));// 一个codeId中已回复的人中，unReadFlag为0的人数
                    waringLocationBean.setReplyNum(String
                            .valueOf(personNum));// 一个codeId中有回复内容的人数
                    // The bean's id is the warning's codeId, not its _id. Reply beans carry the
                    // same codeId, which links them to this bean.
                    waringLocationBean.setId(codeId);
                    waringLocationBean.setTitleType(titleType);
                    waringLocationBean.setRenderTime(renderTime);
                    waringLocationBean.setResponseType(responseType);
                    waringLocationBean.setContent(content);
                    waringLocationBean.setDeviceId(deviceId);
                    waringLocationBean.setPointType(pointType);
                    waringLocationBean.setName(name);
                    // The bean's personNum is the total number of reply rows, while the local
                    // personNum, the count of replies with content, went into setReplyNum above.
                    waringLocationBean.setPersonNum(String
                            .valueOf(mPersonNum));
                    mItem.add(waringLocationBean);
                }
            }
            cursor.close();
        }
        return mItem;
    }

    /**
     * 统计回复表中满足条件的记录数
     */
    private int countReplies(String selection, String[] selectionArgs) {
        // Counting loads a cursor of _id values and takes its row count; a null cursor counts as
        // zero.
        Cursor countCursor = instance.query(ISSUEREPLY,
                new String[]{"_id"}, selection, selectionArgs,
                null, null, null);
        if (null == countCursor) {
            return 0;
        }
        // The finally block closes the cursor even if getCount throws, so no cursor is leaked on
        // that path.
        try {
            return countCursor.getCount();
        } finally {
            countCursor.close();
        }
    }

    /**
     * 根据编码从组织表获取名称
     */
    private String getName(String code) {
        String name;
        // A null or empty code returns "" without touching the database.
        if (TextUtils.isEmpty(code)) {
            name = "";
        } else {
            String[] strs = new String[]{"name"};
            Cursor cursor = instance.query(ORGANIZATION,
                    strs, "code=?", new String[]{code},
                    null, null, null);
            // Only the first matching organization row is used, so duplicate codes resolve to
            // whichever row the query returns first. A stored null name is returned as null, not
            // "".
            if (null != cursor && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            } else {
                name = "";
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * 获取最新同步的数据库的时间（noticeType为2）
     */
    public String getUpdateTime() {
        // Restricted to noticeType "2" and ordered newest renderTime first. The first row whose
        // serverTime is non-empty and numeric wins; earlier blank or non-numeric values are
        // skipped, and "" comes back when none qualifies.
        Cursor cursor = instance.query(ISSUEWARINGTB,
                new String[]{"serverTime"}, "noticeType=?",
                new String[]{"2"}, null, null, "renderTime" + " desc");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String updateTime = cursor.getString(cursor
                        .getColumnIndex("serverTime"));
                if (!TextUtils.isEmpty(updateTime)
                        && DeviceTools.isNum(updateTime)) {
                    cursor.close();
                    // The cursor is closed before the early return, because the close after the
                    // loop is reached only when no row matches.
                    return DeviceTools.format(updateTime, "MM月dd日 HH:mm");
                } else {
                    continue;
                }
            }
            cursor.close();
        }
        return "";
    }

    /**
     * 获取最新同步的数据库的时间（noticeType为1）
     */
    public String getUpdateTimeForReceiver() {
        // Same scan as getUpdateTime, but over noticeType "1" rows, so the two times can differ
        // for the same table.
        Cursor cursor = instance.query(ISSUEWARINGTB,
                new String[]{"serverTime"}, "noticeType=?",
                new String[]{"1"}, null, null, "renderTime" + " desc");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String updateTime = cursor.getString(cursor
                        .getColumnIndex("serverTime"));
                if (!TextUtils.isEmpty(updateTime)
                        && DeviceTools.isNum(updateTime)) {
                    cursor.close();
                    return DeviceTools.format(updateTime, "MM月dd日 HH:mm");
                } else {
                    continue;
                }
            }
            cursor.close();
        }
        return "";
    }

    /**
     * 获取最新同步的数据库的时间（根据类型获取）
     */
    public String getUpdateTimeByType(String type) {
        // Unlike the two methods above, this returns null instead of "" when no row matches, so
        // callers must check for null.
        String time = null;
        // No noticeType filter is applied here; rows of every notice type are considered and
        // filtered only by titleType below.
        Cursor cursor = instance.query(
                ISSUEWARINGTB,
                new String[]{"serverTime", "titleType"},
                null,
                null,
                null,
                null,
                "renderTime" + " desc");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String updateTime = cursor.getString(cursor
                        .getColumnIndex("serverTime"));
                String titleType = cursor.getString(cursor
                        .getColumnIndex("titleType"));
                // Type "0" looks for a titleType containing "定位" and type "1" for one containing
                // "拜访". Any other type value scans the whole cursor without matching and returns
                // null.
                if ("0".equals(type)) {
                    if (null != titleType && titleType.contains("定位") && !TextUtils.isEmpty(updateTime)
                            && DeviceTools.isNum(updateTime)) {
                        cursor.close();
                        // The pattern here is "MM-dd HH:mm", not the one used by getUpdateTime, so
                        // the same serverTime displays differently between the methods.
                        return DeviceTools.format(updateTime, "MM-dd HH:mm");
                    }
                } else if ("1".equals(type)) {
                    if (null != titleType && titleType.contains("拜访") && !TextUtils.isEmpty(updateTime)
                            && DeviceTools.isNum(updateTime)) {
                        cursor.close();
                        return DeviceTools.format(updateTime, "MM-dd HH:mm");
                    }
                }
            }
            cursor.close();
        }
        return time;
    }

}
