/*
 * Writes one server sync response into the local warning table and the warning reply table.
 * syncTab reads the data array and, depending on the response's noticeType, stores each entry in
 * one of two ways. It is either a one-to-one warning with a single reply row, or a broadcast
 * warning with one reply row per addressed employee. Every write goes through a
 * count-then-update-or-insert helper, keyed on codeId or on codeId plus employee code, so a
 * repeated sync updates rows instead of adding duplicates. The DbOperator is static and comes from
 * the most recently constructed instance.
 */
package com.talnodex.userdefined.warings.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comments：同步补交预警回复的数据表
 */
public class SyncWaringTools {
    /**
     * Static but assigned in the constructor, so each new instance replaces the operator used by
     * all of them; syncTab needs at least one instance to have been built.
     */
    private static DbOperator operator;
    private static String ISSUEWARINGTB = "ixnofen_issue_waring_tb";
    private static String WARINGREPLYTB = "ixnofen_issue_waring_reply_tb";
    private static final String TAG = "SyncWaringTools";

    public SyncWaringTools(Context context) {
        this.operator = DbOperator.getInstance(context);
    }

    /**
     * 同步补交预警回复
     * 重复处理逻辑
     * 根据sendMessageCode判断
     */
    public void syncTab(JSONObject result) {
        HLog.i(TAG, "同步  返回内容:" + result.toString());
        try {
            String serverTime = "";
            // serverTime stays empty when lastUpdateTime is absent, and it is stored on every
            // warning row written from this response.
            if (result.has("lastUpdateTime")) {
                serverTime = result.get("lastUpdateTime").toString();
            }
            // data must be present and be a JSON array for either loop to run.
            JSONArray jsonArray = (JSONArray) result.get("data");
            //一对一补交
            if (result.has("noticeType") && "2".equals(result.get("noticeType").toString())) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String createOn = "";
                    String content = "";
                    String sendMessageCode = "";
                    String senderCode = "";
                    String receiverRang = "";
                    String senderName = "";
                    String responseType = "";
                    String onlyCode = "";
                    String isReceiver = "";
                    String titleType = "";
                    String pointType = "";
                    // Each field defaults to the empty string when its key is missing, so the
                    // column is written as empty rather than left out.
                    if (jsonObject.has("issueCreateon")) {
                        createOn = jsonObject.get("issueCreateon").toString();
                    }
                    if (jsonObject.has("issueContent")) {
                        content = jsonObject.get("issueContent").toString();
                    }
                    if (jsonObject.has("sendedMessageCode")) {
                        sendMessageCode = jsonObject.get("sendedMessageCode").toString();
                    }
                    if (jsonObject.has("iuuseEmployeeCode")) {
                        senderCode = jsonObject.get("iuuseEmployeeCode").toString();
                    }
                    if (jsonObject.has("grayRange")) {
                        receiverRang = jsonObject.get("grayRange").toString();
                    }
                    if (jsonObject.has("iuuseEmployeeName")) {
                        senderName = jsonObject.get("iuuseEmployeeName").toString();
                    }
                    if (jsonObject.has("reponseType")) {
                        responseType = jsonObject.get("reponseType").toString();
                    }
                    // Both spellings are accepted; in this branch responseType is read last, so it
                    // wins when both are present.
                    if (jsonObject.has("responseType")) {
                        responseType = jsonObject.get("responseType").toString();
                    }
                    if (jsonObject.has("code")) {
                        onlyCode = jsonObject.get("code").toString();
                    }
                    if (jsonObject.has("title")) {
                        titleType = jsonObject.get("title").toString();
                    }
                    if (jsonObject.has("pointType")) {
                        pointType = jsonObject.get("pointType").toString();
                    }

                    ContentValues values = new ContentValues();
                    values.put("renderTime", createOn);
                    values.put("content", content);

                    values.put("codeId", sendMessageCode);
                    values.put("code", senderCode);
                    values.put("rateRange", receiverRang);
                    values.put("noticeType", "1");
                    values.put("name", senderName);
                    values.put("responseType", responseType);
                    values.put("titleType", titleType);
                    values.put("pointType", pointType);
                    // Rows written from a server response always get off_line_identification "0".
                    values.put("off_line_identification", "0");
                    values.put("serverTime", serverTime);
                    // The warning row is keyed by sendedMessageCode, so the same message in a
                    // later sync updates the existing row.
                    insertOrUpdateData(values, sendMessageCode);
                    // Unlike the fields above, reply content and time stay null when their keys
                    // are absent, so those reply columns are stored as NULL.
                    String replyContent = null;
                    String replyTime = null;
                    if (jsonObject.has("reContent")) {
                        replyContent = jsonObject.get("reContent").toString();
                    }
                    if (jsonObject.has("reCreateon")) {
                        replyTime = jsonObject.get("reCreateon").toString();
                    }
                    if (jsonObject.has("isReceiver")) {
                        isReceiver = jsonObject.get("isReceiver").toString();
                    }
                    values = new ContentValues();
                    values.put("replyContent", replyContent);
                    values.put("renderTime", replyTime);
                    values.put("codeId", sendMessageCode);
                    values.put("noticeType", "1");
                    values.put("onlyCode", onlyCode);
                    values.put("isReceiver", isReceiver);
                    // Keeps one reply row per message: an existing row with this codeId is updated
                    // in place, otherwise a row is inserted.
                    insertOrUpdateReplyDataOnlyId(values, sendMessageCode);
                }
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String createOn = "";
                    String content = "";
                    String personNumber = "";
                    String sendMessageCode = "";
                    String responseType = "";
                    String titleType = "";
                    if (jsonObject.has("createon")) {
                        createOn = jsonObject.get("createon").toString();
                    }
                    if (jsonObject.has("content")) {
                        content = jsonObject.get("content").toString();
                    }
                    if (jsonObject.has("issueAmount")) {
                        personNumber = jsonObject.get("issueAmount").toString();
                    }
                    if (jsonObject.has("sendedMessageCode")) {
                        sendMessageCode = jsonObject.get("sendedMessageCode").toString();
                    }
                    if (jsonObject.has("responseType")) {
                        responseType = jsonObject.get("responseType").toString();
                    }
                    // Here reponseType is read last, so it wins over responseType when both are
                    // present, the reverse of the one-to-one branch.
                    if (jsonObject.has("reponseType")) {
                        responseType = jsonObject.get("reponseType").toString();
                    }
                    if (jsonObject.has("title")) {
                        titleType = jsonObject.get("title").toString();
                    }
                    ContentValues values = new ContentValues();

                    values.put("serverTime", serverTime);
                    values.put("content", content);
                    values.put("renderTime", createOn);
                    values.put("codeId", sendMessageCode);
                    values.put("personNum", personNumber);
                    values.put("off_line_identification", "0");
                    // Broadcast warnings store personNum, the issueAmount from the server, which
                    // the one-to-one branch does not write.
                    values.put("noticeType", "2");
                    values.put("responseType", responseType);
                    values.put("titleType", titleType);
                    insertOrUpdateData(values, sendMessageCode);
                    String issueCode = "";
                    String replyContent = "";
                    String replyCode = "";
                    String replyTime = "";
                    String unReplyCode = "";
                    if (jsonObject.has("issueEmployeeCode")) {
                        issueCode = jsonObject.getString("issueEmployeeCode");
                    }
                    // Employee lists arrive as single strings separated by "@!$". Splitting
                    // without a limit drops trailing empty entries. Reply content and time use
                    // limit -1 to keep them, so an empty last reply still has a slot; "ok@!$"
                    // yields ["ok", ""]. An absent issueEmployeeCode yields a list with one empty
                    // code.
                    String[] issueCodeList = issueCode.split("\\@\\!\\$");
                    if (jsonObject.has("reContent")) {
                        replyContent = jsonObject.get("reContent").toString();
                    }
                    String[] replyContentList = replyContent.split("\\@\\!\\$", -1);
                    if (jsonObject.has("reEmployeeCode")) {
                        replyCode = jsonObject.get("reEmployeeCode").toString();
                    }
                    String[] replyCodeList = replyCode.split("\\@\\!\\$");
                    if (jsonObject.has("reLastupdateon")) {
                        replyTime = jsonObject.get("reLastupdateon").toString();
                    }
                    String[] replyTimeList = replyTime.split("\\@\\!\\$", -1);
                    if (jsonObject.has("unReadEmployeeCode")) {
                        unReplyCode = jsonObject.get("unReadEmployeeCode").toString();
                    }
                    String[] unReadPersonArr = unReplyCode.split("\\@\\!\\$");
                    //插入所有需要回复的人
                    for (int j = 0; j < issueCodeList.length; j++) {
                        // Every addressed employee first gets a reply row holding only codeId,
                        // code and noticeType; replies and read state are merged into these rows
                        // below.
                        values = new ContentValues();
                        values.put("codeId", sendMessageCode);
                        values.put("code", issueCodeList[j]);
                        values.put("noticeType", "2");
                        insertOrUpdateReplyData(values, sendMessageCode, issueCodeList[j]);
                    }
                    //插入所有已经回复的人
                    if (replyCodeList != null && replyCodeList.length > 0) {
                        // The y-th content and time belong to the y-th replying code, so the three
                        // lists must line up by position. Codes "A@!$B" with contents "x@!$" give
                        // A the content "x" and B the content "".
                        for (int y = 0; y < replyCodeList.length; y++) {
                            values = new ContentValues();
                            values.put("codeId", sendMessageCode);
                            values.put("code", replyCodeList[y]);
                            values.put("noticeType", "2");
                            values.put("replyContent", replyContentList[y]);
                            // Both flags are set to "1" for every employee who replied.
                            values.put("unReply", "1");
                            values.put("unRead", "1");
                            values.put("renderTime", replyTimeList[y]);
                            insertOrUpdateReplyData(values, sendMessageCode, replyCodeList[y]);
                        }
                    }
                    //不在未读列表中的人员设置unRead为1
                    List<String> unReadlist = getUnReplyCodeList(issueCodeList, unReadPersonArr);
                    for (int z = 0; z < unReadlist.size(); z++) {
                        values = new ContentValues();
                        values.put("code", unReadlist.get(z));
                        values.put("unRead", "1");
                        values.put("noticeType", "2");
                        insertOrUpdateReplyData(values, sendMessageCode, unReadlist.get(z));
                    }

                }
            }
        } catch (JSONException e1) {
            // Processing stops at the first JSON error; entries written before it stay in the
            // tables.
            e1.printStackTrace();
        }

    }

    /**
     * Returns, in order, the entries of codeList that do not appear in unReadPersonArr; codes [A,
     * B, C] with unread [B] give [A, C]. Duplicates in codeList are kept.
     */
    private List<String> getUnReplyCodeList(String[] codeList, String[] unReadPersonArr) {
        List<String> readPersonList;
        List<String> unReadPersonList = Arrays.asList(unReadPersonArr);
        readPersonList = new ArrayList<String>();
        for (int i = 0; i < codeList.length; i++) {
            if (!unReadPersonList.contains(codeList[i])) {
                readPersonList.add(codeList[i]);
            }
        }
        return readPersonList;
    }

    private void insertOrUpdateReplyDataOnlyId(ContentValues values, String codeId) {
        // Matches on codeId alone, so an update rewrites every reply row of that message; quotes
        // are doubled, turning a'b into 'a''b'.
        String sql = "select count(*) from ixnofen_issue_waring_reply_tb where codeId='" + codeId.replace("'", "''") + "'";
        int counts = operator.getCounts(sql);
        if (counts > 0) {
            operator.updateSql(WARINGREPLYTB, values, "codeId=?", new String[]{codeId});
        } else {
            operator.insertSql(WARINGREPLYTB, null, values);
        }
    }

    private void insertOrUpdateReplyData(ContentValues values, String codeId, String code) {
        String sql;
        // With an empty code, the existence check counts any reply row of the message; otherwise
        // both codeId and code must match. The update itself always filters on both.
        if (TextUtils.isEmpty(code)) {
            sql = "select count(*) from ixnofen_issue_waring_reply_tb where codeId='" + codeId.replace("'", "''") + "'";
        } else {
            sql = "select count(*) from ixnofen_issue_waring_reply_tb where codeId='" + codeId.replace("'", "''") + "' and code='" + code.replace("'", "''") + "'";
        }
        int counts = operator.getCounts(sql);
        if (counts > 0) {
            operator.updateSql(WARINGREPLYTB, values, "codeId=? and code=?", new String[]{codeId, code});
        } else {
            operator.insertSql(WARINGREPLYTB, null, values);
        }
    }

    private void insertOrUpdateData(ContentValues values, String codeId) {
        // A warning row is identified by codeId alone; an update changes only the columns present
        // in values and leaves the others as they were.
        String sql = "select count(*) from ixnofen_issue_waring_tb where codeId='" + codeId.replace("'", "''") + "'";
        int counts = operator.getCounts(sql);
        if (counts > 0) {
            operator.updateSql(ISSUEWARINGTB, values, "codeId=?", new String[]{codeId});
        } else {
            operator.insertSql(ISSUEWARINGTB, null, values);
        }
    }

}
