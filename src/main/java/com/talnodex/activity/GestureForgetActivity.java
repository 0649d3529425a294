/*
 * Lets a user who forgot their gesture pattern prove who they are by re-entering the login
 * password of the stored account, then send them on to reset or turn off the gesture lock. Tapping
 * verify reads the typed password and the persisted account, builds a login JSON and passes it to
 * AccountRequestHandler together with mHandler. mHandler turns each reply code into a toast, a
 * restart through LoadingActivity, or a call to dealWithResponse. dealWithResponse treats a
 * "result" of "0" or "1" as success and routes by the intent codes read in onCreate.
 */
package com.talnodex.activity;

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

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.user.LoginUtil;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.setting.GestureManagerActivity;
import com.talnodex.util.GesturePasswordUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 手势密码忘记密码
 */
@ContentView(R.layout.activity_gesture_forget)
public class GestureForgetActivity extends BaseActivity {

    @ViewInject(R.id.password)
    private EditText password;

    /**
     * Read from the PARAM_INTENT_CODE extra, -1 when absent; only the value 5 takes the
     * disable-and-manage branch in dealWithResponse.
     */
    private int mParamIntentCode;

    /**
     * Never used for routing here; forwarded unchanged to GestureEditActivity as
     * GESTURE_PASSWORD_NEXT.
     */
    private int mParamIntentCodeNext;

    /**
     * Both values are taken fresh on each verify tap, the account from persisted config and the
     * password from the field.
     */
    private String accountValue;
    private String passwordValue;

    @ViewInject(R.id.top_right_btn)
    private Button topRightBtn;
    @ViewInject(R.id.top_activity_name)
    private TextView activityName;
    @ViewInject(R.id.verify)
    private Button verify;
    @ViewInject(R.id.go_back)
    private TextView go_back;
    @ViewInject(R.id.top_activity_call_back)
    private TextView leftBack;
    @ViewInject(R.id.top_left_Btn)
    private ImageView topLeftBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick methods, so it must run before any
        // of those fields is touched below.
        ViewUtils.inject(this);
        topRightBtn.setVisibility(View.INVISIBLE);
        activityName.setText("身份验证");
        mParamIntentCode = getIntent().getIntExtra(
                GestureVerifyActivity.PARAM_INTENT_CODE, -1);
        mParamIntentCodeNext = getIntent().getIntExtra(
                "GESTURE_PASSWORD_NEXT", -1);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_gesture_forget;
    }

    @OnClick(R.id.top_left_Btn)
    public void backBtnClick1(View view){
        finish();
    }

    @OnClick(R.id.top_activity_call_back)
    public void backBtnClick2(View view){
        finish();
    }

    @OnClick(R.id.verify)
    public void verify(View view) {
        loginV40();
    }

    /**
     * An empty password only shows a short toast and sends nothing; otherwise the button is
     * disabled so a second request cannot start before mHandler answers.
     */
    private void loginV40() {
        accountValue = PersistentSharedConfig.AccountInfo.getAccount();
        passwordValue = password.getText().toString();
        if (TextUtils.isEmpty(passwordValue)) {
            Toast.makeText(this, getResources().getString(R.string.log_in_input_password),Toast.LENGTH_SHORT).show();

        } else {
            verify.setEnabled(false);
            createProgress(getResources().getString(R.string.log_in_show_progress_tips),
                    getResources().getString(R.string.check_in_show_progress_msg));
            // The typed text is never sent; the JSON gets the string returned by
            // SplashUtils.getMD5Str instead.
            JSONObject json = LoginUtil.getLoginV40Json(context, accountValue, SplashUtils.getMD5Str(passwordValue), false);

            // The reply arrives later as a Message on mHandler, not as a return value.
            new AccountRequestHandler(this, mHandler).syncLogin(json);
        }
    }

    /**
     * Whatever the message code, verify is enabled again first and the progress dialog is
     * dismissed last; unknown codes do only those two things.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            verify.setEnabled(true);
            switch (msg.what) {
                case 417793:
                    // 登录成功
                    String ResultString = (String) msg.obj;
                    dealWithResponse(ResultString);
                    break;
                case 417794:
                    showToastInfo(getResources().getString(R.string.log_in_time_out));
                    break;
                case 417795:
                    showToastInfo(getResources().getString(R.string.log_in_net_error));
                    break;
                case 417796:
                    showToastInfo(getResources().getString(R.string.log_in_no_net));
                    break;
                case 417798:
                    Intent i = new Intent(GestureForgetActivity.this, LoadingActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every activity of the current task before
                    // LoadingActivity starts.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    break;
                case 417799:
                    String desc = (String) msg.obj;
                    showToastInfo(desc);
                    break;
                default:
                    break;
            }
            dissmissProgress();
        }
    };

    /**
     * 处理登录返回的结果
     */
    private void dealWithResponse(String result) {
        // An empty result shows nothing. A body that is not JSON shows the network error toast.
        if (!TextUtils.isEmpty(result)) {
            HLog.i("GestureForgetActivity", result);
            String statusCode = "";
            String desc = "";
            try {
                JSONObject object = new JSONObject(result);
                // A missing key leaves the value empty, so a body without "result" counts as a
                // failure and toasts an empty desc.
                if (object.has("result")) {
                    statusCode = object.get("result")
                            .toString();
                }
                if (object.has("desc")) {
                    desc = object.get("desc").toString();
                }
                HLog.i("GestureForgetActivity", "login result: " + result);
                // Only the exact strings "0" and "1" count as success; any other status shows the
                // server's desc.
                if ("0".equals(statusCode) || "1".equals(statusCode)) {
                    //密码正确    //跳转手势密码设置界面
                    //如果是手势管理界面进入
                    if (mParamIntentCode == 5) {
                        GesturePasswordUtil gesturePasswordUtil = new GesturePasswordUtil();
                        // The gesture password is turned off before the manager screen opens, and
                        // only this branch finishes the activity.
                        gesturePasswordUtil.setGesturePasswordEnabled(this, false);
                        //跳转
                        Intent intent = new Intent(this, GestureManagerActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this,
                                GestureEditActivity.class);
                        // With CLEAR_TOP an existing GestureEditActivity in the task is brought
                        // forward and the activities above it are removed; this screen is not
                        // finished here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", 1);
                        intent.putExtra("GESTURE_PASSWORD_NEXT", mParamIntentCodeNext);
                        startActivity(intent);
                    }
                } else {
                    showToastInfo(desc);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showToastInfo(getResources().getString(R.string.log_in_net_error));
            }
        }
    }

    /**
     * Server and error messages use LENGTH_LONG, unlike the short empty-password toast.
     */
    private void showToastInfo(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }
}
