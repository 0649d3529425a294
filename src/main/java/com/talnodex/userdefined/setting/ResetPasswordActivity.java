/*
 * Lets a user set a new login password after the old one is known: the account and old password
 * arrive as intent extras, the new password is checked locally, and the request goes out through
 * AccountRequestHandler with mHandler as its callback. mHandler runs on the main thread, closes
 * the progress dialog and routes each outcome code to a toast, to dealWithResponse, or to a
 * restart at LoadingActivity. dealWithResponse stores the getMD5Str digest of the new password and
 * finishes only when the server's result field signals success, which is "1" in demo builds and
 * "0" otherwise.
 */
package com.talnodex.userdefined.setting;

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

import com.talnodex.activity.LoadingActivity;
import com.talnodex.config.Config;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.DeviceInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码界面
 */
@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends Activity{
    //启动参数
    private String accountParameter;
    private String passwordParameter;
    @ViewInject(R.id.top_activity_name)
    private TextView activityName;
    @ViewInject(R.id.top_activity_call_back)
    private TextView leftBack;
    @ViewInject(R.id.top_right_btn)
    private Button topRightBtn;
    @ViewInject(R.id.splash_next)
    private Button nextStepBtn;
    @ViewInject(R.id.account)
    private TextView accountNumText;
    @ViewInject(R.id.splash_input_passwords)
    private EditText inputPassword;
    @ViewInject(R.id.top_left_Btn)
    private ImageView topLeftBtn;
    @ViewInject(R.id.show_password)
    private ImageView show_password;
    private boolean passwordVisibile;
    private RequestHandle requestHandle;
    private String password;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Processes @ContentView and the @ViewInject fields, so it must run before any injected
        // view is touched below.
        ViewUtils.inject(this);
        //初始化数据
        topRightBtn.setVisibility(View.INVISIBLE);
        activityName.setText(getResources().getString(R.string.log_in_new_password));
        Intent intent = getIntent();
        accountParameter = intent.getStringExtra("account");
        // Both extras are read once here and used later when building the request; a missing extra
        // leaves the field null, and the label then reads "手机号码 null".
        passwordParameter = intent.getStringExtra("oldPassword");
        accountNumText.setText("手机号码 "+accountParameter);
    }


    /**
     * 监听返回按钮事件
     */
    @OnClick(R.id.top_left_Btn)
    public void backBtnClick1(View view){
        finish();
    }

    @OnClick(R.id.top_activity_call_back)
    public void backBtnClick2(View view){
        finish();
    }

    /**
     * 密码明文密文切换
     */
    @OnClick(R.id.show_password)
    public void switchPasswordVisibility(View view){
        // passwordVisibile starts false, so the first tap switches the field to visible text and
        // each further tap flips it back.
        if(passwordVisibile){
            inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show_password.setImageResource(R.drawable.password_hide);
            passwordVisibile = false;
        }else{
            inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            show_password.setImageResource(R.drawable.password_show);
            passwordVisibile = true;
        }
    }

    /**
     * Accepts only a nonempty run of ASCII letters and digits: "abc123" passes, while "abc_12" or
     * "密码123" fail; the length range is checked separately by the caller.
     */
    private boolean judgementPassword(String share) {
        String regex = "^[A-Za-z0-9]+$";
        if (share.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 下一步按钮，以及对密码的规则判断。提醒用户输入正确的密码格式
     */
    @OnClick(R.id.splash_next)
    public void nextBtnClick(View view){

        password = inputPassword.getText().toString();        //密码
        // Both rules must hold, a length from 6 to 20 and letters or digits only, so "abc12" (5
        // characters) or any 21-character string falls to the toast branch.
        if(!(password.length()<6||password.length()>20)&&judgementPassword(password)){
            // The progress dialog is dismissed in mHandler for every message it receives, so the
            // request's outcome must be posted there to close it.
            AlertDialogWidget.getInstance(this).createProgressDialog(getResources().getString(R.string.setting_password));

            //设置密码
            JSONObject json = new JSONObject();

            try {
                // The new password goes in as typed, while the old one passes through getMD5Str
                // first.
                json.put("deviceId",DeviceInfo.getDeviceId(getApplicationContext()));
                json.put("account",accountParameter);
                json.put("password",password);
                json.put("oldPassword", SplashUtils.getMD5Str(passwordParameter));
            } catch (JSONException e) {
                // A failure here is only logged, and the request is still sent with whatever
                // fields were put before it.
                e.printStackTrace();
            }
            // The reply does not come back from this call; it arrives later as a Message on
            // mHandler.
            requestHandle = new AccountRequestHandler(this,mHandler).syncResetLoginPassword(json);

        }else{
            String info = getResources().getString(R.string.splash_password_need_digit);
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Toast格式的信息提示
     * @param info
     */
    private void showToastInfo(String info){
        Toast.makeText(this,info,Toast.LENGTH_SHORT).show();
    }
    /**
     * 设置密码的返回事件监听
     */
    private Handler mHandler = new Handler(){
        // The handler is created during field initialization on the main thread, so this runs on
        // the UI thread and may touch views directly.
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch so the button and dialog are reset whatever the code is,
            // including codes that match no case.
            nextStepBtn.setEnabled(true);
            AlertDialogWidget.getInstance(ResetPasswordActivity.this).dismissProgressDialog();
            switch(msg.what){
                case AccountRequestHandler.GET_DATA_TIMEOUT:
                    showToastInfo(getResources().getString(R.string.log_in_time_out));
                    break;
                case AccountRequestHandler.GET_DATA_ERROR:
                    showToastInfo(getResources().getString(R.string.log_in_net_error));
                    break;
                case AccountRequestHandler.GET_DATA_NONET:
                    showToastInfo(getResources().getString(R.string.log_in_no_net));
                    break;
                case AccountRequestHandler.GET_DATA_SUCCESS:
                    // Only the success case hands msg.obj to response parsing; the other network
                    // cases show a fixed string resource.
                    String result = (String)msg.obj;                        //得到返回结果
                    dealWithResponse(result);
                    break;
                // For this code msg.obj is shown directly as the toast text.
                case 417799:
                    String desc = (String)msg.obj;
                    showToastInfo(desc);
                    break;
                case 417798:
                    //完成重新设置密码后的退出
                    Intent intent = new Intent(ResetPasswordActivity.this,LoadingActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so
                    // LoadingActivity starts as the only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * 处理请求结果
     * @param obj
     */
    private void dealWithResponse(String obj) {
        String result = "";
        String desc = "";
        // A null or empty reply is ignored, which leaves the screen open with no message because
        // the dialog is already closed.
        if(!TextUtils.isEmpty(obj)){
            HLog.i("",obj);
            try {
                JSONObject object = new JSONObject(obj);
                if (object.has("result")) {
                    // get().toString() turns a numeric result such as 0 into "0", so the string
                    // comparisons below work whether the server sends a number or a string.
                    result = object.get("result").toString();

                }
                if (object.has("desc")) {
                    desc = object.get("desc").toString();
                }

                HLog.i("Test", "login result: " + obj);

                // Success is "1" in demo builds and "0" otherwise; any other value, or a missing
                // field left as "", shows desc instead.
                if (Config.isDemo()) {
                    if ("1".equals(result)) {
                        // password holds the text from the latest nextBtnClick, so the stored
                        // digest matches the password that was sent.
                        PersistentSharedConfig.AccountInfo.setPassword(SplashUtils.getMD5Str(password));
                        showToastInfo("重置密码成功！");
                        finish();

                    } else {
                        showToastInfo(desc);
                    }
                } else {

                    if ("0".equals(result)) {
                        PersistentSharedConfig.AccountInfo.setPassword(SplashUtils.getMD5Str(password));
                        showToastInfo("重置密码成功！");
                        finish();
                    } else {
                        showToastInfo(desc);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON shows the generic network error; any other exception is only
                // logged.
                showToastInfo(getResources().getString(R.string.log_in_net_error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
