/*
 * Wraps a GestureDrawline in a square ViewGroup: the constructor adds it as the only child,
 * onMeasure makes both square, and onLayout fills the square with it. setParentView adds the
 * square to a page container.
 */
package com.talnodex.userdefined.gesture;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 手势密码区域: 一个正方形容器, 内含九宫格绘制视图 GestureDrawline. setParentView 把它放进
 * 页面给出的容器, 边长取容器宽度.
 */
public class GestureContentView extends ViewGroup {

	private final GestureDrawline gestureDrawline;

	/**
	 * @param isVerify 为 true 时校验 passWord, 否则把绘制结果交给 onGestureCodeInput
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(gestureDrawline);
	}

	public void setParentView(ViewGroup parent) {
		// Before the parent is laid out its width is 0, so the screen width is used instead.
		int width = parent.getWidth() > 0 ? parent.getWidth()
				: getResources().getDisplayMetrics().widthPixels;
		// Equal width and height make the layout square from the start.
		parent.addView(this, new ViewGroup.LayoutParams(width, width));
	}

	/** delayTime 毫秒后清除已画的图案 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(width, height);
		// An unbounded height arrives with size 0, so the width alone sets the side.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		}
		setMeasuredDimension(size, size);
		// The child gets exactly the same square, so the grid cells stay square.
		gestureDrawline.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positioned in local coordinates, so the child covers the whole container wherever it
		// sits.
		gestureDrawline.layout(0, 0, r - l, b - t);
	}
}
