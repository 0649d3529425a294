/*
 * Runs a device validation as soon as the activity is created and shows the outcome in place. The
 * activity is its own DeviceValidator listener, and each of the three callbacks redraws the tips,
 * icon and links, then animates the progress bar to 1. On success it shows the v3.0 text, stores
 * login mode 3 and posts DELAY_SKIP_ACTIVITY, which handler turns into a task-clearing start of
 * the loading screen 1.5 seconds later. onDestroy removes that message so it cannot fire after the
 * activity is gone. On rejection the stored login mode is cleared.
 */
package com.talnodex.user.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.devicevalidity.DeviceValidator;
import com.talnodex.widget.HoloCircularProgressBar;

/**
 * 判断用户是否属于V3.0版本，如果是则直接跳转至加载页面，否则提示客户非V30方案客户
 */
public class V30CheckActivity extends BaseActivity implements View.OnClickListener, DeviceValidator.DeviceValidateListener {
	
	/**
	 * Message code for the delayed jump to the loading screen; posted by dealWithIsV30 and removed
	 * in onDestroy.
	 */
	private static final int DELAY_SKIP_ACTIVITY = 0x66601;
	private HoloCircularProgressBar mLoadingProgress;// 判断版本加载条
	private TextView loadingTips;// 判断条目下方文字提示
	private TextView checkCancel, check_load_another;
	private ObjectAnimator mProgressBarAnimator;
	private ImageView check_show_img;
		
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_SKIP_ACTIVITY:
				skipActivity();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mLoadingProgress must already be assigned by initView at this point, otherwise this line
		// throws; the bar starts at 10 before the request is sent.
		mLoadingProgress.setProgress(10);
		checkVaildity();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending jump so the loading screen is not started after the activity is
		// destroyed.
		handler.removeMessages(DELAY_SKIP_ACTIVITY);
		super.onDestroy();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		// Sets the initial checking state: progress bar shown, result icon and retry link hidden,
		// cancel link underlined with the cancel text.
		mLoadingProgress = (HoloCircularProgressBar) findViewById(R.id.splash_loadingProgress);
		loadingTips = (TextView) findViewById(R.id.check_tips);
		check_load_another = (TextView) findViewById(R.id.check_load_another);
		checkCancel = (TextView) findViewById(R.id.check_cancle);
		checkCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		check_show_img = (ImageView) findViewById(R.id.check_show_img);
		
		check_load_another.setOnClickListener(this);
		checkCancel.setOnClickListener(this);
		
		mLoadingProgress.setVisibility(View.VISIBLE);
		check_show_img.setVisibility(View.GONE);
		check_show_img.setImageResource(R.drawable.icon_correct_error);
		loadingTips.setText(getResources().getText(R.string.check_loading));
		check_load_another.setVisibility(View.GONE);
		check_load_another.setText(getResources().getText(R.string.check_loading_another_times));
		checkCancel.setText(getResources().getText(R.string.check_loading_cancel));
	}

	@Override
	public int getLayout() {
		return R.layout.splash_v30_check_activity;
	}

	private void animate(final HoloCircularProgressBar progressBar,
			final Animator.AnimatorListener l, final float progress, int duration) {
		// Builds an ObjectAnimator on the bar's progress property toward the given value and keeps
		// it in mProgressBarAnimator. Attaches an end listener that pins the final value, the
		// optional extra listener and an update listener that copies each animated value to the
		// bar, then starts it.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
				progress);
		mProgressBarAnimator.setDuration(duration);
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// On end the bar is set exactly to the target, whatever the last update value was.
				progressBar.setProgress(progress);
				if ((int) (100 * progress) >= 100) {

				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		if (l != null) {
			mProgressBarAnimator.addListener(l);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						progressBar.setProgress((Float) animation
								.getAnimatedValue());
					}
				});
		mProgressBarAnimator.start();
	}
	
	/**
	 * 检测是否是v30版本
	 */
	private void checkVaildity() {
		// This activity is passed as listener, so the result arrives in onValidSuccess,
		// onValidFailure or onRequestFailure.
		DeviceValidator dv = new DeviceValidator(getApplicationContext(), this);
		dv.sendRequest();
	}

	/**
	 * 网络请求失败
	 */
	private void networkFail() {
		// Swaps the bar for the error icon, shows the retry link and turns the cancel text into
		// back-to-login.
		mLoadingProgress.setVisibility(View.GONE);
		check_show_img.setVisibility(View.VISIBLE);
		check_show_img.setImageResource(R.drawable.icon_correct_error);
		loadingTips.setText(getResources().getText(R.string.check_loading_error_tips));
		check_load_another.setVisibility(View.VISIBLE);
		check_load_another.setText(getResources().getText(R.string.check_loading_another_times));
		checkCancel.setText(getResources().getText(R.string.check_back_log_in));
	}

	/**
	 * 处理非v30的业务
	 */
	private void dealWithNotV30(String desc) {
		mLoadingProgress.setVisibility(View.GONE);
		check_show_img.setVisibility(View.VISIBLE);
		check_show_img.setImageResource(R.drawable.icon_abnormal);
		// An empty description falls back to the built-in not-v3.0 text.
		if(TextUtils.isEmpty(desc)) {
			loadingTips.setText(getResources().getText(R.string.check_not_v30));
		} else {
			loadingTips.setText(desc);
		}
		check_load_another.setVisibility(View.GONE);
		check_load_another.setText(getResources().getText(R.string.check_loading_another_times));
		checkCancel.setText(getResources().getText(R.string.check_back_log_in));
		PersistentSharedConfig.LoginConfig.clearLoginMode();	//清除登录方式设置
	}

	/**
	 * 处理v30的业务
	 */
	private void dealWithIsV30() {
		mLoadingProgress.setVisibility(View.GONE);
		check_show_img.setVisibility(View.GONE);
		// During the 1500 ms wait only the success text is shown; both links are hidden, so
		// nothing can be tapped before the jump.
		loadingTips.setText(getResources().getText(R.string.check_is_v30));
		check_load_another.setVisibility(View.GONE);
		checkCancel.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(DELAY_SKIP_ACTIVITY, 1500);
		PersistentSharedConfig.LoginConfig.setLoginMode(3);	//登陆完成后，设置v3登录方式
	}

	/**
	 * 进入下一个页面
	 */
	private void skipActivity() {
		// Clearing the task makes the loading screen the only entry, so back returns neither here
		// nor to login.
		Intent intent = new Intent(this, LoadingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.check_cancle:{
			if(checkCancel.getText().toString().equals(getResources().getText(R.string.check_loading_cancel))) {
				finish();
			} else {
				finish();
			}
			break;
		}
		case R.id.check_load_another:{
			initData();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onValidFailure(String desc) {
		// Each callback updates the screen first and then animates the bar to 1 over 1000 ms.
		dealWithNotV30(desc);
		animate(mLoadingProgress, null, 1, 1000);
	}

	@Override
	public void onValidSuccess(String desc) {
		dealWithIsV30();
		animate(mLoadingProgress, null, 1, 1000);
	}

	@Override
	public void onRequestFailure(int statusCode, Throwable throwable) {
		networkFail();
		animate(mLoadingProgress, null, 1, 1000);
	}


}
