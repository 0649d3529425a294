/*
 * Binds promotion rows, each a map with the keys promotionNum, poiName, state and createTime, to
 * list items that reuse views through a ViewHolder. PromotionsActivity swaps the list with setData
 * and then calls notifyDataSetChanged itself.
 */
package com.talnodex.userdefined.promotion.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 负责对PromotionsActivity界面的每一个item项目赋值
 */
public class PromotionsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> data;

    public PromotionsAdapter(Context context,ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.data = data != null ? data : new ArrayList<HashMap<String,Object>>();
        inflater = LayoutInflater.from(this.context);
    }
    
    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so click handlers use the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated only when no recycled one is offered, and its child views are
        // cached in the tag so findViewById runs once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.promotions_listview_layout, null); //促销申请的listview的item布局
            holder.promotionsId =(TextView) convertView.findViewById(R.id.promotions_listview_id);
            holder.name = (TextView) convertView.findViewById(R.id.promotions_listview_name);
            holder.time = (TextView) convertView.findViewById(R.id.promotions_listview_time);
            holder.state = (TextView) convertView.findViewById(R.id.promotions_listview_state);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Values are cast to String, so every value stored under these keys must be a String or
        // null.
        holder.promotionsId.setText("促销编号:"+(String)data.get(position).get("promotionNum"));
        holder.name.setText((String)data.get(position).get("poiName"));
        holder.state.setText((String)data.get(position).get("state"));
        holder.time.setText((String) data.get(position).get("createTime"));
        return convertView;
    }
    
    class ViewHolder{
        TextView promotionsId;  // 促销编号
        TextView name; // 门店名称
        TextView state; //促销状态
        TextView time; // 促销创建时间
    }

}
