/*
 * Screen that shows whether the gesture password is on and sends the user to the screens that set
 * or verify it. In onCreate, xUtils injects the layout and the annotated views and binds the
 * @OnClick methods, and only then does initView fill in the title bar. onResume reads the enabled
 * state again each time, so returning from the edit or verify screen refreshes the checkbox and
 * the gesture-password row. Checking the box opens the editor. Unchecking it opens verification
 * with code 5 and passes the jump value 12 on when this screen was started with it.
 */
package com.talnodex.userdefined.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.GestureEditActivity;
import com.talnodex.activity.GestureVerifyActivity;
import com.talnodex.util.GesturePasswordUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_gesture_manager)
public class GestureManagerActivity extends Activity {
	//返回
	@ViewInject(R.id.top_left_text)
	private TextView mLeftTv;
	@ViewInject(R.id.top_activity_name)
	private TextView mCenterTv;
	@ViewInject(R.id.top_right_text)
	private TextView mRightTv;
	@ViewInject(R.id.ll_wm)
	private LinearLayout mLinearLayout;

	@ViewInject(R.id.rb_status)
	private CheckBox statusCheckBox;

	@ViewInject(R.id.gesture_password)
	private TextView gesture_password;

	@ViewInject(R.id.gesture_password_view)
	private View gesture_password_view;

	/**
	 * Holds the MANAGE_GESTURE_JUMP extra from the launching intent, or -1 when it is absent. Only
	 * the value 12 is acted on, in onCheckBoxClick.
	 */
	private int mManageGesture;

	private GesturePasswordUtil gesturePasswordUtil;

	/**
	 * The helper is created in the constructor, so it already exists when onResume calls initData.
	 */
	public GestureManagerActivity() {
		gesturePasswordUtil = new GesturePasswordUtil();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject must run before initView, because the view fields stay null until it
		// fills them.
		ViewUtils.inject(this);
		mManageGesture = getIntent().getIntExtra(
				"MANAGE_GESTURE_JUMP", -1);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs in onResume rather than onCreate, so the screen reflects any change made in
		// the edit or verify screen after the user comes back.
		initData();
	}

	@SuppressLint("NewApi")
	private void initData() {
		// When the password is off, the row and its view are set to GONE rather than INVISIBLE, so
		// they take up no space.
		if (gesturePasswordUtil
				.isGesturePasswordEnabled(GestureManagerActivity.this)) {
			statusCheckBox.setChecked(true);
			gesture_password.setVisibility(View.VISIBLE);
			gesture_password_view.setVisibility(View.VISIBLE);
		} else {
			statusCheckBox.setChecked(false);
			gesture_password.setVisibility(View.GONE);
			gesture_password_view.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mLeftTv.setText("返回");
		mCenterTv.setText(R.string.setting_info_gesture_password);
		mRightTv.setVisibility(View.INVISIBLE);
	}


	/**
	 * 点击事件
	 * @param view
	 */
	@OnClick(R.id.top_left_text)
	private void onClick(View view) {
		finish();
	}

	@OnClick(R.id.rb_status)
	private void onCheckBoxClick(View view) {
		// isChecked already shows the state after the click. The box is not changed back here;
		// when the launched screen returns, onResume sets it again from the stored state.
		if (statusCheckBox.isChecked()) {
			startSetLockPattern();
		} else {
			Intent intent = new Intent(this, GestureVerifyActivity.class);
			intent.putExtra("SHOW_MANAGE_GESTURE_TEXT", 0);
			intent.putExtra("PARAM_INTENT_CODE",
					5);
			// The jump value is passed on only when it is exactly 12; any other value, including
			// the default -1, is dropped.
			if(mManageGesture == 12) {
				intent.putExtra(
						"MANAGE_GESTURE_JUMP",
						12);
			}
			startActivity(intent);
		}

	}
	
	@OnClick(R.id.gesture_password)
	public void onClickGesturePassword(View view) {
		// With no pattern set yet, the user goes straight to the editor. Otherwise the existing
		// pattern must be verified first, with code 0.
		if(!gesturePasswordUtil.isStartGesturePassword(this)) {
			startSetLockPattern();
		} else {
			startVerifyLockPattern();
		}
		
	}

	/**
	 * 打开设置手势密码
	 */
	private void startSetLockPattern() {
		final Intent intent = new Intent(this, GestureEditActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开验证手势界面
	 */
	private void startVerifyLockPattern() {
		final Intent intent = new Intent(this, GestureVerifyActivity.class);
		intent.putExtra("SHOW_MANAGE_GESTURE_TEXT", 0);
		intent.putExtra("PARAM_INTENT_CODE",
				0);
		// FLAG_ACTIVITY_SINGLE_TOP reuses a GestureVerifyActivity already on top of the stack
		// instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
