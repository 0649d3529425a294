/*
 * Binds MyOperatorRecord entries to rows of the work-summary item layout, one record per row, and
 * reuses inflated rows through a Holder stored as the view's tag. Each row shows a date header
 * only when its day differs from the row above, then the time of day. Its text is the record's
 * detail name when DynamicDetailView has a detail view for it, and its raw content otherwise. The
 * record's status picks the row's icon and text colour. The list starts empty; callers fill it
 * through the getter or replace it through the setter, then notify the adapter.
 */
package com.talnodex.worksummary.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.util.DynamicDetailView;

import java.util.ArrayList;
import java.util.List;

public class MyOperatorRecordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Every adapter method reads this field. Callers that change the list returned by the getter
     * must call notifyDataSetChanged before the rows update.
     */
    private List<MyOperatorRecord> sMyOperatorRecordList;
    private DynamicDetailView dynamicDetailView;
    private Context mContext;

    public MyOperatorRecordAdapter(Context context, DynamicDetailView dview) {
        mInflater = LayoutInflater.from(context);
        sMyOperatorRecordList=new ArrayList<MyOperatorRecord>();
        dynamicDetailView = dview;
        mContext = context;
    }

    /**
     * Returns the field itself, so callers can append to the list in place, as WorkSummaryActivity
     * does before notifying the adapter.
     */
    public List<MyOperatorRecord> getsMyOperatorRecordList() {
        return sMyOperatorRecordList;
    }

    public void setsMyOperatorRecordList(List<MyOperatorRecord> sMyOperatorRecordList) {
        this.sMyOperatorRecordList = sMyOperatorRecordList;
    }

    @Override
    public int getCount() {
        return sMyOperatorRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return sMyOperatorRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as the id, so an id moves to another record when records are
        // inserted or removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // View lookups happen once per inflated row; a recycled row gets its lookups back from the
        // Holder stored in its tag.
        if (convertView == null) {
            h = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_worksummary_item, null);
            h.ll_date = (LinearLayout) convertView.findViewById(R.id.ll_tab);
            h.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            h.iv_flag = (ImageView)convertView.findViewById(R.id.iv_flag);
            h.content = (TextView) convertView.findViewById(R.id.tv_content);
            // Captured before any status colour is applied, so the last branch below can give a
            // recycled row back the layout's own text colours.
            h.defaultContentColors = h.content.getTextColors();
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }


        MyOperatorRecord mPreOperatorRecord = null;
        String preDate = null;


        MyOperatorRecord mOperatorRecord = sMyOperatorRecordList.get(position);
        String date = mOperatorRecord.getTimeFormat("MM-dd");
        // Row 0 has no predecessor, so preDate stays null and row 0 always shows its header.
        if (position >= 1) {
            mPreOperatorRecord = sMyOperatorRecordList.get(position - 1);
            preDate = mPreOperatorRecord.getTimeFormat("MM-dd");
        }

        // Only month and day are compared. For rows dated 03-05, 03-05 and 03-04, the header is
        // visible on rows 0 and 2 and hidden on row 1.
        if (mPreOperatorRecord != null && date.equals(preDate)) {
            h.ll_date.setVisibility(View.GONE);
        } else {
            h.ll_date.setVisibility(View.VISIBLE);
        }

        h.tv_date.setText(date);
        h.tv_time.setText(mOperatorRecord.getTimeFormat("HH:mm:ss"));
        // A record with a detail view shows its detail name followed by a prompt to view details;
        // any other record shows its stored content.
        if (dynamicDetailView.getDetialView(mOperatorRecord) != null) {
            h.content.setText(dynamicDetailView.getDetailName(mOperatorRecord) + ", 查看详情");
        } else {
            h.content.setText(mOperatorRecord.getContent());
        }
        // Demo mode always uses the success style, whatever the status. Status values other than
        // "0", "1" and "-1" clear the icon and use the row's default text colour.
        if (Config.isDemo()){
            getDrawable(h.iv_flag ,R.drawable.work_summary_status_normal);
            h.content.setTextColor(mContext.getResources().getColor(R.color.work_sum_success));
        }else if ("0".equals(mOperatorRecord.getStatus())){
            getDrawable(h.iv_flag ,R.drawable.work_summary_status_normal);
            h.content.setTextColor(mContext.getResources().getColor(R.color.work_sum_success));
        }else if ("1".equals(mOperatorRecord.getStatus())){
            getDrawable(h.iv_flag ,R.drawable.work_summary_failure);
            h.content.setTextColor(mContext.getResources().getColor(R.color.work_sum_faild));
        }else if ("-1".equals(mOperatorRecord.getStatus())){
            getDrawable(h.iv_flag ,R.drawable.work_summary_offline);
            h.content.setTextColor(mContext.getResources().getColor(R.color.work_sum_offline));
        }else {
            h.iv_flag.setImageDrawable(null);
            h.content.setTextColor(h.defaultContentColors);
        }
        return convertView;
    }

    /**
     * Despite its name, this method returns nothing; it sets the given image resource on the view.
     */
    private void getDrawable(ImageView imageView , int drawableId) {
        imageView.setImageResource(drawableId);
    }

    private class Holder {
        public LinearLayout ll_date;
        public TextView tv_date;
        public TextView tv_time;
        public ImageView iv_flag;
        public TextView content;
        public ColorStateList defaultContentColors;
    }

}
