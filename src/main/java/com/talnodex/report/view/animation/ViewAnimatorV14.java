/*
 * Wraps a ValueAnimator running from 0 to 1 for the given duration and forwards its callbacks to
 * one listener: start, then an update each frame with fraction, value and play time, then either
 * finished or cancel.
 */
package com.talnodex.report.view.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * Runs a 0..1 animation (API 14 ValueAnimator) and reports its start, each frame, its end and a
 * cancel to a ViewAnimationListener.
 */
public class ViewAnimatorV14 {

	private final ViewAnimationListener listener;
	private ValueAnimator animator;

	public ViewAnimatorV14(ViewAnimationListener listener) {
		this.listener = listener;
	}

	public boolean isAnimationStarted() {
		// Reports on the animator from the latest startAnimation call only; false before the first
		// call.
		return animator != null && animator.isStarted();
	}

	public void startAnimation(long duration) {
		// Each call builds a new animator with its own listeners.
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast holds because the animator was made with ofFloat.
				listener.onAnimationUpdate(animation.getAnimatedFraction(),
						(Float) animation.getAnimatedValue(), animation.getCurrentPlayTime());
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			// ValueAnimator still calls onAnimationEnd after onAnimationCancel; this flag keeps a
			// cancelled run from also reporting onAnimationFinished.
			private boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStarted(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					listener.onAnimationFinished();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
				listener.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animator.start();
	}
}
