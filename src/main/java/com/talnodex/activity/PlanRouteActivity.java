/*
 * Lists the saved routes and is the starting point for adding, editing, viewing and scheduling
 * them. onCreate sets up a RouteHandler, and onResume fetches the routes each time the screen
 * comes to the front, so changes made on the add and edit screens show up on return. Results reach
 * onHandlerListener, are posted to mHandler and are pushed into the adapter. Tapping a row opens
 * the route's detail page. The adapter's callback opens CalendarDialog for a result; when that
 * returns data, a refresh broadcast is sent.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.PlanRouteListViewAdapter;
import com.talnodex.dao.Route;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.RouteHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.CalendarDialog;

import java.util.List;

/**
 * 线路页面Activity
 */
public class PlanRouteActivity extends BaseActivity implements BaseHandler.IHandlerListener, View.OnClickListener, PlanRouteListViewAdapter.AdapterCallback{
    /**
     * Value of Message.what for a route list that has arrived, the only message mHandler handles.
     */
    private final int HANDLER_REFRESH = 0X000;
    private RouteHandler mRouteHandler;
    /**
     * Stays null until the first response arrives, which is the list click() indexes into.
     */
    private List<Route> dataRouteList;

    private TextView mBtnLeft, mBtnRight;
    private TextView mTvTitle;
    private ListView mListRoute;
    private PlanRouteListViewAdapter mPlanRouteListViewAdapter;


    /**
     * Bound to the looper of the thread that creates the activity, so the adapter is always
     * updated on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dissmissProgress();
            switch (msg.what) {
                case HANDLER_REFRESH:
                    dataRouteList = (List<Route>) msg.obj;
                    mPlanRouteListViewAdapter.setData(dataRouteList);
                    mPlanRouteListViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        // mRouteHandler has to exist already; that holds because onCreate runs initData before the
        // first onResume.
        mRouteHandler.getRoute();
        super.onResume();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mBtnRight = findViewById(R.id.top_right_text);
        mBtnLeft = findViewById(R.id.top_left_text);//返回

        mTvTitle = findViewById(R.id.top_activity_name);//标题

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        // This screen has no confirm action, so the right-hand title button is hidden.
        mBtnRight.setVisibility(View.GONE);
        mTvTitle.setText("线路");
        mBtnLeft.setText("返回");
    }



    @Override
    public void initData() {
        mRouteHandler = new RouteHandler(context);
        // The routes are not requested here; onResume does that, which also covers the first time
        // the screen is shown.
        mRouteHandler.setmHandlerListener(this);

    }

    @Override
    public void initView() {
        mListRoute = findViewById(R.id.list_route);
        // The activity passes itself as the AdapterCallback, so a tap on a row's inner control
        // reaches click() instead of the row click listener.
        mPlanRouteListViewAdapter = new PlanRouteListViewAdapter(this, dataRouteList,this);
        mListRoute.setAdapter(mPlanRouteListViewAdapter);

        findViewById(R.id.btn_addcustomer).setOnClickListener(this);//添加线路
        findViewById(R.id.btn_edit).setOnClickListener(this);//线路编辑
        initTitle();//初始化标题栏

        mListRoute.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Route route = (Route) parent.getItemAtPosition(position);
                // Rows with no Route object are ignored.
                if (null != route) {
                    Intent intent = new Intent();
                    intent.setClass(PlanRouteActivity.this, PlanRouteDetailsActivity.class);
                    intent.putExtra(PlanRouteDetailsActivity.INTENT_ROUTE_CODE, route.getCode());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.layout_plan_route;
    }

    @Override
    public <T> void onHandlerListener(T t) {
        Message msg = new Message();
        msg.obj = t;
        msg.what = HANDLER_REFRESH;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_text://返回
                finish();
                break;
            // Nothing is passed to the add screen; the new route shows up through the reload in
            // onResume.
            case R.id.btn_addcustomer://添加
                startActivity(new Intent(this, PlanAddRouteActivity.class));
                break;
            case R.id.btn_edit://编辑
                Intent intent = new Intent();
                intent.setClass(this, PlanEditRouteActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void click(View v) {
        // The adapter is expected to store the row position as an Integer tag on the view; if it
        // is called before any data has loaded, dataRouteList is null.
        int postion = (int) v.getTag();
        Route route = dataRouteList.get(postion);
        Intent intent = new Intent(this, CalendarDialog.class);
        intent.putExtra("intent_cusCode", route.getCustomeCode());
        intent.putExtra("intent_routeName", route.getName());
        // Unlike the insert screen, this waits for a result so that a completed scheduling step
        // can be announced.
        startActivityForResult(intent, CalendarDialog.INTENT_PLAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CalendarDialog.INTENT_PLAN_REQUEST_CODE) {
            // A null intent means the dialog returned no data, so no broadcast is sent.
            if (data == null) {
                return;
            }
            // Announces a change by sending this action string as a broadcast; any receiver
            // registered for it, for example a work-plan screen, can reload.
            Intent intent=new Intent("com.talnodex.salse.REFRESH_WORKPLAN_ACTION");
            sendBroadcast(intent);
        }
    }
}
