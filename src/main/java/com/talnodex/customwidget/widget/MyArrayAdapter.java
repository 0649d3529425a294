/*
 * Serves a list that can be narrowed by substring. The full items live in a fixed list, and a
 * filter made on first use builds the matching sublist and swaps it in as the shown list. getCount
 * and getItem read only the shown list, so the views the base adapter builds follow the last
 * filter result.
 */
package com.talnodex.customwidget.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入联想用的适配器: 与 ArrayAdapter 相同地显示各项的 toString(), 但过滤时只要文字中
 * 含有输入内容(不区分大小写)就保留, 而不只是开头相同, 适合按中文名称中间的字查找.
 * resource 布局的根视图须为 TextView.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	private final List<T> mOriginalValues;
	private List<T> mShownValues;
	private Filter mFilter;

	public MyArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		// Arrays.asList gives a fixed-size view of the array. This list is never changed: each
		// filter pass reads from it, and only mShownValues is swapped.
		mOriginalValues = Arrays.asList(objects);
		mShownValues = mOriginalValues;
	}

	@Override
	public int getCount() {
		return mShownValues.size();
	}

	@Override
	public T getItem(int position) {
		return mShownValues.get(position);
	}

	@Override
	public Filter getFilter() {
		// One filter instance is made on first use and reused after that.
		if (mFilter == null) {
			mFilter = new ContainsFilter();
		}
		return mFilter;
	}

	private class ContainsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<T> values = new ArrayList<T>();
			// A null or empty query restores every item.
			if (constraint == null || constraint.length() == 0) {
				values.addAll(mOriginalValues);
			} else {
				// Both sides are lowercased with the default locale. For the items "Beijing Farm"
				// and "Tianjin", the query "JING" keeps only "Beijing Farm".
				String key = constraint.toString().toLowerCase();
				for (T value : mOriginalValues) {
					// null items never match a non-empty query.
					if (value != null && value.toString().toLowerCase().contains(key)) {
						values.add(value);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter runs performFiltering off the main thread and this method on it, so the shown
			// list is only replaced on the UI thread.
			mShownValues = (List<T>) results.values;
			// With no matches, the adapter is reported invalid instead of changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
