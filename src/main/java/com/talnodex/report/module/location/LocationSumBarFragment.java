/*
 * Shows a scrolling bar chart plus gray, blue and red percentage labels. The labels come from the
 * first SummaryTable in the list, and the chart comes from the ChartData. The views are found in
 * onCreateView, so setMainData must come after the view exists.
 */
package com.talnodex.report.module.location;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.SummaryTable;
import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.ChartHorizontalScrollView;

import java.util.ArrayList;

public class LocationSumBarFragment extends Fragment {

    private TextView tv_graypoint_num;
    private TextView tv_bluepoint_num;
    private TextView tv_redpoint_num;
    private ChartHorizontalScrollView location_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locationsum_bar,container,false);
        tv_graypoint_num = (TextView) view.findViewById(R.id.tv_graypoint_num);
        tv_bluepoint_num = (TextView) view.findViewById(R.id.tv_bluepoint_num);
        tv_redpoint_num = (TextView) view.findViewById(R.id.tv_redpoint_num);
        location_bar = (ChartHorizontalScrollView) view.findViewById(R.id.location_bar);
        return view;
    }

    /**
     * The labels are reset to "---%" first, so a null or empty list leaves all three as
     * placeholders. Rows after index 0 never affect the labels.
     */
    public void setMainData(ChartData charData, ArrayList<SummaryTable> sumList){
        tv_graypoint_num.setText("---%");
        tv_bluepoint_num.setText("---%");
        tv_redpoint_num.setText("---%");
        if (sumList != null && !sumList.isEmpty()) {
            SummaryTable entity = sumList.get(0);
            tv_graypoint_num.setText(entity.getGrayPoint()+"%");
            tv_bluepoint_num.setText(entity.getBluePoint()+"%");
            tv_redpoint_num.setText(entity.getRedPoint()+"%");
        }
        // The chart field is null only when the layout lacks location_bar; the labels are set
        // either way.
        if(location_bar != null) {
            location_bar.setMainData(charData, 0);
        }
    }
}
