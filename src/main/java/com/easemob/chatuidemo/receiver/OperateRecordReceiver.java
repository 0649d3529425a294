/*
 * Turns an operate-record broadcast into custom group text messages and sends one to each group id
 * returned by ImTools.getDirectGroupIds(). onReceive checks the action, builds a message from the
 * IMMessageInfo extra, then picks a send path by the number of ids: one id goes through
 * sendOneMessage, and two go through sendTwoMessage, which chains the second send on the first
 * one's success. Each successful send is recorded through GroupMsgStateDao, using the Context
 * stored in mContext during onReceive.
 */
package com.easemob.chatuidemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.im.dao.GroupMsgState;
import com.talnodex.util.ImTools;

import java.util.List;

/**
 * 接收操作记录广播并将其作为群消息发送
 *
 */
public class OperateRecordReceiver extends BroadcastReceiver {
	private static final String OPERATE_RECORD_ACTION = "ixnofen.intent.action.OPERATE_RECORD";
	/**
	 * Set on every onReceive and read later inside the send callbacks, which run after onReceive
	 * has returned.
	 */
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mContext = context;
		if (action != null && action.equals(OPERATE_RECORD_ACTION)) {
			IMMessageInfo message = intent.getParcelableExtra("message");
			try {
				EMMessage msg = createOperateMessage(message);
				List<String> directIds = ImTools.getDirectGroupIds();
				// A null or empty id list sends nothing, and with three or more ids the default
				// branch also sends nothing.
				if (directIds != null && directIds.size() != 0) {
					switch (directIds.size()) {
					case 1:
						String groupId = directIds.get(0);
						msg.setReceipt(groupId);
						sendOneMessage(msg);
						break;
					case 2:
						EMMessage message1 = msg;
						// A second EMMessage is built from the same info because each message
						// carries one receipt, set separately below.
						EMMessage message2 = createOperateMessage(message);
						String groupId1 = directIds.get(0);
						String groupId2 = directIds.get(1);
						message1.setReceipt(groupId1);
						message2.setReceipt(groupId2);
						sendTwoMessage(message1, message2);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// Any exception from building the message, looking up ids or starting a send is
				// only printed, so the broadcast ends without a message.
				System.out.println("messi---> Exception " + e.toString());
			}
		}
	}
	/**
	 * Builds an outgoing group-chat text message whose body is an empty string. The payload
	 * travels in the dataType, reqContent and functionType attributes, and is_group_custom is set
	 * to true. The receipt is left for the caller to set.
	 */
	private EMMessage createOperateMessage(IMMessageInfo msgInfo) {
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.GroupChat);
		msg.setAttribute("dataType", msgInfo.getDataType());
		msg.setAttribute("reqContent", msgInfo.getReqContent());
		msg.setAttribute("functionType", msgInfo.getFunctionType());
		msg.setAttribute("is_group_custom", true);
		TextMessageBody txtBody = new TextMessageBody("");
		msg.addBody(txtBody);
		return msg;
	}
	
	/**
	 * 发送两条消息，第一条成功后再发送第二条
	 */
	private void sendTwoMessage(final EMMessage message1,final EMMessage message2) {
		// message2 is sent only from message1's onSuccess, so if the first send ends in the empty
		// onError, neither the second send nor any state save happens.
		EMChatManager.getInstance().sendMessage(message1, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 把发送成功的消息状态存入本地数据库
				GroupMsgState.GroupMsgStateDao msgStateDao = new GroupMsgState.GroupMsgStateDao(mContext);
				msgStateDao.saveReadState(message1);
				EMChatManager.getInstance().sendMessage(message2,
						new EMCallBack() {
							
							@Override
							public void onSuccess() {
								GroupMsgState.GroupMsgStateDao msgStateDao = new GroupMsgState.GroupMsgStateDao(mContext);
								msgStateDao.saveReadState(message2);							
							}
							
							@Override
							public void onProgress(int progress, String status) {
								
							}
							
							@Override
							public void onError(int code, String error) {
								
							}
						});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {

			}
		});

	}

	/**
	 * 发送一条消息
	 */
	private void sendOneMessage(final EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 把发送成功的消息状态存入本地数据库
				GroupMsgState.GroupMsgStateDao msgStateDao = new GroupMsgState.GroupMsgStateDao(mContext);
				msgStateDao.saveReadState(message);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {

			}
		});
	
	}
}
