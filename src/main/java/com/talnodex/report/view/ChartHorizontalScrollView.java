/*
 * Wraps one chart view in a horizontal scroller and picks the chart kind from the styled attribute
 * ChartType. "barChart" builds a BarView, "lineChart" builds a LineView, and any other value
 * leaves the scroller with no child. Taps and long presses on the chart go to an
 * InOnclickListener, and each horizontal scroll reports this view's index and new x offset to an
 * OnscrollPosListener. After data is set, the view scrolls to one end once queued layout has run.
 * The scroll offset is saved with the superclass state in a Bundle and restored from it.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import cn.talnodex.fuda.salemap.R;

/**
 * 可滚动横向排列图表
 */
public class ChartHorizontalScrollView extends HorizontalScrollView {

	private static final String INSTANSE_STATE = "INSTANSE_STATE";

	private static final String SCROLL_POS = "SCROLL_POS";
	/**
	 * Read from the second ChartType attribute. When true, the line chart starts at its right end
	 * and every setMainData scrolls right.
	 */
	private boolean fullScroll;
	public static final String LINE_CHART_TYPE = "lineChart";
	public static final String BAR_CHART_TYPE = "barChart";
	private ChartData mainData;
	private ChartView chartView;
	/**
	 * Holds the last offset passed to setMainData or reported by onScrollChanged;
	 * onSaveInstanceState reads getScrollX instead.
	 */
	private int scrollPos;
	private String chartType;
	private InOnclickListener inOnclickListener;
	private int index;
	private OnscrollPosListener scrollPosListener;

	public ChartHorizontalScrollView(Context context) {
		this(context, null);
	}

	public ChartHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);

	}

	public ChartHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ChartType, defStyle, 0);
		// Indexes 0 and 1 follow the attribute order of R.styleable.ChartType. A missing type
		// yields null, so neither branch adds a chart.
		chartType = ta.getString(0);
		fullScroll=ta.getBoolean(1, false);
		ta.recycle();
		if (BAR_CHART_TYPE.equals(chartType)) {
			chartView = new BarView(context, attrs, defStyle);
			// The bar chart wraps its content in both directions, while the line chart below fills
			// the scroller's height.
			FrameLayout.LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(chartView, lp);
		} else if (LINE_CHART_TYPE.equals(chartType)) {
			chartView = new LineView(context, attrs, defStyle);
			FrameLayout.LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addView(chartView, lp);
			if(fullScroll){
				fullScrollDelay50(View.FOCUS_RIGHT);
			}
		}
		// The listeners are attached only when a chart was built; with no chart, getChartView
		// returns null.
		if (chartView != null) {
			chartView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (inOnclickListener != null) {
						inOnclickListener.inOnClick();
					}
				}
			});
			chartView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (inOnclickListener != null) {
						inOnclickListener.inOnLongClick();
					}
					// Returning true consumes the long press, so no normal click follows it.
					return true;
				}
			});
		}
	}

	public ChartView getChartView() {
		return chartView;
	}

	/**
	 * Does nothing beyond storing the values when no chart view exists. Otherwise mainData must be
	 * non-null, because isBeginToLast is read from it.
	 */
	public void setMainData(ChartData mainData, int scrollPos) {
		this.mainData = mainData;
		this.scrollPos = scrollPos;
		if (chartView != null) {
			chartView.setMainData(this.mainData);
			// 设置完数据后滚动到最右端或最左端
			if (mainData.isBeginToLast()||fullScroll) {
				fullScrollDelay50(View.FOCUS_RIGHT);
			} else {
				fullScrollDelay50(View.FOCUS_LEFT);
			}
		}
	}

	/**
	 * Posting defers the scroll until after queued layout, so fullScroll works against the chart's
	 * new width rather than the old one.
	 */
	private void fullScrollDelay50(final int direction) {
		// 等布局完成后再滚动
		this.post(new Runnable() {
			@Override
			public void run() {
				if (direction == View.FOCUS_RIGHT) {
					fullScroll(FOCUS_RIGHT);
				} else {
					fullScroll(FOCUS_LEFT);
				}
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Records the offset before notifying the listener, so the stored position matches what
		// was reported.
		scrollPos = l;
		if (scrollPosListener != null) {
			scrollPosListener.scrollInX(index, l);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Stores the live scroll offset next to the superclass state under separate keys, so
		// onRestoreInstanceState can split them again.
		bundle.putInt(SCROLL_POS, this.getScrollX());
		bundle.putParcelable(INSTANSE_STATE, super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			int scrollPos = bundle.getInt(SCROLL_POS);
			// Restores the horizontal offset only, then hands the wrapped state back to the
			// superclass.
			scrollTo(scrollPos, 0);
			super.onRestoreInstanceState(bundle.getParcelable(INSTANSE_STATE));
			return;
		}
		super.onRestoreInstanceState(state);
	}

	public interface InOnclickListener {
		public void inOnClick();

		public void inOnLongClick();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public interface OnscrollPosListener {
		public void scrollInX(int index, int x);
	}

	public void setScrollPosListener(OnscrollPosListener scrollPosListener) {
		this.scrollPosListener = scrollPosListener;
	}

	public void setInOnclickListener(InOnclickListener inOnclickListener) {
		this.inOnclickListener = inOnclickListener;
	}

}
