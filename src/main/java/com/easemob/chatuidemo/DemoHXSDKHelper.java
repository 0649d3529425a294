package com.easemob.chatuidemo;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.talnodex.application.SOSApplication;
import com.talnodex.log.HLog;
import com.talnodex.receiver.CmdMessageProcessor;
import com.talnodex.util.ImTools;

import de.greenrobot.event.EventBus;

/**
 * 环信SDK的应用层初始化: routes what arrives from the SDK into the app. A chat message is posted
 * on the EventBus (the IM list and the open chat screen refresh from it), notifies when the app is
 * in the background, and marks its group in SOSApplication's @ set when it mentions the current
 * user. A command message goes to CmdMessageProcessor.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	@Override
	protected void initListener() {
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {

			@Override
			public void onEvent(EMNotifierEvent event) {
				EMMessage message = event.getData() instanceof EMMessage ? (EMMessage) event.getData() : null;
				switch (event.getEvent()) {
				case EventNewMessage:
					HLog.i("IM", "new message: " + message.getMsgId());
					if (message.getChatType() == EMMessage.ChatType.GroupChat && ImTools.isMessageAtMe(message)) {
						SOSApplication.getAtSet().add(message.getTo());
					}
					if (SOSApplication.getInstance().isBackground()) {
						getNotifier().onNewMsg(message);
					}
					EventBus.getDefault().post(message);
					break;
				case EventNewCMDMessage:
					HLog.i("IM", "new cmd message: " + message.getMsgId());
					CmdMessageProcessor.processMessage(appContext, message);
					break;
				default:
					break;
				}
			}
		});
	}
}
