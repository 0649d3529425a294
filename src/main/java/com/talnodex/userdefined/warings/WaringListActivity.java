/*
 * Shows a list of warning records that can be pulled to refresh, filled either from the local
 * database on a background thread or by a sync through WaringLocationDataManager. Both paths end
 * as a Message on the shared handler, which runs on the main thread, updates the view and replaces
 * the list field. The adapter and the item click handler only read that field. initView creates
 * the manager and hands it the handler, so it has to run before any refresh or reload callback.
 * Tapping a row opens WaringLocationActivity, and coming back from it reloads the list from the
 * database.
 */
package com.talnodex.userdefined.warings;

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
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;

public class WaringListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PtrFrameLayout.OnPtrRefreshListener, LoadMoreListView.OnMoreRefreshListener {
    private ClassicLoadMoreListView waring_list;
    private PtrClassicDefaultFrameLayout waring_list_ptr;
    private RelativeLayout waring_list_info_rl;
    private TextView waring_update_time;
    private ImageView waring_time_delete;
    /**
     * Stays null until the first handler message arrives, and each message replaces it as a whole
     * rather than appending to it.
     */
    private ArrayList<WaringLocationBean> list;
    private MyAdapter mAdapter;
    private WaringLocationDataManager manager;

    /**
     * Handled the same as the 1048596 code, and sent only by the database reload in
     * onActivityResult.
     */
    private static final int GETDATAFINISH = 8195;
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Every message, including failures, first clears the progress dialog and both pull
            // indicators, so none of them keeps spinning after an error.
            dissmissProgress();
            waring_list.stopNoMore();
            waring_list_ptr.stopRefresh();

            switch (msg.what) {
                case WaringLocationDataManager.SYNC_DATA_SUCCESS:
                    // Only a successful sync replaces the list; timeout, error and no-network keep
                    // the old rows but still show the update-time bar.
                    list = (ArrayList<WaringLocationBean>) msg.obj;
                    showUpdateVisible();
                    mAdapter.notifyDataSetChanged();
                    break;
                case WaringLocationDataManager.SYNC_DATA_TIMEOUT: // 网络信号差，请稍后再试
                    createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
                    showUpdateVisible();

                    break;

                case WaringLocationDataManager.SYNC_DATA_ERROR: // 连接服务器超时
                    createAlertDialog("提示", "连接服务器超时，请重试", "确定");
                    showUpdateVisible();

                    break;

                case WaringLocationDataManager.SYNC_DATA_NONET: // 网络未连接
                    createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
                    showUpdateVisible();

                    break;
                case GETDATAFINISH:
                // Posted by the database-read threads in initView; unlike a sync success, this
                // path does not show the update-time bar.
                case 1048596:
                    list = (ArrayList<WaringLocationBean>) msg.obj;
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    // 抽方法创建对话框
    public void createAlertDialog(String mtitle, String message, String positive) {

        // The button callback is empty, so the dialog only informs the user and closing it does
        // nothing more.
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive, new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is closed by the first handler message, whichever load path initView
        // takes.
        createProgress("请稍候", "正在获取警告数据...");

    }

    /**
     * Starts an asynchronous sync whose outcome comes back to the handler as one of the
     * SYNC_DATA_* codes.
     */
    public void reflash() {
        manager.syncIssueWaring();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The manager receives the handler so it can post sync results back to this screen.
        manager = new WaringLocationDataManager(this, handler);
        waring_list_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.waring_list_ptr);
        waring_list = (ClassicLoadMoreListView) findViewById(R.id.waring_list);
        // Demo mode turns off both pull gestures, and the load-more listener is registered only
        // outside demo mode.
        if (Config.isDemo()) {
            waring_list.setPullLoadEnable(false);
            waring_list_ptr.setPullRefreshEnable(false);
        } else {
            waring_list.setPullLoadEnable(true);
            waring_list.setOnMoreRefreshListener(this);
        }
        waring_list_ptr.setOnRefreshListener(this);
        // The pull header starts with the last update time the manager has stored.
        waring_list_ptr.setRefreshTime(manager.getUpdateTime());

        TextView top_left_text = (TextView) findViewById(R.id.top_left_text);
        TextView top_activity_name = (TextView) findViewById(R.id.top_activity_name);
        TextView top_right_text = (TextView) findViewById(R.id.top_right_text);
        waring_list_info_rl = (RelativeLayout) findViewById(R.id.waring_list_info_rl);
        waring_update_time = (TextView) findViewById(R.id.waring_update_time);
        waring_time_delete = (ImageView) findViewById(R.id.waring_time_delete);
        waring_time_delete.setOnClickListener(this);
        top_activity_name.setText("警告");

        top_left_text.setOnClickListener(this);
        // Demo mode hides the sync button; otherwise the button starts a sync.
        if (Config.isDemo()) {
            top_right_text.setVisibility(View.GONE);
        } else {
            top_right_text.setText("同步");
            top_right_text.setOnClickListener(this);
        }
        // 设置Adapter
        mAdapter = new MyAdapter();
        waring_list.setAdapter(mAdapter);
        waring_list.setOnItemClickListener(this);

        // 登录模式为1时直接从数据库中取得值
        int loginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
        // Login mode 1 always reads from the database. Any other mode checks
        // FIRST_WARING_ISSUE_LIST: false starts a network sync, and true reads from the database.
        // This class reads that flag but never writes it.
        if (loginMode == 1) {
            // Reads the database off the main thread; the rows reach the views only through the
            // handler.
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = manager.getDataFromDB();
                    msg.what = 1048596;
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            boolean isFirstLoadIssuerList = SharedPreferenceTools.getInstance(this).getBoolean("FIRST_WARING_ISSUE_LIST");
            if (!isFirstLoadIssuerList) {
                reflash();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.obj = manager.getDataFromDB();
                        msg.what = 1048596;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.waring_list_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text:
                finish();
                break;
            case R.id.top_right_text:
                // The demo check is repeated here even though the button is hidden in demo mode.
                if (!Config.isDemo()) {
                    createProgress("请稍候", "正在同步数据...");
                    reflash();
                }
                break;
            case R.id.waring_time_delete:
                // The bar stays hidden until the next showUpdateVisible call.
                waring_list_info_rl.setVisibility(View.GONE);
                break;
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list both give zero rows.
            return list != null && list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The holder is stored in the row's tag, so view lookups happen only when a new row is
            // inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WaringListActivity.this, R.layout.waring_list_issue_item, null);
                holder.waring_type_name = (TextView) convertView.findViewById(R.id.waring_type_name);
                holder.waring_date = (TextView) convertView.findViewById(R.id.waring_date);
                holder.waring_show_tv = (TextView) convertView.findViewById(R.id.waring_show_tv);
                holder.waring_unread = (TextView) convertView.findViewById(R.id.waring_unread);
                holder.waring_reply_count = (TextView) convertView.findViewById(R.id.waring_reply_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 接下来为当前Item填充数据
            // 1、名字
            holder.waring_type_name.setText(list.get(position).getTitleType());
            // A digit-only time is formatted as "MM-dd HH:mm"; any other value, such as one
            // already formatted, is shown as it is.
            if (!TextUtils.isEmpty(list.get(position).getRenderTime()) && DeviceTools.isNum(list.get(position).getRenderTime())) {
                holder.waring_date.setText(DeviceTools.format(list.get(position).getRenderTime(), "MM-dd HH:mm"));
            } else {
                holder.waring_date.setText(list.get(position).getRenderTime());
            }
            // The reply count is hidden only when it is exactly the string "0".
            if (("0").equals(list.get(position).getReplyPersonNum())) {
                holder.waring_show_tv.setVisibility(View.GONE);
            } else {
                holder.waring_show_tv.setVisibility(View.VISIBLE);
                holder.waring_show_tv.setText(list.get(position).getReplyPersonNum());
            }
            // Shown as unread over total, for example "3/10".
            holder.waring_unread.setText(list.get(position).getUnReadNum() + "/" + list.get(position).getPersonNum());

            // When responseType is "0" this column is hidden. Otherwise it shows unReplybutReadNum
            // over personNum minus unReadNum, the number who have read. For example, with
            // personNum "10", unReadNum "3" and unReplybutReadNum "2", it shows "2/7". Both counts
            // must be integer strings for parseInt.
            if (("0").equals(list.get(position).getResponseType())) {
                holder.waring_reply_count.setVisibility(View.GONE);
            } else {
                holder.waring_reply_count.setVisibility(View.VISIBLE);
                holder.waring_reply_count.setText(list.get(position).getUnReplybutReadNum() + "/"
                        + (Integer.parseInt((list.get(position).getPersonNum())) - Integer.parseInt(list.get(position).getUnReadNum())));
            }
            return convertView;
        }

    }

    /**
     * Holds the five text views of one inflated row.
     */
    class ViewHolder {
        TextView waring_type_name;
        TextView waring_date;
        TextView waring_show_tv;
        //receipt
        TextView waring_unread;
        //response
        TextView waring_reply_count;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //根据点击的position来赋值
        if (list == null || list.size() == 0)
            return;
        // The chosen bean is put in a Bundle under "ItemList", the bundle in the Intent as
        // "ItemListBundle", and the row index as "position", with request code 2010.
        Intent intent = new Intent(this, WaringLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemList", list.get(position));
        intent.putExtra("ItemListBundle", bundle);
        intent.putExtra("position", position);
        startActivityForResult(intent, 2010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code and reloads from the database rather than
        // syncing, so changes the detail screen saved locally show up.
        createProgress("请稍候", "正在加载数据...");
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = manager.getDataFromDB();
                message.what = GETDATAFINISH;
                handler.sendMessage(message);
            }
        }.start();
    }



    /**
     * Called after every sync outcome; it also shows the bar again if the user closed it with the
     * delete icon.
     */
    private void showUpdateVisible() {
        waring_list_info_rl.setVisibility(View.VISIBLE);
        waring_update_time.setText("最近更新：" + manager.getUpdateTime());
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Waits 100 ms and runs on the handler's thread. It stops load-more first so only one
        // indicator is active, then starts a sync.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waring_list.stopLoadMore();
                waring_list_ptr.setRefreshTime(manager.getUpdateTime());
                reflash();
            }
        }, 100);

    }

    @Override
    public void onMoreRefresh() {
        // Mirrors onRefreshBegin by stopping the pull indicator. Load-more also calls reflash, so
        // the whole list is replaced instead of a page being appended.
        waring_list_ptr.stopRefresh();
        reflash();
    }

    @Override
    public void onListViewScrolled() {

    }
}
