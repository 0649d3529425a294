/*
 * Binds one FirstPageReportLineItemData to a line-chart card: texts go into the inflated layout's
 * text views, and the points go to the inherited chart view. setData has to come before
 * getItemType or setViewData, since both read the data, and initViews must create mView before
 * anything is drawn.
 */
package com.talnodex.report.firstpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.view.ChartData;
import com.talnodex.report.view.OpenView;
import com.talnodex.report.view.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirstPageReportLineItem extends ChartItem {

	private FirstPageReportLineItemData mData;
	private String lineType;

	public FirstPageReportLineItem(String lineType) {
		this.lineType = lineType;
	}

	public FirstPageReportLineItemData getData() {
		return mData;
	}

	public void setData(FirstPageReportLineItemData data) {
		mData = data;
	}
	
	@Override
	public int getItemType() {
		return mData.getItemType();
	}

	@Override
	public void refreshView() {
		setViewData();
	}

	@Override
	public void initViews(Context context) {
		mView = (OpenView) LayoutInflater.from(context).inflate(R.layout.firstpage_line_chart_report, null);
	}

	@Override
	public void setViewData() {
		// With no view or no points, the card is left as it was.
		if (mView != null && mData.getXYList() != null
				&& mData.getXYList().size() != 0) {
			TextView tv = (TextView) mView
					.findViewById(R.id.firstpage_line_chart_title);
			tv.setText(mData.getTitle());

			tv = (TextView) mView
					.findViewById(R.id.firstpage_line_chart_leftText1);
			tv.setText(mData.getLeftText1());

			tv = (TextView) mView
					.findViewById(R.id.firstpage_line_chart_leftText2);
			tv.setText(mData.getLeftText2());

			tv = (TextView) mView
					.findViewById(R.id.firstpage_line_chart_rightnumber);
			tv.setTextColor(mData.getColor());
			tv.setText(mData.getRightNumber());

			tv = (TextView) mView
					.findViewById(R.id.firstpage_line_chart_righttext);
			tv.setText(mData.getRightText());

			chartView.setMainData(generateData(), 0);
		}
	}
	
	private ChartData generateData() {
		List<FirstPageReportLineItemData.XY> xyList = mData.getXYList();
		
		ChartData mainData = new ChartData(true);
		mainData.setLineColor(mData.getColor());
		mainData.setMiddleDownBackground(mData.isFill());
		ArrayList<String> bottomLabels = new ArrayList<String>();
		ArrayList<String> topLabels = new ArrayList<String>();
		ValueFormatter formatter = mData.getValueFormatter();
		if (formatter != null) {
			mainData.setValueFormatter(formatter);
		}
		
		ArrayList<Boolean> flagList = new ArrayList<Boolean>();
		
		ArrayList<Float> floatList = new ArrayList<Float>();
		int x = xyList.size();
		for (int i = 0; i < x; i++) {
			FirstPageReportLineItemData.XY xy = xyList.get(i);
			bottomLabels.add(xy.x);
			// Top labels use the item's formatter when it supplies one, otherwise whatever
			// formatter ChartData already holds.
			topLabels.add(mainData.getmValueFormatter().getFormattedValue(xy.y));
			floatList.add(xy.y);
			
			// 不确定的数据与前一个点之间画虚线
			if(xy.isUncertainData && i > 0) {
				flagList.set(i-1, true);
				flagList.add(false);
			}else {
				flagList.add(false);
			}
		}
		
		mainData.setBottomLabels(bottomLabels);
		mainData.setTopLabels(topLabels);
		mainData.setIsDotteds(flagList);
		
		if (floatList.size() > 0) {
			ArrayList<Integer> dataList = new ArrayList<Integer>();
			Float maxFloat = Collections.max(floatList);
			for (Float f : floatList) {
				double d = f;
				// Scales each value against the maximum into 0..1000, so 2, 5, 10 become 200, 500,
				// 1000. If every value is 0, the division gives NaN, which the int cast turns into
				// 0.
				dataList.add((int) (d / maxFloat.floatValue() * 1000));
			}
			mainData.setMainDatas(dataList);
		}

		return mainData;
	}

}
