/*
 * Collects a phone number and an SMS verification code, for registration (flag 0) or password
 * reset (flag 1). Get-code validates the number, disables the button, starts a countdown driven by
 * a self-reposting handler message, and asks AccountRequestHandler for a code with the matching
 * request type. The server reply, the countdown ticks and the messages from the SMS receiver all
 * arrive on the same mHandler. Next checks the number and that a code was entered, saves the
 * account in RegisterTempInfo and opens SettingPasswordActivity with the number, flag and code.
 */
package com.talnodex.user.register;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.talnodex.config.sharedconfig.RegisterTempInfo;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.splash_register)
public class GetVerifyCodeActivity extends Activity {
    @ViewInject(R.id.register_get_identifying)
    private Button getVerifyCodeBtn; // 获取验证码按钮

    @ViewInject(R.id.splash_next)
    private Button nextStepBtn; // 下一步按钮

    @ViewInject(R.id.top_left_Btn)
    private ImageView topLeftBtn; // 上一页按钮

    @ViewInject(R.id.top_right_btn)
    private Button topRightBtn; // 不可见
    
    @ViewInject(R.id.top_activity_call_back)
    private TextView leftBack;
    
    @ViewInject(R.id.register_identifying_tv)
    private TextView timeView;
    
    @ViewInject(R.id.top_activity_name)
	private TextView activityName;

    @ViewInject(R.id.register_tel_numbers)
    private EditText telNumber;

    @ViewInject(R.id.register_input_numbers)
    private EditText verifyCodeInput;

    /**
     * Reset to WATI_SEONCDS by each syncIdentifying call, then reduced by one per countdown tick.
     */
    private int mLeftSecond = WATI_SEONCDS;// 剩余的秒数

    /**
     * Set to "1" when the server reports success; the next countdown tick turns it back to "-1"
     * and stops the countdown.
     */
    private String getVerifyCodeResult = "-1"; // 获取验证码是否成功

    private static final int DELAYMILLIS = 1000;
    
    /**
     * Message id for countdown ticks; it shares mHandler with the request result codes and the SMS
     * messages, so it must stay distinct from them.
     */
    private static final int IDENTIFYING_WAIT_FOR_NEXT_TIME = 0x60010;

    private static final int WATI_SEONCDS = 60;

    private String mIdentityInfo; // 点击验证码按钮后的提示信息
    
    public static final String INTENT_NUMBER = "intentNumber";
    
    /**
     * 1 selects the password-reset texts and request type; every other value is treated as
     * registration.
     */
    private int mSrcFlag;

    private SmsContentFetcher mSmsContentFetcher;

    private SmsReceiver mReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        // Prefills the account saved by checkAndSkipActivity on an earlier pass through this
        // screen.
        telNumber.setText(RegisterTempInfo.getAccount());
        topRightBtn.setVisibility(View.INVISIBLE);
        
        mSrcFlag = getIntent().getIntExtra("SKIP_ACTIVITY_FLAG", 0);
        
        if(mSrcFlag == 1) {
            activityName.setText(getResources().getString(R.string.log_in_find_password));
            leftBack.setText(getResources().getString(R.string.splash_login_nospace));
        } else {
            activityName.setText(getResources().getString(R.string.splash_register));
            leftBack.setText(getResources().getString(R.string.splash_back));
        }

        // 注册短信监听
        mReceiver = new SmsReceiver(mHandler);
        IntentFilter filter = new IntentFilter();
        // A high priority places this receiver early in the ordered SMS_RECEIVED broadcast.
        filter.setPriority(999);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Registered for the activity's lifetime and unregistered in onDestroy, which nulls the
        // field so it is never unregistered twice.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    // 顶部后退按钮的响应方法
    @OnClick(R.id.top_activity_call_back)
    public void backBtnClick1(View view) {
        finish();
    }

    // 左上角后退按钮的响应方法
    @OnClick(R.id.top_left_Btn)
    public void backBtnClick2(View view) {
        finish();
    }

    // 下一步按钮的响应方法
    @OnClick(R.id.splash_next)
    public void nextBtnClick(View view) {
        checkAndSkipActivity();
    }

    // 获取验证码按钮的响应方法
    @OnClick(R.id.register_get_identifying)
    public void verifyCodeBtnClick(View view) {
        if (checkAccountInput()) {
            syncIdentifying();
        }
    }

    // 倒计时
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AccountRequestHandler.GET_DATA_TIMEOUT: // 请求超时
                showToastInfo(getResources().getString(R.string.log_in_time_out));
                break;
            case AccountRequestHandler.GET_DATA_ERROR: // 网络错误
                showToastInfo(getResources().getString(R.string.log_in_net_error));
                break;
            case AccountRequestHandler.GET_DATA_NONET: // 无网络
                showToastInfo(getResources().getString(R.string.log_in_no_net));
                break;
            case AccountRequestHandler.GET_DATA_SUCCESS: // 请求成功
                HLog.w("zm", "AccountRequestHandler.GET_DATA_SUCCESS");
                dealWithResponse((String)msg.obj);
                break;

            // Trace: syncIdentifying sets 60 and posts a tick at once, so the first tick shows
            // "(59)" and reposts after 1000 ms. The tick that goes from 1 to 0 shows "(0)" and
            // reposts once more, and the next one restores the label and enables the button. A
            // success reply makes the following tick stop without reposting.
            case IDENTIFYING_WAIT_FOR_NEXT_TIME:
                if ("1".equals(getVerifyCodeResult)) { // 判断验证码结果
                    getVerifyCodeResult = "-1"; // 如果获取成功则直接退出倒计时
                    break;
                }

                if (mLeftSecond > 0) { // 设置倒计时秒数
                    --mLeftSecond;
                    getVerifyCodeBtn.setText(mIdentityInfo + "(" + mLeftSecond + ")");
                    mHandler.sendEmptyMessageDelayed(IDENTIFYING_WAIT_FOR_NEXT_TIME, DELAYMILLIS);
                } else {
                    getVerifyCodeBtn.setText(getResources().getString(R.string.splash_identifying));
                    getVerifyCodeBtn.setEnabled(true);
                }
                break;
            // obj carries the extracted code as a String and goes straight into the input field.
            case SmsContentFetcher.GET_SMS_INFO_DATA: // 短信中已取得验证码
                String identitfyCode = (String)msg.obj;
                verifyCodeInput.setText(identitfyCode);
                break;
            case 393329: // 收到短信，从中提取验证码
                String smsNumber = (String)msg.obj;
                // A new SmsContentFetcher is built for each message, given this handler, and its
                // returned code is written directly into the input field.
                mSmsContentFetcher = new SmsContentFetcher(GetVerifyCodeActivity.this, mHandler);
                verifyCodeInput.setText(mSmsContentFetcher.getIdentifyCode(smsNumber));
                break;
            }
        }

    };

    // 回调函数处理
    private void dealWithResponse(String obj) {
        // Only a result of "1" acts: it records success, restores and enables the button, and
        // shows desc. Any other result, a missing key or a parse failure shows nothing and leaves
        // the countdown running.
        if (!TextUtils.isEmpty(obj)) {
            String result = "";
            String desc = "";

            try {
                JSONObject allJson = new JSONObject(obj);
                if (allJson.has("result"))
                    result = allJson.get("result").toString();

                if (allJson.has("desc"))
                    desc = allJson.get("desc").toString();

                if (("1").equals(result)) {
                    // 获取验证码成功
                    getVerifyCodeResult = result;
                    getVerifyCodeBtn.setText(getResources().getString(R.string.splash_identifying));
                    getVerifyCodeBtn.setEnabled(true);
                    
                    showToastInfo(desc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 判断电话号码是否符合规范
    private boolean checkAccountInput() {
        // An empty number and one rejected by SplashUtils.isMobileNum get different toasts; only a
        // number that passes both checks returns true.
        boolean resultB = false;
        String inputTelNum = telNumber.getText().toString();

        if (TextUtils.isEmpty(inputTelNum)) {
            showToastInfo(getResources().getString(R.string.splash_tel_number));
        } else if (!SplashUtils.isMobileNum(inputTelNum)) {
            showToastInfo(getResources().getString(R.string.splash_tel_number_error));
        } else {
            resultB = true;
        }

        return resultB;
    }

    // 显示提示信息
    private void showToastInfo(String info) {
        Toast.makeText(GetVerifyCodeActivity.this, info, Toast.LENGTH_SHORT).show();
    }

    // 发送请求到服务器获取验证码
    private void syncIdentifying() {
        // The counter is reset before the first tick is queued. That tick runs on this main-thread
        // handler only after the method returns, so mIdentityInfo, set below, is ready when the
        // label is first drawn.
        mLeftSecond = WATI_SEONCDS;
        mHandler.sendEmptyMessage(IDENTIFYING_WAIT_FOR_NEXT_TIME);
        getVerifyCodeBtn.setEnabled(false);

        mIdentityInfo = getResources().getString(R.string.splash_reget_identifying);

        AccountRequestHandler dataHandler = new AccountRequestHandler(this, mHandler);
        String reqType;
        // The request type sent to the server follows the same flag test as the titles in
        // onCreate.
        if (mSrcFlag == 1) {
            reqType = "resetpw";
        } else {
            reqType = "register";
        }
        
        dataHandler.syncIdentifyCode(telNumber.getText().toString(), reqType);
    }

    // 跳转页面的前判断，如果手机号码不符合规范、或者验证码为空则不跳转页面
    private void checkAndSkipActivity() {
        if (checkAccountInput()) {
            // The code is only checked for being non-empty here; the hint is shown in timeView and
            // hidden again once a code exists.
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(getResources().getString(R.string.log_in_identify_no_null));
            } else {
                timeView.setVisibility(View.INVISIBLE);
                RegisterTempInfo.setAccount(telNumber.getText().toString());
                startSettingPwdActivity();
            }
        }
    }

    private void startSettingPwdActivity() {
        Intent intent = new Intent(this, SettingPasswordActivity.class);
        // The number is sent both under INTENT_NUMBER and under ACCOUNT_NUMBER, and
        // SettingPasswordActivity reads ACCOUNT_NUMBER.
        intent.putExtra(INTENT_NUMBER, telNumber.getText().toString());
        intent.putExtra("SKIP_ACTIVITY_FLAG", mSrcFlag);
        intent.putExtra("ACCOUNT_NUMBER", telNumber.getText().toString());
        intent.putExtra("IDENTIFY_CODE", verifyCodeInput.getText().toString());
        startActivity(intent);
    }
}
