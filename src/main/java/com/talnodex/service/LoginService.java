/*
 * Re-validates the saved account on a timer (interval 10) and, once the account is accepted,
 * drives the first data sync to completion. Login mode 2 validates through loginV40Validate, whose
 * results come back as messages on handler and are parsed by dealWithResponse; mode 3 uses
 * logInV30 with ValidateListener. Both paths end in onValidateSuccess, which starts the sync
 * through MainStartUpHandler, or in onValidateFail, which sends the user to the login screen.
 * isDoing stops a tick from starting a second attempt while one is pending, and hasSyncData ends
 * the timer after the sync succeeds.
 */
package com.talnodex.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.server.ConfigHandler;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.user.LoginUtil;
import com.talnodex.user.LogoutUtil;
import com.talnodex.user.UserInfo;
import com.talnodex.userdefined.devicevalidity.DeviceValidator;
import com.ixnofen.push.api.PushApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆服务
 * 
 * 
 */
public class LoginService extends TimedService {
	/**
	 * 定时间隔
	 */
	private static final int REPEAT_TIME = 10;
	private static final String TAG = "LoginService";
	private boolean hasValidated;
	private boolean hasSyncData;
	private MainStartUpHandler startUp;
	/**
	 * Set when a validation or sync attempt starts. It is cleared on network failure, sync success
	 * or failure, and validation failure, so a later tick may retry.
	 */
	private boolean isDoing;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		super.setDeamonService(true);
	}

	@Override
	public long getTimeInterval() {
		return REPEAT_TIME;
	}

	@Override
	public void execute(Intent intent) {
		HLog.i("Test", "to execute login service");
		// Stopping the timer does not return, so the checks below still run on this tick.
		if (!Config.isNormal()) {
			super.stopTimedService();
		}
		if (!isDoing && !hasValidated) {
			int mode = PersistentSharedConfig.LoginConfig.getLoginMode();
			if(mode == 2) {
				isDoing = true;
				LoginUtil.loginV40Validate(this, handler);
			} else if(mode == 3) {
				isDoing = true;
				LoginUtil.logInV30(getApplicationContext() ,new ValidateListener());
			} else { // 不做操作
				stopTimedService();
			}
		} else if (!isDoing && !startUp.hasSyncCompleteSuccess()) {
			if (Config.isNormal()) {
				HLog.i(TAG, "try start sync by service");
				isDoing = true;
				startUp();
			} else {
				HLog.i(TAG, "invalid device, to stop service");
				super.stopTimedService();
			}
		}
	}

	@Override
	public void onStop() {
		HLog.i("Test", "loginservice onstop");
		if (startUp != null) {
			startUp.cancelAll();
		}
	}

	private void startUp() {
		if (startUp.hasSyncCompleteSuccess()) {
			HLog.i(TAG, "sync is already success, to stop service");
			super.stopTimedService();
		} else {
			HLog.i(TAG, "to start sync by service");
			startUp.setCreditAndAcheivementInited();
			startUp.sync();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HLog.i(TAG, "LoginService onDestroy");
	}

	/**
	 * Created without a looper argument, the handler runs messages on the thread that constructed
	 * the service. By their log text, 417795 and 417796 are login network failures, and 0, 1 and 2
	 * are sync results.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String response;
			float progress;
			switch (msg.what) {
			case 417793:
				response = (String) msg.obj;
				dealWithResponse(response);
				break;
			case 417795:
			case 417796:
				HLog.i(TAG, "login fail for network");
				isDoing = false;
				break;
			case 0:
				HLog.i(TAG, "sync success, to stop service");
				stopTimedService();
				// hasSyncData makes tryToStartNextInterval false, so needDoWork stops the timer on
				// its next check.
				hasSyncData = true;
				isDoing = false;
				break;
			case 1:
				progress = (Float) msg.obj;
				HLog.i(TAG, "sync progress: " + progress);
				break;
			case 2:
				HLog.i(TAG, "sync fail, to retry service");
				isDoing = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理返回结果
	 * 
	 * @param obj
	 */
	private void dealWithResponse(String obj) {
		// stopSelf at the end runs on every path, including an empty response or a JSON error.
		if (!TextUtils.isEmpty(obj)) {
			String result = ""; // 返回结果
			String desc = ""; // 描述信息
			
			try {
				JSONObject jObj = new JSONObject(obj);
				if (jObj.has("result")) {
					result = jObj.get("result").toString();
				}
				if (jObj.has("desc")) {
					desc = jObj.get("desc").toString();
				}
				
				int oldLoginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
				// Result "0" is accepted only when the stored mode is 2; otherwise it takes the
				// failure path with desc.
				if ("0".equals(result)) { // 登录成功
					if(oldLoginMode != 2) {
						HLog.i("Test", "convert to normal");
						onValidateFail(desc);
					} else {
						String imLoginId = "";
						if (jObj.has("imLoginId")) {
							imLoginId = jObj.getString("imLoginId");
						}
						String imPassword= "";
						if(jObj.has("imLoginPwd")){
							imPassword = jObj.getString("imLoginPwd");
						}
						PersistentSharedConfig.AccountInfo.setImLoginId(imLoginId);
						PersistentSharedConfig.AccountInfo.setImPassword(imPassword);
						// The IM credentials are saved before the IM login starts, so they are
						// kept even if that login fails.
						AutoSynczation.loginIm(imLoginId, imPassword, this);//登录
						/*
						 * 保存USERinfo
						 */
						UserInfo userInfo = UserInfo.saveUserInfo(this, PersistentSharedConfig.AccountInfo.getAccount(), jObj);
						
						if (userInfo != null) {
							ConfigHandler handler = new ConfigHandler(
									getApplicationContext());
							// 获取配置数据
							handler.setConfig(userInfo.getConfData());
						}
						onValidateSuccess();
					}
				} else if ("1".equals(result) || "5".equals(result)){
					if(oldLoginMode != 1) {
						HLog.i("Test", "convert to demo");
						onValidateFail(desc);
					} else {
						PushApi.setPermission(this, true);
					}
				} else if ("7".equals(result)) {
					HLog.i(TAG, "账号在另外设备登录");
					desc = getResources().getText(R.string.log_in_another_device).toString();
					kickOut(this, desc);
				} else {
					onValidateFail(desc);
				}
			} catch (JSONException e) {
				HLog.i(TAG, "accountServie exception: " + Log.getStackTraceString(e));
			}
		}
		stopSelf();
	}

	private void kickOut(Context context, String message) {
		HLog.i("Test", "to kick out");
		LogoutUtil.startLoginActivity(context, message);
	}

	@Override
	public boolean needDoWork() {
		// The timer stops once Config.isNormal fails or the sync has finished. Otherwise work goes
		// ahead only in the foreground.
		if(!tryToStartNextInterval()) {
			super.stopTimedService();
			return false;
		}
		if ((SOSApplication.getInstance()).isBackground()) {
			HLog.i(TAG, "service on background");
			return false;
		} else {
			HLog.i(TAG, "service on foreground");
			return true;
		}
	}

	@Override
	public boolean tryToStartNextInterval() {
		return Config.isNormal() && !hasSyncData;
	}

	private class ValidateListener implements DeviceValidator.DeviceValidateListener {
		@Override
		public void onValidFailure(String response) {
			onValidateFail(response);
		}

		@Override
		public void onValidSuccess(String response) {
			onValidateSuccess();
		}

		@Override
		public void onRequestFailure(int statusCode, Throwable error) {
			HLog.i(TAG, "login fail for network");
			isDoing = false;
		}
	}
	/**
	 * hasValidated moves later ticks to the sync branch. isDoing stays set, and only a sync result
	 * on handler clears it.
	 */
	private void onValidateSuccess() {
		HLog.i(TAG, "login success");
		hasValidated = true;
		PushApi.setPermission(this, true);
		// If the first sync has not completed, the timer stops and no MainStartUpHandler is made.
		if (!CommonConfig.isFirstSyncComplete()) {
			super.stopTimedService();
		} else {
			if (startUp == null) {
				startUp = new MainStartUpHandler(this, handler);
			}
			startUp.startPush();
			startUp.startService();
			startUp();
		}
	}
	/**
	 * isDoing is cleared and the timer stopped before the kick-out, which opens the login screen
	 * with msg.
	 */
	private void onValidateFail(String msg) {
		HLog.i(TAG, "login fail");
		isDoing = false;
		stopTimedService();
		PushApi.setPermission(this, true);
		kickOut(this, msg);
	}
}
