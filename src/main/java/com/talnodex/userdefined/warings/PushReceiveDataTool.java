package com.talnodex.userdefined.warings;

import android.content.ContentValues;
import android.content.Context;

import com.talnodex.config.GlobalConstant;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

/**
 * @Description: 插入推送过来的数据的处理类
 */
public class PushReceiveDataTool {
    /**
     * 日志TAG常量
     **/
    private static final String TAG = "PushReceiveDataTool";

    /**
     * 下发表
     **/
    private static final String ISSUEWARINGTB = "ixnofen_issue_waring_tb";
    /**
     * 查询表
     **/
    private static final String WARINGREPLY = "ixnofen_issue_waring_reply_tb";

    /**
     * operator:数据库操作器
     **/
    private DbOperator operator;

    /**
     * 构造方法
     */
    public PushReceiveDataTool(Context context) {
        // Stores rows pushed in as JSON messages: noticeType "1" is an issued warning, and "2" is
        // a reply.
        operator = DbOperator.getInstance(context);
    }

    /**
     * 
     * @Title: insertData
     * @Description: 通过push消息类型来决定，得到不同表的数据插入表中
     */
    public void insertData(String msg) {

        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("noticeType") && jsonObject.get("noticeType").toString().equals("1")){
                
                // 设置该条数据的推送信息类型
                GlobalConstant.NOTICETYPE = "1";
                
                ContentValues cv = new ContentValues();
                // 主键id
                cv.put("codeId", jsonObject.get("id").toString());
                // 推送提示信息的标题
                cv.put("titleType", jsonObject.get("title").toString());
                // 下发时间
                cv.put("renderTime", jsonObject.get("sendTime").toString());
                // 回复状态
                cv.put("responseType", jsonObject.get("reponseType").toString());
                // 发出推送的内容
                cv.put("content", jsonObject.get("content").toString());
                // 预警点的类型
                cv.put("pointType", jsonObject.get("pointType").toString());
                // 发送人账号
                cv.put("code", jsonObject.get("messageSender").toString());
                // 发送人名称
                cv.put("name", jsonObject.get("messageSenderName").toString());
                // 消息的状态：未读
                cv.put("off_line_identification", "0");
                // 预警信息类型：下发
                cv.put("noticeType", jsonObject.get("noticeType").toString());
                // 灰度范围
                cv.put("rateRange", jsonObject.get("grayRange").toString());
                
                // The issue row is written first, then a companion row in the reply table under
                // the same id. A JSONException between the two leaves only the issue row.
                insertOrUpdateData(cv, jsonObject.get("id").toString());
                
                
                ContentValues values = new ContentValues();
                values.put("codeId", jsonObject.get("id").toString());
                values.put("noticeType", jsonObject.get("noticeType").toString());
                values.put("renderTime", jsonObject.get("sendTime").toString());
                values.put("onlyCode", jsonObject.get("code").toString());
                values.put("isReceiver", jsonObject.get("isReceiver").toString());
                
                insertOrUpdateIssueData(values, jsonObject.get("id").toString());
                
            }else if(jsonObject.get("noticeType").toString().equals("2")){

                // 设置该条数据的推送信息类型
                GlobalConstant.NOTICETYPE = "2";
                
                ContentValues cv = new ContentValues();
                // 主键id
                cv.put("codeId", jsonObject.get("id").toString());
                // 预警消息类型
                cv.put("noticeType", jsonObject.get("noticeType").toString());
                // 回复时间
                cv.put("renderTime", jsonObject.get("sendTime").toString());
                // 回复内容
                cv.put("replyContent", jsonObject.get("content").toString());
                // 发送人账号 ---用来标识唯一
                cv.put("code", jsonObject.get("messageSender").toString());
                // 消息的状态：未读
                cv.put("unReply", "1");
                
                // Replies are keyed by id plus sender, so replies from different senders to one
                // warning get separate rows.
                insertOrUpdateReplyData(cv, jsonObject.get("id").toString(),jsonObject.get("messageSender").toString());
                
            }
        } catch (JSONException e) {
            // A JSONException stops processing, and rows already written stay.
            e.printStackTrace();
        }
    }

    /**
     * 
     * @Title: insertOrUpdateReplyData
     * @Description: 同步回复信息到回复表
     */
    private void insertOrUpdateReplyData(ContentValues cv, String id,String code) {
        long temp;
        // 查询出查响应表id是否已存在该数据
        String sql = "select count(*) from " + WARINGREPLY + " where codeId='" + escapeSql(id) + "' and code='"+escapeSql(code)+"'";
        int counts = operator.getCounts(sql);
        if (counts > 0) {
            temp = operator.updateSql(WARINGREPLY, cv, "codeId=? and code=?", new String[] { id,code });
            HLog.i(TAG, "同步回复表< update >成功 id:" + temp);
        } else {
            temp = operator.insertSql(WARINGREPLY, null, cv);
            HLog.i(TAG, "同步回复表< insert >成功 id:" + temp);
        }
    }

    /**
     * 
     * @Title: insertOrUpdateIssueData
     * @Description: 同步下发信息到回复表
     */
    private void insertOrUpdateIssueData(ContentValues cv, String id) {
        String data[];
        long temp;
        // 查询出查响应表id是否已存在该数据
        String sql = "select count(*) from " + WARINGREPLY + " where codeId='" + escapeSql(id) + "'";
        int counts = operator.getCounts(sql);
        if (counts > 0) {
            data = new String[] { id };
            temp = operator.updateSql(WARINGREPLY, cv, "codeId=?", data);
            
            HLog.i(TAG, "同步回复表< update >成功 id:" + temp);
        } else {
            temp = operator.insertSql(WARINGREPLY, null, cv);
            HLog.i(TAG, "同步回复表< insert >成功 id:" + temp);
        }
    }

    /**
     * 
     * @Title: insertOrUpdateData
     * @Description: 判断下发表拿到的id，查询表中是否存在该数据，有的话进行数据更新，否则插入该数据
     */
    private void insertOrUpdateData(ContentValues cv, String id) {
        String data[];
        long temp;
        // 查询出下发表id是否已存在该数据
        String sql = "select count(*) from " + ISSUEWARINGTB + " where codeId='" + escapeSql(id) + "'";
        int counts = operator.getCounts(sql);
        if (counts > 0) {
            data = new String[] { id };
            temp = operator.updateSql(ISSUEWARINGTB, cv, "codeId=?", data);
            HLog.i(TAG, "同步下发表< update >成功 id:" + temp);
        } else {
            temp = operator.insertSql(ISSUEWARINGTB, null, cv);
            HLog.i(TAG, "同步下发表< insert >成功 id:" + temp);
        }
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. ab'c
        // becomes ab''c. null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public int getUnReadWaring(String noticeType) {
        HLog.d(TAG, "getUnReadWaring()");
        // Counts reply-table rows with unReadFlag '0' that are either type 1 with an empty reply
        // or type 2 with a non-empty reply. Rows whose codeId is missing from the issue table are
        // not counted.
        String sql = "select count(*) from ixnofen_issue_waring_reply_tb where unReadFlag='0' and ((noticeType='1' and (replyContent is null or replyContent='')) or (noticeType='2' and (replyContent not null and replyContent is not ''))) and codeId in (select codeId from ixnofen_issue_waring_tb)";
        int count = operator.getCounts(sql);
        HLog.d(TAG, "getUnReadWaring count = " + count);
        return count;
    }
    
}
