/*
 * Plays a one-time intro animation. After the first layout every image is hidden and the
 * businessman is shifted right. A chain of fades, each started from the previous step's end
 * callback, then reveals the house, the businessman with a frame animation, and the computer man.
 * Last come thirteen number images, one at a time in random order. The chain starts through
 * doResume, which onViewCreated and setUserVisibleHint can both call; numIvList is built by
 * resetAllStates and emptied by anim4 as it goes.
 */
package com.talnodex.userdefined.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.Collections;

public class WelFragment3 extends Fragment {
	private static final int ANIM_INTERVAL = 350;
	private ImageView wel_businessman;
	private ImageView wel3_computer_man;
	private ImageView wel3_number;
	private ImageView wel3_number_left1;
	private ImageView wel3_number_left2;
	private ImageView wel3_number_left3;
	private ImageView wel3_number_left4;
	private ImageView wel3_number_left5;
	private ImageView wel3_number_left6;
	private ImageView wel3_number_left7;
	private ImageView wel3_number_right1;
	private ImageView wel3_number_right2;
	private ImageView wel3_number_right3;
	private ImageView wel3_number_right4;
	private ImageView wel3_number_right5;
	private ImageView wel3_number_right6;
	private ImageView wel3_house;
	/**
	 * Queue for anim4, filled and shuffled by resetAllStates and consumed from the front as each
	 * image finishes fading in.
	 */
	private ArrayList<ImageView> numIvList;

	/**
	 * Cleared by the first doResume that proceeds, so the chain runs only once per fragment
	 * instance.
	 */
	private boolean isFirstResume = true;

	private boolean isViewPrepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.wel_fragment_3, container, false);
		wel3_number_left1 = (ImageView) inflate.findViewById(R.id.wel3_number_left1);
		wel3_number_left2 = (ImageView) inflate.findViewById(R.id.wel3_number_left2);
		wel3_number_left3 = (ImageView) inflate.findViewById(R.id.wel3_number_left3);
		wel3_number_left4 = (ImageView) inflate.findViewById(R.id.wel3_number_left4);
		wel3_number_left5 = (ImageView) inflate.findViewById(R.id.wel3_number_left5);
		wel3_number_left6 = (ImageView) inflate.findViewById(R.id.wel3_number_left6);
		wel3_number_left7 = (ImageView) inflate.findViewById(R.id.wel3_number_left7);
		wel3_number_right1 = (ImageView) inflate.findViewById(R.id.wel3_number_right1);
		wel3_number_right2 = (ImageView) inflate.findViewById(R.id.wel3_number_right2);
		wel3_number_right3 = (ImageView) inflate.findViewById(R.id.wel3_number_right3);
		wel3_number_right4 = (ImageView) inflate.findViewById(R.id.wel3_number_right4);
		wel3_number_right5 = (ImageView) inflate.findViewById(R.id.wel3_number_right5);
		wel3_number_right6 = (ImageView) inflate.findViewById(R.id.wel3_number_right6);
		wel3_computer_man = (ImageView) inflate.findViewById(R.id.wel3_computer_man);
		wel3_house = (ImageView) inflate.findViewById(R.id.wel3_house);
		wel3_number = (ImageView) inflate.findViewById(R.id.wel3_number);
		wel_businessman = (ImageView) inflate.findViewById(R.id.wel_businessman);

		// The reset waits for the first layout and removes its listener, so later layouts do not
		// hide the views mid-animation.
		ViewTreeObserver observer = wel3_house.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				wel3_house.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 脚本只执行一次
				resetAllStates();
			}
		});
		return inflate;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		isViewPrepared = true;
		// The hint may already be true before the view exists; checking here covers that case,
		// while setUserVisibleHint covers the later one.
		if (getUserVisibleHint()) {
			doResume();
		}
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
			// Together with the 100 ms post in setEndStates, the house starts fading about 150 ms
			// after doResume proceeds.
			wel3_house.postDelayed(new Runnable() {
				@Override
				public void run() {
					setEndStates();
				}
			}, 50);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void resetAllStates() {
		numIvList = new ArrayList<ImageView>();
		numIvList.add(wel3_number_left1);
		numIvList.add(wel3_number_left2);
		numIvList.add(wel3_number_left3);
		numIvList.add(wel3_number_left4);
		numIvList.add(wel3_number_left5);
		numIvList.add(wel3_number_left6);
		numIvList.add(wel3_number_left7);
		numIvList.add(wel3_number_right1);
		numIvList.add(wel3_number_right2);
		numIvList.add(wel3_number_right3);
		numIvList.add(wel3_number_right4);
		numIvList.add(wel3_number_right5);
		numIvList.add(wel3_number_right6);
		// Shuffling makes the numbers appear in a different sequence on each run.
		Collections.shuffle(numIvList);

		for (ImageView iv : numIvList) {
			iv.setAlpha(0);
		}
		wel3_computer_man.setAlpha(0);
		wel3_house.setAlpha(0);
		// GONE rather than alpha 0, so the view takes no layout space until anim3 makes it
		// visible.
		wel3_number.setVisibility(View.GONE);
		// Restores the frame-animation drawable that anim2 replaces with a still image, so a
		// replay can cast and start it again.
		wel_businessman.setImageResource(R.drawable.wel3_businessman);
		wel_businessman.setAlpha(0);
		// Starts 150 px to the right; anim2 slides it back to 0 while fading it in.
		wel_businessman.setTranslationX(150);
	}
	
	private void setEndStates() {
		wel3_house.postDelayed(new Runnable() {
			@Override
			public void run() {
				anim1();

			}
		}, 100);
	}

	protected void anim1() {
		ObjectAnimator a1 = ObjectAnimator.ofFloat(wel3_house, "alpha", 1).setDuration(ANIM_INTERVAL);
		a1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				anim2();
			}
		});
		a1.start();
	}

	protected void anim2() {

		// The cast needs the drawable set in resetAllStates, so resetAllStates must run before
		// each call of anim2.
		final AnimationDrawable animationDrawable = (AnimationDrawable) wel_businessman.getDrawable();

		AnimatorSet animatorSet = new AnimatorSet();
		// The fade and the slide share a 650 ms duration, and the frame animation runs only while
		// they play.
		ObjectAnimator a1 = ObjectAnimator.ofFloat(wel_businessman, "alpha", 1).setDuration(650);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(wel_businessman, "translationX", 0).setDuration(650);
		animatorSet.playTogether(a1, a2);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// 执行动画
				animationDrawable.start();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 停止动画
				animationDrawable.stop();
				wel_businessman.setImageResource(R.drawable.wel3_business_man_1);
				anim3();
			}
		});
		animatorSet.start();

	}

	protected void anim3() {
		ObjectAnimator a1 = ObjectAnimator.ofFloat(wel3_computer_man, "alpha", 1).setDuration(ANIM_INTERVAL);
		a1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The number view is shown before the individual number images start fading in.
				wel3_number.setVisibility(View.VISIBLE);
				anim4();
			}
		});
		a1.start();
	}

	protected void anim4() {
		// An empty or already consumed list starts nothing, which ends the chain.
		if (numIvList.size() > 0) {
			// Fades the head of the queue in 110 ms; all thirteen images take about 1430 ms in
			// total.
			ObjectAnimator a1 = ObjectAnimator.ofFloat(numIvList.get(0), "alpha", 1).setDuration(110);
			a1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// On end the head is removed and, if any remain, anim4 runs again for the new
					// head.
					if (numIvList.size() > 0) {
						numIvList.remove(0);
					} else {
						return;
					}
					if (numIvList.size() > 0) {
						anim4();
					} else {
						return;
					}
				}
			});
			a1.start();
		}
	}

	private void registListener() {
		// A press hides everything and rebuilds the shuffled queue, and a release replays the
		// chain; returning true on down keeps the following events coming.
		wel3_house.setOnTouchListener(new View.OnTouchListener() {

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

}
