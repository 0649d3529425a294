/*
 * Shows a customer-level pie chart with a legend list below it. After the view is created, a
 * caller passes the series and chart data to setMainData. That method fills the two header counts
 * from the "PIE" shared preferences, binds a new adapter over the series list, scrolls to the top
 * and animates the chart. Tapping a legend row hands that series to the host activity's
 * refreshCustomersInLevel, so the host must be a CustomLevelPieActivity. The adapter and the click
 * listener both read the allps field, so they show whatever list setMainData stored last.
 */
package com.talnodex.report.module.customer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.CustomLevelPieActivity;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.report.view.ListViewForScrollView;
import com.talnodex.report.view.PieHelper;
import com.talnodex.report.view.PieListPoint;
import com.talnodex.report.view.PieView;

import java.util.ArrayList;

public class CustomerLevelBarFragment extends Fragment {

	private ListViewForScrollView pie_list;
	private ArrayList<PieSerie> allps;
	private CustomerLevelAdapter adapter;
	private ScrollView sv_main;
	private TextView tv_customer_sum;
	private TextView tv_customer_new;
	private PieView pie_view_ss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customerlevel_pie, container,
				false);
		sv_main = (ScrollView) view.findViewById(R.id.sv_main);
		tv_customer_sum = (TextView) view.findViewById(R.id.tv_customer_sum);
		tv_customer_new = (TextView) view.findViewById(R.id.tv_customer_new);
		pie_view_ss = (PieView) view.findViewById(R.id.pie_view_ss);
		pie_list = (ListViewForScrollView) view.findViewById(R.id.pie_list);
		registListener();
		return view;
	}

	private void registListener() {
		pie_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes allps directly, matching the adapter, whose item i is
				// allps.get(i).
				PieSerie ps = allps.get(position);
				if (ps != null) {
					((CustomLevelPieActivity) getActivity())
							.refreshCustomersInLevel(ps);
				}
			}
		});
	}

	/**
	 * 设置bar图表的数据
	 * 
	 * @param allps
	 *            图表统计列表
	 * @param pieHelperArrayList
	 *            bar图统计结果
	 */
	public void setMainData(ArrayList<PieSerie> allps,
			ArrayList<PieHelper> pieHelperArrayList) {
		// The header counts come from preferences, not from allps, so they show what was last
		// saved under allCustNum and newCustNum.
		setTitleDesc();
		this.allps = allps;
		adapter = new CustomerLevelAdapter();
		pie_list.setAdapter(adapter);
		pie_view_ss.setMainDate(pieHelperArrayList);
		// Scrolls back to the top so that the chart is in view when its animation starts.
		sv_main.smoothScrollTo(0, 0);
		pie_view_ss.startAnimation();
	}

	/**
	 * 设置图表标题的描述
	 */
	public void setTitleDesc() {
		String allCustNum = getShared("allCustNum");
		String newCustNum = getShared("newCustNum");
		// An empty or missing preference leaves the TextView's previous text in place instead of
		// clearing it.
		if (!TextUtils.isEmpty(allCustNum)) {
			tv_customer_sum.setText(allCustNum);
		}
		if (!TextUtils.isEmpty(newCustNum)){
			tv_customer_new.setText(newCustNum);
		}
	}

	/**
	 * 获取share的value
	 */
	public String getShared(String name) {
		// A missing key yields the empty default, which setTitleDesc treats as nothing to show.
		return getActivity().getSharedPreferences("PIE", Context.MODE_PRIVATE).getString(name, "");
	}

	private class CustomerLevelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allps.size();
		}

		@Override
		public PieSerie getItem(int i) {
			return allps.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Row recycling: a new row is inflated and its views are cached in a ViewHolder tag
			// only when no recycled view is offered; otherwise the cached views are reused.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getActivity(),
						R.layout.report_pie_list_item, null);
				holder.pie_item_point = (PieListPoint) view
						.findViewById(R.id.pie_item_point);
				holder.tv_customer_item_level_name = (TextView) view
						.findViewById(R.id.tv_customer_item_level_name);
				holder.tv_customer_item_level_sum = (TextView) view
						.findViewById(R.id.tv_customer_item_level_sum);
				holder.tv_customer_item_level_percent = (TextView) view
						.findViewById(R.id.tv_customer_item_level_percent);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			PieSerie ps = allps.get(i);
			if (ps != null) {
				holder.pie_item_point.setColor(ps.getColor());
				holder.tv_customer_item_level_name.setText(ps.getName());
				// The count is cast to int before "家" is appended, so any fraction is dropped; the
				// percent is shown as PieSerie returns it, with "%" appended.
				holder.tv_customer_item_level_sum.setText((int) ps.getNum()
						+ "家");
				holder.tv_customer_item_level_percent.setText(ps.getPercent()
						+ "%");
			}

			return view;
		}
	}

	static class ViewHolder {
		PieListPoint pie_item_point;
		TextView tv_customer_item_level_name;
		TextView tv_customer_item_level_sum;
		TextView tv_customer_item_level_percent;
	}
}
