/*
 * Handles a repeating alarm broadcast by posting a sync request with the device id to the polling
 * endpoint. Each element of the returned data array becomes a MESSAGE_RECEIVE broadcast limited to
 * this app's package. These broadcasts carry the same extras PushService uses for live MQTT
 * messages, so one receiver can handle both sources. The context from onReceive is kept in a field
 * so the asynchronous response callback can use it.
 */
package com.ixnofen.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnofen.push.api.Type;
import com.ixnofen.push.config.Configs;
import com.ixnofen.push.config.Parameter;
import com.ixnofen.push.net.HttpHandler;
import com.ixnofen.push.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询timerTask
 * 
 */
public class PollingReceiver extends BroadcastReceiver {
	/**
	 * Set on every onReceive before notice runs, because the response listener later reads it to
	 * get the device id and to send broadcasts.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent i) {
		mContext = context;
		System.out.println("---------公告同步----------");
		notice();
	}

	/**
	 * 公告
	 */
	private void notice() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", Tools.getDeviceId(mContext));
			json.put("type", "usyncPush");
			json.put("lastUpdateTime", "");
			HttpHandler hh = new HttpHandler(Configs.URL + Configs.URL_POLLING,
					HttpHandler.POST);
			hh.setPostData(json.toString().getBytes());
			hh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, String respon) {
					System.out.println("responseCode = " + responseCode);
					System.out.println("respon = " + respon);
					try {
						// Only the expected success code is parsed; any other status ends the
						// callback with no broadcasts.
						if (responseCode == Parameter.HTTP_CODE_STATE) {
							JSONObject jsonOb = new JSONObject(respon);
							String result = "", data = "";
							if (jsonOb.has("result")) {
								result = jsonOb.getString("result");
							}
							if (jsonOb.has("data")) {
								data = jsonOb.getString("data");
							}
							// A response without a data key leaves an empty string here, which
							// JSONArray rejects, so the catch below ends the handler with nothing
							// sent.
							JSONArray jsonArr = new JSONArray(data);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject j=new JSONObject();
								j = (JSONObject) jsonArr.get(i);
								String topicname = Type.TypeTopics.NOTICE.getValue();
								// When noticeType is present it replaces the default topic; for
								// example a noticeType of X gives the topic X/ followed by the
								// device id.
								if(j.has("noticeType")){
									topicname=j.getString("noticeType");
								}
								// 发广播
								Intent intent = new Intent();
								intent.setAction("talnodex.intent.action.MESSAGE_RECEIVE");
								intent.setPackage(mContext.getPackageName());
								// 主题
								intent.putExtra(
										"pushMessageBaseReceiver_key_topicName",
										topicname+"/"
												+ Tools.getDeviceId(mContext));
								// 消息内容
								intent.putExtra("pushMessageBaseReceiver_key_message",
										jsonArr.get(i).toString()
												.getBytes());
								// 消息级别(0,1,2)
								intent.putExtra(
										"pushMessageBaseReceiver_key_Qos",
										-1);
								// 是否是实时发送的消息(false=实时，true=服务器上保留的最后消息)
								intent.putExtra(
										"pushMessageBaseReceiver_key_retained",
										false);
								mContext.sendBroadcast(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			hh.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns null for null input, and also for text that does not match the year-month-day
	 * hour:minute:second pattern, because the parse error is swallowed.
	 */
	public static Date convertToDateTime(String dateTime) {
		Date date = null;
		if (dateTime != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = df.parse(dateTime);
			} catch (ParseException e) {

			}
		}
		return date;
	}

}
