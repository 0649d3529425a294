/*
 * Takes the account, verification code and flag passed by GetVerifyCodeActivity, lets the user
 * type a password and toggle whether it is shown, and accepts only 6 to 20 characters. With flag 0
 * it forwards everything, including the typed password, to SettingSelfInformationActivity. With
 * any other flag it disables the button, shows a progress dialog and submits a reset request
 * through AccountRequestHandler. ResetPasswordHandler receives the outcome, restores the UI, and
 * hands successful replies to dealWithResponse, which opens LoginActivity in a cleared task.
 */
package com.talnodex.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.util.DeviceInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.splash_setting_password_activity)
public class SettingPasswordActivity extends Activity {
    @ViewInject(R.id.splash_password_next)
    private Button splash_password_next;

    @ViewInject(R.id.top_left_Btn)
    private ImageView topLeftBtn; // 上一页按钮

    @ViewInject(R.id.top_right_btn)
    private Button topRightBtn; // 不可见

    @ViewInject(R.id.top_activity_name)
    private TextView activityName;

    @ViewInject(R.id.top_activity_call_back)
    private TextView leftBack;

    @ViewInject(R.id.splash_input_passwords)
    private EditText passwordInput;

    @ViewInject(R.id.show_password)
    private ImageView show_password;

    @ViewInject(R.id.splash_account_number)
    private TextView accountNumText;

    /**
     * Read from the IDENTIFY_CODE extra; it is sent on to the next screen or with the reset
     * request.
     */
    private String identigyCode;

    private String accountNumber;

    /**
     * Starts false, so the first tap switches the field to visible text.
     */
    private boolean passwordVisibile; // 是否显示密码

    private int srcFlag;
    
    private Handler mHandler;

    /**
     * Called by ResetPasswordHandler, which cannot reach the private button directly.
     */
    private void enableConfirmButton() {
        splash_password_next.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler holds the activity only weakly, so a reply that arrives after the activity
        // is gone is ignored.
        mHandler = new ResetPasswordHandler(this);

        ViewUtils.inject(this);

        // initIntent writes into the injected views, so it must run after ViewUtils.inject.
        initIntent();
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();

        srcFlag = intent.getIntExtra("SKIP_ACTIVITY_FLAG", 0);
        identigyCode = intent.getStringExtra("IDENTIFY_CODE");
        accountNumber = intent.getStringExtra("ACCOUNT_NUMBER");
        accountNumText.setText(accountNumber);

        activityName.setText(getResources().getString(R.string.splash_setting_password));
        leftBack.setText(getResources().getString(R.string.splash_back));

        // Only flag 1 relabels the button; other values keep the label from the layout.
        if (1 == srcFlag) {
            splash_password_next.setText(getResources().getString(R.string.reset_password_commit));
        }
    }

    private void initView() {
        topRightBtn.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.top_left_Btn)
    public void backBtnClick(View view) {
        finish();
    }

    @OnClick(R.id.splash_password_next)
    public void next(View view) {
        checkPasswordAndJumpActivity();
    }

    @OnClick(R.id.show_password)
    public void switchPasswordVisibility(View view) {
        if (passwordVisibile) {
            // Changing the input type is what masks or reveals the text; the icon and flag are
            // kept in step with it.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show_password.setImageResource(R.drawable.password_hide);
            passwordVisibile = false;
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            show_password.setImageResource(R.drawable.password_show);
            passwordVisibile = true;
        }
    }

    private void checkPasswordAndJumpActivity() {
        HLog.i("TestPassword", "checkPasswordAndJumpActivity");
        String passwords = passwordInput.getText().toString();
        // Both bounds are inclusive: a 5-character password is rejected, 6 and 20 are accepted,
        // and 21 is rejected.
        if (passwords.length() < 6 || passwords.length() > 20) {// 密码长度6-20位
            String info = getResources().getString(R.string.splash_password_need_digit);
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        } else {
            // Here 0 means registration and any other value means reset.
            if (srcFlag == 0) {
                startSettingActivity();
            } else {
                resetPasswordCommit();
            }
        }
    }

    private void resetPasswordCommit() {
        // 接口提交密码验证码
        splash_password_next.setEnabled(false);
        AlertDialogWidget.getInstance(this).createProgressDialog(
                getResources().getString(R.string.setting_password));

        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", DeviceInfo.getDeviceId(getApplicationContext()));
            json.put("account", accountNumber);
            // The password is passed through SplashUtils.getMD5Str before it is put in the
            // request, while startSettingActivity passes the typed text.
            json.put("password", SplashUtils.getMD5Str(passwordInput.getText().toString()));
            json.put("verificationCode", identigyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountRequestHandler dataHandler = new AccountRequestHandler(SettingPasswordActivity.this, mHandler);
        dataHandler.syncResetPassword(json);
    }

    private void startSettingActivity() {
        Intent intent = new Intent(this, SettingSelfInformationActivity.class);
        intent.putExtra("ACCOUNT_NUMBER", accountNumber);
        intent.putExtra("IDENTIFY_CODE", identigyCode);
        // The password travels to SettingSelfInformationActivity as an intent extra, together with
        // the account and code.
        intent.putExtra("PASSWORD", passwordInput.getText().toString());
        startActivity(intent);
    }
    
    /**
     * Being static with a WeakReference, the handler does not keep the activity reachable through
     * queued messages.
     */
    private static class ResetPasswordHandler extends Handler {
        
        private WeakReference<SettingPasswordActivity> activityRef;
        
        public ResetPasswordHandler(SettingPasswordActivity activity) {
            this.activityRef = new WeakReference<SettingPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingPasswordActivity activity = activityRef.get();
            if (activity == null) return;
            
            // The button and dialog are restored before the switch, so every reply, including
            // unexpected what values, ends the waiting state.
            activity.enableConfirmButton();
            AlertDialogWidget.getInstance(activity).dismissProgressDialog();
            switch (msg.what) {
                case AccountRequestHandler.GET_DATA_TIMEOUT: // 请求超时
                    activity.showToastInfo(activity.getResources().getString(R.string.log_in_time_out));
                    break;
                case AccountRequestHandler.GET_DATA_ERROR: // 网络错误
                    activity.showToastInfo(activity.getResources().getString(R.string.log_in_net_error));
                    break;
                case AccountRequestHandler.GET_DATA_NONET: // 无网络
                    activity.showToastInfo(activity.getResources().getString(R.string.log_in_no_net));
                    break;
                case AccountRequestHandler.GET_DATA_SUCCESS: // 请求成功
                    String result = (String)msg.obj;
                    activity.dealWithResponse(result);

                    break;
            }
        }
    };
    
    private void showToastInfo(String info) {
        Toast.makeText(SettingPasswordActivity.this, info, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Results "0" and "1" both count as success and open LoginActivity with NEW_TASK and
     * CLEAR_TASK, which replaces the existing task. Any other result shows a failure toast, a
     * missing result key shows nothing, and unparsable JSON shows the network error text.
     */
    private void dealWithResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            String result;
            // 解析密码提交结果
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("result")) {
                    result = json.get("result").toString();
                    if ("0".equals(result)) {
                        Intent intent = new Intent(this, com.talnodex.user.login.LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        showToastInfo("密码修改成功");
                    } else if ("1".equals(result)) {
                        Intent intent = new Intent(this, com.talnodex.user.login.LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        showToastInfo("密码修改成功");
                    } else {
                        showToastInfo("验证失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToastInfo(getResources().getString(R.string.log_in_net_error));
            }
        }
    };
}
