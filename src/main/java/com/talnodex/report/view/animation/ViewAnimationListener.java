/*
 * Receives an animation's progress updates, start, finish and cancellation; only the start
 * callback gets the Animator itself.
 */
package com.talnodex.report.view.animation;

import android.animation.Animator;

public interface ViewAnimationListener {

    void onAnimationUpdate(float fraction, float value, long animationTime);

	void onAnimationFinished();

    void onAnimationStarted(Animator animation);

	void onAnimationCancel();

}
