/*
 * Builds each conversation row from an EMConversation and from lookups in SOSApplication's group
 * and friend maps. Group names fall back from the app's group name to the chat SDK's nick and then
 * to the raw user name. The message line can begin with the @ tip for groups in the app's @ set.
 * It then shows the work-record tip for custom messages, or the last text message with emoji
 * spans. The unread badge caps at "99+". setConversationList swaps the list by reference; the
 * caller must notify.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.util.DateUtils;
import com.talnodex.application.SOSApplication;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;
import java.util.List;

/**
 * 会话列表: one row per conversation with its head, name, last message, time and unread count. A
 * group in SOSApplication's @ set shows "[有人@我]" before the last message.
 */
public class IMAdapter extends BaseAdapter {

	private static final String AT_ME_TIP = "[有人@我]";
	/**
	 * Replaces the body of last messages flagged "is_group_custom".
	 */
	private static final String OPERATE_RECORD_TIP = "[工作记录]";

	private Context mContext;
	private List<EMConversation> mConversationList;
	/**
	 * Avatar display options; a friend's row picks one by its identifier modulo 6.
	 */
	private List<DisplayImageOptions> mOptions;

	public IMAdapter(Context context, List<EMConversation> conversationList) {
		mContext = context;
		mConversationList = conversationList;
		mOptions = ImageOptionsFactory.getMessageHeadOptions(7);
	}

	public void setConversationList(List<EMConversation> conversationList) {
		mConversationList = conversationList;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return mConversationList == null ? 0 : mConversationList.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return mConversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_conversation_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		if (conversation.isGroup()) {
			// Every group row uses the same fixed drawable; only friends load a picture.
			holder.avatar.setImageResource(R.drawable.contact_head_group);
			IMGroup group = SOSApplication.getInstance().getGroupMap().get(username);
			EMGroup emGroup = EMGroupManager.getInstance().getGroup(username);
			// Example: a group missing from the app's map whose SDK group has a nick shows the
			// nick; if both are missing, the conversation's user name is shown.
			holder.name.setText(group != null ? group.getName() : emGroup != null ? emGroup.getNick() : username);
		} else {
			IMFriend friend = SOSApplication.getInstance().getFriendMap().get(username);
			// An unknown friend passes null to getImageUrl. The option index depends only on the
			// user name, so a user's avatar always uses the same options.
			SOSApplication.getGlobalImageLoader().displayImage(
					SplashUtils.getImageUrl(friend != null ? friend.getHeadUrl() : null), holder.avatar,
					mOptions.get(ImTools.getIdentifier(username) % 6));
			holder.name.setText(friend != null ? friend.getName() : username);
		}

		EMMessage last = conversation.getLastMessage();
		SpannableStringBuilder text = new SpannableStringBuilder();
		// The @ tip does not depend on the last message and shows even when there is none.
		if (conversation.isGroup() && SOSApplication.getAtSet().contains(username)) {
			text.append(AT_ME_TIP);
		}
		if (last != null) {
			// Custom records show only the tip. Non-text bodies add nothing, so such a row can
			// show an empty line or just the @ tip.
			if (last.getBooleanAttribute("is_group_custom", false)) {
				text.append(OPERATE_RECORD_TIP);
			} else if (last.getBody() instanceof TextMessageBody) {
				text.append(SmileUtils.getSmiledText(mContext, ((TextMessageBody) last.getBody()).getMessage()));
			}
			holder.time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		} else {
			// Cleared because a recycled row may still hold the previous conversation's time.
			holder.time.setText("");
		}
		holder.message.setText(text);

		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			// 5 unread shows "5"; 150 shows "99+".
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			// INVISIBLE keeps the badge's space so the row layout does not shift.
			holder.unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		TextView time;
		TextView unread;
	}
}
