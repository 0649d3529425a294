/*
 * Plays a staged intro animation once on a page of image views. After the first layout every piece
 * is hidden and offset; then a chain of fades and spring motions brings the pieces into place.
 * Three rebound springs move views through their update listeners, while ObjectAnimator fades run
 * in order, each step starting the next from its end callback. anim3 is the exception: it waits
 * for the second spring to come to rest. The chain starts through doResume, which
 * setUserVisibleHint and onResume both call but which proceeds only once, after the view exists.
 */
package com.talnodex.userdefined.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class WelFragment2 extends Fragment {

	/**
	 * Duration in milliseconds of most fade steps; anim3 adds 150 to the boy's fade and slide,
	 * giving 500 ms.
	 */
	private static final int ANIM_INTERVAL = 350;
	private ImageView iv_wel2_road1;
	private ImageView iv_wel2_road2;
	private ImageView iv_wel2_road3;
	private ImageView iv_wel2_road4;
	private ImageView iv_wel2_shop;
	private ImageView iv_wel2_forest;
	private ImageView iv_wel2_boy;
	private ImageView iv_wel2_computer;
	private ImageView iv_wel2_injection;
	private ImageView iv_wel2_money;
	/**
	 * Used as the speed for all three springs; bounciness below applies to springs 1 and 2, while
	 * spring 3 uses 7.
	 */
	public static final float speed = 5F;
	public static final float bounciness = 10F;

	private int tension = 800;
	private int friction = 20;

	/**
	 * Set in onViewCreated; doResume checks it so the chain never starts before the views have
	 * been found.
	 */
	private boolean isViewPrepared = false;

	/**
	 * Cleared by the first doResume that proceeds, so later visibility changes or resumes do not
	 * replay the chain.
	 */
	private boolean isFirstResume = true;

	/**
	 * Spring values are fractions of the driven view's height: 1 means fully offset and 0 means
	 * the resting place.
	 */
	private Spring mSpring1;
	private Spring mSpring2;
	private Spring mSpring3;
	private SpringSystem mSpringSystem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.wel_fragment_2, container, false);

		iv_wel2_road1 = (ImageView) inflate.findViewById(R.id.iv_wel2_road1);
		iv_wel2_road2 = (ImageView) inflate.findViewById(R.id.iv_wel2_road2);
		iv_wel2_road3 = (ImageView) inflate.findViewById(R.id.iv_wel2_road3);
		iv_wel2_road4 = (ImageView) inflate.findViewById(R.id.iv_wel2_road4);
		iv_wel2_shop = (ImageView) inflate.findViewById(R.id.iv_wel2_shop);
		iv_wel2_forest = (ImageView) inflate.findViewById(R.id.iv_wel2_forest);
		iv_wel2_boy = (ImageView) inflate.findViewById(R.id.iv_wel2_boy);
		iv_wel2_computer = (ImageView) inflate.findViewById(R.id.iv_wel2_computer);
		iv_wel2_injection = (ImageView) inflate.findViewById(R.id.iv_wel2_injection);
		iv_wel2_money = (ImageView) inflate.findViewById(R.id.iv_wel2_money);

		// Springs must exist and have listeners before resetAllStates runs from the layout
		// callback below.
		initSpring();

		addSpringListeners();

		// The reset waits for the first layout because the boy's starting offset uses his measured
		// width, which is zero before layout.
		ViewTreeObserver observer = iv_wel2_money.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener keeps later layout passes from hiding the views again in
				// the middle of the animation.
				iv_wel2_money.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 脚本只执行一次
				resetAllStates();

			}
		});
		return inflate;
	}

	private void initSpring() {
		mSpringSystem = SpringSystem.create();
		mSpring1 = mSpringSystem.createSpring();
		mSpring2 = mSpringSystem.createSpring();
		mSpring3 = mSpringSystem.createSpring();

		SpringConfig config1_2 = SpringConfig.fromBouncinessAndSpeed(bounciness, speed);
		SpringConfig config3 = SpringConfig.fromBouncinessAndSpeed(7D, speed);
		mSpring1.setSpringConfig(config1_2);
		mSpring2.setSpringConfig(config1_2);
		mSpring3.setSpringConfig(config3);

	}

	/**
	 * Generic add Spring Listeners to listen for changes until Spring reach equilibrium.
	 */
	private void addSpringListeners() {

		// Each listener turns its spring's current value into a translation, so changing a
		// spring's end value is all it takes to animate its view.
		mSpring1.addListener(new SimpleSpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				setCustomTransY(value, iv_wel2_shop);
			}

		});

		mSpring2.addListener(new SimpleSpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				setCustomTransY(value, iv_wel2_forest);
			}

		});

		mSpring3.addListener(new SimpleSpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				setCustomTransX(value, iv_wel2_injection);
			}

		});
	}

	/**
	 * Touching the shop replays the intro: a press hides everything and a release starts the chain
	 * again. Returning true on the down event is what lets the later up event arrive.
	 */
	private void registListener() {
		iv_wel2_shop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					resetAllStates();
					handled = true;
					break;
				case MotionEvent.ACTION_UP:
					setEndStates();
					handled = true;
					break;
				}
				return handled;
			}
		});
	}

	private void resetAllStates() {
		mSpring1.setCurrentValue(1.0);
		mSpring2.setCurrentValue(1.0);
		mSpring3.setCurrentValue(0.5);

		// Alpha 0 is the starting point for every single-value fade below, which animates from the
		// current alpha to 1.
		iv_wel2_injection.setAlpha(0);
		iv_wel2_shop.setAlpha(0);
		iv_wel2_forest.setAlpha(0);
		iv_wel2_road1.setAlpha(0);
		iv_wel2_road2.setAlpha(0);
		iv_wel2_road3.setAlpha(0);
		iv_wel2_road4.setAlpha(0);
		iv_wel2_boy.setAlpha(0);
		// Places the boy one width to the left of his spot; anim3 slides translationX back to 0.
		iv_wel2_boy.setTranslationX(-iv_wel2_boy.getWidth());
		iv_wel2_computer.setAlpha(0);
		iv_wel2_money.setAlpha(0);
	}

	private void setEndStates() {
		// The first step starts 100 ms after this call.
		iv_wel2_shop.postDelayed(new Runnable() {

			@Override
			public void run() {
				anim1();

			}
		}, 100);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		isViewPrepared = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			doResume();
		}
	}

	private void doResume() {
		if (isViewPrepared && isFirstResume) {
			isFirstResume = false;
			setEndStates();
		}
	}

	private void setCustomTransX(float value, View view) {
		// The offset uses the view's height, not its width: value 0.5 on a view 80 px high moves
		// it 40 px right.
		view.setTranslationX(view.getHeight() * value);
	}

	private void setCustomTransY(float value, View view) {
		// The negative sign moves the view up: value 1 on a view 120 px high gives translationY
		// -120, and value 0 gives 0.
		view.setTranslationY(view.getHeight() * value * -1);
	}

	private void anim1() {
		AnimatorSet animatorSet = new AnimatorSet();
		// Road1 and the shop fade in together while spring 1 drops the shop into place; when the
		// fades end, anim2 follows.
		ObjectAnimator a1 = ObjectAnimator.ofFloat(iv_wel2_road1, "alpha", 1);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(iv_wel2_shop, "alpha", 1);
		animatorSet.playTogether(a1, a2);
		animatorSet.setDuration(ANIM_INTERVAL);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mSpring1.setEndValue(0.0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				anim2();
			}
		});
		animatorSet.start();

	}

	private void anim2() {

		ObjectAnimator a1 = ObjectAnimator.ofFloat(iv_wel2_forest, "alpha", 1).setDuration(ANIM_INTERVAL);
		a1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The next step waits for spring 2 to settle rather than for the fade to end; a
				// new rest listener is added each time this runs.
				mSpring2.addListener(new SimpleSpringListener() {

					@Override
					public void onSpringAtRest(Spring spring) {
						anim3();
					}
				});
				mSpring2.setEndValue(0.0);
			}
		});
		a1.start();

	}

	private void anim3() {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator a1 = ObjectAnimator.ofFloat(iv_wel2_road2, "alpha", 1).setDuration(ANIM_INTERVAL);
		// The set ends when its longest child ends, so anim4 starts after the boy's 500 ms slide,
		// not after the 350 ms road fade.
		ObjectAnimator a4 = ObjectAnimator.ofFloat(iv_wel2_boy, "alpha", 1).setDuration(ANIM_INTERVAL + 150);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(iv_wel2_boy, "translationX", 0).setDuration(ANIM_INTERVAL + 150);

		animatorSet.playTogether(a1, a4, a2);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				anim4();
			}
		});
		animatorSet.start();
	}

	private void anim4() {
		ObjectAnimator a1 = ObjectAnimator.ofFloat(iv_wel2_computer, "alpha", 1).setDuration(ANIM_INTERVAL);
		a1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				anim5();
			}
		});
		a1.start();
	}

	private void anim5() {
		AnimatorSet animatorSet = new AnimatorSet();
		// These fades set no duration, so the animator's default duration applies.
		ObjectAnimator a4 = ObjectAnimator.ofFloat(iv_wel2_road3, "alpha", 1);
		ObjectAnimator a5 = ObjectAnimator.ofFloat(iv_wel2_injection, "alpha", 1);
		animatorSet.playTogether(a4, a5);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Slides the injection from half its height to the right back to its place.
				mSpring3.setEndValue(0.0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				anim6();
			}
		});
		animatorSet.start();
	}

	private void anim6() {
		// Final step; nothing is chained after it.
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator a4 = ObjectAnimator.ofFloat(iv_wel2_road4, "alpha", 1);
		ObjectAnimator a5 = ObjectAnimator.ofFloat(iv_wel2_money, "alpha", 1);
		animatorSet.setDuration(ANIM_INTERVAL);
		animatorSet.playTogether(a4, a5);
		animatorSet.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			doResume();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the update listeners along with any rest listeners that anim2 added, so the
		// springs stop driving the discarded views.
		mSpring1.removeAllListeners();
		mSpring2.removeAllListeners();
		mSpring3.removeAllListeners();
	}

}
