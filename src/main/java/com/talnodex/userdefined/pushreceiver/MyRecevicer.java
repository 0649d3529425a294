/*
 * Receives push messages and routes each one by topic name to notice, logout, warning or approval
 * handling. Notices and warnings are written to local storage first, then acknowledged to the push
 * server. They then drive the vibration, ring and status bar notification through MyNotification,
 * which reads the unread counts just stored; the tab badge broadcast follows if unread items
 * remain. Logout messages may send the user to the login screen, and approval messages post a
 * notification and trigger an apply data sync. Topics that match none of the patterns are ignored.
 */
package com.talnodex.userdefined.pushreceiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.EventBusType;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.messages.EventBusObject;
import com.talnodex.server.ApplyHandler;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.user.LogoutUtil;
import com.talnodex.user.UserInfo;
import com.talnodex.userdefined.warings.PushReceiveDataTool;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.TabSignTool;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.ixnofen.push.api.PushApi;
import com.ixnofen.push.api.PushMessageBaseReceiver;
import com.ixnofen.push.api.Type;

public class MyRecevicer extends PushMessageBaseReceiver {
    private final String TAG = "MyRecevicer";

    @Override
    public void onMessage(Context context, String topicName, byte[] message, int Qos, boolean retained) {
        String deviceId = DeviceInfo.getDeviceId(context);
        // Decoded with the platform default charset.
        String msg = new String(message);
        HLog.i(TAG, "receive topic:" + topicName + ",message:" + msg + ",QOS:"
                + Qos + ",retained:" + retained);
        // The per-device notice topic and the shared common topic take the same path.
        if (topicName.equals(Type.TypeTopics.NOTICE.getValue() + "/" + deviceId)
                || topicName.equals(Type.TypeTopics.COMMON.getValue())) {
            //1.把这条消息保存到数据库中
            HLog.i(TAG, "把公告数据插入数据库");
            try {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("type", "noticeTitle");
                // The single message object is wrapped in brackets to form a one-element array,
                // the shape exeSyncTable is given for the noticeTitle type and ixnofen_notice_tb
                // table.
                jsonobj.put("data", new JSONArray("[" + msg + "]"));
                new SyncDbTools(context).exeSyncTable(jsonobj, "ixnofen_notice_tb", "noticeTitle");
            } catch (JSONException e) {
                HLog.i(TAG, "把公告数据插入数据库出现异常", e);
                e.printStackTrace();
            }
            //2.推送消息状态传回服务器
            this.uploadMsgState(context, msg);
            //3.判断是否需要进行震动、声音
            MyNotification.warningControl(context);//震动、声音
            //4.进行判断是否向消息栏添加通知的条目
            MyNotification.updatePushView(context, true);//消息栏添加通知条目
            // The badge broadcast is sent only while unread notices remain.
            if (TabSignTool.haveUnReadNotice(context)) {
                TabSignTool.sendBroadForTabSign(context, "com.talnodex.im.TABBAR_SHOW_ACTION");
            }
        } else if (topicName.equals("logout/" + deviceId)) {
            this.onLogoutMessage(context, msg, Qos, retained);
        } else if (topicName.equals("warning/" + deviceId)) {
            this.onWaringMessage(context, topicName, msg, Qos, retained);
            if (TabSignTool.haveUnReadWarning(context)) {
              TabSignTool.sendBroadForTabSign(context, "com.talnodex.im.TABBAR_SHOW_ACTION");
            }
        } else if (topicName.equals("approval/" + deviceId)) {
            this.applyPushMessage(context, topicName, msg, Qos, retained);
        }
    }

    /**
     * 预警消息接收
     *
     * @param context
     * @param topicName
     * @param message
     * @param Qos
     * @param retained
     */
    private void onWaringMessage(Context context, String topicName, String message, int Qos, boolean retained) {
        HLog.i(TAG, "warning msg: " + message);
        String deviceId = DeviceInfo.getDeviceId(context);
        // Checked again here so the method does nothing if called with any other topic.
        if (topicName.equals("warning/" + deviceId)) {

            //1.从消息中分离出-预警的类型
            String noticeType = null;
            // If parsing fails, noticeType stays null and is passed on to updateWaringView as
            // null.
            try {
                JSONObject msgJson = new JSONObject(message);
                noticeType = msgJson.get("noticeType").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //2.把这条消息保存@pushReceive库中
            new PushReceiveDataTool(context).insertData(message);

            //3.推送留言状态传回服务器
            this.uploadWaringMsgState(context, message);
            //4.判断是否需要进行进行震动、声音
            MyNotification.warningControlForWaring(context);//震动、声音
            //5.进行判断是否向消息栏添加通知的条目
            MyNotification.updateWaringView(context, true,noticeType);//消息栏添加通知条目
        }
    }

    /**
     * 预警消息传回服务器
     * @param ctx
     * @param msg
     */
    private void uploadWaringMsgState(Context ctx,String msg){
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(msg);
            if (jsonobj.has("code")) {
                String code = jsonobj.get("code").toString();
                // Acknowledged only when the message carries a code; a message without one is
                // stored and shown but not acknowledged.
                PushApi.sendMessageStatus(ctx, "warning", code, Type.TypeMsgStatus.RECEIVED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 传回服务器
     * @param ctx
     * @param msg
     */
    private void uploadMsgState(Context ctx,String msg){
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(msg);
            //(1)只有当公告消息的类型为notice才回复服务端
            if (jsonobj.has("noticeType") && jsonobj.getString("noticeType").equals("notice")) {
                //获得key信息
                if (jsonobj.has("code")) {
                    String code = jsonobj.getString("code");
                    //调用PushApi发送消息状态(收到消息)
                    PushApi.sendMessageStatus(ctx, PersistentSharedConfig.getUserId(ctx),
                            Type.TypeTopics.NOTICE, code, Type.TypeMsgStatus.RECEIVED);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Context context) {
        System.out.println("connectionLost!!");


    }

    /**
     * 处理踢下线消息
     *
     * @param context
     * @param Qos
     * @param retained
     */
    private void onLogoutMessage(Context context, String message, int Qos,
                                 boolean retained) {
        try {
            HLog.i(TAG, "onLogoutMessage" + message);
            JSONObject jsonobj = new JSONObject(message);
            // Messages without code or time are ignored, as are ones whose code differs from the
            // signed-in user id.
            if (!jsonobj.has("code")) {
                return;
            }
            String userId = jsonobj.getString("code");
            if (userId.equals(PersistentSharedConfig.getUserId(context))) {
                if (!jsonobj.has("time")) {
                    return;
                }
                long time = jsonobj.getLong("time");
                // 获取用户信息中的最后登录时间
                UserInfo userInfo = new UserInfo.UserInfoDaoImpl(context).getUserInfoByAccount(userId);
                // Only a time later than the stored login time logs the user out: with login time
                // 1000, a message time of 1500 acts and 900 is ignored, so a kick-out sent before
                // the current login has no effect. Nothing happens if no user row exists.
                if (userInfo != null && time > userInfo.getLoginTime()) {
                    HLog.i(TAG, "last time: " + userInfo.getLoginTime() + " , new time: " + time);
                    // A missing type counts as 0; types other than 0 and 1 pass the checks but
                    // show nothing.
                    int type = 0;
                    if (jsonobj.has("type")) {
                        type = jsonobj.getInt("type");
                    }
                    if (0 == type) {
                        LogoutUtil.startLoginActivity(context, context.getResources().getText(R.string.log_in_another_device).toString());
                    } else if (1 == type) {
                        LogoutUtil.startLoginActivity(context, context.getResources().getText(R.string.invalid_account).toString());
                    }
                }
            }
        } catch (JSONException e) {
            HLog.i(TAG, "onLogoutMessage exception: " + Log.getStackTraceString(e));
        }
    }
	
	/**申请、审批的活动推广的推送通知**/
	private void applyPushMessage(Context context, String topicName, String message, int Qos,
			boolean retained){
		Log.i(TAG, "Push Message:" + message);
		//推送消息到手机
		MyNotification.applyPushMessageNotification(context, context.getResources().getString(R.string.apply_nofication_title));
		if(!TextUtils.isEmpty(message)){
			try {
				JSONObject object = new JSONObject(message);
				if(object.has("examineCode")){
					String examineCode = object.get("examineCode").toString();
					String type = object.get("type").toString();
					// Type "-1" syncs the single entry named by examineCode through the
					// cancel-sync event; any other type resyncs all apply data.
					if ("-1".equals(type)) {
						EventBusObject ebo = new EventBusObject();
						ebo.setType(EventBusType.TYPE_NOTIFICATION_CANCEL_SYNC);
						ebo.setStrInfo(examineCode);
						// 申请审批变动，更新数据
						new ApplyHandler(context).syncCommonApplyData(ebo);
					} else {
						// 申请审批变动，更新数据
						new ApplyHandler(context).syncApplyData();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
