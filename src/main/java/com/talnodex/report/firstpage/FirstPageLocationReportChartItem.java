/*
 * Binds a FirstPageLocationReportChartData to the inflated location layout: gray-point percentages
 * go to the bar chart, and the red, blue and gray counts plus the per-capita value go to text
 * views. initViews must run before setViewData, which returns early while mView is null. setData
 * must supply the data before a refresh.
 */
package com.talnodex.report.firstpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.OpenView;

import java.util.ArrayList;
import java.util.List;

public class FirstPageLocationReportChartItem extends ChartItem {

    private FirstPageLocationReportChartData mData;

    public FirstPageLocationReportChartData getData() {
        return mData;
    }

    public void setData(FirstPageLocationReportChartData data) {
        this.mData = data;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public void refreshView() {
        setViewData();
    }

    @Override
    public void initViews(Context context) {
        // Inflated without a parent, so layout params on the XML root are not applied.
        mView = (OpenView) LayoutInflater.from(context).inflate(R.layout.firstpage_location_report, null);
    }

    @Override
    public void setViewData() {
        if (mView == null) {
            return;
        }

        List<GrayPointPercentage> grayPercentList = mData.getGrayPointPercentageList();

        if (grayPercentList == null || grayPercentList.size() == 0) {
            // With no gray entries the chart is not re-set, but the number texts below still are.
            grayPercentList = new ArrayList<>();
        }

        // chart re-set data
        if (grayPercentList != null && grayPercentList.size() > 0) {
            ChartData data = new ChartData(false);

            ArrayList<String> bottomLabels = new ArrayList<>();
            ArrayList<String> topLabels = new ArrayList<>();
            ArrayList<Integer> datasList = new ArrayList<>();

            GrayPointPercentage grayPercent;
            for (int i = 0; i < grayPercentList.size(); i++) {
                grayPercent = grayPercentList.get(i);
                bottomLabels.add(grayPercent.getName());
                // Percentages are truncated to whole numbers for both the label and the bar
                // height: 37.8 shows as "37%" with height 37.
                topLabels.add((int)(grayPercent.getPercent()) + "%");
                datasList.add(((int) grayPercent.getPercent()));
            }

            data.setBottomLabels(bottomLabels);
            data.setTopLabels(topLabels);

            data.setMainDatas(datasList);
            chartView.setMainData(data, 0);
        }

        // num text tv re-set
        TextView tv = (TextView) mView.findViewById(R.id.redpoint_num);
        // getRedPointNum is called first because it computes the blue and gray counts read next.
        tv.setText(String.valueOf(mData.getRedPointNum()));
        tv = (TextView) mView.findViewById(R.id.bluepoint_num);
        tv.setText(String.valueOf(mData.getBluePointNum()));
        tv = (TextView) mView.findViewById(R.id.greypoint_num);
        tv.setText(String.valueOf(mData.getGrayPointNum()));
        tv = (TextView) mView.findViewById(R.id.greypoint_per_capita);
        // The per-capita value may be "---", which then shows as "---%".
        tv.setText(mData.getGrayPointPerCapita() + "%");    // 添加%号
    }
}
