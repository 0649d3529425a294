/*
 * Builds each child's background once inflation finishes, so only buttons declared in the layout
 * get the segmented look; a button added later keeps its own background. Each background is a
 * state list of two rounded rectangles sharing one blue stroke.
 */
package com.talnodex.exreport.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A horizontal row of radio buttons drawn as one segmented control: the outer corners of the first
 * and last buttons are rounded, and the checked button is filled.
 */
public class SegmentedRadioGroup extends RadioGroup {

	private static final int COLOR = Color.parseColor("#3399FF");

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		changeButtonsImages();
	}

	private void changeButtonsImages() {
		int count = getChildCount();
		// Corner radius of 6 dp in pixels, e.g. 12 px at density 2.
		float r = 6 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			float left = i == 0 ? r : 0;
			float right = i == count - 1 ? r : 0;
			// Corner pairs run top-left, top-right, bottom-right, bottom-left, so the first child
			// rounds its left side and the last child its right side; with one child both sides
			// get r.
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable background = new StateListDrawable();
			// The checked state goes in first because a state list uses the first matching entry,
			// and the empty set that follows matches every state.
			background.addState(new int[] { android.R.attr.state_checked }, segment(radii, true));
			background.addState(new int[] {}, segment(radii, false));
			View child = getChildAt(i);
			child.setBackgroundDrawable(background);
		}
	}

	private GradientDrawable segment(float[] radii, boolean checked) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(radii);
		d.setColor(checked ? COLOR : Color.WHITE);
		// Stroke width of one dp, truncated to whole pixels, e.g. 1 px at density 1.5.
		d.setStroke((int) getResources().getDisplayMetrics().density, COLOR);
		return d;
	}
}
