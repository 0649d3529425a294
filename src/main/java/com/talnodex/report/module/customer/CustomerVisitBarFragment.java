/*
 * Shows a pie chart of visit series with a legend list under it, both inside one scroll view. The
 * host activity pushes data in through setMainData, which fills the summary text, gives the list a
 * new adapter over the series, passes the labels to the pie view and starts its animation. Tapping
 * a legend row hands that row's PieSerie to CustomVisitPieActivity.refreshCustomersInVisit. The
 * allps and pd fields stay null until setMainData runs, so it must be called after onCreateView
 * has bound the views.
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

import com.talnodex.activity.CustomVisitPieActivity;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.report.view.ListViewForScrollView;
import com.talnodex.report.view.PieHelper;
import com.talnodex.report.view.PieListPoint;
import com.talnodex.report.view.PieView;

import java.util.ArrayList;

/**
 * 报表 纵向布局主体
 */
public class CustomerVisitBarFragment extends Fragment {
    private PieView pie_view_ss;
    private TextView tv_customer_sum;
    private ListViewForScrollView pie_list;
    private ScrollView sv_main;

    private CustomerVisitAdapter adapter;
    /**
     * Row i of the legend is series i of this list: the adapter and the click handler both index
     * it directly by position.
     */
    private ArrayList<PieSerie> allps;
    /**
     * Only its average-visit text is used, through setTitleDesc.
     */
    private PieData pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customervisit_pie, container, false);
        sv_main= (ScrollView) view.findViewById(R.id.sv_main);
        tv_customer_sum= (TextView) view.findViewById(R.id.tv_customer_sum);
        pie_view_ss= (PieView) view.findViewById(R.id.pie_view_ss);
        pie_list= (ListViewForScrollView) view.findViewById(R.id.pie_list);
        // The list has no adapter and so no rows until setMainData runs, so this listener cannot
        // fire before allps is set.
        registListener();
        return view;
    }
    private void registListener(){
        pie_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PieSerie ps=allps.get(position);
                if(ps!=null){
                    ((CustomVisitPieActivity) getActivity()).refreshCustomersInVisit(ps);
                }
            }
        });
    }

    /**
     * @param allps 饼状图数组
     * @param pieHelperArrayList 饼状图文字数组
     */
    public void setMainData(ArrayList<PieSerie> allps,ArrayList<PieHelper> pieHelperArrayList,PieData pd){
        // pd is assigned before setTitleDesc because that method reads it; a null pd makes
        // setTitleDesc throw NullPointerException.
        this.pd=pd;
        setTitleDesc();
        this.allps=allps;
        // A new adapter on every call makes the list rebind to the series just assigned.
        adapter=new CustomerVisitAdapter();
        pie_list.setAdapter(adapter);
        pie_list.requestLayout(); //很重要，外层有scrollview必须!
        pie_view_ss.setMainDate(pieHelperArrayList);
        // New content can leave the scroll position partway down, so it is reset to the top before
        // the animation starts.
        sv_main.smoothScrollTo(0, 0);
        pie_view_ss.startAnimation();
    }
    public void setTitleDesc(){
        String allCustNum=pd.getAverageVisit();
        // An empty or null value leaves the previously shown text unchanged.
        if(!TextUtils.isEmpty(allCustNum)){
            tv_customer_sum.setText(allCustNum);
        }
    }

    /**
     * 读取PIE偏好设置中的值
     * @param name 键名
     * @return 对应的值，不存在时为空串
     */
    public String getShared(String name){
        // getActivity() is null while the fragment is detached, so this should only be called
        // while attached.
        return getActivity().getSharedPreferences("PIE",Context.MODE_PRIVATE).getString(name, "");
    }

    private class CustomerVisitAdapter extends BaseAdapter {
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
            final ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.report_pie_list_item, null);
                holder.pie_item_point=(PieListPoint)view.findViewById(R.id.pie_item_point);
                holder.tv_customer_item_level_name=(TextView) view.findViewById(R.id.tv_customer_item_level_name);
                holder.tv_customer_item_level_sum=(TextView) view.findViewById(R.id.tv_customer_item_level_sum);
                holder.tv_customer_item_level_percent=(TextView) view.findViewById(R.id.tv_customer_item_level_percent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            PieSerie ps=allps.get(i);
            // A null series skips binding, so a recycled row would keep the previous row's values.
            if(ps!=null){
                holder.pie_item_point.setColor(ps.getColor());
                holder.tv_customer_item_level_name.setText(ps.getName());
                // The count is cast to int before the unit suffix is added, which drops any
                // fractional part.
                holder.tv_customer_item_level_sum.setText((int)ps.getNum() + "家");
                holder.tv_customer_item_level_percent.setText(ps.getPercent()+"%");
            }
            return view;
        }
    }
    static class ViewHolder{
        PieListPoint pie_item_point;
        TextView tv_customer_item_level_name; //等级名称
        TextView tv_customer_item_level_sum; //数量
        TextView tv_customer_item_level_percent; //百分比
    }
}
