/*
 * Integer event-type codes from 1001 to 1007, used as event bus message types for apply sync,
 * upload results and base-data fetches. Senders and receivers match on these values, so each must
 * stay distinct.
 */
package com.talnodex.config;

public class EventBusType {
    /**签到申请同步,由于联网失败等情况导致同步事件失败,则发送该消息通知列表刷新*/
    public static final int TYPE_APPLY_SYNC = 1001;
    /**通知栏取消同步*/
    public static final int TYPE_NOTIFICATION_CANCEL_SYNC = 1002;
    /**签到申请上传成功*/
    public static final int TYPE_APPLY_UPLOAD_SUCCESS = 1003;
    /**签到申请上传失败*/
    public static final int TYPE_APPLY_UPLOAD_FAIL = 1004;
    /**签到申请上传-无网，提醒联网取得基础资料*/
    public static final int TYPE_APPLY_UPLOAD_NO_NET = 1005;
    /**获取基础资料成功,取消对话框*/
    public static final int TYPE_APPLY_GET_BASE_DATA_SUCCESS = 1006;
    /**审批人获取基础数据*/
    public static final int TYPE_APPROVE_GET_BASE_DATA_SUCCESS = 1007;
}
