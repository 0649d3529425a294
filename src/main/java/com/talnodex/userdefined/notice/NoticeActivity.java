/*
 * Runs the notice list screen. A worker thread loads notices through NoticeLoader and posts the
 * result to a Handler, which on the UI thread stores it, sorts it through NoticeAdapter.setData
 * and switches between the list, the empty-state text and the spinner. Tapping a row marks that
 * notice read in the local table through NoticeDataManager and reports it to the push service when
 * its type is "notice". It then shows the text in a dialog and reloads the list from the local
 * table so the read state appears. Pull-to-refresh and the top-right button both end in getData,
 * which keeps the button disabled until the handler answers.
 */
package com.talnodex.userdefined.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.ixnofen.push.api.PushApi;
import com.ixnofen.push.api.Type;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 沟通页面显示公告
 */
public class NoticeActivity extends BaseActivity implements PtrFrameLayout.OnPtrRefreshListener {
    /**
     * HLog 标记
     */
    private static final String TAG = "PublizeFragment";
    /**
     * 公告已读的结果码
     */
    private static final int MARK_READED_PUBLIZE = 9001;
    /**
     * 公告列表查询成功
     */
    private static final int GET_PUBLIZE_SUCCESS = 1001;
    /**
     * 公告列表查询结果为空
     */
    private static final int GET_PUBLIZE_EMPTY = 1002;
    /**
     * 公告列表
     */
    private ListView list;
    /**
     * 公告列表Adapter
     */
    private NoticeAdapter publizeAdapter;
    /**
     * 公告加载类
     */
    private NoticeLoader publizeLoader;

    /**
     * 数据
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * 无公告时的提示
     */
    private TextView textView;
    /**
     * 公告数据库类
     */
    private NoticeDataManager db;

    /**
     * 加载中显示图标
     */
    private ProgressBar progressBar;

    /**
     * 刷新组件
     */
    private PtrClassicDefaultFrameLayout list_ptr;

    public TextView topRightText;

    /**
     * Every message, whatever its what value, first re-enables the refresh button, hides the
     * spinner and ends the pull-to-refresh animation, so each load releases the UI even when it
     * returns nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            topRightText.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            list_ptr.stopRefresh();
            switch (msg.what) {
                case GET_PUBLIZE_SUCCESS://刷新完成
                    list_ptr.setVisibility(View.VISIBLE);
                    list.setVisibility(View.VISIBLE);
                    list.setCacheColorHint(0);
                    textView.setVisibility(View.GONE);
                    // data and the adapter end up holding the same list object, and setData sorts
                    // it in place, newest first. That shared order is what lets showDetails turn a
                    // tapped position into the right map.
                    data = (ArrayList<HashMap<String, Object>>) msg.obj;
                    publizeAdapter.setData(data);
                    publizeAdapter.notifyDataSetChanged();
                    break;
                case GET_PUBLIZE_EMPTY://成功，但公告条数为0
                    // On an empty result the adapter keeps its previous rows and only the
                    // empty-state text is shown. data is still replaced, possibly with null, which
                    // showDetails guards against.
                    data = (ArrayList<HashMap<String, Object>>) msg.obj;
                    textView.setVisibility(View.VISIBLE);
                    list_ptr.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_publize;
    }

    @Override
    public void initView() {
        TextView btn = (TextView) findViewById(R.id.top_left_text);
        btn.setText("沟通");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        topTitle = (TextView) findViewById(R.id.top_activity_name);
        topTitle.setText("公告");
        topRightText = (TextView) findViewById(R.id.top_right_text);
        topRightText.setText("刷新");
        topRightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check only warns; the reload below runs whether or not a connection
                // is available.
                showNoNetDialog();
                list.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getData();
            }
        });

        list_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.publize_list_ptr);
        list = (ListView) findViewById(R.id.publize_list);
        list_ptr.setOnRefreshListener(this);
        // Shows the time of this setup as the last refresh time, passing the current milliseconds
        // as text to DeviceTools.format with the "MM月dd日 HH:mm" pattern.
        list_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()),
                "MM月dd日 HH:mm"));

        textView = (TextView) findViewById(R.id.publize_content);
        progressBar = (ProgressBar) findViewById(R.id.publize_content_loading);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetails(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HLog.d(TAG, "onCreate");
        new ShowGuideDialogUtils().ShowGuideDialog(this, "guide02", 2, 0);

        // list must already be assigned by initView at this point. The adapter starts with an
        // empty list until the first load arrives through the handler.
        db = new NoticeDataManager(context);
        publizeAdapter = new NoticeAdapter(context, null);
        list.setAdapter(publizeAdapter);
        publizeLoader = new NoticeLoader(this, context);
        getData();
    }

    /**
     * 查看公告详细
     *
     * @param position 项的索引
     */
    private void showDetails(int position) {
        // Ignores taps that arrive before any load, after an empty load, or with a position
        // outside the current list.
        if (data == null || data.size() == 0 || position >= data.size() || position < 0) {
            return;
        }
        HashMap<String, Object> hashMap = data.get(position);
        // Keys match the column names NoticeDataManager puts into each map. noticeDetailId carries
        // the "noticeContent" body text that the dialog shows.
        String noticeId = (String) hashMap.get("code");
        String noticeTile = (String) hashMap.get("noticeTitle");
        String noticeDetailId = (String) hashMap.get("noticeContent");
        String id = (String) hashMap.get("id");
        String noticeType = (String) hashMap.get("noticeType");
        // The read state is written to the table before the reload below, so the reloaded rows
        // show this notice as read. From here on, data comes from the local table rather than from
        // the loader.
        updateNoticeData(id, noticeId, noticeType);
        showNotice(noticeTile, noticeDetailId);
        data = db.getNoticeItem();
        publizeAdapter.setData(data);
        publizeAdapter.notifyDataSetChanged();
    }

    /**
     * 显示公告详细内容
     *
     * @param noticeTile 标题
     * @param mess       内容
     */
    private void showNotice(String noticeTile, String mess) {
        // The button callback is empty, so closing the dialog does nothing more; the notice was
        // already marked read in showDetails.
        AlertDialogWidget.getInstance(this).createAlertDialog(noticeTile, mess, "我已阅读",
                new AlertDialogWidget.PopupDialogClick() {

                    @Override
                    public void onDialogBottonButtonClick() {
                    }
                });

    }

    /**
     * 更新推送数据
     *
     * @param id         公告id
     * @param code       公告id
     * @param noticeType 类型
     */
    private void updateNoticeData(String id, String code, String noticeType) {
        // The local row is matched by its id; code is used only for the push service report below.
        new NoticeDataManager(context).updateNotice(Type.TypeMsgStatus.READED.getValue(), id);
        HLog.i(TAG, "pushApi readMessage begin");
        // Only notices whose type is "notice" are reported to the push service; any other type is
        // marked read locally only.
        if (noticeType.equals("notice")) {
            PushApi.sendMessageStatus(context, PersistentSharedConfig.getUserId(context),
                    Type.TypeTopics.NOTICE,
                    code, Type.TypeMsgStatus.READED);
        }
        MyNotification.updatePushView(context, false);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this result code reloads from the local table; any other result leaves the list
        // unchanged.
        if (resultCode == MARK_READED_PUBLIZE) {
            data = db.getNoticeItem();
            publizeAdapter.setData(data);
            publizeAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 获取数据
     */
    public void getData() {
        // The button is disabled here and re-enabled only by the handler, so repeated taps cannot
        // start a second load while one is running.
        topRightText.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                // Loaded on the worker thread and handed to the handler, which stores it in data
                // on the UI thread.
                ArrayList<HashMap<String, Object>> result = publizeLoader.getPublizeData();
                // A null result and an empty list both take the EMPTY path.
                if (result != null && result.size() > 0) {
                    handler.obtainMessage(GET_PUBLIZE_SUCCESS, result).sendToTarget();
                } else {
                    handler.obtainMessage(GET_PUBLIZE_EMPTY, result).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 网络连接错误提示
     */
    private void showNoNetDialog() {
        // Shows a dialog only when no network is available; otherwise it returns without doing
        // anything.
        if (!DeviceTools.isNetworkAvailable(context)) {
            AlertDialogWidget.getInstance(this).createAlertDialog("提示", "网络连接不可用，请检查网络", "确定", null);
        }
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // The posted task runs on the handler's thread after 100 ms. It updates the shown refresh
        // time before starting the load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNoNetDialog();
                list_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()),
                        "MM月dd日 HH:mm"));
                getData();
            }
        }, 100);
    }
}
