/*
 * Reads the SMS inbox on a background thread and finds the newest received message from one fixed
 * sender address. The first run of digits in its body is taken as the verification code. The
 * caller's Handler receives a GET_SMS_INFO_DATA message whose obj is that code, or, after any
 * exception, the raw text read so far.
 */
package com.talnodex.user.register;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.talnodex.log.HLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信类
 */
public class SmsContentFetcher {

	public static final String SMS_URI_INBOX = "content://sms/inbox";
	public static final int GET_SMS_INFO_DATA = 393313;
	private Activity activity;
	private Handler mHandler;

	public SmsContentFetcher(Activity activity, Handler h) {
		this.activity = activity;
		this.mHandler = h;
	}

	public void asyncReadSmsContent() {
		new Thread() {
			@Override
			public void run() {
				// The message and its what code are set up before reading, so both paths post the
				// same code. If the query itself throws, smsInfo is still "" and obj becomes "".
				Message message = mHandler.obtainMessage();
				message.what = GET_SMS_INFO_DATA;
				String smsInfo = "";
				try {
					Uri uri = Uri.parse(SMS_URI_INBOX);
					smsInfo = getSmsInfo(uri);
					message.obj = getIdentifyCode(smsInfo);
					mHandler.sendMessage(message);
				} catch (Exception e) {
					message.obj = smsInfo;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Returns the first digit run, so "Code 4821, valid 5 min" gives "4821". A body with no digits
	 * gives null.
	 */
	public String getIdentifyCode(String smsInfo) {
		Pattern pattern = Pattern.compile("(\\d+)");
		Matcher matcher = pattern.matcher(smsInfo);
		int tmp = 0;
		String[] str = new String[1024];
		while (matcher.find()) {
			str[tmp] = matcher.group();
			tmp++;
		}
		HLog.i("Test", "根据短信内容,获取验证码信息...");
		return str[0];
	}

	private String getSmsInfo(Uri uri) {
		String smsContent = "";
		String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };
		// Rows are sorted newest first, so the loop stops at the most recent matching message.
		// managedQuery ties the cursor to the activity's lifecycle.
		Cursor cusor = activity.managedQuery(uri, projection, null, null, "date desc");
		cusor.getColumnIndex("person");
		int phoneNumberColumn = cusor.getColumnIndex("address");
		int smsbodyColumn = cusor.getColumnIndex("body");
		cusor.getColumnIndex("date");
		int typeColumn = cusor.getColumnIndex("type");
		if (cusor != null) {
			// 取最新一条来自验证码发送号码的收件短信
			while (cusor.moveToNext()) {
				String phoneNumber = cusor.getString(phoneNumberColumn);
				String smsType = cusor.getString(typeColumn);
				// Type "1" is the SMS provider's inbox type. If no row matches, the result stays
				// "".
				if ("1".equals(smsType) && "10690000000000".equals(phoneNumber)) {
					smsContent = cusor.getString(smsbodyColumn);
					break;
				}
			}
			// On API 14 and above the cursor is left open and is handled by the activity as a
			// managed cursor.
			if (Build.VERSION.SDK_INT < 14) {
				cusor.close();
			}
		}
		HLog.i("Test", "短信内容长度:" + smsContent.length());
		return smsContent;
	}
}
