/*
 * Shows the route list so the user can tick routes and hand their customer codes back to the
 * screen that opened this one. initData asks RouteHandler for the routes. The result comes back
 * through onHandlerListener and is posted to mHandler, which stores it in dataRouteList and
 * refreshes the adapter. Tapping a row flips the route's selected flag. The confirm button gathers
 * the codes of the selected routes into a list without repeats and returns it as the activity
 * result.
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
 * 插入线路Activity
 */
public class PlanInstertRouteActivity extends BaseActivity implements BaseHandler.IHandlerListener, View.OnClickListener,PlanRouteListViewAdapter.AdapterCallback{
    /**
     * Value of Message.what for the single kind of message mHandler handles, a route list that has
     * arrived.
     */
    private final int HANDLER_REFRESH = 0X000;
    private RouteHandler mRouteHandler;
    /**
     * Stays null until the first result arrives, so onClick checks it before building a result.
     */
    private List<Route> dataRouteList;

    private TextView mBtnLeft, mBtnRight;
    private TextView mTvTitle;
    private ListView mListRoute;
    private PlanEditRouteAdapter mPlanEditRouteAdapter;

    private CheckBox mBtnChoose;


    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity; route results are applied to the views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dissmissProgress();
            switch (msg.what) {
                case HANDLER_REFRESH:
                    // Replaces the whole list, so any selection made on an earlier list is
                    // dropped.
                    dataRouteList = (List<Route>) msg.obj;
                    mPlanEditRouteAdapter.setData(dataRouteList);
                    mPlanEditRouteAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mBtnRight = findViewById(R.id.top_right_text);//确定
        mBtnLeft = findViewById(R.id.top_left_text);//返回

        mTvTitle = findViewById(R.id.top_activity_name);//标题

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setText("确定");
        mTvTitle.setText("插入线路");
        mBtnLeft.setText("返回");
    }



    @Override
    public void initData() {
        // Only one request is made, from onCreate, so the list is not reloaded when the screen is
        // shown again.
        mRouteHandler = new RouteHandler(context);
        mRouteHandler.setmHandlerListener(this);
        mRouteHandler.getRoute();
    }

    @Override
    public void initView() {
        mListRoute = findViewById(R.id.list_route);
        // dataRouteList is usually still null at this point; the adapter gets the real data later
        // through setData in mHandler.
        mPlanEditRouteAdapter = new PlanEditRouteAdapter(this, dataRouteList);
        mListRoute.setAdapter(mPlanEditRouteAdapter);

        initTitle();//初始化标题栏

        mListRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates both the row's checkbox and the Route's own flag, because onClick reads
                // the selection from the Route objects and not from the views.
                PlanEditRouteAdapter.ViewHolder holder = (PlanEditRouteAdapter.ViewHolder) view.getTag();
                Route route = (Route) parent.getItemAtPosition(position);
                holder.checkState.setChecked(!route.isState());
                route.setState(!route.isState());
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.layout_plan_instert_route;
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
            case R.id.top_right_text:
                // Tapping confirm before the routes have loaded does nothing and leaves the screen
                // open.
                if (null==dataRouteList){
                    return;
                }
                // Every comma-separated code of every selected route is added once, in the order
                // first seen; for example "c1,c2" and "c2,c3" give [c1, c2, c3].
                List<String> mListRouteCode = new ArrayList<>();
                for (int i = 0; i < dataRouteList.size(); i++) {
                    Route route = dataRouteList.get(i);
                    if (route.isState()) {
                        String[] str = route.getCustomeCode().split(",");
                        for (int j = 0; j < str.length; j++) {
                            if (!mListRouteCode.contains(str[j])) {
                                mListRouteCode.add(str[j]);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                // The cast works because the list was created as an ArrayList just above.
                intent.putStringArrayListExtra(PlanAddPlanActivity.RESULT_INTENT_CUS_INSTERT_CODE, (ArrayList<String>) mListRouteCode);
                // The result code passed here is the caller's REQUEST_INSTER_ROUTE constant, so
                // the caller has to compare against that value.
                setResult(PlanAddPlanActivity.REQUEST_INSTER_ROUTE, intent);
                finish();
                break;
        }
    }

    @Override
    public void click(View v) {
        // The adapter is expected to store the row position as an Integer tag on the clicked view;
        // it is used as an index into dataRouteList.
        int postion = (int) v.getTag();
        Route route = dataRouteList.get(postion);
        Intent intent = new Intent(this, CalendarDialog.class);
        intent.putExtra("intent_cusCode", route.getCustomeCode());
        intent.putExtra("intent_routeName", route.getName());
        // This is a plain start, so nothing chosen in CalendarDialog is returned to this screen.
        startActivity(intent);
    }
}
