/*
 * Asks the signed-in user for the current password and checks it with the server before a reset is
 * allowed. nextBtnClick builds a login request from the stored user id and the MD5 of the typed
 * password, disables the button and hands the request to AccountRequestHandler, which reports back
 * through mHandler. mHandler re-enables the button for every message. A success body goes to
 * dealWithResponse, which opens ResetPasswordActivity only when the server's result is 0.
 */
package com.talnodex.userdefined.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.user.LoginUtil;
import com.talnodex.user.register.SplashUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证原始密码界面
 */
@ContentView(R.layout.activity_verify_password)
public class VerifyPasswordActivity extends Activity {
    @ViewInject(R.id.top_left_Btn)
    private ImageView topLeftBtn;
    @ViewInject(R.id.top_activity_name)
    private TextView activityName;
    @ViewInject(R.id.top_right_btn)
    private Button topRightBtn;
    @ViewInject(R.id.top_activity_call_back)
    private TextView leftBack;
    @ViewInject(R.id.splash_next)
    private Button nextStepBtn;
    @ViewInject(R.id.old_password)
    private EditText oldPassword;
    private RequestHandle requestHandle;
    /**
     * Both are captured on each Next click and later handed to ResetPasswordActivity; password
     * holds the typed text, not its hash.
     */
    private String account;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the @ViewInject fields stay null and the @OnClick methods unbound until
        // it does.
        ViewUtils.inject(this);
        // INVISIBLE keeps the button's space in the title bar, unlike GONE.
        topRightBtn.setVisibility(View.INVISIBLE);
        activityName.setText("身份验证");
    }

    @OnClick(R.id.top_left_Btn)
    public void backBtnClick1(View v) {
        finish();
    }

    @OnClick(R.id.top_activity_call_back)
    public void backBtnClick2(View v) {
        finish();
    }

    @OnClick(R.id.splash_next)
    public void nextBtnClick(View v) {
        account = PersistentSharedConfig.getUserId(this);
        password = oldPassword.getText().toString();
        // Empty input only shows a toast and sends nothing, leaving the button enabled.
        if (TextUtils.isEmpty(password)) {
            showToastInfo(getResources().getString(R.string.log_in_input_old_password));
        } else {
            // Disabled so repeated taps cannot send overlapping checks; mHandler enables it again
            // on whatever message comes back.
            nextStepBtn.setEnabled(false);
            JSONObject loginJson = LoginUtil.getLoginV40Json(this, account, SplashUtils.getMD5Str(password), true);
            requestHandle = new AccountRequestHandler(this, mHandler).syncCheckLoginAccount(loginJson);
        }
    }

    private void showToastInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * GET_DATA_SUCCESS carries the response body as a String in obj, and 417799 carries a message to show.
     * The other codes map to fixed toasts or, for 417798, a restart at LoadingActivity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the button comes back even for codes the switch ignores.
            nextStepBtn.setEnabled(true);
            switch (msg.what) {
                case AccountRequestHandler.GET_DATA_SUCCESS:
                    dealWithResponse((String) msg.obj);
                    break;
                case AccountRequestHandler.GET_DATA_TIMEOUT:
                    showToastInfo(getResources().getString(R.string.log_in_time_out));
                    break;
                case AccountRequestHandler.GET_DATA_ERROR:
                    showToastInfo(getResources().getString(R.string.log_in_net_error));
                    break;
                case AccountRequestHandler.GET_DATA_NONET:
                    showToastInfo(getResources().getString(R.string.log_in_no_net));
                    break;
                case 417798:
                    Intent intent = new Intent(VerifyPasswordActivity.this, LoadingActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the activities in the current task, so
                    // LoadingActivity becomes the only screen in it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    VerifyPasswordActivity.this.startActivity(intent);
                    break;
                case 417799:
                    String desc = (String) msg.obj;
                    showToastInfo(desc);
                    break;
                default:
                    break;
            }
        }
    };

    private void dealWithResponse(String result) {
        // An empty body does nothing further; the button has already been re-enabled.
        if (!TextUtils.isEmpty(result)) {
            HLog.i("", result);
            try {
                // result == 0 goto ResetPasswordActivity
                // result == 1 wrong old password
                // result == others show error message
                final JSONObject loginJson = new JSONObject(result);
                String resultCode = "";
                String desc = "";
                if (loginJson.has("result")) {
                    // get(...).toString() accepts the code as a number or a string, so both 0 and
                    // "0" match below; a missing key leaves the empty string and falls to the last
                    // branch.
                    resultCode = loginJson.get("result").toString();
                }
                if (loginJson.has("desc")) {
                    desc = loginJson.get("desc").toString();
                }
                String str = "login result: " + result;
                HLog.i("Test", str);
                if ("0".equals(resultCode)) {
                    Intent intent = new Intent(VerifyPasswordActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("oldPassword", password);
                    // This screen is not finished, so going back from the reset screen returns
                    // here.
                    startActivity(intent);
                } else if ("1".equals(resultCode)) {//原密码错误
                    showToastInfo(getResources().getString(R.string.log_in_input_old_password_error));
                } else {
                    // Any other code shows the server's desc, or an empty toast if desc was
                    // absent.
                    showToastInfo(desc);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the user sees no message.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
