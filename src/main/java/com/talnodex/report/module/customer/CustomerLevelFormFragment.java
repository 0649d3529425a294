/*
 * Shows one level's customers as a list that loads more rows on demand. Pulling for more asks the
 * hosting CustomLevelPieActivity for the next page; addMainData appends a page and ends the
 * loading state, resetMainData starts again from an empty list, and noMoreCustomer turns further
 * loading off. Each row shows the customer's name, level and visit count, with alternating
 * background colors.
 */
package com.talnodex.report.module.customer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.CustomLevelPieActivity;
import com.talnodex.dao.Customer;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;

import java.util.ArrayList;

/**
 * 客户分级二级页面列表展示
 */

public class CustomerLevelFormFragment extends Fragment implements LoadMoreListView.OnMoreRefreshListener {
    private ClassicLoadMoreListView lv_customersum;
    /**
     * The adapter's backing list; resetMainData replaces it rather than clearing it.
     */
    private ArrayList<Customer> sumList;
    private LocationFormAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customerlevel_form, container, false);
        lv_customersum = (ClassicLoadMoreListView) view.findViewById(R.id.lv_customersum);
        lv_customersum.setOnMoreRefreshListener(this);
        resetMainData();
        return view;
    }

    /**
     * Builds a fresh empty list and adapter and turns pull-to-load back on; it needs onCreateView
     * to have run first, because lv_customersum is set there.
     */
    public void resetMainData() {
        sumList = new ArrayList<Customer>();
        adapter = new LocationFormAdapter();
        lv_customersum.setAdapter(adapter);
        lv_customersum.setPullLoadEnable(true);
    }

    /**
     * If no adapter exists yet, it resets first, which also needs the view to exist.
     */
    public void addMainData(ArrayList<Customer> list) {
        if (adapter == null) {
            resetMainData();
        }
        sumList.addAll(list);
        adapter.notifyDataSetChanged();
        lv_customersum.stopLoadMore();
    }

    /**
     * 显示没有更多了
     */
    public void noMoreCustomer() {
        // Pull-to-load stays off until resetMainData turns it back on.
        lv_customersum.setPullLoadEnable(false);
    }

    /**
     * The host activity must be a CustomLevelPieActivity, or the cast fails.
     */
    @Override
    public void onMoreRefresh() {
        ((CustomLevelPieActivity) getActivity()).refreshMoreCustomersInLevel();
    }

    @Override
    public void onListViewScrolled() {
        //此方法暂无用到
    }

    // viewholdr复用
    static class ViewHolder {
        TextView tv_location_gray_dept;
        LinearLayout ll_sift_form_points;
        TextView tv_location_gray_name;
        TextView tv_location_gray_point;
    }

    private class LocationFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sumList.size();
        }

        @Override
        public Customer getItem(int i) {
            return sumList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // viewholdr复用
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.locationgray_form_item, null);
                holder.tv_location_gray_dept = (TextView) view.findViewById(R.id.tv_location_gray_dept);
                holder.ll_sift_form_points = (LinearLayout) view.findViewById(R.id.ll_sift_form_points);
                holder.tv_location_gray_name = (TextView) view.findViewById(R.id.tv_location_gray_name);
                holder.tv_location_gray_point = (TextView) view.findViewById(R.id.tv_location_gray_point);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // 设置显示内容
            Customer dept = sumList.get(i);
            if (dept != null) {
                holder.tv_location_gray_dept.setText(dept.getName());
                // A new listener is set on every bind, and it toasts the name text shown in that
                // row's view when clicked.
                holder.tv_location_gray_dept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), holder.tv_location_gray_dept.getText().toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                });

                // 奇偶行交替背景色
                if (i % 2 == 1) {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(
                            R.color.report_form_bg_0));
                } else {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(
                            R.color.report_form_bg_1));
                }
                holder.tv_location_gray_name.setText(dept.getLevel());
                // String.valueOf keeps setText from treating the int visit count as a string
                // resource id.
                holder.tv_location_gray_point.setText(String.valueOf(dept.getVisitNum()));
            }

            return view;
        }
    }
}
