/*
 * Sends account requests (SMS code, register, login, password resets, logout, profile sync) and
 * reports each outcome to a caller-supplied Handler. Every public method hands its JSON to
 * syncRequest with a fixed relative path. syncRequest first checks the network. If there is none,
 * it sends GET_DATA_NONET at once and returns null. Otherwise it posts the JSON text as one form
 * field to Config.getMobileUrl() plus the path. The HTTP callback then sends GET_DATA_SUCCESS or
 * GET_DATA_ERROR with the response body as the message obj.
 */
package com.talnodex.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequestHandler {
	protected static final String TAG = "UploadDataHandler";
	/**
	 * Message.what codes sent to mHandler; the first four share their values with the codes
	 * SplashActivity declares.
	 */
	public static final int GET_DATA_SUCCESS = 0x66001;
	public static final int GET_DATA_TIMEOUT = 0x66002;
	public static final int GET_DATA_ERROR = 0x66003;
	public static final int GET_DATA_NONET = 0x66004;
	public static final int GET_DATA_IDENTIFY_ERROR = 0x66005;

	public static final int LOGIN_V30_SUCCESS = 0x66006;
	public static final int LOGIN_V30_FAIURE = 0x66007;
	public static final int USER_CANCEL = 0x66008;

	private Context mContext;
	private Handler mHandler;

	/**
	 * Relative request paths; syncRequest appends one to Config.getMobileUrl() to build the full
	 * URL.
	 */
	public static final String USER_RESET_PASSWORD = "userlogin/resetPassword.do";
	public static final String USER_LOG_IN_VALIDATE = "userlogin/loginValidate.do";
	public static final String USER_LOG_IN = "userlogin/login.do";
	public static final String CHECK_USER_VALIDATE = "userlogin/checkLoginAndPw.do";
	public static final String USER_RESET_OLD_PASSWORD = "userlogin/resetPasswordForOldPw.do";
	public static final String USER_LOG_OUT = "userlogin/logout.do";
	public static final String USER_SMS_CODE = "userlogin/sendSmsCode.do";
	public static final String USER_REGISTER = "userlogin/registerEmplInfo.do";
	public static final String SYNC_SELF_INFO = "userlogin/syncEmplInfo.do";
	public static final String USER_UPLOAD_EMPLINFO = "userlogin/uploadEmplInfo.do";




	/**
	 * context is used for the network check and as the request's context; handler receives every
	 * result message from this instance.
	 */
	public AccountRequestHandler(Context context, Handler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * A JSONException is only printed, so the request is still sent with whichever fields were put
	 * before it.
	 */
	public void syncIdentifyCode(String accountStr,String type) {
		JSONObject json = new JSONObject();
		try {
			json.put("account", accountStr);
			json.put("reqType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		syncRequest(json, USER_SMS_CODE);
	}

	public void syncRegister(JSONObject json) {
		syncRequest(json, USER_REGISTER);
	}
	
	/**
	 * Methods that return the RequestHandle let the caller cancel the request; the handle is null
	 * when there was no network.
	 */
	public RequestHandle syncLogin(JSONObject json) {
		return syncRequest(json, USER_LOG_IN);
	}

	public RequestHandle syncCheckLoginAccount(JSONObject json) {
		return syncRequest(json, CHECK_USER_VALIDATE);
	}
	
	public RequestHandle syncResetLoginPassword(JSONObject json) {
		return syncRequest(json, USER_RESET_OLD_PASSWORD);
	}

	public RequestHandle syncLoginValidate(JSONObject json) {
		return syncRequest(json, USER_LOG_IN_VALIDATE);
	}
	
	public void syncResetPassword(JSONObject json) {
		syncRequest(json, USER_RESET_PASSWORD);
	}
	
	public void syncLogout(JSONObject json) {
		syncRequest(json, USER_LOG_OUT);
	}
	
	public void syncSelfInfo(JSONObject json) {
		syncRequest(json, SYNC_SELF_INFO);
	}

	public void syncResetEmplInfo(JSONObject json) {
		syncRequest(json, USER_UPLOAD_EMPLINFO);

	}

	private RequestHandle syncRequest(JSONObject sendObject, String servlet) {
		RequestHandle mCurrentRH = null;
		if (DeviceTools.isNetworkAvailable(mContext)) {
			String requestData = sendObject.toString();
			HLog.i("Test", Config.getMobileUrl() + ", 请求json:" + requestData);
			AsyncHttpClient mGlobalHttpClient = SOSApplication
					.getGlobalHttpClient();
			// The server receives the whole JSON text in the single form field "userLoginReqStr".
			RequestParams params = new RequestParams("userLoginReqStr", requestData);
			mCurrentRH = mGlobalHttpClient.post(mContext, Config.getMobileUrl()
					+ servlet, params, new TalnodexHttpResponseHandler() {

				@Override
				public boolean isDemo() {
					return false;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					HLog.i("Test", "网络请求返回值:" + content);
					Message handlerMessage = mHandler.obtainMessage();
					handlerMessage.obj = content;
					handlerMessage.what = GET_DATA_SUCCESS;
					mHandler.sendMessage(handlerMessage);
				
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content,Throwable error) {
					HLog.i("Test", "网络请求返回值:" + statusCode);
					Message handlerMessage = mHandler.obtainMessage();
					// For errors obj is the body the server returned, if any, not the status code.
					handlerMessage.obj = content;
					handlerMessage.what = GET_DATA_ERROR;
					mHandler.sendMessage(handlerMessage);
					
				}
				
			});
		} else {
			// No obj is set here, so receivers of GET_DATA_NONET get a null payload.
			Message handlerMessage = mHandler.obtainMessage();
			handlerMessage.what = GET_DATA_NONET;
			mHandler.sendMessage(handlerMessage);
		}
		return mCurrentRH;
	}
}
