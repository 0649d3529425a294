/*
 * Shows one row per visit point entry with department, name and visit count, alternating two
 * background colours by position. The list given to the constructor or setTables is read on every
 * call, and a null constructor argument becomes an empty list so getCount returns 0.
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

import com.talnodex.dao.VisitPoint;

import java.util.ArrayList;
import java.util.List;

public class VisitPointSortAdapter extends BaseAdapter {
    private List<VisitPoint> tables=null;//集合
    private LayoutInflater inflat=null;//控制描述
    private Context context;
    public VisitPointSortAdapter(List<VisitPoint> tables,Context context) {
        this.tables = tables==null?new ArrayList<VisitPoint>():tables;
        this.inflat = LayoutInflater.from(context);
        this.context=context;
    }
    public List<VisitPoint> getTables() {
        return tables;
    }
    public void setTables(List<VisitPoint> tables) {
        this.tables = tables;
    }
    public int getCount() {
        return tables.size();
    }
    public Object getItem(int position) {
        return tables.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView = inflat.inflate(R.layout.graypoint_sort_listview, null);
            viewHolder.dept = (TextView) convertView.findViewById(R.id.gray_sort_list_dept);
            viewHolder.name = (TextView) convertView.findViewById(R.id.gray_sort_list_name);
            viewHolder.gray = (TextView) convertView.findViewById(R.id.gray_sort_list_gray);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // Both branches set a colour because a recycled row would otherwise keep the previous
        // position's background; odd positions get isHoliday_BgColor, even ones summary_item_bg.
        if (position % 2 == 1)
            convertView.setBackgroundResource(R.color.isHoliday_BgColor);

        else {
            convertView.setBackgroundResource(R.color.summary_item_bg);
        }
        viewHolder.dept.setText(tables.get(position).getDepartment());
        // A new listener is attached on each bind so the toast shows the department of the
        // position this row currently holds.
        viewHolder.dept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, tables.get(position).getDepartment(), Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.name.setText(tables.get(position).getName());
        // The marker "---" means no value and is shown as 无; getVisitPoint must return a non-null
        // string here, or equals throws.
        if(tables.get(position).getVisitPoint().equals("---")){
            viewHolder.gray.setText("无");
        }else{
            viewHolder.gray.setText(tables.get(position).getVisitPoint()+"");
        }
        return convertView;
    }
    class ViewHolder {
        TextView dept=null;
        TextView name=null;
        TextView gray=null;
    }
}
