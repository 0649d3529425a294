/*
 * setAdapter registers a DataSetObserver that requests a new layout on changes. onLayout throws
 * away all children and asks the adapter for fresh views, placing them left to right shifted by
 * -scrollX, and records the total width. Touches go to a GestureDetector: a drag calls scrollBy,
 * which clamps scrollX against that width and lays out again, and a tap looks for the child under
 * the finger.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: an AdapterView that lays its adapter's items out in one row and scrolls sideways
 * with the finger. Items are built again on each layout (short lists, e.g. the picked heads).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels scrolled from the left edge, kept between 0 and contentWidth minus the view width.
	 */
	private int scrollX;
	/**
	 * The summed width of all items, written at the end of each layout and read by scrollBy.
	 */
	private int contentWidth;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final GestureDetector gestures;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is required for the detector to go on to report scrolls
				// and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so content moves left as
				// scrollX grows.
				scrollBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Children are added in adapter order from 0, so the child index i is also the
					// adapter position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						OnItemClickListener listener = getOnItemClickListener();
						if (listener != null) {
							listener.onItemClick(HorizontalListView.this, child, i, adapter.getItemId(i));
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The observer is moved from the old adapter to the new one, and the scroll restarts at 0.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			// A child's left edge is already offset by -scrollX, so adding it scrolls that item to
			// the left edge, clamped like any scroll.
			scrollBy(child.getLeft());
		}
	}

	private void scrollBy(int dx) {
		// For example, with a contentWidth of 300 and a view width of 200, scrollX stays between 0
		// and 100. Content narrower than the view cannot scroll at all.
		int max = Math.max(0, contentWidth - getWidth());
		scrollX = Math.max(0, Math.min(max, scrollX + dx));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		int x = -scrollX;
		int height = bottom - top;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null for the convert view means a new view is built for every item on every
			// layout.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// Width is unspecified so each item takes its natural width, while its height is
			// capped at the row height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// x ends at the total width minus scrollX, so adding scrollX back gives the full width.
		// For example, three 100 px items with scrollX 50 end at x 250, so contentWidth is 300.
		contentWidth = x + scrollX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
