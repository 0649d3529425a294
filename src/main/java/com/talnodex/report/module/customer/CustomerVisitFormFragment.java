/*
 * Shows a paged table of customers for the visit report, one row per customer with level, last
 * visit date and visit count. The host activity appends each page through addMainData, which
 * extends the shared list, refreshes the adapter and ends the load-more state. When the list asks
 * for more, onMoreRefresh calls CustomVisitPieActivity.refreshMoreCustomersInVisit. noMoreCustomer
 * turns load-more off, and resetMainData clears the rows and turns it back on.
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

import com.talnodex.activity.CustomVisitPieActivity;
import com.talnodex.dao.Customer;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;

import java.util.ArrayList;

/**
 * 报表 表格布局主体
 */
public class CustomerVisitFormFragment extends Fragment implements LoadMoreListView.OnMoreRefreshListener{
    private TextView tv_visittimetype;
    private ClassicLoadMoreListView lv_customersum;

    private LocationFormAdapter adapter;

    /**
     * The adapter reads this field on every call, so replacing it in resetMainData changes what
     * the list shows.
     */
    private ArrayList<Customer> sumList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customervisit_form, container, false);
        tv_visittimetype= (TextView) view.findViewById(R.id.tv_visittimetype);
        lv_customersum= (ClassicLoadMoreListView) view.findViewById(R.id.lv_customersum);
        lv_customersum.setOnMoreRefreshListener(this);
        // Gives the list an empty list and an adapter before any page arrives, so addMainData can
        // append straight away.
        resetMainData();
        return view;
    }

    public void resetMainData(){
        // Earlier rows are dropped, and load-more is enabled again because a fresh list may have
        // further pages.
        sumList=new ArrayList<Customer>();
        adapter=new LocationFormAdapter();
        lv_customersum.setAdapter(adapter);
        lv_customersum.setPullLoadEnable(true);
    }
    public void addMainData(ArrayList<Customer> list){
        // Sets up the list and adapter on demand when no adapter exists yet.
        if(adapter==null){
            resetMainData();
        }
        // Appends after the existing rows without checking for duplicates, so a page delivered
        // twice shows twice.
        sumList.addAll(list);
        adapter.notifyDataSetChanged();
        // Ends the loading state so the list can request the next page.
        lv_customersum.stopLoadMore();
    }
    public void noMoreCustomer(){
        // Disables load-more on the list once the host reports that no pages remain.
        lv_customersum.setPullLoadEnable(false);
    }
    public void setVisittimetype(String visittimetype){
        tv_visittimetype.setText(visittimetype);
    }

    @Override
    public void onListViewScrolled() {

    }

    @Override
    public void onMoreRefresh() {
        ((CustomVisitPieActivity) getActivity()).refreshMoreCustomersInVisit();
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.locationsum_form_item, null);
                holder.tv_location_name = (TextView) view.findViewById(R.id.tv_location_name);
                holder.ll_sift_form_points = (LinearLayout) view.findViewById(R.id.ll_sift_form_points);
                holder.tv_location_graypoint= (TextView) view.findViewById(R.id.tv_location_graypoint);
                holder.tv_location_bluepoint= (TextView) view.findViewById(R.id.tv_location_bluepoint);
                holder.tv_location_redpoint= (TextView) view.findViewById(R.id.tv_location_redpoint);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Customer table = sumList.get(i);
            // A null entry skips binding, so a recycled row would keep its old text and
            // background.
            if (table != null) {
                holder.tv_location_name.setText(table.getName());
                // A new listener is set on each bind, and it reads the holder's text at click
                // time, so it always toasts the name currently shown.
                holder.tv_location_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), holder.tv_location_name.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Alternate rows are striped by index parity: row 0 gets report_form_bg_1, row 1
                // gets report_form_bg_0, row 2 gets report_form_bg_1, and so on.
                if (i % 2 == 1) {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_0));
                } else {
                    holder.ll_sift_form_points.setBackgroundColor(getActivity().getResources().getColor(R.color.report_form_bg_1));
                }
                // The three columns show, in order, the customer level, the last visit date and
                // the visit count.
                holder.tv_location_graypoint.setText(table.getLevel());
                holder.tv_location_bluepoint.setText(table.getLastVisitDate());
                holder.tv_location_redpoint.setText(String.valueOf(table.getVisitNum()));
            }
            return view;
        }
    }
    static class ViewHolder{
        TextView tv_location_name;
        LinearLayout ll_sift_form_points;
        TextView tv_location_graypoint;
        TextView tv_location_bluepoint;
        TextView tv_location_redpoint;
    }
}
