/*
 * Shows the warnings this user has received in a pull-to-refresh list and opens a reply screen for
 * a tapped item. All list and status updates arrive on the handler field. Background threads post
 * the locally stored list from ReceiverDataDB.getData() under code 1048596, while a server sync
 * started by reflash() is handled through the ReceiverDataDB SYNC_DATA_* codes. Each message first
 * clears the progress dialog and both refresh indicators, then replaces the list and notifies
 * MyAdapter, which reads that list directly. In demo mode the sync button, pull-to-refresh and
 * load-more are turned off, leaving only local data.
 */
package com.talnodex.userdefined.warings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.warings.bean.ReceiverBean;
import com.talnodex.userdefined.warings.db.ReceiverDataDB;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;

public class WaringReceiverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PtrFrameLayout.OnPtrRefreshListener, LoadMoreListView.OnMoreRefreshListener {
    public void initData() {
    }

    /**
     * Single-button dialog whose click callback does nothing extra; it is used for the sync
     * failure messages.
     */
    public void createAlertDialog(String mtitle, String message, String positive) {
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive, new AlertDialogWidget.PopupDialogClick() {
            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }
    private PtrClassicDefaultFrameLayout waring_receive_list_ptr;
    private ClassicLoadMoreListView waring_receive_list;
    /**
     * Null until the first message arrives. Each message replaces it whole rather than appending,
     * and MyAdapter reports zero rows while it is null or empty.
     */
    private ArrayList<ReceiverBean> list;
    private ReceiverDataDB manager;
    private MyAdapter mAdapter;
    private String myCode;
    private RelativeLayout waring_list_info_rl;
    private TextView waring_update_time;
    private ImageView waring_time_delete;
    private WaringLocationDataManager waringLocationDataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog stays up until handleMessage runs, because every message dismisses
        // it.
        createProgress("请稍候", "正在获取警告数据...");
    }

    /**
     * ReceiverDataDB was built with this activity's handler, whose SYNC_DATA_* cases deal with the
     * sync outcome.
     */
    public void reflash() {
        manager.syncRecieverWaring();
    }

    public void initView() {
        // Created before the list setup because its stored update time labels the pull-to-refresh
        // header just below.
        waringLocationDataManager = new WaringLocationDataManager(this, handler);
        waring_receive_list_ptr = (PtrClassicDefaultFrameLayout)findViewById(R.id.waring_receive_list_ptr);
        waring_receive_list = (ClassicLoadMoreListView)findViewById(R.id.waring_receive_list);
        // In demo mode no load-more listener is registered and pull-to-refresh is disabled,
        // although the refresh listener is still attached.
        if (Config.isDemo()) {
            waring_receive_list.setPullLoadEnable(false);
            waring_receive_list_ptr.setPullRefreshEnable(false);
        } else {
            waring_receive_list.setPullLoadEnable(true);
            waring_receive_list.setOnMoreRefreshListener(this);
        }
        waring_receive_list_ptr.setOnRefreshListener(this);
        waring_receive_list_ptr.setRefreshTime(waringLocationDataManager.getUpdateTimeForReceiver());
        TextView top_left_Btn = (TextView)findViewById(R.id.top_left_text);
        top_left_Btn.setText("沟通");
        TextView top_activity_name = (TextView)findViewById(R.id.top_activity_name);
        TextView top_right_btn = (TextView)findViewById(R.id.top_right_text);
        if (Config.isDemo()) {
            top_right_btn.setVisibility(View.GONE);
        } else {
            top_right_btn.setText("同步");
            top_right_btn.setOnClickListener(this);
        }
        top_activity_name.setText("警告");
        top_left_Btn.setOnClickListener(this);
        waring_list_info_rl = (RelativeLayout)findViewById(R.id.waring_list_info_rl);
        waring_update_time = (TextView)findViewById(R.id.waring_update_time);
        waring_time_delete = (ImageView)findViewById(R.id.waring_time_delete);
        waring_time_delete.setOnClickListener(this);
        // Must exist before the load paths below, which call getData() or syncRecieverWaring() on
        // it.
        manager = new ReceiverDataDB(this, handler);
        mAdapter = new MyAdapter();
        waring_receive_list.setAdapter(mAdapter);
        waring_receive_list.setOnItemClickListener(this);
        // Login mode 1 only reads local data. In other modes a false or missing
        // FIRST_WARING_RECEIVER flag starts a server sync, while a true flag reads local data; the
        // flag is only read here.
        int loginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
        if (loginMode == 1) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = manager.getData();
                    // 1048596 marks a local read; it is handled without the update banner that
                    // sync results show.
                    msg.what = 1048596;
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            if (!SharedPreferenceTools.getInstance(this).getBoolean("FIRST_WARING_RECEIVER")) {
                reflash();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.obj = manager.getData();
                        msg.what = 1048596;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    @SuppressLint("HandlerLeak") 
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message code, including unknown ones, so the spinners stop after any
            // result.
            dissmissProgress();
            waring_receive_list.stopNoMore();
            waring_receive_list_ptr.stopRefresh();
            switch (msg.what) {
                case ReceiverDataDB.SYNC_DATA_SUCCESS:
                    // Unchecked cast: the sender must put an ArrayList<ReceiverBean> in obj.
                    list = (ArrayList<ReceiverBean>)msg.obj;
                    mAdapter.notifyDataSetChanged();
                    showUpdateVisible();
                    break;
                case ReceiverDataDB.SYNC_DATA_TIMEOUT:
                    // On failure the previous list stays, and the banner shows the stored update
                    // time.
                    createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
                    showUpdateVisible();
                    break;
                case ReceiverDataDB.SYNC_DATA_ERROR:
                    createAlertDialog("提示", "连接服务器超时，请重试", "确定");
                    showUpdateVisible();
                    break;
                case ReceiverDataDB.SYNC_DATA_NONET:
                    createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
                    showUpdateVisible();
                    break;
                case 1048596:
                    list = (ArrayList<ReceiverBean>)msg.obj;
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.waring_list_receive_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text: // 返回
                finish();
                break;
            case R.id.top_right_text:
                // The button is hidden in demo mode, so this check repeats that guard.
                if (!Config.isDemo()) {
                    createProgress("请稍候...", "正在同步数据...");
                    reflash();
                }
                break;
            case R.id.waring_time_delete:
                // Hides the banner only until the next sync result calls showUpdateVisible again.
                waring_list_info_rl.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // Positions outside the current list are ignored, which covers taps while the list is null
        // or was just replaced.
        if (list != null && list.size() != 0 && position < list.size() && position >= 0) {
            Intent intent = new Intent(this, WaringLocationReplyActivity.class);
            ReceiverBean bean = list.get(position);
            intent.putExtra("locationReplyItem", bean);
            // onActivityResult reloads local data for any request code, so returning from the
            // reply screen refreshes the list.
            startActivityForResult(intent, 2005);
        }
    }

    class ViewHolder {
        TextView waring_receive_type_name;
        ImageView waring_show_img;
        TextView waring_unread_date;
        TextView waring_receive_content;
    }

    /**
     * Reads the activity's list field on each call, so notifyDataSetChanged after replacing list
     * is enough to redraw.
     */
    class MyAdapter extends BaseAdapter {
        public int getCount() {
            return list != null && list.size() != 0 ? list.size() : 0;
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat") 
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when there is no convertView, and its
            // views are cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WaringReceiverActivity.this, R.layout.waring_list_receive_item, null);
                holder.waring_receive_type_name = (TextView)convertView.findViewById(R.id.waring_receive_type_name);
                holder.waring_show_img = (ImageView)convertView.findViewById(R.id.waring_show_img);
                holder.waring_unread_date = (TextView)convertView.findViewById(R.id.waring_unread_date);
                holder.waring_receive_content = (TextView)convertView.findViewById(R.id.waring_receive_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.waring_receive_type_name.setText(list.get(position).getSenderName());
            // The unread marker is hidden once the base flag is "1" or any reply content exists.
            if ("1".equals(list.get(position).getUnReadBaseFlag()) || !TextUtils.isEmpty(list.get(position).getReplyContent())) {
                holder.waring_show_img.setVisibility(View.GONE);
            } else {
                holder.waring_show_img.setVisibility(View.VISIBLE);
            }
            // A numeric render time is formatted as "MM-dd HH:mm"; any other text, including empty
            // text, is shown unchanged.
            if (!TextUtils.isEmpty(list.get(position).getRenderTime()) && DeviceTools.isNum(list.get(position).getRenderTime())) {
                holder.waring_unread_date.setText(DeviceTools.format(list.get(position).getRenderTime(), "MM-dd HH:mm"));
            } else {
                holder.waring_unread_date.setText(list.get(position).getRenderTime());
            }
            // Each row's text is the title type and the content joined by a colon.
            holder.waring_receive_content.setText(list.get(position).getTitleType() + ":" + list.get(position).getContent());
            return convertView;
        }
    }

    /**
     * Ignores requestCode, resultCode and data, and does not call super; it always shows progress
     * and reloads local data off the main thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        createProgress("请稍候", "正在获取警告数据...");
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = manager.getData();
                message.what = 1048596;
                handler.sendMessage(message);
            }
        }.start();
    }

    private void showUpdateVisible() {
        waring_list_info_rl.setVisibility(View.VISIBLE);
        // The time is read from WaringLocationDataManager at the moment the banner is shown.
        waring_update_time.setText("最近更新：" + waringLocationDataManager.getUpdateTimeForReceiver());
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Sync starts 100 ms after the pull begins, and load-more is stopped first so only one
        // indicator runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waring_receive_list.stopLoadMore();
                waring_receive_list_ptr.setRefreshTime(waringLocationDataManager.getUpdateTimeForReceiver());
                reflash();
            }
        }, 100);
    }

    @Override
    public void onMoreRefresh() {
        waring_receive_list_ptr.stopRefresh();
        reflash();
    }

    @Override
    public void onListViewScrolled() {

    }
}
