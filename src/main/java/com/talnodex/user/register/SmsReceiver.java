/*
 * Rebuilds an incoming SMS from its PDUs, joining multi-part bodies in order, and, when the sender
 * matches the fixed number, posts the joined text to the Handler given at construction.
 */
package com.talnodex.user.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

/**
 * 收到验证码短信时把短信内容交给 handler（消息 393329），由它提取验证码
 */
public class SmsReceiver extends BroadcastReceiver {
	/** 收到短信的消息号 */
	private static final int SMS_RECEIVED = 393329;
	/** 验证码短信的发送号码，与 SmsContentFetcher 一致 */
	private static final String SENDER = "10690000000000";

	private final Handler mHandler;

	public SmsReceiver(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// Each PDU is one part of a message that may span several.
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		// createFromPdu with a format needs API 23 or later.
		String format = bundle.getString("format");
		StringBuilder body = new StringBuilder();
		String sender = null;
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (sms == null) {
				continue;
			}
			// The sender is taken from the last part that parsed.
			sender = sms.getOriginatingAddress();
			body.append(sms.getMessageBody());
		}
		// A message from any other number, or with no parsed part, is ignored.
		if (SENDER.equals(sender)) {
			// The joined body goes in msg.obj for the handler to parse.
			Message msg = mHandler.obtainMessage(SMS_RECEIVED, body.toString());
			mHandler.sendMessage(msg);
		}
	}
}
