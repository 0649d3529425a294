/*
 * Implements each of the four ViewAnimationListener callbacks with an empty body, for use wherever
 * a listener is required but nothing should happen.
 */
package com.talnodex.report.view.animation;

import android.animation.Animator;

public class DummyViewAnimationListener implements ViewAnimationListener {

    @Override
	public void onAnimationUpdate(float fraction, float value, long animationTime) {

	}

	@Override
	public void onAnimationFinished() {

	}

	@Override
	public void onAnimationStarted(Animator animation) {

	}

	@Override
	public void onAnimationCancel() {

	}


}
