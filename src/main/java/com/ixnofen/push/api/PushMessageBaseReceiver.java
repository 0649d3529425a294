/*
 * Abstract broadcast receiver that host apps subclass to get push events. onReceive is final and
 * acts only when Configs.isPermission is true, sending each action to its handler. A
 * connection-lost broadcast calls connectionLost. A received message has its extras unpacked and
 * passed to onMessage. Boot-completed or the connect action rebuilds the connection from the
 * cached topics, and boot first reloads the saved permission flag.
 */
package com.ixnofen.push.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talnodex.log.HLog;
import com.ixnofen.push.config.Configs;
import com.ixnofen.push.data.DataTopics;
import com.ixnofen.push.service.PushService;
import com.ixnofen.push.util.CacheTools;

/**
 * 第三方消息接收器基类
 */
public abstract class PushMessageBaseReceiver extends BroadcastReceiver {

    /**TAG*/
    private final String TAG = "PushService";

    @Override
    public final void onReceive(Context context, final Intent intent) {
        if (Configs.isPermission) {//有权限使用推送服务
            HLog.i(TAG,"PushMessageBaseReceiver------onReceive!!intent = "+intent);
            if (null != intent && "talnodex.intent.action.CONNECTION_LOST".equals(intent.getAction())) {
                connectionLost(context);
            }
            if ("talnodex.intent.action.MESSAGE_RECEIVE".equals(intent.getAction())) {
                String topicName = intent.getStringExtra("pushMessageBaseReceiver_key_topicName");
                byte[] message = intent.getByteArrayExtra("pushMessageBaseReceiver_key_message");
                // When extras are missing, qos defaults to 0, retained defaults to false, and
                // topicName and message come back null.
                int qos = intent.getIntExtra("pushMessageBaseReceiver_key_Qos",0);
                boolean retained = intent.getBooleanExtra("pushMessageBaseReceiver_key_retained", false);
                onMessage(context,topicName,message,qos,retained);
            }
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())|| "talnodex.intent.action.CONNECT".equals(intent.getAction())) {
                // After a reboot the flag is restored from the preference written by
                // PushApi.setPermission, which defaults to true if it was never saved. The
                // receiver then connects.
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    SharedPreferences sharedPrefrences = context.getSharedPreferences(
                            "push_shared_permission", context.MODE_PRIVATE);
                    Configs.isPermission = sharedPrefrences.getBoolean("key_permission_shared", true);
                    HLog.i(TAG, "isPermission = " + Configs.isPermission);
                }
                connect(context);
            }
        }
    }

    /**
     * Called with the raw payload bytes, which subclasses decode themselves.
     */
    public abstract void onMessage(Context context,String topicName, byte[]message,int qos,boolean retained);

    public abstract void connectionLost(Context context);

    /**
     * 建立连接
     *
     * @param context
     */
    private void connect(Context context) {
        HLog.i(TAG, "创建连接!!!!!!!!");
        // This uses the topics and QOS values saved by the last PushApi.connect. When nothing is
        // cached it falls back to CacheTools defaults.
        DataTopics dataTopics = CacheTools.getTopicsCache(context);
        if (null == dataTopics) {
            dataTopics = CacheTools.getTopicsDefault(context);
        }
        Intent iService = new Intent(context, PushService.class);
        iService.setAction("talnodex.intent.action.pushService.connect");
        iService.putExtra("pushService_key_topics",dataTopics.getTopics());
        iService.putExtra("pushService_key_qos_values",dataTopics.getQos());
        HLog.i(TAG, " connect,startService");
        context.startService(iService);
    }


}
