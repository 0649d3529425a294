/*
 * Retries an IM chat login on a timer while the app is in the foreground, using credentials passed
 * as intent extras. The timer stops once the login succeeds or fails with one of two error codes.
 * needDoWork reports whether the app is in the foreground, execute starts one asynchronous login
 * per tick, and the callback posts an IMLoginEvent with the outcome.
 */
package com.talnodex.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.talnodex.application.SOSApplication;
import com.talnodex.log.HLog;
import com.talnodex.messages.IMLoginEvent;

import de.greenrobot.event.EventBus;

public class AutoLoginImService extends TimedService
{
	private int mInterval;
	private int mRetryTime;

	@Override
	public void onCreate() {
		super.onCreate();
		super.setDeamonService(false);
		HLog.i("IM", "create AutoLoginImService");
		mRetryTime = 0;
		mInterval = 10;
	}

	@Override
	public boolean needDoWork() {
		boolean result = false;
		if ((SOSApplication.getInstance()).isBackground()) {
			HLog.i("IM", "on background, do not try to login im");
		} else {
			HLog.i("IM", "on foreground, try to login im");
			result = true;
		}
		return result;
	}

	private void loginIm(String loginId, String passwordStr, Context context) {
		HLog.i("IM", "retry id: " + loginId);
		EMChatManager.getInstance().login(loginId, passwordStr, new EMCallBack() {

			@Override
			public void onError(int errCode, String msg) {
				// mRetryTime counts failed attempts across ticks. Only codes -1006 and -1005 end
				// the retries with a failed event; other errors leave the timer running for
				// another try.
				HLog.i("IM", "login im fail: " + ++mRetryTime);
				if (errCode == -1006
						|| errCode == -1005) {
					EventBus.getDefault().post(new IMLoginEvent(false));
					stopTimedService();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {
				HLog.i("IM", "------login im progress------");
			}

			@Override
			public void onSuccess() {
				// getGroupsFromServer can throw. If it does, no success event is posted and the
				// timer is not stopped.
				try {
					HLog.i("IM", "login im success: " + mRetryTime);
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					EMGroupManager.getInstance().getGroupsFromServer();
					EventBus.getDefault().post(new IMLoginEvent(true));
					stopTimedService();
				} catch (EaseMobException e) {
					HLog.i("IM", "login im exception: " + Log.getStackTraceString(e));
				}
			}
		});
	}

	@Override
	public void execute(Intent intent) {
		String loginId = intent.getStringExtra("loginId");
		String password = intent.getStringExtra("password");
		// Both extras must be non-empty; otherwise the tick does nothing.
		if(!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(password)){
			loginIm(loginId, password, this);
		}

	}

	@Override
	public long getTimeInterval() {
		if(mInterval == 0){
			mInterval = 10;
		}
		return mInterval;
	}
}
