/*
 * Shows a single-choice list in which each row displays one string from textList next to a radio
 * image. Only the row at selectedIndex is drawn checked. setSelectedIndex moves the check by
 * storing the new index and asking the list to redraw. Row views are recycled, and their child
 * views are cached in a ViewHolder stored as the view's tag.
 */
package com.talnodex.exreport.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

public class RadioListAdapter extends BaseAdapter {

	private List<String> textList;
	/**
	 * The index of the checked row. A value outside 0..size-1, for example -1, matches no
	 * position, so every row is drawn unchecked.
	 */
	private int selectedIndex;
	private LayoutInflater inflater; 
	
	public RadioListAdapter(List<String> textList, int selectedIndex, LayoutInflater inflater){
		this.textList = textList;
		this.selectedIndex = selectedIndex;
		this.inflater = inflater;
	}
	
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return textList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.radio_dialog_list_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.text_tv);
			holder.imageView = (ImageView)convertView.findViewById(R.id.radio_iv);
			convertView.setTag(holder);
		}
		
		// The holder is read back from the tag for both freshly inflated and recycled views, so
		// every row depends on the setTag call made when its view was created.
		holder = (ViewHolder)convertView.getTag();
		holder.textView.setText(textList.get(position));
		// Both images are set explicitly on every call, so a recycled row never keeps the checked
		// image from the position it showed before.
		holder.imageView.setImageResource(position == selectedIndex ? 
				R.drawable.checkbox_select : R.drawable.checkbox_normal);
		return convertView;
	}
	
	class ViewHolder{
		TextView textView;
		ImageView imageView;
	}

}
