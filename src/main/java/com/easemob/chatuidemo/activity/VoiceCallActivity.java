package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.im.dao.IMFriend;

/**
 * 语音通话: a voice call needs the IM SDK's call engine and a microphone, which this build does not
 * have; the screen names the callee (extra "username") and says the call cannot be made. Hanging
 * up closes it.
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_call);
		String username = getIntent().getStringExtra("username");
		IMFriend friend = SOSApplication.getInstance().getFriendMap().get(username);
		((TextView) findViewById(R.id.tv_nick)).setText(friend != null ? friend.getName() : username);
		((TextView) findViewById(R.id.tv_call_state)).setText("语音通话不可用");
		findViewById(R.id.btn_hangup_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_hangup_call) {
			finish();
		}
	}
}
