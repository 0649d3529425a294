/*
 * Shows the replies attached to one warning item, marks the replied entries as read, and hands the
 * item's list position back to the caller when the screen closes. initView reads the reply list
 * and position from the "itemBundleReply" bundle, sets up the title bar and fills the ListView
 * through MyAdapter. For every entry that has reply text, it updates the unread state in the
 * database and refreshes the notification view. The title-bar back button and the hardware back
 * key both finish with result code 2020 and a "toPosition" extra.
 */
package com.talnodex.userdefined.warings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.GlobalConstant;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;

public class WaringCheckReplyActivity extends BaseActivity implements View.OnClickListener {
    private ListView waring_check_reply_list;
    private ArrayList<ReplyContentBean> arrayList;
    private int position;//当前从哪一条来的

    @Override
    public void initView() {
        // The loop below iterates arrayList directly, so the bundle must carry a non-null
        // "itemReplys" list.
        Bundle bundle = getIntent().getBundleExtra("itemBundleReply");
        arrayList = (ArrayList<ReplyContentBean>) bundle.getSerializable("itemReplys");
        position = bundle.getInt("checkPosition");

        ImageView top_left_Btn = (ImageView) findViewById(R.id.top_left_Btn);
        TextView top_activity_name = (TextView) findViewById(R.id.top_activity_name);
        Button top_right_btn = (Button) findViewById(R.id.top_right_btn);

        top_left_Btn.setOnClickListener(this);
        top_activity_name.setText("回复");
        // The value 8 is View.GONE, which hides the unused right-hand button.
        top_right_btn.setVisibility(8);
        waring_check_reply_list = (ListView) findViewById(R.id.waring_check_reply_list);
        waring_check_reply_list.setAdapter(new MyAdapter(arrayList));
        //有回复内容的条目设置为已读
        for (ReplyContentBean replyContentBean : arrayList) {
            // Only entries with reply text are marked read. The id string is parsed with
            // Long.parseLong, so it must be a decimal long or a NumberFormatException is thrown.
            // The notification view is refreshed once for each matching entry.
            if (!TextUtils.isEmpty(replyContentBean.getReplyContent())) {
                UpDateDBManager manager = new UpDateDBManager(this);
                manager.updateWaringUnreadData(Long.parseLong(replyContentBean.getId()), replyContentBean.getCode());
                MyNotification.updateWaringView(this, false, GlobalConstant.NOTICETYPE);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayout() {
        return R.layout.waring_check_reply_activity;
    }

    /**
     * Only the title-bar back image has this listener. Any click ends the screen and returns the
     * position the user came from.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("toPosition", position);
        setResult(2020, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same result code and position as the title-bar button. The method
        // returns false for every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("toPosition", position);
            setResult(2020, intent);
            finish();
        }
        return false;
    }

    /**
     * Caches the row views in the row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout waring_check_reply_ll;
        TextView waring_reply_name;
        TextView waring_reply_date;
        TextView waring_reply_content;
        RelativeLayout waring_reply_check_ll;
    }

    class MyAdapter extends BaseAdapter {
        private ArrayList<ReplyContentBean> mlist = new ArrayList<ReplyContentBean>();

        /**
         * Keeps only entries with non-empty reply text, and a null list gives an empty adapter.
         * Adapter positions therefore index this filtered list, not the list passed in.
         */
        public MyAdapter(ArrayList<ReplyContentBean> arrayList) {
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (!TextUtils.isEmpty(arrayList.get(i).getReplyContent())) {
                        mlist.add(arrayList.get(i));
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle. The holder is stored as
            // the tag so the else branch can fetch it back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WaringCheckReplyActivity.this, R.layout.waring_check_reply_item, null);
                holder.waring_check_reply_ll = (LinearLayout) convertView.findViewById(R.id.waring_check_reply_ll);
                holder.waring_reply_name = (TextView) convertView.findViewById(R.id.waring_reply_name);
                holder.waring_reply_date = (TextView) convertView.findViewById(R.id.waring_reply_date);
                holder.waring_reply_content = (TextView) convertView.findViewById(R.id.waring_reply_content);
                holder.waring_reply_check_ll = (RelativeLayout) convertView.findViewById(R.id.waring_reply_check_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (TextUtils.isEmpty(mlist.get(position).getReplyContent())) {
                holder.waring_check_reply_ll.setVisibility(8);
                holder.waring_reply_name.setVisibility(8);
                holder.waring_reply_check_ll.setVisibility(8);
            } else {
                // The value 0 is View.VISIBLE. Visibility is set on every bind because a recycled
                // row may have been hidden by the branch above.
                holder.waring_check_reply_ll.setVisibility(0);
                holder.waring_reply_name.setVisibility(0);
                holder.waring_reply_check_ll.setVisibility(0);
                // An empty name is shown as the placeholder for a deleted person.
                holder.waring_reply_name.setText(TextUtils.isEmpty(mlist.get(position).getName()) ? "已删除人员" : mlist.get(position).getName());
                // A numeric renderTime is passed to DeviceTools.format with the pattern "MM-dd
                // HH:mm". Any other value, including an empty one, is shown as it is.
                if (!TextUtils.isEmpty(mlist.get(position).getRenderTime()) && DeviceTools.isNum(mlist.get(position).getRenderTime())) {
                    holder.waring_reply_date.setText(DeviceTools.format(mlist.get(position).getRenderTime(), "MM-dd HH:mm"));
                } else {
                    holder.waring_reply_date.setText(mlist.get(position).getRenderTime());
                }
                holder.waring_reply_content.setText(mlist.get(position).getReplyContent());
            }
            return convertView;
        }
    }
}
