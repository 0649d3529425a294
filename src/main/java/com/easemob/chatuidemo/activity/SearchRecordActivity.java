/*
 * onCreate opens the group conversation and attaches a TextWatcher that runs search on every
 * change. search refills mResults, toggles the no-result hint and notifies ResultAdapter, which
 * renders rows from mResults alone.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.talnodex.application.SOSApplication;
import com.talnodex.im.dao.IMFriend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索聊天记录: the text messages of a group's conversation (extra "id", the group id) that contain
 * the typed words, newest first, with sender and time.
 */
public class SearchRecordActivity extends BaseActivity implements View.OnClickListener {

	private EMConversation mConversation;
	/**
	 * Rebuilt on every keystroke. It holds only messages with a text body.
	 */
	private final List<EMMessage> mResults = new ArrayList<EMMessage>();
	private ResultAdapter mAdapter;
	private TextView mNoResultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_record);
		String groupId = getIntent().getStringExtra("id");
		mConversation = EMChatManager.getInstance().getConversationByType(groupId,
				EMConversation.EMConversationType.GroupChat);

		TextView back = (TextView) findViewById(R.id.top_left_text);
		back.setText("返回");
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.top_activity_name)).setText("搜索聊天记录");
		mNoResultText = (TextView) findViewById(R.id.no_result_text);
		mNoResultText.setVisibility(View.GONE);

		mAdapter = new ResultAdapter();
		((ListView) findViewById(R.id.search_record_list)).setAdapter(mAdapter);
		((EditText) findViewById(R.id.search_record_edit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so a query of only spaces counts as empty and clears the results.
				search(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void search(String words) {
		mResults.clear();
		if (!TextUtils.isEmpty(words)) {
			// The query and each message are lower-cased with the default locale, making the match
			// case-insensitive. For example, "Ok" finds "OK then".
			String key = words.toLowerCase(Locale.getDefault());
			List<EMMessage> all = mConversation.getAllMessages();
			// Walks the conversation from its end, so the messages at the end of the list come
			// first in the results.
			for (int i = all.size() - 1; i >= 0; i--) {
				EMMessage message = all.get(i);
				// Operation records are left out because their text body is not what the chat
				// shows. The instanceof test is what makes the TextMessageBody cast in getView
				// hold.
				if (message.getBody() instanceof TextMessageBody && !message.getBooleanAttribute("is_group_custom", false)
						&& ((TextMessageBody) message.getBody()).getMessage().toLowerCase(Locale.getDefault()).contains(key)) {
					mResults.add(message);
				}
			}
		}
		// The hint appears only when a non-empty query found nothing. An empty query hides it.
		mNoResultText.setVisibility(!TextUtils.isEmpty(words) && mResults.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_left_text) {
			finish();
		}
	}

	private class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchRecordActivity.this).inflate(R.layout.chat_message_item, parent,
						false);
				// Hidden once, at inflation. Nothing shows it again, so recycled rows keep it
				// hidden.
				convertView.findViewById(R.id.msg_unread).setVisibility(View.GONE);
			}
			EMMessage message = getItem(position);
			// The sender falls back to the login id when not in the friend map. Unlike the chat,
			// every row shows its time.
			IMFriend friend = SOSApplication.getInstance().getFriendMap().get(message.getFrom());
			((TextView) convertView.findViewById(R.id.msg_time)).setText(DateUtils.getTimestampString(new Date(message
					.getMsgTime())));
			((TextView) convertView.findViewById(R.id.msg_from)).setText(friend != null ? friend.getName() : message
					.getFrom());
			((TextView) convertView.findViewById(R.id.msg_content)).setText(((TextMessageBody) message.getBody())
					.getMessage());
			return convertView;
		}
	}
}
