/*
 * Backs an AutoCompleteTextView with a list of items, each shown and matched by String.valueOf.
 * The adapter never changes allData. Each filter run builds a new list of matches, and
 * publishResults swaps it in as data, which getCount, getItem, getView and getData all read. A
 * clicked position must therefore be looked up in getData, not in the list given to the
 * constructor.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norrero.orderlistlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView 的联想适配器：输入的文字包含在某项的 toString 中即列出该项。
 * getData returns the items now shown, so a clicked position indexes it.
 */
public class AutoCompleteAdapter<T> extends android.widget.BaseAdapter implements Filterable {
	private Context context;
	private List<T> allData;
	private List<T> data;
	private Filter filter;

	public AutoCompleteAdapter(Context context, List<T> data) {
		this.context = context;
		// A null list becomes empty, and the shown list starts as a copy holding every item.
		this.allData = data == null ? new ArrayList<T>() : data;
		this.data = new ArrayList<T>(this.allData);
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_autocomplete_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(String.valueOf(data.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					// Matching is a case-sensitive substring test on the trimmed input, so "12"
					// matches "A12B". A null or blank constraint keeps every non-null item, and
					// null items are always dropped.
					String key = constraint == null ? "" : constraint.toString().trim();
					for (T item : allData) {
						if (item != null && String.valueOf(item).contains(key)) {
							result.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// With no matches the data set is reported invalidated instead of changed.
					data = (List<T>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return String.valueOf(resultValue);
				}
			};
		}
		return filter;
	}
}
