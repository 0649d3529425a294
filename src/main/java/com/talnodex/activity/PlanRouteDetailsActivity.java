/*
 * Shows one route's customers, given the route code in the launching intent, and lets the user
 * open the route editor. initData reads the code and asks RouteHandler for the details. The
 * returned Route is posted to mHandler, which fills the event list, the title and the customer
 * count. Tapping a row flips its event's selected flag and adds or removes that customer's code in
 * mListCusCode. After the editor returns with data, the same details request is run again to show
 * the changes.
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

import com.talnodex.adapter.CalendarEventListViewAdapter;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.dao.Route;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.RouteHandler;
import com.talnodex.userdefined.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路详情页面Activity
 */
public class PlanRouteDetailsActivity extends BaseActivity implements BaseHandler.IHandlerListener, View.OnClickListener{
    /**
     * Extra key under which callers pass the route code; it is reused when opening the editor.
     */
    public static final String INTENT_ROUTE_CODE = "routeCode";
    private final int HANDLER_REFRESH = 0X000;
    private RouteHandler mRouteHandler;
    /**
     * Null until the details have arrived; onClick uses this to ignore the edit button before
     * loading has finished.
     */
    private Route mRoute;//获取线路详情

    private TextView mBtnLeft, mBtnRight;//返回、编辑
    private TextView mTvTitle, mTvCusNum;//标题 、客户数量
    private ListView mListRoute;
    private CalendarEventListViewAdapter mCalendarEventListViewAdapter;

    /**
     * Customer codes of the rows currently ticked, kept in step with each event's flag by the row
     * click listener.
     */
    private List<String> mListCusCode = new ArrayList<>();

    /**
     * Kept so the details can be fetched again after an edit returns.
     */
    private String mRouteCode;

    /**
     * Bound to the looper of the thread that creates the activity, so view updates from a details
     * response run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dissmissProgress();
            switch (msg.what) {
                case HANDLER_REFRESH:
                    mRoute = (Route) msg.obj;
                    // Assumes the response is a non-null Route whose event list is non-null.
                    mCalendarEventListViewAdapter.setData(mRoute.getEventList());
                    mCalendarEventListViewAdapter.notifyDataSetChanged();
                    mTvTitle.setText(mRoute.getName());//设置标题信息
                    // The count is the number of events; for example, three events display as
                    // "3家客户".
                    mTvCusNum.setText(mRoute.getEventList().size()+"家客户");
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
        super.onResume();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mBtnRight = findViewById(R.id.top_right_text);//编辑
        mBtnLeft = findViewById(R.id.top_left_text);//返回

        mTvTitle = findViewById(R.id.top_activity_name);//标题

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setText("编辑");
        mTvTitle.setText("线路");
        mBtnLeft.setText("返回");
    }



    @Override
    public void initData() {
        mRouteCode=getIntent().getStringExtra(INTENT_ROUTE_CODE);//线路code

        mRouteHandler = new RouteHandler(context);
        mRouteHandler.setmHandlerListener(this);
        // If the launching intent has no code, a null code is passed on.
        mRouteHandler.getRouteDetails(mRouteCode);//线路code

    }

    @Override
    public void initView() {
        mListRoute = findViewById(R.id.list_route);
        // Starts with no data and with setCheck(false); the real list arrives through setData in
        // mHandler.
        mCalendarEventListViewAdapter = new CalendarEventListViewAdapter(this, null,R.layout.item_calendar_event);
        mCalendarEventListViewAdapter.setCheck(false);
        mListRoute.setAdapter(mCalendarEventListViewAdapter);
        // Counter label shown above the list, filled in after each details response.
        mTvCusNum=(TextView)findViewById(R.id.tv_title);
        initTitle();//初始化标题栏

        mListRoute.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarEventListViewAdapter.ViewHolder holder = (CalendarEventListViewAdapter.ViewHolder) view.getTag();
                CalendarEvent event = (CalendarEvent) parent.getItemAtPosition(position);
                // The checkbox and the event flag are flipped together, and the new flag then
                // decides whether the code is added or removed.
                holder.checkState.setChecked(!event.isState());
                event.setState(!event.isState());
                if (event.isState()){
                    mListCusCode.add(event.getCustomer().getCode());
                }else {
                    // remove(Object) removes the first matching code; since a code is only added
                    // on a switch to ticked, each tick is matched by one removal.
                    mListCusCode.remove(event.getCustomer().getCode());
                }
            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.layout_plan_route_detail;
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
                // Ignores the edit button until the details have loaded, because the editor needs
                // the route's code.
                if (mRoute == null) {
                    break;
                }
                Intent intent = new Intent(this, PlanEditRouteDetailsActivity.class);
                intent.putExtra(INTENT_ROUTE_CODE, mRoute.getCode());
                startActivityForResult(intent, PlanEditRouteDetailsActivity.INTENT_REQUEST_ROUTE_EDIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlanEditRouteDetailsActivity.INTENT_REQUEST_ROUTE_EDIT){
            // The details are fetched again only when the editor returns an intent; backing out
            // with no data keeps what is shown.
            if (data!=null){

                mRouteHandler.getRouteDetails(mRouteCode);
            }
        }
    }
}
