/*
 * Binds summary rows showing a name, a visit count, a day count and the average visits per day,
 * with rows alternating background colours. A click on the name passes the row position to the
 * registered SummaryNameIterface so the caller can open the next level; with no listener set the
 * click does nothing. The count fields arrive as strings and are parsed again on every bind.
 */
package com.talnodex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitSummaryTable;

import java.util.ArrayList;
import java.util.List;

public class VisitSummaryAdapter extends BaseAdapter {
    private List<VisitSummaryTable> tables=null;//集合
    private LayoutInflater inflat=null;//控制描述

    public VisitSummaryAdapter(List<VisitSummaryTable> tables,Context context) {
        this.tables = tables==null?new ArrayList<VisitSummaryTable>():tables;
        this.inflat = LayoutInflater.from(context);
    }

    private SummaryNameIterface sumaryInterFace=null;
    public SummaryNameIterface getSumaryInterFace() {
        return sumaryInterFace;
    }

    public void setSumaryInterFace(SummaryNameIterface sumaryInterFace) {
        this.sumaryInterFace = sumaryInterFace;
    }

    public List<VisitSummaryTable> getTables() {
        return tables;
    }

    public void setTables(List<VisitSummaryTable> tables) {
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

    @SuppressLint("DefaultLocale")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView = inflat.inflate(R.layout.visit_table_listview, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.sum_table_list_name);
            viewHolder.gray = (TextView) convertView.findViewById(R.id.sum_table_list_gray);
            viewHolder.blue = (TextView) convertView.findViewById(R.id.sum_table_list_blue);
            viewHolder.allDay = (TextView) convertView.findViewById(R.id.sum_table_list_allday);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        if (position % 2 == 1)
            convertView.setBackgroundResource(R.color.isHoliday_BgColor);

        else {
            convertView.setBackgroundResource(R.color.summary_item_bg);
        }
        // The employee count is appended only when type is "0" or the row is the 合计 total row,
        // e.g. name "A" with count 12 gives "A(12)"; all other rows show the bare name.
        if(!tables.get(position).getType().equals("0")&&!tables.get(position).getName().equals("合计")){
            viewHolder.name.setText(tables.get(position).getName());
        }else{
            viewHolder.name.setText(tables.get(position).getName()+"("+
                    tables.get(position).getEmployeeCount()+")");
        }
        viewHolder.name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(sumaryInterFace!=null){
                    sumaryInterFace.showNextLevel(position);
                }
            }
        });
        // Either field being "---" fills all three numeric cells with 无 before any parsing is
        // attempted.
        if(tables.get(position).getVisitPoint().equals("---")||tables.get(position).getAllDay().equals("---")){
            viewHolder.gray.setText("无");
            viewHolder.allDay.setText("无");
            viewHolder.blue.setText("无");
        }else{
            // visitPoint must be an integer string and allDay a float string, or parsing throws.
            int visit=Integer.parseInt(tables.get(position).getVisitPoint());
            float day=Float.parseFloat(tables.get(position).getAllDay());
            // A zero day count would divide by zero, so the day and average cells show 无 while the
            // visit count is still shown.
            if(day!=0){
                // Rounds to one decimal: 7 visits over 3 days gives 7/3*10 = 23.33, rounded to 23,
                // then 2.3.
                float averrage=Math.round(visit/day*10)/10f;
                viewHolder.allDay.setText((int)day+"");
                viewHolder.gray.setText(visit+"");
                // Whole averages drop the decimal, e.g. 6 visits over 3 days gives 2.0, shown as
                // "2".
                if(averrage%1==0){
                    viewHolder.blue.setText((int)averrage+"");
                }else{
                    viewHolder.blue.setText(averrage+"");
                }
            }else{
                viewHolder.allDay.setText("无");
                viewHolder.gray.setText(visit+"");
                viewHolder.blue.setText("无");
            }
        }

        return convertView;
    }
    class ViewHolder {
        TextView name=null;
        TextView gray=null;
        TextView blue=null;
        TextView allDay=null;
    }
    public interface SummaryNameIterface{
        public void showNextLevel(int position);
    }

}
