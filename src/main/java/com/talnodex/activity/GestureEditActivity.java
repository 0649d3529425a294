/*
 * Lets the user set a gesture pattern by drawing it twice. The first valid drawing is kept in
 * memory and shown on the indicator, and the second must equal it. After a match, the pattern is
 * saved and the gesture lock is switched on through GesturePasswordUtil, then the screen routes
 * according to the "from" extra. While the gesture password is not started, the cancel button is
 * hidden and the back key does not leave the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.userdefined.gesture.GestureContentView;
import com.talnodex.userdefined.gesture.GestureDrawline;
import com.talnodex.userdefined.gesture.LockIndicator;
import com.talnodex.util.GesturePasswordUtil;

public class GestureEditActivity extends Activity implements View.OnClickListener {

	/**
	 * 手机号
	 */
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	/**
	 * 意图跳转代码
	 */
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	/**
	 * 跳转前，是否需要提醒
	 */
	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";
	/**
	 * 跳转代码
	 */
	private int mParamIntentCode;
	/**
	 * 跳转代码
	 * 用于 从设置手势密码请求忘记密码过来
	 */
	private int mParamIntentCodeNext;
	/**
	 * 提示字符
	 */
	private TextView mTextTip;

	/**
	 * 手势结果的父视图
	 */
	private FrameLayout mGestureContainer;

	/**
	 * 手势
	 */
	private GestureContentView mGestureContentView;

	/**
	 * 手势密码的指示小图
	 */
	private LockIndicator mLockIndicator;

	/**
	 * 重新绘制
	 */
	private TextView mTextReset;
	/**
	 * 标题
	 */
	private TextView mTextTitle;
	/**
	 * 取消
	 */
	private TextView mTextCancel;

	/**
	 * 是否第一次输入
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;
	@SuppressWarnings("unused")
	private String mConfirmPassword = null;

	/**
	 * 手势密码工具类
	 */
	private GesturePasswordUtil gesturePasswordUtil = new GesturePasswordUtil();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);

		// 获取参数
		mParamIntentCode = getIntent().getIntExtra("from", -1);
		mParamIntentCodeNext = getIntent().getIntExtra(
				"GESTURE_PASSWORD_NEXT", -1);

		// 初始化控件
		setUpViews();

		// 初始化事件
		setUpListeners();
	}

	/**
	 * 初始化界面控件
	 */
	private void setUpViews() {
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextCancel = (TextView) findViewById(R.id.go_back);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setVisibility(View.GONE);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

						// A drawing that is too short returns here before mIsFirstInput changes,
						// so the user stays on the same step.
						if (!isInputPassValidate(inputCode)) {
							mTextTip.setText(Html
									.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新绘制</font>"));
							mGestureContentView.clearDrawlineState(0L);
							return;
						}
						// This prompt is set before the match check, so on a mismatch it is
						// replaced by the error text below.
						mTextTip.setText(Html
								.fromHtml("<font color='#333333'>请再次绘制解锁图案</font>"));
						if (mIsFirstInput) {
							mFirstPassword = inputCode;
							updateCodeList(inputCode);
							mGestureContentView.clearDrawlineState(0L);
							mTextReset.setVisibility(View.VISIBLE);
						} else {
							if (inputCode.equals(mFirstPassword)) {
								mGestureContentView.clearDrawlineState(0L);
								// 保存手势密码
								onSetGestureSuccess(inputCode);
									
								// Each branch runs only after onSetGestureSuccess has stored the
								// pattern, so every route leaves with the new pattern already
								// saved.
								if (GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_LOGIN == mParamIntentCode) {// ===这里是需要跳到业务界面
									Intent intent = new Intent(
											GestureEditActivity.this,
											GestureVerifyActivity.class);
									intent.putExtra("SHOW_MANAGE_GESTURE_TEXT", 0);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("GESTURE_PASSWORD_NEXT",
											mParamIntentCodeNext);
									startActivity(intent);								
								} 
								else if (GesturePasswordUtil.GESTURE_PASSWORD_EDIT_REGISTER == mParamIntentCode) {// 跳到主界面
									Intent intent = new Intent(
											GestureEditActivity.this,
											MainFragmentActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else if (GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_TO_EDIT == mParamIntentCode) {// 返回结果给调用方
									// The incoming intent is returned to the caller with extra
									// result=10 and result code 111.
									Intent intent = GestureEditActivity.this.getIntent();
									intent.putExtra("result", 10);
									GestureEditActivity.this.setResult(111,
											intent);
									GestureEditActivity.this.finish();
								} else {
									GestureEditActivity.this.finish();
								}

							} else {
								mTextTip.setText(Html
										.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils
										.loadAnimation(GestureEditActivity.this,
												R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								// 保持绘制的线一段时间后再清除
								mGestureContentView.clearDrawlineState(1300L);
							}
						}
						mIsFirstInput = false;
					}

					@Override
					public void checkedSuccess() {
						Toast.makeText(GestureEditActivity.this,
								"GestureEditActivity checkedSuccess",
								Toast.LENGTH_SHORT).show();
					}					

					@Override
					public void checkedFail() {
						Toast.makeText(GestureEditActivity.this,
								"GestureEditActivity checkedFail",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean down() {
						return true;
					}

				});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");

		// Before the gesture password has been started, the user can't leave this screen by cancel
		// or back, and a notice dialog is shown.
		if (!gesturePasswordUtil.isStartGesturePassword(this)) {
			// 手势密码未启用时隐藏取消按钮，返回键也不可返回
			mTextCancel.setVisibility(View.INVISIBLE);
			AlertDialogWidget.getInstance(this).createAlertDialog("友情提示", "云销管家新增手势密码功能，保障用户信息安全!", "确定", new AlertDialogWidget.PopupDialogClick() {
				
				@Override
				public void onDialogBottonButtonClick() {
					
				}
			});
		}
	}

	/**
	 * 初始化监听器
	 */
	private void setUpListeners() {
		mTextCancel.setOnClickListener(this);
		mTextReset.setOnClickListener(this);
	}

	/**
	 * 更新手势密码图标
	 */
	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		mLockIndicator.setPath(inputCode);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.go_back:
			this.finish();
			break;
		case R.id.text_reset:
			// The first-step flag and indicator are reset, so the next valid drawing becomes the
			// new mFirstPassword.
			mIsFirstInput = true;
			updateCodeList("");
			mTextTip.setText(getString(R.string.set_gesture_pattern));
			break;

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是点击返回键
			// Returning false without calling super skips the normal back handling, so back does
			// not close the screen.
			if(!gesturePasswordUtil.isStartGesturePassword(GestureEditActivity.this)){ // 手势密码未启用时，按下返回键不可返回
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查输入的密码是否符合要求
	 * 
	 * @param inputPassword
	 * @return
	 */
	private boolean isInputPassValidate(String inputPassword) {
		// A drawing counts as valid only with four or more characters; for example, "123" is
		// rejected and "1234" is accepted.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

	/**
	 * 保存手势密码，并启用手势锁
	 * 
	 * @param inputPassword
	 */
	private void onSetGestureSuccess(String inputPassword) {

		// A new local instance hides the field of the same name. After the lock is started and the
		// pattern stored, the freeze time and failure count are set to zero so the new pattern
		// starts without any lockout.
		GesturePasswordUtil gesturePasswordUtil = new GesturePasswordUtil();
		gesturePasswordUtil.startGesturePassword(this);
		gesturePasswordUtil.setGesturePassword(this, inputPassword);
		gesturePasswordUtil.setGesturePasswordFreezeTime(this, 0L);
		gesturePasswordUtil.setGesturePasswordFailedCount(this, 0);
		gesturePasswordUtil.setGesturePasswordEnabled(this, true);
	}
}
