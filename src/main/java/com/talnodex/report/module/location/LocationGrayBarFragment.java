/*
 * Displays a horizontally scrolling bar chart with two percentage labels taken from the chart's
 * horizontal reference lines. The first line fills tv_graypoint_company and the second fills
 * tv_graypoint_industry. The views are looked up in onCreateView, so setMainData has to run after
 * the view is created; before that, the label fields are still null.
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
import com.talnodex.report.view.LinePairs;

import java.util.ArrayList;

public class LocationGrayBarFragment extends Fragment {

    private TextView tv_graypoint_company;
    private TextView tv_graypoint_industry;
    private ChartHorizontalScrollView location_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locationgray_bar,container,false);
        tv_graypoint_company = (TextView) view.findViewById(R.id.tv_graypoint_company);
        tv_graypoint_industry = (TextView) view.findViewById(R.id.tv_graypoint_industry);
        location_bar = (ChartHorizontalScrollView) view.findViewById(R.id.location_bar);
        return view;
    }

    /**
     * Both labels start as "---%", so a missing or null line shows a placeholder instead of an
     * earlier value. With a single horizontal line, for example, only the company label gets its
     * value plus "%", and the industry label stays "---%".
     */
    public void setMainData(ChartData charData, ArrayList<SummaryTable> sumList){
        tv_graypoint_company.setText("---%");
        tv_graypoint_industry.setText("---%");
        ArrayList<LinePairs> horLine = charData.getHorLines();
        if(horLine != null && horLine.size() > 0) {
            if(horLine.get(0) != null) {
                tv_graypoint_company.setText(horLine.get(0).getValue() +"%");
            }
            if(horLine.size() > 1) {
                if(horLine.get(1) != null) {
                    tv_graypoint_industry.setText(horLine.get(1).getValue() + "%");
                }
            }
        }
        // The chart field is null when the inflated layout has no location_bar view. In that case
        // the chart is skipped, but the labels above are still set.
        if(location_bar != null){
            location_bar.setMainData(charData,0);
        }
    }
}
