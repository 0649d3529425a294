/*
 * Binds SummaryTable rows into a list, one name cell and three percentage cells (gray, blue, red)
 * per row. getView inflates summary_table_listview, caches its TextViews in a ViewHolder tag,
 * stripes backgrounds by row parity and rebinds text on each call. Taps on a name go to the
 * optional SummaryNameIterface with the row position, so the host decides what the next level
 * shows.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.SummaryTable;

import java.util.ArrayList;
import java.util.List;

public class SummaryTableAdapter extends BaseAdapter {
	private List<SummaryTable> tables = null;
	private LayoutInflater inflat = null;
	/**
	 * Set by the host; showNextLevel receives the adapter position of the tapped name.
	 */
	public interface SummaryNameIterface{
		public void showNextLevel(int index);
		}
	
	private SummaryNameIterface sumaryInterFace = null;
	
	public SummaryTableAdapter(List<SummaryTable> list , Context ctx){
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.tables = list == null ? new ArrayList<SummaryTable>() : list;
		inflat = LayoutInflater.from(ctx);
	}
	
	
	
	public SummaryNameIterface getSumaryInterFace() {
		return sumaryInterFace;
	}



	public void setSumaryInterFace(SummaryNameIterface sumaryInterFace) {
		this.sumaryInterFace = sumaryInterFace;
	}



	class ViewHolder{
		TextView name = null;
		TextView gray = null;
		TextView blue = null;
		TextView red = null;
	}
	
	public List<SummaryTable> getTables() {
		return tables;
	}



	public void setTables(List<SummaryTable> tables) {
		this.tables = tables;
	}



	@Override
	public int getCount() {
		return tables.size();
	}

	@Override
	public Object getItem(int position) {
		return tables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflat.inflate(R.layout.summary_table_listview, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.sum_table_list_name);
			viewHolder.gray = (TextView) convertView.findViewById(R.id.sum_table_list_gray);
			viewHolder.blue = (TextView) convertView.findViewById(R.id.sum_table_list_blue);
			viewHolder.red = (TextView) convertView.findViewById(R.id.sum_table_list_red);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Odd positions get isHoliday_BgColor and even ones summary_item_bg. Both branches set a
		// colour because a recycled view keeps the previous row's background.
		if(position%2 == 1){
			convertView.setBackgroundResource(R.color.isHoliday_BgColor);
		}else{
			convertView.setBackgroundResource(R.color.summary_item_bg);
		}
		
		// 添加员工数
		if(tables.get(position).getType().equals("0") || tables.get(position).getName().equals("合计")){
			viewHolder.name.setText(tables.get(position).getName()+"("+tables.get(position).getEmployeeCount()+")");
		}else{
			viewHolder.name.setText(tables.get(position).getName());
		}
		// A new listener is attached on each bind, so a recycled view reports its current
		// position.
		viewHolder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sumaryInterFace != null){
					sumaryInterFace.showNextLevel(position);
				}
			}
		});
		
		// If any one of the three values is "---", all three cells show "无". Otherwise each value
		// gets a "%" suffix.
		if(tables.get(position).getGrayPoint().equals("---") 
				|| tables.get(position).getBluePoint().equals("---")
				|| tables.get(position).getRedPoint().equals("---") ){
			viewHolder.gray.setText("无");
			viewHolder.blue.setText("无");
			viewHolder.red.setText("无");
		}else{
			viewHolder.gray.setText(tables.get(position).getGrayPoint() + "%");
			viewHolder.blue.setText(tables.get(position).getBluePoint() + "%");
			viewHolder.red.setText(tables.get(position).getRedPoint() + "%");
		}
		return convertView;
	}

}
