/*
 * Gate screen that checks a drawn gesture against the stored one and, on success, routes on by the
 * PARAM_INTENT_CODE extra. onCreate first asks GesturePasswordUtil whether the gesture lock is on;
 * if not, it opens GestureEditActivity for a result and runs onCreate again when that returns.
 * Otherwise it loads the persisted failure count, reads the extras, builds a GestureContentView
 * whose callback does the success and failure handling, and wires the click listeners. Every
 * failure updates the stored count and stamps a freeze time; once the count reaches totalFailCount
 * while the util reports a freeze, even a correct gesture is refused and a dialog offers
 * GestureForgetActivity. The static IS_SHOW is true from onCreate until onDestroy.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.service.LoginService;
import com.talnodex.userdefined.gesture.GestureContentView;
import com.talnodex.userdefined.gesture.GestureDrawline;
import com.talnodex.userdefined.setting.GestureManagerActivity;
import com.talnodex.util.GesturePasswordUtil;
import com.talnodex.util.PersonInfoTool;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {

    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";

    /**
     * Extra key shared with GestureForgetActivity, which reads the same key.
     */
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    /**
     * Picks the success route and whether back is blocked; -1 when absent matches no route, so a
     * correct gesture just finishes the screen.
     */
    private int mParamIntentCode;

    /**
     * A splash value here also triggers the splash route, and it is forwarded to the forget
     * screen.
     */
    private int mParamIntentCodeNext;

    private TextView mTextTitle;

    private ImageView mImgUserLogo;
    private TextView mTextPhoneNumber;
    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private TextView mTextCancel;
    private TextView mTextForget;
    private String mParamPhoneNumber;
    private RelativeLayout mTopLayout;
    private TextView mManageGestureCode;

    /**
     * 是否显示管理手势密码文字
     */
    private int mShowManageGesture = -1;
    /**
     * 是否跳转往管理手势密码界面
     */
    private int mManageGesture = -1;


    private static final String TAG = "GestureVerifyActivity";
    private long mExitTime = 0;

    /**
     * Allowed attempts; remaining = totalFailCount - currentFailedCount, so after 3 failures the
     * tip shows 2.
     */
    private int totalFailCount = 5;
    /**
     * In-memory mirror of the persisted count, loaded in onCreate and kept in step by
     * setCurrentFailedCount.
     */
    private int currentFailedCount = 0;


    private GesturePasswordUtil gesturePasswordUtil;

    /**
     * Set even when onCreate only redirects to the setup screen, and cleared in onDestroy.
     */
    public static boolean IS_SHOW = false;

    public GestureVerifyActivity() {
        // The util is created here because onCreate uses it on its first line after
        // setContentView.
        gesturePasswordUtil = new GesturePasswordUtil();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        IS_SHOW = true;
        if (!gesturePasswordUtil.isStartGesturePassword(this)) {
            //如果不是开启状态的话，开启状态
            startSetLockPattern();
        } else {
            // The count must be loaded before setUpViews, which uses it to show the lockout tip at
            // once.
            currentFailedCount = getCurrentFailedCount();
            ObtainExtraData();
            setUpViews();
            setUpListeners();
        }
    }

    private void startSetLockPattern() {
        Intent intent = new Intent(this, GestureEditActivity.class);
        intent.putExtra("from", GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_TO_EDIT);
        // The request code equals the "from" value; onActivityResult matches it whatever the
        // result code and reruns onCreate, which opens setup again if the lock is still off.
        startActivityForResult(intent,GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_TO_EDIT);
    }

    /**
     * 获取传递过来的参数
     */
    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, -1);
        mParamIntentCodeNext = getIntent().getIntExtra(
                "GESTURE_PASSWORD_NEXT", -1);
        mShowManageGesture = getIntent().getIntExtra(
                "SHOW_MANAGE_GESTURE_TEXT", -1);
        mManageGesture = getIntent()
                .getIntExtra("MANAGE_GESTURE_JUMP", -1);
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextCancel = (TextView) findViewById(R.id.text_cancel);
        mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
        PersonInfoTool.loadSelfPhoto(this, mImgUserLogo);
        mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);

        mTextForget.setOnClickListener(this);
        mManageGestureCode = (TextView) findViewById(R.id.manage_gesture_code);
        mManageGestureCode.setOnClickListener(this);
        // Only an exact 0 hides the manage link; an absent extra (-1) shows it.
        if (mShowManageGesture == 0) {
            mManageGestureCode.setVisibility(View.GONE);
        } else {
            mManageGestureCode.setVisibility(View.VISIBLE);
        }
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true,
                gesturePasswordUtil.getGesturePassword(this),
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {
                        System.out.println("onGestureCodeInput");
                    }

                    @Override
                    public void checkedSuccess() {
                        // Cleared at once here, while a failure waits 300 ms so the wrong path
                        // stays visible briefly.
                        mGestureContentView.clearDrawlineState(0L);
                        // Lockout check: with 5 failures, 5 - 5 = 0 < 1, so a correct gesture only
                        // shows the dialog while the freeze holds.
                        if (totalFailCount - currentFailedCount < 1 && gesturePasswordUtil.isFreezeGesturePassword(GestureVerifyActivity.this)) {
                            //手机密码错误次数过多，你可以通过忘记手势密码来验证身份或10分钟后再试
                            popErrorDialog();
                        } else {
                            // Failure state is reset before routing, so a later visit starts from
                            // a clean count.
                            gesturePasswordUtil.resetGesturePasswordStatus(GestureVerifyActivity.this);
                            // Turns the lock off; main init runs only when MANAGE_GESTURE_JUMP
                            // matched, otherwise the screen just finishes.
                            if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_DISABLE) {
                                gesturePasswordUtil.setGesturePasswordEnabled(GestureVerifyActivity.this, false);
                                //mManageGesture=12的时候调用skipToMainInit
                                if (mManageGesture == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_SPLASH_MANAGEGESTURE) {
                                    gesturePasswordUtil
                                            .skipToMainInit(GestureVerifyActivity.this);
                                }
                            } else if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_MODIFY) {
                                Intent intent = new Intent(
                                        GestureVerifyActivity.this,
                                        GestureEditActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_LOGIN) {
                                HLog.d(TAG, "GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_LOGIN登录的校验成功");
                                gesturePasswordUtil
                                        .skipToMainInit(GestureVerifyActivity.this);
                            } else if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_LOGIN_DEMO) {
                                Intent intent = new Intent(
                                        GestureVerifyActivity.this,
                                        MainFragmentActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_LOGIN_NORMAL) {
                                HLog.d(TAG, "normal登录的校验成功");
                                Intent intent = new Intent(GestureVerifyActivity.this, LoadingActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_SPLASH || mParamIntentCodeNext == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_SPLASH) {
                                gesturePasswordUtil
                                        .skipToMainInit(GestureVerifyActivity.this);
                            }
                            // Every success that is not locked out ends here, including codes that
                            // matched no route.
                            finish();
                        }
                    }

                    @Override
                    public void checkedFail() {
                        // The count is persisted before the remaining attempts are computed.
                        currentFailedCount++;
                        setCurrentFailedCount(currentFailedCount);
                        int count = totalFailCount - currentFailedCount;
                        mGestureContentView.clearDrawlineState(300L);
                        mTextTip.setVisibility(View.VISIBLE);
                        // Example: the third failure gives 5 - 3 = 2, shown in red in the tip.
                        if (count > 0) {
                            //密码错误,提示剩余可输入次数
                            mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误,还可以输入" + count + " 次</font>"));
                        } else {
                            //冻结已过期时重置失败次数
                            if (!gesturePasswordUtil.isFreezeGesturePassword(GestureVerifyActivity.this)) {
                                // If the count is used up but the freeze has lapsed, the count
                                // drops to 1, the tip shows 4 left, and the early return skips the
                                // shake and a new freeze stamp.
                                unFreezeGesturePassword();
                                count = totalFailCount - currentFailedCount;
                                mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误,还可以输入" + count + " 次</font>"));
                                return;
                            }
                            //当手机密码错误次数过多时，你可以通过忘记手势密码来验证身份或10分钟后再试
                            popErrorDialog();
                        }
                        Animation shakeAnimation = AnimationUtils.loadAnimation(
                                GestureVerifyActivity.this,
                                R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                        // Each failure that reaches here, not only the fifth, stores the current
                        // time as the freeze time.
                        freezeGesturePassword();
                    }

                    @Override
                    public boolean down() {
                        return true;
                    }
                });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        // Shows the lockout text on opening if failures are already used up and the freeze still
        // holds.
        if (totalFailCount - currentFailedCount < 1 && gesturePasswordUtil.isFreezeGesturePassword(GestureVerifyActivity.this)) {
            //手机密码错误次数过多，你可以通过忘记手势密码来验证身份或10分钟后再试
            mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>手机密码错误次数过多，你可以通过忘记手势密码来验证身份或10分钟后再试</font>"));
        }
    }

    public int getCurrentFailedCount() {
        return gesturePasswordUtil.getGesturePasswordFailedCount(this);
    }

    public void setCurrentFailedCount(int failedCount) {
        // Writes storage first, then the field, so the two stay equal.
        gesturePasswordUtil.setGesturePasswordFailedCount(this, failedCount);
        currentFailedCount = failedCount;
    }

    /**
     * 设置按钮监听器
     */
    private void setUpListeners() {
        mTextCancel.setOnClickListener(this);
        mTextForget.setOnClickListener(this);
    }

    /**
     * 获取被星号保护的手机号
     */
    private String getProtectedMobile(String number) {
        String protectMobileNumberString = "";
        if (!TextUtils.isEmpty(number) && number.length() >= 11) {
            StringBuilder protectedMobileNumber = new StringBuilder();
            protectedMobileNumber.append(number.subSequence(0, 3));
            protectedMobileNumber.append("****");
            protectedMobileNumber.append(number.subSequence(7, 11));
            protectMobileNumberString = protectedMobileNumber.toString();
        }
        return protectMobileNumberString;
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            case R.id.manage_gesture_code:
                gotoManageGesture();
                break;
            case R.id.text_forget_gesture:
                gotoGestureForget();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the setup request triggers the rerun; other request codes are ignored.
        if(requestCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_TO_EDIT){
            onCreate(null);
        }
    }

    //跳转到手势密码-忘记手势密码界面
    private void gotoGestureForget() {
        Intent intent = new Intent(GestureVerifyActivity.this,
                GestureForgetActivity.class);
        // Only the disable code is forwarded, with CLEAR_TOP and NEW_TASK; otherwise
        // GestureForgetActivity reads -1 for its intent code.
        if (mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_DISABLE) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PARAM_INTENT_CODE, GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_DISABLE);
        }
        intent.putExtra("GESTURE_PASSWORD_NEXT", mParamIntentCodeNext);
        startActivity(intent);
    }

    //跳转到手势密码管理界面
    private void gotoManageGesture() {
        Intent intent = new Intent(GestureVerifyActivity.this,
                GestureManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same extra key that this activity reads into mManageGesture.
        intent.putExtra("MANAGE_GESTURE_JUMP", 12);
        startActivity(intent);
    }

    //冻结手机密码，记下当前时间
    private void freezeGesturePassword() {
        // The stamp is what isFreezeGesturePassword is later checked against.
        gesturePasswordUtil.setGesturePasswordFreezeTime(this, System
                .currentTimeMillis());
    }

    private void popErrorDialog() {
        mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>手机密码错误次数过多，你可以通过忘记手势密码来验证身份或10分钟后再试</font>"));
        // The left button opens the forget screen; the cancel callback does nothing.
        AlertDialogWidget.getInstance(GestureVerifyActivity.this)
                .createAlertDialog("友情提示", "手机密码错误次数过多，你可以通过忘记手势密码来验证身份或10分钟后再试", "忘记手势密码", new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                        gotoGestureForget();
                    }
                }, "取消", new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {

                    }
                });
    }

    private void unFreezeGesturePassword() {
        // setCurrentFailedCount already updates the field, so the next line repeats it.
        setCurrentFailedCount(1);
        currentFailedCount = 1;
    }

    /**
     * 启动登录服务
     */
    private void startAccountService() {
        // Starts LoginService with an empty intent.
        Intent intent = new Intent(this, LoginService.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        IS_SHOW = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //意图码为112时屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && mParamIntentCode == GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_APP_LOCK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
