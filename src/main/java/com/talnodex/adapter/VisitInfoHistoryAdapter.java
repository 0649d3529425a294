/*
 * Binds a list of visit history records to list rows, each showing an avatar loaded through the
 * global image loader, an employee name, a formatted creation time and a content block chosen by
 * category. Records come in through setmVisitHistory and are extended by addVisitHistory, which
 * appends to that same list, so the setter must first receive a non-null list that supports
 * addAll. After a load, updateView stops the pull-to-refresh indicator, optionally notifies the
 * list, and uses the last record's preId to decide whether the load-more list offers another page.
 * Photo and structured content is built by one shared DynamicDetailView.
 */
package com.talnodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.dao.VisitHisRecords;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.DynamicDetailView;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;

import java.util.List;

public class VisitInfoHistoryAdapter extends BaseAdapter {
    private List<VisitHisRecords> mVisitHistorys;

    public LayoutInflater inflater = null;

    /**
     * Builds the photo and detail content views; it is created once per adapter and reused for
     * every row.
     */
    private DynamicDetailView mDynamicDetailView;

    public VisitInfoHistoryAdapter(Context context, Activity act) {
        inflater = LayoutInflater.from(context);
        mDynamicDetailView = new DynamicDetailView(context, act);
    }

    public List<VisitHisRecords> getmVisitHistory() {
        return mVisitHistorys;
    }

    public void setmVisitHistory(List<VisitHisRecords> mVisitHistory) {
        this.mVisitHistorys = mVisitHistory;
    }

    /**
     * Appends in place, so getLastPreId and getLastId then read the last record of the newest
     * page; the list only redraws after updateView or notifyDataSetChanged.
     */
    public void addVisitHistory(List<VisitHisRecords> mVisitHistory) {
        this.mVisitHistorys.addAll(mVisitHistory);
    }

    @Override
    public int getCount() {
        return mVisitHistorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisitHistorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the preId of the last loaded record, or "0" when nothing is loaded; updateView ends
     * paging only on an empty value, so an empty list still reports more pages.
     */
    public String getLastPreId() {
        return getCount() > 0 ? (mVisitHistorys.get(getCount() - 1).getPreId()) : "0";
    }

    /**
     * Same lookup as getLastPreId but for the record id, and it returns an empty string rather
     * than "0" when the list is empty.
     */
    public String getLastId() {
        return getCount() > 0 ? (mVisitHistorys.get(getCount() - 1).getId()) : "";
    }

    /**
     * Passing false for updateAdapter only stops the refresh indicator and recomputes hasMore,
     * without redrawing rows.
     */
    public void updateView(PtrClassicDefaultFrameLayout ptr, ClassicLoadMoreListView listview, boolean updateAdapter) {
        ptr.refreshComplete();
        if (updateAdapter) {
            notifyDataSetChanged();
        }
        // A null or empty preId on the last record marks the final page, e.g. "" gives
        // setHasMore(false) while "57" gives true.
        if (TextUtils.isEmpty(getLastPreId())) {
            listview.setHasMore(false);
        } else {
            listview.setHasMore(true);
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final VisitHisRecords visitHisRecords = mVisitHistorys.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_visit_history, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.iv_head);// 头像
            holder.historyEmployeeName = (TextView) convertView.findViewById(R.id.history_employee);// 人员和部门
            holder.historyCategory = (TextView) convertView.findViewById(R.id.history_category_type);// 类型
            holder.historyTime = (TextView) convertView.findViewById(R.id.history_time);// 时间
            holder.historyContent = (LinearLayout) convertView.findViewById(R.id.history_content);// 内容框
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The record supplies its own display options, and the image is set on every bind so a
        // recycled row gets the current record's avatar.
        SOSApplication.getGlobalImageLoader().displayImage(visitHisRecords.getHeadUrl(), holder.headImg,
                visitHisRecords.getiConOption());
        String date = DeviceTools.format(visitHisRecords.getCreateon(),
                "yyyy-MM-dd HH:mm");
        holder.historyTime.setText(date);
        holder.historyEmployeeName.setText(visitHisRecords.getEmployeeName());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Recycled rows still hold the previous record's content block, so it is cleared before
        // the switch below adds a new one.
        holder.historyContent.removeAllViews();
        // Categories 2 and 3 render the same way apart from the label, and 4 takes its label from
        // the content through CardDetailView.getXmlName; a value outside 0 to 4 adds no content
        // and leaves the category text the recycled row last had.
        switch (visitHisRecords.getCategory()) {
            case 0:// 拜访
                holder.historyCategory.setText("拜访");
                // This plain text layout is added without the shared layout params, unlike the
                // other cases.
                View view = inflater.inflate(R.layout.adapter_visit_history_text, null);
                TextView address = (TextView) view.findViewById(R.id.visit_address);
                address.setText(visitHisRecords.getReqContent());
                holder.historyContent.addView(view);
                break;
            case 1:// 拍照
                holder.historyCategory.setText("拍照");
                holder.historyContent.addView(mDynamicDetailView.getPhotoView(visitHisRecords.getReqContent()),
                        layoutParams);
                break;
            case 2:// 订单
                holder.historyCategory.setText("订单");
                holder.historyContent.addView(mDynamicDetailView.getXmlDetailView(visitHisRecords.getReqContent()),
                        layoutParams);
                break;
            case 3:// 促销
                holder.historyCategory.setText("促销");
                holder.historyContent.addView(mDynamicDetailView.getXmlDetailView(visitHisRecords.getReqContent()),
                        layoutParams);
                break;
            case 4:// 其他
                holder.historyCategory.setText(CardDetailView.getXmlName(visitHisRecords.getReqContent()));
                holder.historyContent.addView(mDynamicDetailView.getXmlDetailView(visitHisRecords.getReqContent()),
                        layoutParams);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        ImageView headImg;

        TextView historyEmployeeName;

        TextView historyCategory;

        LinearLayout historyContent;

        TextView historyTime;
    }
}
