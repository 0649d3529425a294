/*
 * Asks the server to validate this device by its ID and, when the server accepts it, stores the
 * returned user, configuration and IM account data before reporting to a listener. sendRequest
 * builds a small JSON body and posts it asynchronously. It keeps the request handle so
 * cancelRequest can abort the call. Outcomes reach the caller through the DeviceValidateListener
 * callbacks.
 */
package com.talnodex.userdefined.devicevalidity;

import android.content.Context;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.server.ConfigHandler;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.user.UserInfo;
import com.talnodex.util.DeviceInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceValidator {

	private Context mContext;

	private DeviceValidateListener mListener;
	private static final String TAG = "DeviceVaildity";

	private RequestHandle mRequestHandle;

	public DeviceValidator(Context context, DeviceValidateListener listener) {

		// Only the application context is kept, so a pending request does not hold on to the
		// caller's context, such as an Activity.
		mContext = context.getApplicationContext();
		this.mListener = listener;
	}

	/**
	 * Produces a body such as {"deviceId":"<id>","isSyncConfig":"1"}. If a put fails, the error is
	 * printed and the partly filled object is still sent.
	 */
	private String prepareJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", DeviceInfo.getDeviceId(mContext));
			json.put("isSyncConfig", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void sendRequest() {

		String jsonString = prepareJson();

		AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();

		StringEntity stringEntity;
		try {
			stringEntity = new StringEntity(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Without a body nothing is posted and no listener method is called.
			return;
		}

		// The handle is stored so cancelRequest can abort this call. A second sendRequest replaces
		// it, leaving only the newest call cancellable.
		mRequestHandle = httpClient.post(mContext, Config.getValidityUrl(), stringEntity, null, new TalnodexHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (mListener == null) {
					return;
				}
				mListener.onRequestFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// 响应中含有IM登录密码，不记录完整内容
				HLog.d(TAG, "response status:" + statusCode);
				// An empty response body ends here without any listener callback.
				if (!"".equals(responseString)) {
					try {
						JSONObject resultObject = new JSONObject(responseString);

						// A missing result field leaves -1, which is reported as a validation
						// failure. desc may stay null and is passed on as is.
						int result = -1;
						String desc = null;
						HLog.i("Test", "validate result: " + resultObject.opt("result"));
						if (resultObject.has("result")) {
							result = resultObject.getInt("result");
						}
						if (resultObject.has("desc")) {
							desc = resultObject.getString("desc");
						}
						if (mListener == null) {
							return;
						}
						// Success runs in a fixed order: user info is saved, its configuration
						// applied, IM credentials stored and an IM login started, and only then is
						// the listener told.
						if (result == 0) {
							UserInfo userInfo = UserInfo.saveUserInfo(mContext, DeviceInfo.getDeviceId(mContext), resultObject);
							if (userInfo != null) {
								String confData = userInfo.getConfData();
								HLog.d(TAG, "configData:" + confData);
								ConfigHandler configHandler = new ConfigHandler(mContext);
								configHandler.setConfig(confData);
							}

							String loginId;
							// Missing IM fields are stored and used for login as empty strings.
							if (resultObject.has("imLoginId")) {
								loginId = resultObject.getString("imLoginId");
							} else {
								loginId = "";
							}
							String string;
							if (resultObject.has("imLoginPwd")) {
								string = resultObject.getString("imLoginPwd");
							} else {
								string = "";
							}
							PersistentSharedConfig.AccountInfo.setImLoginId(loginId);
							PersistentSharedConfig.AccountInfo.setImPassword(string);
							AutoSynczation.loginIm(loginId, string, mContext);
							mListener.onValidSuccess(desc);
						} else {
							mListener.onValidFailure(desc);
						}
					} catch (JSONException e) {
						// Unparseable JSON, or a result that is not a number, is reported as a
						// validation failure with a localized parse-error message.
						if (mListener != null) {
							mListener.onValidFailure(mContext.getResources().getString(R.string.response_parse_error));
						}
					}
				}
			}
		});

	}

	public void cancelRequest() {
		if (mRequestHandle != null) {
			// Clearing the handle makes a repeated cancel do nothing.
			mRequestHandle.cancel(true);
			mRequestHandle = null;
		}
	}

	public interface DeviceValidateListener {
		void onValidSuccess(String desc);

		void onValidFailure(String desc);

		void onRequestFailure(int statusCode, Throwable throwable);
	}
}
