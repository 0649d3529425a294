/*
 * Loads warning messages that still need a reply from the local database, and refreshes the reply
 * table from the server. The constructor resolves the current employee code into the shared static
 * myCode. getData and getName use that code to drop warnings this user already answered and to
 * fill in names. syncRecieverWaring runs the network sync and, on success, posts the result of
 * getData to the supplied handler. Every outcome reaches the caller only as a Message whose what
 * is one of the SYNC_ constants.
 */
package com.talnodex.userdefined.warings.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.userdefined.warings.bean.ReceiverBean;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

/**
 * 补交回复类 从数据库查询数据
 */
public class ReceiverDataDB {
    /** 异常标识 */
    public static final int SYNC_DATA_TIMEOUT = 0x00100011;
    /**
     * Values posted to the handler by syncRecieverWaring: SUCCESS carries the getData list in obj,
     * ERROR follows a failed sync, and NONET is sent without trying when there is no network.
     * TIMEOUT, INIT and DAILY are not posted by this class.
     */
    public static final int SYNC_DATA_SUCCESS = 0x00100010;
    public static final int SYNC_DATA_ERROR = 0x00100012;
    public static final int SYNC_DATA_INIT = 0x00100014;
    public static final int SYNC_DAILY_SUCESS = 0x00010002;

    public static final int SYNC_DATA_NONET = 0x00100013;

    /**
     * Preference keys; FIRST_WARING_RECEIVER is set to true after each successful reply-table
     * sync.
     */
    public static final String FIRST_WARING_ISSUE_LIST = "FIRST_WARING_ISSUE_LIST";
    public static final String FIRST_WARING_RECEIVER = "FIRST_WARING_RECEIVER";

    protected static final String TAG = "ReceiverDataDB";


    private static final String ORGANIZATION = "v30_md_organization";
    private static final String ISSUEREPLY = "ixnofen_issue_waring_reply_tb";

    private static final String ISSUEWARINGTB = "ixnofen_issue_waring_tb";
    /**
     * Static, so each new instance overwrites the code that every instance compares against;
     * initMyCode sets it before getData or getName read it.
     */
    private static String myCode = "";
    private DbOperator instance;
    private Context context;
    private Handler handler;

    public ReceiverDataDB(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        instance = DbOperator.getInstance(context);
        initMyCode(context);
        HLog.i(TAG, "code:" + myCode + "   name:" + getName(myCode));
    }

    /**
     * Takes the code from the cached "employeeCode" preference. Only when that is the empty string
     * does it fall back to the organization row whose deviceId equals the stored user id; if no
     * such row exists, myCode stays empty.
     */
    public void initMyCode(Context context) {
        myCode = SharedPreferenceTools.getInstance(context).getCache("employeeCode");
        if ("".equals(myCode)) {
            Cursor cursor = instance.query(ORGANIZATION, null, "deviceId=?", new String[]{PersistentSharedConfig.getUserId(context)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                myCode = cursor.getString(cursor.getColumnIndex("code"));
            }
            cursor.close();
        }
    }

    /**
     * Results come back only as handler messages, and the sync of the reply table is attempted
     * only when DeviceTools reports a network.
     */
    public void syncRecieverWaring() {
        HLog.i(TAG, "ReceiverWaring 开始同步数据");
        boolean netWork = DeviceTools.isNetworkAvailable(context);
        if (netWork) {
            Synchronization asynchronized = new Synchronization(context);
            asynchronized.syncTables(ISSUEREPLY,
                    new SynchronizedListener() {

                        @Override
                        public void syncSuccess() {
                            Message msg = handler.obtainMessage();
                            // The flag is written before getData runs, so it records a refreshed
                            // reply table even when the list turns out empty.
                            SharedPreferenceTools.getInstance(context)
                                    .setBoolean(FIRST_WARING_RECEIVER,
                                            true);
                            msg.what = SYNC_DATA_SUCCESS;
                            msg.obj = getData();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void syncFailure() {
                            Message msg = handler.obtainMessage();
                            msg.what = SYNC_DATA_ERROR;
                            handler.sendMessage(msg);
                        }

                    });
        } else {
            // Created directly rather than through obtainMessage; the handler receives it with
            // what set to SYNC_DATA_NONET and no obj.
            Message msg = new Message();
            msg.what = SYNC_DATA_NONET;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取需要回复的数据
     */
    public ArrayList<ReceiverBean> getData() {
        ArrayList<ReceiverBean> list = new ArrayList<>();
        // Reads warnings with noticeType "1", newest renderTime first, and looks only at the first
        // reply row with the same codeId. If that reply's code is myCode, or the organization name
        // of myCode equals the warning's stored name, the warning is left out. Otherwise the reply
        // fields are copied into the bean. Warnings with no reply row are still returned, just
        // without reply fields.
        Cursor cursor = instance.query(ISSUEWARINGTB, new String[]{"content", "code", "name", "titleType", "pointType", "rateRange", "noticeType", "codeId", "renderTime", "responseType"}, "noticeType=?", new String[]{"1"}, null, null, "renderTime desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReceiverBean bean = new ReceiverBean();
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String titleType = cursor.getString(cursor.getColumnIndex("titleType"));
                String pointType = cursor.getString(cursor.getColumnIndex("pointType"));
                String rateRange = cursor.getString(cursor.getColumnIndex("rateRange"));

                String codeId = cursor.getString(cursor.getColumnIndex("codeId"));
                String renderTime = cursor.getString(cursor.getColumnIndex("renderTime"));
                String responseType = cursor.getString(cursor.getColumnIndex("responseType"));


                Cursor replyCursor = instance.query(ISSUEREPLY, new String[]{
                                "renderTime", "codeId", "code", "deviceId", "replyContent", "unReadFlag", "noticeType", "titleType", "onlyCode"}, "codeId=?", new String[]{codeId}, null, null,
                        null);
                if (replyCursor != null && replyCursor.moveToFirst()) {
                    String replyCode = replyCursor.getString(replyCursor.getColumnIndex("code"));
                    //我回复了
                    if (myCode.equals(replyCode) || getName(myCode).equals(name)) {
                        replyCursor.close();
                        continue;
                    } else {
                        String replyContent = replyCursor.getString(replyCursor.getColumnIndex("replyContent"));
                        //未读标志
                        String unReadFlag = replyCursor.getString(replyCursor.getColumnIndex("unReadFlag"));
                        String onlyCode = replyCursor.getString(replyCursor.getColumnIndex("onlyCode"));
                        bean.setCodeId(codeId);
                        // The bean's name is the current user's organization name, not the
                        // replier's.
                        bean.setName(getName(myCode));
                        bean.setReplyContent(replyContent);
                        bean.setUnReadBaseFlag(unReadFlag);
                        bean.setOnlyCode(onlyCode);
                        replyCursor.close();
                    }
                } else if (replyCursor != null) {
                    replyCursor.close();
                }

                bean.setRenderTime(renderTime);
                bean.setContent(content);

                bean.setSenderCode(code);
                // The stored sender name is kept unless the organization table has a non-empty
                // name for the sender code; a stored "x" with organization name "y" gives "y".
                String newName = getName(code);
                if (!TextUtils.isEmpty(newName)) {
                    name = getName(code);
                }
                bean.setSenderName(name);
                bean.setTitleType(titleType);
                bean.setPointType(pointType);
                bean.setGrayRange(rateRange);

                bean.setResponseType(responseType);
                list.add(bean);
            }
            cursor.close();
        }

        return list;
    }

    public String getName(String code) {
        // Single quotes are doubled, so a code a'b becomes 'a''b' inside the literal; a null code
        // becomes the text "null" through String.valueOf.
        String sql = "select name from " + ORGANIZATION + " where code='" + String.valueOf(code).replace("'", "''") + "'";
        Cursor cursor = instance.query(sql);
        String name = null;
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            if (name == null) {
                name = "";
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Returns the empty string, never null, when no row matches or the name column is
            // null, so callers can call equals on the result.
            name = "";
        }

        return name;
    }
}
