/*
 * Renders IntegralReward records as rows that show time, description and reward points, grouping
 * consecutive records that share a create date under one date header. getView compares each record
 * with the one before it to decide whether the header strip shows, and caches the row's child
 * views in a Holder attached with setTag. The list is held by reference and can be swapped with
 * setIntegralRewardList.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.entity.IntegralReward;

import java.util.List;

public class IntegralRecordAdapter extends BaseAdapter {
    private Context                 mContext;

    private LayoutInflater          mInflater;

    private List<IntegralReward>    integralRewardList;

    public IntegralRecordAdapter(Context context, List<IntegralReward> integralRewardList) {
        this.mInflater = LayoutInflater.from(context);
        this.integralRewardList = integralRewardList;
        this.mContext = context;
    }

    @Override
    public int getCount() {

        // A null list counts as empty; getItem still indexes the list directly, so it needs a
        // non-null list.
        return integralRewardList != null ? integralRewardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return integralRewardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Only a freshly inflated row looks up its children; recycled rows reuse the Holder stored
        // in their tag.
        if (convertView == null) {

            holder = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_integral_record_item, null);

            holder.ll_date = (LinearLayout) convertView.findViewById(R.id.ll_tab);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.integral_content = (TextView) convertView.findViewById(R.id.integral_content);

            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        IntegralReward preIntegralReward = null;
        String preDate = null;
        IntegralReward integralReward = integralRewardList.get(position);

        // Header rule: row 0 always shows the date, and a later row hides it only when its create
        // date equals the previous record's. Dates A, A, B give visible, gone, visible. Both
        // branches set the visibility because a recycled row may still carry the state of the row
        // it showed before.
        if (position >= 1) {
            preIntegralReward = integralRewardList.get(position - 1);
            preDate = preIntegralReward.getCreateDate();
        }
        if (preIntegralReward != null) {
            if (integralReward.getCreateDate().equals(preDate)) {
                holder.ll_date.setVisibility(View.GONE);
            }
            else {
                holder.ll_date.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.ll_date.setVisibility(View.VISIBLE);
        }

        holder.tv_date.setText(integralReward.getCreateDate());
        holder.tv_time.setText(integralReward.getCreateDateTime());
        holder.content.setText(integralReward.getDesc());
        holder.integral_content.setText("奖励积分" + ":" + integralReward.getIntegralNumber());

        return convertView;
    }

    /**
     * Holds the row's child views; ll_date is the strip found by R.id.ll_tab that getView shows or
     * hides.
     */
    private class Holder {
        public LinearLayout ll_date;
        public TextView     tv_date;
        public TextView     tv_time;
        public TextView     content;
        public TextView     integral_content;
    }

    private void getDrawable(ImageView imageView, int drawableId) {
        imageView.setImageResource(drawableId);
    }

    public List<IntegralReward> getIntegralRewardList() {
        return integralRewardList;
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the caller has to call it
     * for the list to redraw.
     */
    public void setIntegralRewardList(List<IntegralReward> integralRewardList) {
        this.integralRewardList = integralRewardList;
    }

}
