/*
 * Lists summary rows in a ListView, one row per SummaryTable, showing a name and gray, blue and
 * red percentages on alternating background colors. setMainData keeps the list in a field that the
 * adapter reads on every call. It must therefore run after onCreateView has found lv_locationsum,
 * and with a non-null list. Tapping a row's name shows that name in a short toast.
 */
package com.talnodex.report.module.location;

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

import com.talnodex.dao.SummaryTable;

import java.util.ArrayList;

public class LocationSumFormFragment extends Fragment {
    private ListView lv_locationsum;
    private LocationFormAdapter adapter;
    private ArrayList<SummaryTable> sumList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locationsum_form,container,false);
        lv_locationsum = (ListView) view.findViewById(R.id.lv_locationsum);
        return view;
    }

    /**
     * Each call installs a new adapter over the stored list, so the ListView rebinds its rows from
     * the data passed here.
     */
    public void setMainData(ArrayList<SummaryTable> sumList) {
        this.sumList = sumList;
        adapter = new LocationFormAdapter();
        lv_locationsum.setAdapter(adapter);
    }

    /**
     * Every method reads the fragment's sumList field directly, so count, items and rows all come
     * from the list setMainData stored last.
     */
    private class LocationFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sumList.size();
        }

        @Override
        public SummaryTable getItem(int position) {
            return sumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id tracks the row's place in the list, not the entry.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // A recycled row carries its ViewHolder in the tag, so the five lookups below happen
            // only on first inflation.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView= View.inflate(getActivity(), R.layout.locationsum_form_item, null);
                viewHolder.tv_location_name = (TextView) convertView.findViewById(R.id.tv_location_name);
                viewHolder.ll_sift_form_points = (LinearLayout) convertView.findViewById(R.id.ll_sift_form_points);
                viewHolder.tv_location_graypoint = (TextView) convertView.findViewById(R.id.tv_location_graypoint);
                viewHolder.tv_location_bluepoint = (TextView) convertView.findViewById(R.id.tv_location_bluepoint);
                viewHolder.tv_location_redpoint = (TextView) convertView.findViewById(R.id.tv_location_redpoint);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A null entry skips every setter, so the row keeps the values from whatever entry the
            // recycled view last showed.
            SummaryTable entity = sumList.get(position);
            // Odd positions such as 1 get report_form_bg_0, and even positions such as 2 get
            // report_form_bg_1.
            if(entity!=null){
                viewHolder.tv_location_name.setText(entity.getName());
                // The listener is reattached on each bind and reads the label text when clicked,
                // so the toast matches the name currently shown.
                viewHolder.tv_location_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(),viewHolder.tv_location_name.getText().toString(),Toast.LENGTH_SHORT).show();
                    }
                });

                // alternate row background colors
                if(position%2==1)
                    viewHolder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_0));
                else
                    viewHolder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_1));
                // Each value is joined to "%" by string concatenation; a blue point of 40 shows as
                // "40%".
                viewHolder.tv_location_graypoint.setText(entity.getGrayPoint()+"%");
                viewHolder.tv_location_bluepoint.setText(entity.getBluePoint()+"%");
                viewHolder.tv_location_redpoint.setText(entity.getRedPoint()+"%");
            }
            return convertView;
        }
    }

    /**
     * Caches the five row views per inflated row. It is static, so it holds no reference to the
     * fragment.
     */
    static class ViewHolder {
        TextView tv_location_name;
        LinearLayout ll_sift_form_points;
        TextView tv_location_graypoint;
        TextView tv_location_bluepoint;
        TextView tv_location_redpoint;
    }
}
