/*
 * Draws a Gallery as a cover flow. With static transformations enabled, the framework asks
 * getChildStaticTransformation for a matrix for each child. That method scales and turns the child
 * by how far its centre lies from the gallery's centre, measured in child widths. One Camera is
 * reused for every child.
 */
package com.talnodex.customwidget.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 报表画廊: 横向滑动的 Gallery, 居中的一项正常大小, 两侧的项按离中心的距离缩小并略向内侧
 * 转动, 形成封面流的效果.
 */
@SuppressWarnings("deprecation")
public class GalleryView extends Gallery {

	/** 离中心一个项宽时缩小到的比例 */
	private static final float MIN_SCALE = 0.8f;
	/**
	 * Degrees of turn around the vertical axis for a child one full width off centre.
	 */
	private static final int MAX_ROTATION = 30;

	private final Camera mCamera = new Camera();

	public GalleryView(Context context) {
		super(context);
		// Without this flag the framework never calls getChildStaticTransformation, so no child
		// would be scaled or turned.
		setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int childWidth = child.getWidth();
		// A child not yet laid out has width 0. Returning false leaves it untransformed and avoids
		// dividing by zero below.
		if (childWidth == 0) {
			return false;
		}
		float galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
				+ getPaddingLeft();
		float childCenter = child.getLeft() + childWidth / 2f;
		// Offset in child widths, clamped to -1..1. A 200 px child whose centre is 100 px right of
		// the gallery centre gets 0.5, which gives scale 1 - 0.2 * 0.5 = 0.9 and a turn of -15
		// degrees. Children further out stay at 0.8 and 30 degrees.
		float offset = Math.max(-1f, Math.min(1f, (childCenter - galleryCenter) / childWidth));
		float scale = 1f - (1f - MIN_SCALE) * Math.abs(offset);

		Matrix matrix = t.getMatrix();
		// save and restore keep rotations from piling up on the shared Camera from one child to
		// the next.
		mCamera.save();
		mCamera.rotateY(-offset * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before the rotation, and back after the scale, makes the
		// child turn and shrink about its own centre instead of its top-left corner.
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
