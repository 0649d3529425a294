/*
 * Shows CasListItem names, one TextView per row, over a list shared with the caller by reference.
 * setData swaps that list, and clear empties it in place.
 */
package com.talnodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.CasListItem;

import java.util.List;

/**
 * 级联下拉列表的一级：每行是显示名称的 TextView(DropdownList 取行视图的文字作为选中值)
 */
public class CasListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CasListItem> data;

	public CasListAdapter(LayoutInflater inflater, List<CasListItem> data) {
		this.inflater = inflater;
		this.data = data;
	}

	/**
	 * 替换数据，之后需调用 notifyDataSetChanged
	 */
	public void setData(List<CasListItem> data) {
		this.data = data;
	}

	/**
	 * Empties the caller's list too, since data is the same object.
	 */
	public void clear() {
		data.clear();
	}

	public int getCount() {
		return data.size();
	}

	public CasListItem getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of item_caslist must be a TextView; a recycled row is reused and only its text
		// changes.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(R.layout.item_caslist, null);
		}
		view.setText(data.get(position).getName());
		return view;
	}
}
