/*
 * Holds a row view for BaseAdapter, which creates one per inflated row.
 */
package com.norrero.orderlistlib.adapter;

import android.view.View;

/**
 * BaseAdapter 的行视图持有者，子类在构造时查找行内的控件
 */
public class ViewHolder {
	public View itemView;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}
}
