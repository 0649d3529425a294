/*
 * A fragment that shows a visit-count bar chart with two summary labels. It is built like the
 * ranking bar fragment but inflates the visitsum_bar layout. onCreateView keeps the views, and
 * setMainData fills them from a ChartData. setMainData must follow onCreateView, because the
 * labels are dereferenced unchecked.
 */
package com.talnodex.report.module.visit;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.ChartHorizontalScrollView;
import com.talnodex.report.view.LinePairs;

import java.util.ArrayList;

public class VisitSumBarFragment extends Fragment {
    private TextView tv_visitpoint_dept, tv_visitpoint_company;
    private ChartHorizontalScrollView visit_bar;

    public VisitSumBarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.visitsum_bar, container, false);
        tv_visitpoint_dept = (TextView) rootView.findViewById(R.id.tv_visitpoint_dept);
        tv_visitpoint_company = (TextView) rootView.findViewById(R.id.tv_visitpoint_company);
        visit_bar = (ChartHorizontalScrollView) rootView.findViewById(R.id.visit_bar);
        return rootView;
    }

    public void setMainData(ChartData data, ArrayList<VisitSummaryTable> tableList) {
        tv_visitpoint_dept.setText("---");
        tv_visitpoint_company.setText("---");
        ArrayList<LinePairs> HorLines = data.getHorLines();
        if (HorLines != null && HorLines.size() > 0) {
            if (HorLines.get(0) != null)
                tv_visitpoint_dept.setText(HorLines.get(0).getTrueValue());
            if (HorLines.size() > 1 && HorLines.get(1) != null)
                tv_visitpoint_company.setText(HorLines.get(1).getTrueValue());
        }
        // Chart drawing is skipped when the layout has no chart view, but the labels above are
        // still set.
        if (visit_bar != null) {
            visit_bar.setMainData(data, 0);
        }
    }

}
