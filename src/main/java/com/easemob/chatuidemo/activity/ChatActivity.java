/*
 * onCreate reads the extras into the chat type, the peer or group id and the current user, opens
 * the SDK conversation and builds the views. onResume registers on EventBus and refreshes, and
 * onPause unregisters, so only a visible chat reacts to the EMMessage events DemoHXSDKHelper
 * posts. The adapter reads the conversation's messages again on every call, so
 * notifyDataSetChanged is all a refresh needs. A mention passes from the TextWatcher to
 * GroupAtSelectActivity, comes back through onActivityResult as AtSpans, and ends up in the "at"
 * attribute that sendText builds. Every send goes through createMessage and then sendMessage.
 */
package com.easemob.chatuidemo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.widget.AtSpan;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.talnodex.activity.ContactActivity;
import com.talnodex.activity.IMCustomMessageDetailActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.im.dao.GroupMsgState;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.messages.GroupMsgAck;
import com.talnodex.receiver.CmdMessageProcessor;
import com.talnodex.util.ImTools;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面: the messages of one conversation, a single chat (extra userId, optional nick) or a
 * group chat (extra chatType CHATTYPE_GROUP and groupId). It sends text, with "@" opening the
 * group's member picker, opens the group settings, and opens an operation record's detail. A
 * message given by forward_msg_id or forward_message is sent here on opening. Group messages of
 * others are acknowledged as read to their sender; one's own show how many have not read them.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ChatActivity";

	/** Values of the extra "chatType": EMMessage.ChatType ordinals, which ContactActivity also puts. */
	private static final int CHATTYPE_SINGLE = 0;
	public static final int CHATTYPE_GROUP = 1;

	/**
	 * Lets onActivityResult tell the member picker's result apart from any other result.
	 */
	private static final int REQUEST_CODE_AT = 1;
	/** A time line is shown above a message sent more than this after the one before. */
	private static final long TIME_LINE_GAP_MILLI = 5 * 60 * 1000;
	/**
	 * Shown in the list in place of the body of an operation record message (attribute
	 * is_group_custom).
	 */
	private static final String OPERATE_RECORD_TIP = "[工作记录] 点击查看详情";

	/** The open chat screen, closed by the group settings when the group is dissolved. */
	public static ChatActivity instance;

	/**
	 * Either CHATTYPE_SINGLE or CHATTYPE_GROUP. A missing extra counts as a single chat.
	 */
	private int mChatType;
	/**
	 * The group id in a group chat, otherwise the peer's login id. It is both the conversation key
	 * and the receipt of every message sent here.
	 */
	private String mToChatUsername;
	/**
	 * Compared with a message's sender to tell own messages from others: it picks bubble side,
	 * skips own messages when acking, and decides where the unread line appears.
	 */
	private String mMyId;
	private EMConversation mConversation;
	private ListView mListView;
	private EditText mEditText;
	private MessageAdapter mAdapter;
	/**
	 * Holds the read state that sendMessage saves for own group messages. The adapter falls back
	 * to it for the unread count.
	 */
	private GroupMsgState.GroupMsgStateDao mMsgStateDao;
	/** Where the "@" that opened the member picker was typed. */
	private int mAtPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Cleared in onDestroy only while it still points at this activity, so an older chat
		// screen being destroyed cannot clear a newer one.
		instance = this;

		mChatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		mToChatUsername = isGroup() ? getIntent().getStringExtra("groupId") : getIntent().getStringExtra("userId");
		mMyId = EMChatManager.getInstance().getCurrentUser();
		// Falls back to the stored IM login id when the SDK reports no current user, because later
		// equals calls on mMyId need a value.
		if (mMyId == null) {
			mMyId = PersistentSharedConfig.AccountInfo.getImLoginId();
		}
		// The conversation type follows the chat type, so a group id opens the group conversation
		// and a user id opens the single one.
		mConversation = EMChatManager.getInstance().getConversationByType(mToChatUsername,
				isGroup() ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		mMsgStateDao = new GroupMsgState.GroupMsgStateDao(this);

		initView();

		// When the activity is recreated from saved state, it returns before the forward step, so
		// a forwarded message is not sent a second time.
		if (savedInstanceState != null) {
			return;
		}
		// A message id takes precedence over a parcelled message. If the id is not found in the
		// SDK store, forwardMessage receives null and sends nothing.
		String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		if (forwardMsgId != null) {
			forwardMessage(EMChatManager.getInstance().getMessage(forwardMsgId));
		} else {
			EMMessage forwardMessage = (EMMessage) getIntent().getParcelableExtra("forward_message");
			if (forwardMessage != null) {
				forwardMessage(forwardMessage);
			}
		}
	}

	private boolean isGroup() {
		return mChatType == CHATTYPE_GROUP;
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.top_left_text);
		back.setText("返回");
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.top_activity_name)).setText(getChatTitle());
		TextView settings = (TextView) findViewById(R.id.top_right_text);
		// The settings entry exists only for groups. In a single chat it is hidden and gets no
		// listener, so its click case is never reached.
		if (isGroup()) {
			settings.setText("聊天信息");
			settings.setOnClickListener(this);
		} else {
			settings.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_send).setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 群聊中输入@时选择要@的人
				if (isGroup() && count == 1 && s.charAt(start) == '@') {
					// count == 1 means exactly one character was inserted, so typing "@" triggers
					// the picker but pasting longer text that contains "@" does not. For example,
					// typing "hi @" records position 3, and onActivityResult later replaces the
					// character at that position.
					mAtPosition = start;
					Intent intent = new Intent(ChatActivity.this, GroupAtSelectActivity.class);
					intent.putExtra(GroupAtSelectActivity.GROUP_ID, mToChatUsername);
					startActivityForResult(intent, REQUEST_CODE_AT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView = (ListView) findViewById(R.id.chat_message_list);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// A plain tap does something only on operation records. Other messages ignore it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = mAdapter.getItem(position);
				if (message.getBooleanAttribute("is_group_custom", false)) {
					openOperateRecord(message);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final EMMessage message = mAdapter.getItem(position);
				// The dialog's single item hands the message id to ContactActivity in select mode
				// for forwarding.
				new AlertDialog.Builder(ChatActivity.this).setItems(new String[] {"转发"},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ChatActivity.this, ContactActivity.class);
								intent.putExtra(ContactActivity.VIEW_MODE, ContactActivity.VIEW_MODE_SELECT);
								intent.putExtra(ContactActivity.SRC_MESSAGE_ID, message.getMsgId());
								startActivity(intent);
							}
						}).show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * For a group the name comes from the app's group map, then the SDK group's nick, then the raw
	 * id. For a single chat it comes from the nick extra, then the friend name, then the login id.
	 */
	private String getChatTitle() {
		if (isGroup()) {
			IMGroup group = SOSApplication.getInstance().getGroupMap().get(mToChatUsername);
			if (group != null) {
				return group.getName();
			}
			EMGroup emGroup = EMGroupManager.getInstance().getGroup(mToChatUsername);
			return emGroup != null ? emGroup.getNick() : mToChatUsername;
		}
		String nick = getIntent().getStringExtra("nick");
		if (!TextUtils.isEmpty(nick)) {
			return nick;
		}
		return getUserName(mToChatUsername);
	}

	private String getUserName(String loginId) {
		// Falls back to the login id itself when the person is not in the friend map.
		IMFriend friend = SOSApplication.getInstance().getFriendMap().get(loginId);
		return friend != null ? friend.getName() : loginId;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps events away from a hidden chat. The
		// refresh call catches up on messages that arrived while the chat was paused.
		EventBus.getDefault().register(this);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Marks the conversation read, acknowledges the group messages of others and shows the list
	 * down to its end.
	 */
	private void refresh() {
		// Marking the messages read and then dropping the group from the @ set clears the unread
		// and mention markers that DemoHXSDKHelper set for this conversation.
		mConversation.markAllMessagesAsRead();
		if (isGroup()) {
			SOSApplication.getAtSet().remove(mToChatUsername);
			ackGroupMessages();
		}
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	private void ackGroupMessages() {
		// Walks every message on each refresh. It skips own messages and those already acked, so
		// each message of another member is acknowledged only until isAcked turns true.
		for (EMMessage message : mConversation.getAllMessages()) {
			if (!mMyId.equals(message.getFrom()) && !message.isAcked()) {
				// Two acknowledgements are sent: the app's command ack, which lets the sender's
				// unread count go down, and the SDK read ack. If the SDK ack fails, the failure is
				// only logged and the loop goes on.
				CmdMessageProcessor.sendGroupMsgAck(message.getFrom(), message.getMsgId(), mMyId);
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
				} catch (EaseMobException e) {
					HLog.i(TAG, "ack message read: " + Log.getStackTraceString(e));
				}
			}
		}
	}

	public void onEventMainThread(EMMessage message) {
		boolean mine;
		// Decides whether the event belongs to this conversation. In a group the message must be a
		// group message addressed to this group. In a single chat it is enough for the peer to be
		// either the sender or the receiver.
		if (isGroup()) {
			mine = message.getChatType() == EMMessage.ChatType.GroupChat && mToChatUsername.equals(message.getTo());
		} else {
			mine = message.getChatType() == EMMessage.ChatType.Chat
					&& (mToChatUsername.equals(message.getFrom()) || mToChatUsername.equals(message.getTo()));
		}
		if (mine) {
			refresh();
		}
	}

	public void onEventMainThread(GroupMsgAck ack) {
		// A group acknowledgement changes unread counts, so the rows are redrawn to read them
		// again.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.top_right_text:
			Intent intent = new Intent(this, IMGroupSettingActivity.class);
			intent.putExtra(IMGroupSettingActivity.INTENT_GROUP_ID, mToChatUsername);
			startActivity(intent);
			break;
		case R.id.btn_send:
			sendText();
			break;
		default:
			break;
		}
	}

	private EMMessage createMessage(String text) {
		// Messages are single-chat by default, so only a group needs its chat type set. The
		// receipt is the group or peer id in both cases.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup()) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(mToChatUsername);
		message.addBody(new TextMessageBody(text));
		return message;
	}

	private void sendText() {
		Editable text = mEditText.getText();
		// Text that is blank after trimming is not sent. Non-blank text is sent untrimmed.
		if (TextUtils.isEmpty(text.toString().trim())) {
			return;
		}
		EMMessage message = createMessage(text.toString());
		// @信息: 被@人的id及其在文本中的起止位置
		JSONArray atInfo = new JSONArray();
		// Every AtSpan becomes {"id", "s", "e"}. For example, "@Li hi" with a span over "@Li"
		// gives s 0 and e 3. A JSON failure drops only that one mention.
		for (AtSpan span : text.getSpans(0, text.length(), AtSpan.class)) {
			try {
				JSONObject at = new JSONObject();
				at.put("id", span.getUserId());
				at.put("s", text.getSpanStart(span));
				at.put("e", text.getSpanEnd(span));
				atInfo.put(at);
			} catch (JSONException e) {
				HLog.i(TAG, "at info: " + Log.getStackTraceString(e));
			}
		}
		// The "at" attribute is added only when at least one mention exists.
		if (atInfo.length() > 0) {
			message.setAttribute("at", atInfo);
		}
		sendMessage(message);
		// The input is cleared as soon as the send has started, before its callback arrives, so on
		// failure the text is already gone.
		mEditText.setText("");
	}

	/** Sends a copy of a text message (an operation record keeps its record attributes). */
	private void forwardMessage(EMMessage source) {
		// Only text messages can be forwarded. A null or non-text source sends nothing.
		if (source == null || !(source.getBody() instanceof TextMessageBody)) {
			return;
		}
		EMMessage message = createMessage(((TextMessageBody) source.getBody()).getMessage());
		// The operation record attributes are copied in order. If one is missing, the exception
		// skips the rest, including is_group_custom, and the copy goes out as plain text.
		if (source.getBooleanAttribute("is_group_custom", false)) {
			try {
				message.setAttribute("dataType", source.getStringAttribute("dataType"));
				message.setAttribute("reqContent", source.getStringAttribute("reqContent"));
				message.setAttribute("functionType", source.getStringAttribute("functionType"));
				message.setAttribute("is_group_custom", true);
			} catch (EaseMobException e) {
				HLog.i(TAG, "forward record: " + Log.getStackTraceString(e));
			}
		}
		sendMessage(message);
	}

	private void sendMessage(final EMMessage message) {
		// The callback may run off the UI thread, so view updates are posted with runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 群消息: 记录其他成员为未读
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					mMsgStateDao.saveReadState(message);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				HLog.i(TAG, "send message fail: " + code + ", " + error);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Config.isDemo() is passed on to choose how the failure toast is shown.
						ImTools.showSendMsgFailToast(ChatActivity.this, Config.isDemo());
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void openOperateRecord(EMMessage message) {
		// If a record attribute is missing, the exception is logged and no detail screen opens.
		try {
			Intent intent = new Intent(this, IMCustomMessageDetailActivity.class);
			intent.putExtra("dataType", message.getStringAttribute("dataType"));
			intent.putExtra("functionType", message.getStringAttribute("functionType"));
			intent.putExtra("reqContent", message.getStringAttribute("reqContent"));
			startActivity(intent);
		} catch (EaseMobException e) {
			HLog.i(TAG, "operate record: " + Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the member picker that carries data goes on.
		if (requestCode != REQUEST_CODE_AT || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> ids = data.getStringArrayListExtra("idList");
		ArrayList<String> names = data.getStringArrayListExtra("nameList");
		// Both lists must be present and at least one id picked. Otherwise the typed "@" stays as
		// it is.
		if (ids == null || names == null || ids.isEmpty()) {
			return;
		}
		// 以"@名字 "替换输入的@, 每个@名字带AtSpan
		SpannableStringBuilder mentions = new SpannableStringBuilder();
		// Ids and names are paired by index, up to the shorter list.
		for (int i = 0; i < ids.size() && i < names.size(); i++) {
			String label = "@" + names.get(i);
			int start = mentions.length();
			mentions.append(label);
			// Exclusive on both ends, so text typed right before or after a mention does not join
			// its AtSpan, which sendText reads back.
			mentions.setSpan(new AtSpan(ids.get(i), label), start, mentions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mentions.append(" ");
		}
		Editable text = mEditText.getText();
		// The "@" is replaced only if it is still at the recorded position, because the text may
		// have been edited since. Otherwise the mentions are appended. For example, "hi @" with Li
		// and Wang picked becomes "hi @Li @Wang ".
		if (mAtPosition >= 0 && mAtPosition < text.length() && text.charAt(mAtPosition) == '@') {
			text.replace(mAtPosition, mAtPosition + 1, mentions);
		} else {
			text.append(mentions);
		}
		// Reset so a later, unrelated result cannot reuse the old position.
		mAtPosition = -1;
	}

	/**
	 * Has no list of its own: each call goes back to the conversation's messages, and the item id
	 * is simply the position.
	 */
	private class MessageAdapter extends BaseAdapter {

		private List<EMMessage> messages() {
			return mConversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item, parent, false);
			}
			EMMessage message = getItem(position);
			// Own messages align right and others' messages align left.
			boolean sent = mMyId.equals(message.getFrom());
			((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);

			TextView time = (TextView) convertView.findViewById(R.id.msg_time);
			// A time line appears on the first row and wherever the gap to the previous message
			// exceeds five minutes. For example, 10:00 then 10:06 shows one, while 10:00 then
			// 10:04 does not.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_LINE_GAP_MILLI) {
				time.setVisibility(View.VISIBLE);
				time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			} else {
				time.setVisibility(View.GONE);
			}

			TextView from = (TextView) convertView.findViewById(R.id.msg_from);
			// Names are shown by default when the group or its info is not cached. Only a group
			// setting that turns member names off hides them.
			IMGroup group = isGroup() ? SOSApplication.getInstance().getGroupMap().get(mToChatUsername) : null;
			boolean showName = group == null || group.getGroup_info() == null
					|| group.getGroup_info().isIs_show_group_memuser_name();
			if (isGroup() && !sent && showName) {
				from.setVisibility(View.VISIBLE);
				from.setText(getUserName(message.getFrom()));
			} else {
				from.setVisibility(View.GONE);
			}

			TextView content = (TextView) convertView.findViewById(R.id.msg_content);
			// An operation record shows the fixed tip, a text body shows the text with its
			// mentions, and any other body shows nothing.
			if (message.getBooleanAttribute("is_group_custom", false)) {
				content.setText(OPERATE_RECORD_TIP);
			} else if (message.getBody() instanceof TextMessageBody) {
				content.setText(ImTools.getAtSpannableFromMessage(ChatActivity.this, message));
			} else {
				content.setText("");
			}

			// 自己发的群消息: 未读人数
			TextView unread = (TextView) convertView.findViewById(R.id.msg_unread);
			// -1 means no unread line. Only own group messages look up a count, first from the
			// message attribute and then from the DAO. A count of 0 shows "全部已读".
			int unreadCount = -1;
			if (sent && message.getChatType() == EMMessage.ChatType.GroupChat) {
				unreadCount = message.getIntAttribute(GroupMsgState.UN_READ_COUNT, -1);
				if (unreadCount < 0) {
					unreadCount = mMsgStateDao.getUnReadCount(message.getMsgId());
				}
			}
			if (unreadCount > 0) {
				unread.setVisibility(View.VISIBLE);
				unread.setText(unreadCount + "人未读");
			} else if (unreadCount == 0) {
				unread.setVisibility(View.VISIBLE);
				unread.setText("全部已读");
			} else {
				unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
