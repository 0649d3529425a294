/*
 * Reorders and scrolls chart cards. Swapping two items exchanges them in the adapter's list,
 * refreshes the list, and then scrolls the moved item toward the middle.
 */
package com.talnodex.report.firstpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FirstPageReportListView extends ListView {
	private ChartDataAdapter adapter;

	public FirstPageReportListView(Context context) {
		super(context);
	}

	public FirstPageReportListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstPageReportListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a ChartDataAdapter, or this cast throws.
		this.adapter = (ChartDataAdapter) adapter;
	}

	public void swapListViewItemAnimation(final int oldPosition,
			final int newPosition) {
		exchangeChartItemList(adapter, oldPosition, newPosition);
		adapter.notifyDataSetChanged();
		// Posted so scrolling waits for a later pass of the UI thread, after the refresh.
		post(new Runnable() {

			public void run() {
				scrollToMiddle(newPosition);
			}
		});

	}

	private void exchangeChartItemList(ChartDataAdapter adapter,
			int index0, int index1) {
		ArrayList<ChartItem> list = adapter.getList();
		ChartItem item0 = list.get(index0);
		list.set(index0, list.get(index1));
		list.set(index1, item0);
	}

	/**
	 * 滚动图成到屏幕的合适位置
	 */
	public void scrollToMiddle(int position) {

		// 被点击选中的图表
		final View posChild = adapter.getItem(position).getView();
		if (posChild == null) {
			return;
		}

		// 计算上部视图到屏幕最上端的高度(需要包括头部图表的高度,以及上间隔的高度)
		int upHeight = 0;
		int dividerHeight = this.getDividerHeight();
		// Items whose view is null add nothing, not even a divider.
		for (int i = 0; i < position; i++) {
			View upItem = adapter.getItem(i).getView();// 靠上的图表
			if (upItem != null) {
				upHeight = upHeight + upItem.getHeight() + dividerHeight;
			}
		}
		upHeight = upHeight + dividerHeight;

		int childCount = adapter.getCount();
		// 计算下部视图到屏幕最下端的高度
		int downHeight = 0;
		for (int i = childCount - 1; i > position; i--) {
			View downItem = adapter.getItem(i).getView();
			if (downItem != null) {
				downHeight = downHeight + downItem.getHeight() + dividerHeight;
			}
		}

		// 调整到中间的高度
		int pos = this.getHeight() / 2 - posChild.getHeight() / 2;
		// 调整到中间可能由于上下空间的不足而调整至上下空间边上
		if (pos >= upHeight) {
			// 调整到最上端
			pos = upHeight;
		} else if (pos >= downHeight) {
			// 调整到最下端
			pos = this.getHeight() - downHeight - posChild.getHeight();
		}

		// pos is the offset from the list's top. For example, a 1000 px list and a 200 px card
		// give 400; with only 150 px above the card, 400 >= 150, so the card sits at 150 instead.
		this.smoothScrollToPositionFromTop(getHeaderViewsCount() + position,
				pos, 400);

		// Invalidates the card at 510 ms, after the 400 ms scroll has finished.
		postDelayed(new Runnable() {

			public void run() {
				posChild.invalidate();
			}
		}, 410 + 100);
	}

}
