package com.talnodex.report.firstpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Rows of the first page report list, one ChartItem each. A row view is built by the item's
 * initViews the first time and then reused by items of the same type, which bind it in getView.
 */
public class ChartDataAdapter extends BaseAdapter {

	/** One view type for each ChartItem.TYPE_ value, 0 to 3. */
	private static final int VIEW_TYPE_COUNT = 4;

	private Context mContext;
	private ArrayList<ChartItem> mList;

	public ChartDataAdapter(Context context, ArrayList<ChartItem> list) {
		mContext = context;
		mList = list;
	}

	public ArrayList<ChartItem> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ChartItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getItemType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChartItem item = mList.get(position);
		if (convertView == null) {
			item.initViews(mContext);
			convertView = item.getView();
		}
		// The row carries its index: the card buttons and the move animation read it back
		// (ReportFragment.clickCards, onAnimationFinished).
		convertView.setTag(position);
		return item.getView(convertView, position);
	}
}
