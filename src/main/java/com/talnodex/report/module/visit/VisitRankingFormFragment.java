/*
 * A fragment that lists visit ranking rows in a ListView, one VisitSummaryTable per row, showing
 * department, name and visit points. setMainData stores the list and attaches a fresh adapter. The
 * adapter reads the stored list on every call, so the list must stay non-null while the ListView
 * is showing. Rows are recycled through a ViewHolder kept as the row view's tag.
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

public class VisitRankingFormFragment extends Fragment {
    private ListView lv_visitranking;
    private ArrayList<VisitSummaryTable> sumList;

    public VisitRankingFormFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.visitranking_form, container, false);
        lv_visitranking = (ListView) rootView.findViewById(R.id.lv_visitranking);
        return rootView;
    }

    /**
     * This keeps a reference to the caller's list and builds a new adapter on each call. Later
     * changes to that list appear only when the ListView asks the adapter again. It must run after
     * onCreateView, because lv_visitranking is used directly.
     */
    public void setMainData(ArrayList<VisitSummaryTable> sumList) {
        this.sumList = sumList;
        adapter = new VisitFormAdapter();
        lv_visitranking.setAdapter(adapter);
    }

    private VisitFormAdapter adapter;

    /**
     * Caches the row's child views so findViewById runs only once per inflated row. The holder is
     * stored with setTag and read back with getTag on reuse.
     */
    static class ViewHolder {
        TextView tv_location_gray_dept, tv_location_gray_name, tv_location_gray_point;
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
            // A row is inflated only when the ListView has no recycled view to offer. Otherwise
            // the holder saved on that view is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.locationgray_form_item, null);

                holder.tv_location_gray_dept = (TextView) convertView.findViewById(R.id.tv_location_gray_dept);
                holder.ll_sift_form_points = (LinearLayout) convertView.findViewById(R.id.ll_sift_form_points);
                holder.tv_location_gray_name = (TextView) convertView.findViewById(R.id.tv_location_gray_name);
                holder.tv_location_gray_point = (TextView) convertView.findViewById(R.id.tv_location_gray_point);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VisitSummaryTable member = sumList.get(i);
            // For a null entry the row comes back without rebinding, so a recycled view keeps what
            // it showed before.
            if (member != null) {
                // Rows alternate backgrounds by index. Rows 0 and 2 use report_form_bg_1 and row 1
                // uses report_form_bg_0.
                if (i % 2 == 1) {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_0));
                } else {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_1));
                }
                holder.tv_location_gray_dept.setText(member.getDepartment());
                // A new listener is set on each bind. At click time it reads the label's current
                // text and shows it in a short toast.
                holder.tv_location_gray_dept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), holder.tv_location_gray_dept.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                holder.tv_location_gray_name.setText(member.getName());

                // The placeholder "---" is shown as "无". Any other value is shown as its text.
                // getVisitPoint must not return null here.
                if (member.getVisitPoint().equals("---")) {
                    holder.tv_location_gray_point.setText("无");
                } else {
                    holder.tv_location_gray_point.setText("" + member.getVisitPoint());
                }

            }
            return convertView;
        }
    }
}
