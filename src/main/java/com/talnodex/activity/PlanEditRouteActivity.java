/*
 * Lists all routes and lets the user flag several of them and delete them in one step. initData
 * asks RouteHandler for the routes; the reply reaches onHandlerListener, is posted to mHandler and
 * becomes dataRouteList, which the adapter shows. Item taps and the select-all box set each
 * route's state flag and keep mNum and the delete label in step. Delete gathers the codes of
 * flagged routes into mDeleteRouteList, removes those routes from the list, passes the codes to
 * deleteRoute and then empties the code list. The adapter callback click opens CalendarDialog for
 * a single route.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.PlanEditRouteAdapter;
import com.talnodex.adapter.PlanRouteListViewAdapter;
import com.talnodex.dao.Route;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.RouteHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.CalendarDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路 批量删除
 */
public class PlanEditRouteActivity extends BaseActivity implements
        BaseHandler.IHandlerListener, View.OnClickListener, PlanRouteListViewAdapter.AdapterCallback {

    private ListView                 mListRoute;
    private PlanEditRouteAdapter     mPlanEditRouteAdapter;
    /**
     * Routes from the last reply, with each route's isState() flag marking it as chosen. Delete
     * and select-all skip their work while this list is null.
     */
    private List<Route>              dataRouteList;
    private CheckBox                 mBtnChoose;
    private TextView                 mDelBtn;

    private RouteHandler             mRouteHandler;

    private TextView                 mBtnRight, mTvTitle, mBtnLeft;

    private final int                HANDLER_REFRESH = 0x00;
    /**
     * Replaces the whole route list with the reply and refreshes the adapter built in initView, so
     * initView must have run before a reply arrives.
     */
    private Handler                  mHandler        = new Handler() {
                                                        @Override
                                                        public void handleMessage(Message msg) {
                                                            dissmissProgress();
                                                            switch (msg.what) {
                                                                case HANDLER_REFRESH:
                                                                    dataRouteList = (List<Route>) msg.obj;
                                                                    mPlanEditRouteAdapter
                                                                            .setData(dataRouteList);
                                                                    mPlanEditRouteAdapter
                                                                            .notifyDataSetChanged();
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    };
    /**
     * Number of flagged routes. Item taps and select-all keep it in step, and it goes back to 0
     * after a delete.
     */
    private int                      mNum;
    /**
     * Codes are added here when a route is tapped on and removed when it is tapped off.
     */
    private List<String>             mListRouteCode  = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * 标题的监听
     */
    private void initTitle() {
        mBtnRight = (TextView) findViewById(R.id.top_right_text);
        mBtnLeft = (TextView) findViewById(R.id.top_left_text);
        mTvTitle = (TextView) findViewById(R.id.top_activity_name);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setVisibility(View.GONE);
        mTvTitle.setText("批量删除");
        mBtnLeft.setText("返回");
    }

    @Override
    public void initData() {
        mRouteHandler = new RouteHandler(context);
        mRouteHandler.setmHandlerListener(this);
        // The request is asynchronous; the routes come back through onHandlerListener.
        mRouteHandler.getRoute();
    }

    @Override
    public void initView() {
        mListRoute = (ListView) findViewById(R.id.list_route);
        mPlanEditRouteAdapter = new PlanEditRouteAdapter(this, dataRouteList);
        mListRoute.setAdapter(mPlanEditRouteAdapter);

        mDelBtn = (TextView) findViewById(R.id.btn_delete);
        mDelBtn.setOnClickListener(this);
        mBtnChoose = (CheckBox) findViewById(R.id.btn_choose);
        mBtnChoose.setOnClickListener(this);

        initTitle();
        mListRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long arg3) {
                PlanEditRouteAdapter.ViewHolder holder = (PlanEditRouteAdapter.ViewHolder) view
                        .getTag();
                Route data = (Route) parent.getItemAtPosition(position);

                // The row checkbox and the route flag flip together, so the row updates without an
                // adapter refresh.
                holder.checkState.setChecked(!data.isState());
                data.setState(!data.isState());
                if (data.isState()) {
                    mNum = mNum + 1;
                    mListRouteCode.add(data.getCode());
                } else {
                    mNum = mNum - 1;
                    mListRouteCode.remove(data.getCode());
                }
                mDelBtn.setText("删除(" + mNum + ")");
                // Select-all is checked only when every route is flagged, for example 4 routes
                // with mNum at 4; any other count unchecks it.
                if (mNum != dataRouteList.size()) {
                    mBtnChoose.setChecked(false);
                } else {
                    mBtnChoose.setChecked(true);
                }

            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.layout_plan_edit_route;
    }

    @Override
    public <T> void onHandlerListener(T t) {
        // Wraps the handler's result in a HANDLER_REFRESH message so the route list is replaced
        // inside mHandler.
        Message msg = new Message();
        msg.obj = t;
        msg.what = HANDLER_REFRESH;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text:
                finish();
                break;
            case R.id.btn_delete:
                if (dataRouteList != null) {
                    // Runs from the end so each removal leaves the indices still to be visited
                    // unchanged. As a result, codes are gathered in reverse list order: flagged
                    // routes at 1 and 3 give [code3, code1].
                    for (int i = dataRouteList.size() - 1; i >= 0; i--) {
                        if (dataRouteList.get(i).isState()) {
                            mDeleteRouteList.add(dataRouteList.get(i).getCode());
                            dataRouteList.remove(i);
                        }
                    }
                    // 刷新ListView  的适配器（adapter） 的数据
                    mPlanEditRouteAdapter.setData(dataRouteList);
                    // 重新设置数据即可改变item 的view 的显示
                    mPlanEditRouteAdapter.notifyDataSetChanged();
                    //  删除选中的线路
                    mRouteHandler.deleteRoute(mDeleteRouteList);
                    // The same list object is passed to deleteRoute and emptied here, so
                    // deleteRoute has to read the codes before it returns.
                    mDeleteRouteList.clear();
                    mNum = 0;
                    //  恢复“删除”的默认状态
                    mDelBtn.setText("删除");
                }
                break;
            case R.id.btn_choose:
                if (dataRouteList != null) {
                    // 按全选按钮的状态设置所有项的选中状态
                    for (int i = 0; i < dataRouteList.size(); i++) {
                        // Every route takes the box's new state, so mNum is simply the list size
                        // or 0.
                        dataRouteList.get(i).setState(mBtnChoose.isChecked());
                    }
                    mPlanEditRouteAdapter.setData(dataRouteList);
                    mPlanEditRouteAdapter.notifyDataSetChanged();
                    if (mBtnChoose.isChecked()) {
                        mNum = dataRouteList.size();
                    } else {
                        mNum = 0;
                    }
                    mDelBtn.setText("删除(" + mNum + ")");
                }
                break;
            default:
                break;
        }

    }

    // 用来保存批量删除的线路code
    private List<String> mDeleteRouteList = new ArrayList<String>();

    @Override
    public void click(View v) {
        int postion = (Integer) v.getTag();

        Route route = dataRouteList.get(postion);

        Intent intent = new Intent(this, CalendarDialog.class);
        intent.putExtra("intent_cusCode", route.getCustomeCode());
        intent.putExtra("intent_routeName", route.getName());
        startActivity(intent);

    }
}
