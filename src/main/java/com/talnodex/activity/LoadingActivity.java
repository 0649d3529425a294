/*
 * Splash screen that runs startup push and sync on a background thread and shows their progress on
 * a circular bar with a pulsing percent label. Messages reaching mHandler carry a Float progress
 * in obj. Code 0 marks completion, code 2 marks failure, and every such message animates the bar
 * to the reported value. When an animation ends at 100% with completion marked, onSyncComplete
 * starts the service and opens MainFragmentActivity, unless a kick-out is flagged. When failure is
 * marked instead, the retry and cancel panel appears.
 */
package com.talnodex.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.HoloCircularProgressBar;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class LoadingActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "LoadingActivity";
    private LoadingActivity activity;
    private Handler mHandler;
    private HoloCircularProgressBar mProgressBar;
    private TextView mTextView;
    private LinearLayout mLinearLayout;
    private LinearLayout mFailLinearLayout;
    private ObjectAnimator mProgressBarAnimator;
    private MainStartUpHandler startUp;
    /**
     * Both flags are written by the handler and read only when a progress animation ends.
     */
    private boolean isEnterMain = false;
    private boolean isSyncFail = false;

    private TextView cancelText;
    private TextView retryText;

    /**
     * The handler is static and holds the activity only weakly, so a queued message does not keep
     * a finished activity alive; messages that arrive after it is gone are dropped.
     */
    private static class InitProgressHandler extends Handler {
        private WeakReference<LoadingActivity> activityRef;

        public InitProgressHandler(LoadingActivity activity) {
            activityRef = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LoadingActivity activity = activityRef.get();
            // A message without obj is ignored completely, flags included, and obj must be a Float
            // or the cast fails.
            if (activity != null && msg.obj != null) {
                float progress = (Float) msg.obj;
                // Codes other than 0 and 2 only move the bar.
                switch (msg.what) {
                    // sync complete
                    case 0:
                        activity.isEnterMain = true;
                        break;
                    // sync failed
                    case 2:
                        activity.isSyncFail = true;
                        break;
                }
                // The flags are set before animating because the animation's end listener decides
                // what to do from them.
                activity.animate(progress, null, 1000);
            }
        }
    }

    private void onSyncComplete() {
        // While a kick-out is flagged the screen stays as it is and no service or main screen is
        // started.
        if (!SplashUtils.isKickingOut) {
            HLog.i("Test", "is not kickingout");
            startUp.startService();
            Intent intent = new Intent();
            intent.setClass(this, MainFragmentActivity.class);
            // Clearing the task means that going back from the main screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else {
            HLog.i("Test", "is kickingout");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mHandler = new InitProgressHandler(this);
        // Startup runs off the UI thread, and startUp is assigned on it. The label animation is
        // posted to the UI thread because views may only be changed there. Push and sync then run
        // in order on this thread.
        new Thread() {
            @Override
            public void run() {
                startUp = new MainStartUpHandler(context, mHandler);
                // The kick-out flag is reset before syncing, so that a later onSyncComplete can
                // proceed.
                SplashUtils.isKickingOut = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAnim();
                    }
                });
                startUp.startPush();

                startUp.sync();
            }
        }.start();

    }

    /**
     * The label pulses between normal size and 1.5 times its size around its centre, reversing
     * each second, with no practical end.
     */
    private void startAnim() {
        Animation a = new ScaleAnimation(
                1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(1000);
        a.setRepeatCount(Integer.MAX_VALUE);
        a.setRepeatMode(Animation.REVERSE);
        mTextView.startAnimation(a);

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mFailLinearLayout = (LinearLayout) findViewById(R.id.faild_layout);
        mLinearLayout = (LinearLayout) findViewById(R.id.progress_layout);
        cancelText = (TextView) findViewById(R.id.cancel);
        retryText = (TextView) findViewById(R.id.tryagain);

        mProgressBar = (HoloCircularProgressBar) findViewById(R.id.loadingProgress);
        mTextView = (TextView) findViewById(R.id.loadingText);
        cancelText.setOnClickListener(this);
        retryText.setOnClickListener(this);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_loading_layout;
    }

    /**
     * Swaps the progress layout for the failure panel with its retry and cancel choices.
     */
    private void structAlertDialog() {
        mLinearLayout.setVisibility(View.GONE);
        mFailLinearLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * Brings back the progress layout and clears the failure flag before the new sync, so the
     * panel reappears only after a new failure message.
     */
    public void retrySync() {
        mLinearLayout.setVisibility(View.VISIBLE);
        mFailLinearLayout.setVisibility(View.GONE);
        retryText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.GONE);
        isSyncFail = false;
        new Thread() {
            @Override
            public void run() {
                startUp.sync();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Animates the bar's "progress" property to the target value, while the update listener
     * mirrors every frame into the bar and the percent text. At the end, the exact value is
     * written and navigation is decided. For example, 0.999f truncates to 99, so it never opens
     * the main screen, while 1.0f gives 100.
     */
    private void animate(final float progress, Animator.AnimatorListener listener, int duration) {
        final HoloCircularProgressBar progressBar = mProgressBar;
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(progress);
                mTextView.setText((int) (progress * 100) + "%");
                HLog.i("Test", "onAnimationEnd: " + mTextView.getText().toString());

                // Completion needs both the flag and a final value of at least 100%. Failure is
                // checked only when completion does not apply.
                if (isEnterMain && ((int) (progress * 100)) >= 100) {
                    onSyncComplete();
                } else if (isSyncFail) {
                    HLog.i("Test", "sync fail");
                    structAlertDialog();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTextView.setText((int) ((Float) animation.getAnimatedValue() * 100) + "%");
                progressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        mProgressBarAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // If a first sync finished earlier, cancel proceeds to the main screen, still
                // subject to the kick-out check. Otherwise it sets login mode 0 and opens the
                // login screen as a new task.
                if (CommonConfig.isFirstSyncComplete())
                    onSyncComplete();
                else {
                    PersistentSharedConfig.LoginConfig.setLoginMode(0);
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                break;
            case R.id.tryagain:
                retrySync();
                break;
            default:
                break;
        }
    }
}
