/*
 * A fragment that lists visit summary rows in a ListView, showing a name with three figures per
 * row. The figures are visit total, days, and average visits per day. setMainData stores the list
 * and attaches a new adapter. getView derives the average from the row's string fields. Rows are
 * recycled through a ViewHolder kept as each row view's tag.
 */
package com.talnodex.report.module.visit;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitSummaryTable;

import java.util.ArrayList;

public class VisitSumFormFragment extends Fragment {

    private ListView lv_visitsum;
    private ArrayList<VisitSummaryTable> sumList;

    public VisitSumFormFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.visitsum_form, container, false);
        lv_visitsum = (ListView) rootView.findViewById(R.id.lv_visitsum);
        return rootView;
    }

    /**
     * This keeps the caller's list by reference and replaces the adapter on each call. It must
     * follow onCreateView, since lv_visitsum is used without a check.
     */
    public void setMainData(ArrayList<VisitSummaryTable> sumList) {
        this.sumList = sumList;
        adapter = new VisitFormAdapter();
        lv_visitsum.setAdapter(adapter);
    }

    private VisitFormAdapter adapter;

    /**
     * Holds a row's child views so lookups happen once per inflated row. It is stored as the
     * view's tag.
     */
    static class ViewHolder {
        TextView tv_location_name, tv_location_graypoint, tv_location_bluepoint, tv_location_redpoint;
        LinearLayout ll_sift_form_points;
    }


    private class VisitFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sumList.size();
        }

        @Override
        public VisitSummaryTable getItem(int i) {
            return sumList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given. Otherwise the holder comes
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.locationsum_form_item, null);

                holder.tv_location_name = (TextView) convertView.findViewById(R.id.tv_location_name);
                holder.ll_sift_form_points = (LinearLayout) convertView.findViewById(R.id.ll_sift_form_points);
                holder.tv_location_graypoint = (TextView) convertView.findViewById(R.id.tv_location_graypoint);
                holder.tv_location_bluepoint = (TextView) convertView.findViewById(R.id.tv_location_bluepoint);
                holder.tv_location_redpoint = (TextView) convertView.findViewById(R.id.tv_location_redpoint);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VisitSummaryTable member = sumList.get(i);
            if (member != null) {
                // Odd indexes get report_form_bg_0 and even ones report_form_bg_1, which stripes
                // the rows.
                if (i % 2 == 1) {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_0));
                } else {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_1));
                }
                holder.tv_location_name.setText(member.getName());

                // Rows of type "0", or named "合计", get the employee count in brackets, for example
                // "East(12)". Other rows show the bare name, replacing the text set just above.
                if (member.getType().equals("0") || member.getName().equals("合计")) {
                    holder.tv_location_name.setText(member.getName() + "(" + member.getEmployeeCount() + ")");
                } else {
                    holder.tv_location_name.setText(member.getName());
                }
                holder.tv_location_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), holder.tv_location_name.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                // If either field is the "---" placeholder, all three figures show "无". Neither
                // getter may return null.
                if (member.getVisitPoint().equals("---") || member.getAllDay().equals("---")) {
                    holder.tv_location_graypoint.setText("无");
                    holder.tv_location_bluepoint.setText("无");
                    holder.tv_location_redpoint.setText("无");
                } else {
                    // Both fields must parse as numbers here. Text other than "---" that is not
                    // numeric throws NumberFormatException.
                    int allVisit = Integer.parseInt(member.getVisitPoint());
                    float allDay = Float.parseFloat(member.getAllDay());
                    // Zero days would make the division meaningless, so only the visit total is
                    // shown and the days and average show "无".
                    if (allDay != 0) {
                        // This rounds to one decimal: 17 visits over 5 days gives 3.4, times 10 is
                        // 34, and divided by 10 is 3.4. Likewise, 10 over 4 days gives 2.5.
                        float averageVisit = (float) Math.round((allVisit / allDay) * 10) / 10;
                        // Days are truncated to an int for display, so 4.5 days shows as "4".
                        holder.tv_location_bluepoint.setText("" + (int) allDay);//天数
                        holder.tv_location_graypoint.setText("" + allVisit);//拜访总数
                        // A whole average drops its decimal, so 9 visits over 3 days gives 3.0 and
                        // shows "3". Otherwise one decimal is kept.
                        if (averageVisit % 1 == 0) {
                            holder.tv_location_redpoint.setText("" + (int) averageVisit);//平均每天拜访次数
                        } else {
                            holder.tv_location_redpoint.setText("" + averageVisit);//平均每天拜访次数
                        }

                    } else {
                        holder.tv_location_bluepoint.setText("无");
                        holder.tv_location_graypoint.setText("" + allVisit);
                        holder.tv_location_redpoint.setText("无");
                    }
                }
            }
            return convertView;
        }
    }
}
