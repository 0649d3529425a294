/*
 * Shows a ListView whose top header is hidden by a negative top padding equal to its own measured
 * height, and reveals it by shrinking that padding as the finger drags down while the list is at
 * the top. onTouchEvent moves the state among DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING, using firstItemIndex, which onScroll keeps, to tell when the top is reached.
 * changeHeaderView draws the two settled looks, hidden or fully shown with the spinner. A refresh
 * stays shown until onRefreshComplete is called.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新的列表: 列表在顶部时继续下拉露出刷新头, 拉够头部高度后松手开始刷新并回调
 * OnRefreshListener.onRefresh(), 数据回来后调用 onRefreshComplete() 收起. onRefreshStart()
 * 不经下拉直接开始刷新. 第一个可见项变化时回调 OnFirstItemVisibleListener.onGoToTopAnim.
 */
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Pull states: DONE means the header is hidden, REFRESHING means it is fully shown, and the
	 * two middle values are used only while a finger is down.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headerView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	/**
	 * Measured once in init; it is both the hidden offset and the pull distance needed to reach
	 * RELEASE_TO_REFRESH.
	 */
	private int headerHeight;
	private int state = DONE;
	/**
	 * True from the point in a gesture where the list was at its top; only then do moves change
	 * the header. Cleared on up or cancel.
	 */
	private boolean isRecording = false;
	private int startY;
	/**
	 * Position of the first visible row as last reported to onScroll; 0 means the header row is
	 * the first row, so the list is at its top.
	 */
	private int firstItemIndex = 0;

	private OnRefreshListener refreshListener;
	private OnFirstItemVisibleListener firstItemVisibleListener;

	public ListViewEx(Context context) {
		super(context);
		init(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnFirstItemVisibleListener {
		/** index 为第一个可见项的位置, 0 表示列表在顶部 */
		void onGoToTopAnim(int index);
	}

	private void init(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		tipsTextView = new TextView(context);
		tipsTextView.setPadding(padding, padding, padding, padding);
		tipsTextView.setText("下拉刷新");
		headerView.addView(progressBar);
		headerView.addView(tipsTextView);
		// Measured with no limits before it is attached, so headerHeight is the natural height of
		// the text with its padding and the spinner.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Not selectable, so tapping the header does not count as an item click.
		addHeaderView(headerView, null, false);
		// The list registers itself for scroll events so firstItemIndex stays current; a later
		// setOnScrollListener call would replace this registration.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener) {
		firstItemVisibleListener = listener;
	}

	/** 直接进入刷新状态并通知刷新 */
	public void onRefreshStart() {
		state = REFRESHING;
		changeHeaderView();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The listener fires only when the first visible row changes, not on every scroll frame.
		if (firstVisibleItem != firstItemIndex && firstItemVisibleListener != null) {
			firstItemVisibleListener.onGoToTopAnim(firstVisibleItem);
		}
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0) {
				isRecording = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			int y = (int) event.getY();
			// A gesture that began below the top starts recording at the first move after the top
			// is reached, so the pull is measured from there and the header does not jump.
			if (!isRecording && firstItemIndex == 0) {
				isRecording = true;
				startY = y;
			}
			if (state != REFRESHING && isRecording) {
				// Only half the finger travel shows as header: a 120 px drag gives pulled 60; with
				// headerHeight 50 that is RELEASE_TO_REFRESH, while 80 px gives 40 and stays
				// PULL_TO_REFRESH.
				int pulled = (y - startY) / RATIO;
				if (pulled > 0) {
					state = pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					tipsTextView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
					// The top padding runs from -headerHeight (hidden) up through 0 and beyond, so
					// the header follows the finger; with pulled 60 and height 50 it is 10.
					headerView.setPadding(0, pulled - headerHeight, 0, 0);
					// Keeps the list pinned at its first row while the header grows.
					setSelection(0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release decides the outcome: far enough starts a refresh, not far enough collapses
			// the header, and a refresh already running is left as it is.
			if (state == RELEASE_TO_REFRESH) {
				onRefreshStart();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecording = false;
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working
		// alongside the pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		if (state == REFRESHING) {
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
		}
	}
}
