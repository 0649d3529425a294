/*
 * Lists GrayPoint records as rows showing department, name and a gray-point percentage, with
 * alternating row backgrounds. The constructor replaces a null list with an empty one, and
 * setTables swaps in a new list read by later calls. Tapping a row's department text shows that
 * department in a short toast. Each row's views are cached in a ViewHolder tag and rebound in full
 * on every getView call.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.GrayPoint;

import java.util.ArrayList;
import java.util.List;

public class GrayPointSortAdapter extends BaseAdapter {
	private List<GrayPoint> tables = null;
	private LayoutInflater inflat = null;
	private Context context;

	public GrayPointSortAdapter(List<GrayPoint> list, Context ctx) {
		// Replacing null with an empty list makes getCount return 0; setTables stores its argument
		// as is.
		tables = list == null ? new ArrayList<GrayPoint>() : list;
		inflat = LayoutInflater.from(ctx);
		context = ctx;
	}

	public List<GrayPoint> getTables() {
		return tables;
	}

	public void setTables(List<GrayPoint> tables) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflat.inflate(R.layout.graypoint_sort_listview, null);
			viewHolder.dept = (TextView) convertView.findViewById(R.id.gray_sort_list_dept);
			viewHolder.name = (TextView) convertView.findViewById(R.id.gray_sort_list_name);
			viewHolder.gray = (TextView) convertView.findViewById(R.id.gray_sort_list_gray);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position % 2 == 1) {
			convertView.setBackgroundResource(R.color.isHoliday_BgColor);
		} else {
			convertView.setBackgroundResource(R.color.summary_item_bg);
		}
		viewHolder.dept.setText(tables.get(position).getDepartment());
		// The listener is reset on each bind so a recycled row's toast shows the department at its
		// current position.
		viewHolder.dept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, tables.get(position).getDepartment(), Toast.LENGTH_SHORT).show();
			}
		});
		viewHolder.name.setText(tables.get(position).getName());
		// The string "---" is shown as "无"; any other value gets "%" appended, e.g. "12.5" becomes
		// "12.5%". getGrayPoint must be non-null, since equals is called on it.
		if(tables.get(position).getGrayPoint().equals("---")){
			viewHolder.gray.setText("无");
		}else{
			viewHolder.gray.setText(tables.get(position).getGrayPoint() + "%");
		}
		return convertView;
	}

	class ViewHolder {
		TextView dept;
		TextView name;
		TextView gray;
	}

}
