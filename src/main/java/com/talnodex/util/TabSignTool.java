/*
 * Drives the IM tab badge by sending show or hide broadcasts and by checking three unread sources:
 * IM conversations, notices and the warning centre. allMsgIsRead returns true only when none of
 * the three reports unread data. The IM check counts only conversations with peers known to the
 * application's friend or group maps.
 */
package com.talnodex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.GlobalConstant;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.userdefined.notice.NoticeDataManager;
import com.talnodex.userdefined.warings.PushReceiveDataTool;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.Hashtable;
import java.util.Map;

public class TabSignTool {

	/**
	 * 只有两种广播：显示广播、隐藏广播。状态为已显示时忽略显示广播。
	 */
	public static void sendBroadForTabSign(Context context, String broadStr) {
		// Null, empty, or any action other than the two listed sends nothing.
		if (!TextUtils.isEmpty(broadStr)) {
			// >>显示广播
			if (broadStr.equals("com.talnodex.im.TABBAR_SHOW_ACTION")) {
				// Hide broadcasts are always sent. A show broadcast is sent only while the stored
				// "im_tabbar_statu" flag is false.
				if (!SharedPreferenceTools.getInstance(context).getBoolean("im_tabbar_statu")) {
					// 发送显示广播
					Intent it = new Intent();
					it.setAction(broadStr);
					context.sendBroadcast(it);
				}
			} else if (broadStr.equals("com.talnodex.im.TABBAR_HIDE_ACTION")) {
				// 发送隐藏广播
				Intent it = new Intent();
				it.setAction(broadStr);
				context.sendBroadcast(it);
			}
		}
	}

	/**
	 * 查看是否有未读通知
	 */
	public static boolean haveUnReadNotice(Context context) {
		NoticeDataManager dataManager = new NoticeDataManager(context);
		int result = dataManager.getUnReadNotice();
		return result > 0;
	}

	/**
	 * 预警中心是否有未读数据
	 */
	public static boolean haveUnReadWarning(Context context) {
		PushReceiveDataTool dataTool = new PushReceiveDataTool(context);
		int result = dataTool.getUnReadWaring(GlobalConstant.NOTICETYPE);
		return result > 0;
	}

	/**
	 * 是否全部消息都已读
	 */
	public static boolean allMsgIsRead(Context context) {
		// The && chain short-circuits, so notices and warnings are queried only after the IM
		// conversations show nothing unread.
		if (!haveUnReadMsgInConversitions() && !haveUnReadNotice(context) && !haveUnReadWarning(context)) {
			return true;
		}
		return false;
	}

	/**
	 * 查看IM中有没有未读数据
	 */
	public static boolean haveUnReadMsgInConversitions() {
		boolean result = false;
		Hashtable<String, EMConversation> conversiations = EMChatManager.getInstance().getAllConversations();
		Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
		Map<String, IMGroup> groupMap = SOSApplication.getInstance().getGroupMap();
		// Hashtable methods synchronize on the table itself, so holding its monitor here blocks
		// other threads from modifying it during iteration.
		synchronized (conversiations) {
			for (EMConversation conversation : conversiations.values()) {
				String toID = conversation.getUserName();
				if (conversation.isGroup()) {
					// Conversations whose peer is absent from the group or friend map are ignored
					// even if they have unread messages. The method returns on the first hit and
					// otherwise keeps result at false.
					if (groupMap.containsKey(toID)) {
						if (conversation.getUnreadMsgCount() > 0) {
							return true;
						}
					}
				} else {
					if (friendMap.containsKey(toID)) {
						if (conversation.getUnreadMsgCount() > 0) {
							return true;
						}
					}
				}
			}
		}
		return result;
	}

}
