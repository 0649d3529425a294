/*
 * Builds the V40 login payload from the stored credentials and passes it to a new
 * AccountRequestHandler, either to log in or to validate the login, and returns that request's
 * handle. The V30 path instead starts a DeviceValidator request and returns the validator.
 */
package com.talnodex.user;

import android.content.Context;
import android.os.Handler;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.userdefined.devicevalidity.DeviceValidator;
import com.talnodex.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    private final static String TAG = "LoginUtil";
    
    /**
     * The payload always holds account, password and deviceId; isSyncConfig is added as "1" only
     * when the flag is true and is absent otherwise. On a JSONException the stack trace is printed
     * and the partly filled object is still returned.
     */
    public static JSONObject getLoginV40Json(Context context, String account,
                                             String password,boolean isUserSyncConfig) {
        JSONObject json = new JSONObject();

        try {
            json.put("account", account);
            json.put("password", password);
            json.put("deviceId", DeviceInfo.getDeviceId(context));
            
            if(isUserSyncConfig) {
            	json.put("isSyncConfig", "1");
            }
            
            // Only the account is logged, not the password.
            HLog.i(TAG, "V40 Login Json, account:" + account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    public static RequestHandle logInV40(Context context, Handler handler) {
        HLog.i(TAG, "loginV40");
        String account = PersistentSharedConfig.AccountInfo.getAccount();
        String password = PersistentSharedConfig.AccountInfo.getPassword();
        JSONObject json = LoginUtil.getLoginV40Json(context, account, password,true);
        return new AccountRequestHandler(context, handler).syncLogin(json);

    }

    /**
     * Sends the same payload as logInV40, including the sync flag; the only difference is that it
     * calls syncLoginValidate instead of syncLogin.
     */
    public static  RequestHandle loginV40Validate(Context context, Handler handler) {
        HLog.i(TAG,"loginV40Validate");
        String account = PersistentSharedConfig.AccountInfo.getAccount();
        String password = PersistentSharedConfig.AccountInfo.getPassword();
        JSONObject json = LoginUtil.getLoginV40Json(context, account, password,true);
        return new AccountRequestHandler(context, handler).syncLoginValidate(json);

    }

    /**
     * The request has already been sent when the validator is returned; the listener is handed to
     * it at construction.
     */
    public static DeviceValidator logInV30(Context context, DeviceValidator.DeviceValidateListener listener) {
        DeviceValidator dv = new DeviceValidator(context, listener);
        HLog.i(TAG,"loginV30");
        dv.sendRequest();
        return dv;
    }
}
