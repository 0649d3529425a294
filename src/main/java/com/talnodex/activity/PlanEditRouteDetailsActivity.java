/*
 * Builds a new route from chosen customers, or edits an existing route's name and customer list.
 * initData picks the mode from the intent: a non-empty customer code list starts add mode and
 * fetches those customers, a route code starts edit mode and fetches the route, and the route code
 * wins if both are given. Replies come through onHandlerListener into mHandler, which turns
 * customers into unflagged events or loads the route's name and events into dataEventList. The
 * user can flag and remove rows, pull in more customers from PlanAddCustomerActivity, and confirm,
 * which saves the name and customer codes through RouteHandler.saveRoute.
 */
package com.talnodex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CalendarEventListViewAdapter;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.dao.Customer;
import com.talnodex.dao.Route;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.server.RouteHandler;
import com.talnodex.userdefined.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增或编辑线路
 */
public class PlanEditRouteDetailsActivity extends BaseActivity implements
        BaseHandler.IHandlerListener, View.OnClickListener {

    private CalendarEventListViewAdapter mCalendarEventListViewAdapter;
    /**
     * Rows shown in the list, one event per customer. It starts empty and can be replaced by the
     * route's event list or by queryEventList, so code should read the field fresh rather than
     * hold on to a reference.
     */
    private List<CalendarEvent>    dataEventList = new ArrayList<CalendarEvent>();
    private ListView               mListRoute;
    private EditText             mEtName;

    private PlanEventCustimerHandler mEventhandler;
    private RouteHandler             mRouteHandler;

    private TextView                 mBtnRight, mTvTitle, mBtnLeft;

    private final int                HANDLER_REFRESH = 0x00;

    /**
     * 添加路线
     */
    private final int                MODE_ADD_ROUTE  = 0x01;
    /**
     * 编辑路线
     */
    private final int                MODE_EDIT_ROUTE = 0x02;

    private RelativeLayout           mRlPlanEditRouteDetails;

    /**
     * Only a HANDLER_REFRESH message with a non-null object changes anything. In add mode the
     * object is read as a List<Customer>. In edit mode it is used only if it is a Route; any other
     * reply leaves the name and rows as they were but still refreshes the adapter.
     */
    private Handler                  mHandler        = new Handler() {
                                                        @Override
                                                        public void handleMessage(Message msg) {
                                                            switch (msg.what) {
                                                                case HANDLER_REFRESH:
                                                                    if (msg.obj != null) {
                                                                        if (mode == MODE_ADD_ROUTE) {
                                                                            List<Customer> customerList = (List<Customer>) msg.obj;
                                                                            for (int i = 0; i < customerList
                                                                                    .size(); i++) {
                                                                                // Each customer becomes an unflagged event appended
                                                                                // to the existing rows, so a second reply would add
                                                                                // to the rows rather than replace them.
                                                                                CalendarEvent calendarEvent = new CalendarEvent();
                                                                                calendarEvent
                                                                                        .setCustomer(customerList
                                                                                                .get(i));
                                                                                calendarEvent
                                                                                        .setState(false);
                                                                                dataEventList
                                                                                        .add(calendarEvent);
                                                                            }
                                                                        } else if (mode == MODE_EDIT_ROUTE && msg.obj instanceof Route) {
                                                                            Route route = (Route) msg.obj;
                                                                            mEtName.setText(route == null ? ""
                                                                                    : route
                                                                                            .getName());
                                                                            // Moves the cursor to the end of the loaded name so
                                                                            // typing continues after it.
                                                                            mEtName.setSelection(mEtName
                                                                                    .getText()
                                                                                    .length());
                                                                            if (route != null) {
                                                                                // The route's own list replaces dataEventList, so
                                                                                // earlier rows are dropped.
                                                                                dataEventList = route
                                                                                        .getEventList();
                                                                            }
                                                                        }
                                                                        mCalendarEventListViewAdapter
                                                                                .setData(dataEventList);
                                                                        mCalendarEventListViewAdapter
                                                                                .notifyDataSetChanged();
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    };
    /**
     * Count of flagged rows, changed only by item taps.
     */
    private int                      mNum;
    private String                   mRouteCode;
    /**
     * Stays 0 until initData finds a customer list or a route code, then becomes MODE_ADD_ROUTE or
     * MODE_EDIT_ROUTE.
     */
    private int                      mode;

    public final static String INTENT_ROUTE_CODE               = "routeCode";
    public final static String INTENT_CUSTOM_CODE              = "cusCode";
    public final static String RESULT_INTENT_CUS_CODE          = "resultCusCode";
    /**
     * Serves both as the request code for PlanAddCustomerActivity and as the result code that
     * onActivityResult waits for.
     */
    public final static int    REQUEST_ADD_CUSTOMER            = 0x00000064;
    
    /**
     * Result code set for the caller when the route is confirmed; the attached intent carries no
     * extras.
     */
    public final static int INTENT_REQUEST_ROUTE_EDIT        = 0x00990001;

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
        mBtnRight.setText("完成");
        mTvTitle.setText("编辑线路");
        mBtnLeft.setText("取消");
    }

    @Override
    public void initData() {
        List<String> cusCode = getIntent().getStringArrayListExtra(
                INTENT_CUSTOM_CODE);
        mRouteCode = getIntent().getStringExtra(INTENT_ROUTE_CODE);
        mRouteHandler = new RouteHandler(context);
        mEventhandler = new PlanEventCustimerHandler(context);

        // Add mode is entered only for a non-empty list. An empty list with no route code leaves
        // mode at 0.
        if (cusCode != null && cusCode.size() != 0) {
            mode = MODE_ADD_ROUTE;
            mEventhandler.setmHandlerListener(this);
            mEventhandler.getCustomer(cusCode);

        }
        // This check comes after the customer list. With both extras present, both requests are
        // sent but mode ends as MODE_EDIT_ROUTE, so the handler ignores the customer reply because
        // it is not a Route.
        if (mRouteCode != null && !"".equals(mRouteCode)) {
            mode = MODE_EDIT_ROUTE;
            mRouteHandler.setmHandlerListener(this);
            mRouteHandler.getRouteDetails(mRouteCode);

        }
    }

    @Override
    public void initView() {
        mListRoute = (ListView) findViewById(R.id.list_plan);
        mCalendarEventListViewAdapter = new CalendarEventListViewAdapter(
                this, dataEventList,
                R.layout.item_calendar_event_rect);
        mListRoute.setAdapter(mCalendarEventListViewAdapter);

        mEtName = (EditText) findViewById(R.id.et_name);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard down when the screen opens, even though the name field is there.
        imm.hideSoftInputFromWindow(mEtName.getWindowToken(),0);
        ((TextView) findViewById(R.id.btn_delete)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_addcustomer)).setOnClickListener(this);
        
        initTitle();
        mListRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
           public void onItemClick(AdapterView<?> parent, View view,
                    int position, long arg3) {
                CalendarEventListViewAdapter.ViewHolder holder = (CalendarEventListViewAdapter.ViewHolder) view
                        .getTag();
                CalendarEvent data = (CalendarEvent) parent
                        .getItemAtPosition(position);

                // The checkbox and the event flag flip together; delete() later removes every row
                // whose flag is set.
                holder.checkState.setChecked(!data.isState());
                data.setState(!data.isState());
                if (data.isState()) {
                    mNum = mNum + 1;
                } else {
                    mNum = mNum - 1;
                }

            }
        });
        // Touches on the list or the root layout close the keyboard. Returning false leaves the
        // event unconsumed, so scrolling and item clicks still work.
        mListRoute.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSoftInput();
                return false;
            }
        });
        mRlPlanEditRouteDetails = (RelativeLayout) findViewById(R.id.rl_plan_edit_routedetail);
        mRlPlanEditRouteDetails.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSoftInput();
                return false;
            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.layout_plan_edit_routedetail;
    }

    @Override
    public <T> void onHandlerListener(T t) {
        // Wraps the reply from either handler in a HANDLER_REFRESH message, and mHandler decides
        // by mode how to read it.
        Message msg = new Message();
        msg.obj = t;
        msg.what = HANDLER_REFRESH;
        mHandler.sendMessage(msg);
    }

    /**
     * Removes flagged rows only from the local list; nothing is saved until the confirm button. It
     * goes from the end so removals do not shift rows still to be checked; flagged rows 0 and 1
     * are both removed.
     */
    private void delete() {
        if (dataEventList != null) {
            for (int i = dataEventList.size() - 1; i >= 0; i--) {
                CalendarEvent event = dataEventList.get(i);
                if (event.isState()) {
                    dataEventList.remove(i);
                }
            }
            mCalendarEventListViewAdapter.setData(dataEventList);
            mCalendarEventListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares the result code, not the request code, with REQUEST_ADD_CUSTOMER, so the picker
        // must finish with that value as its result code.
        if (resultCode == REQUEST_ADD_CUSTOMER) {
            List<String> code = data
                    .getStringArrayListExtra(RESULT_INTENT_CUS_CODE);
            if (code != null) {
                // Appends the codes of rows already shown after the newly picked ones, so picked
                // [C3] with rows C1, C2 gives [C3, C1, C2]. queryEventList then rebuilds the whole
                // row list from these codes.
                for (int i = 0; i < dataEventList.size(); i++) {
                    code.add(dataEventList.get(i).getCustomer().getCode());
                }
                dataEventList = mEventhandler.queryEventList(code);
                mCalendarEventListViewAdapter.setData(dataEventList);
                mCalendarEventListViewAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text:
                // 取消
                finish();
                break;
            case R.id.top_right_text:
                // An empty name shows a toast and keeps the screen open, and nothing is saved.
                if(TextUtils.isEmpty(mEtName.getText())){
                    Toast.makeText(context, "线路名称不能为空", Toast.LENGTH_SHORT).show();
                }else{
                // The codes are taken from the adapter's data, which each setData call has kept
                // equal to dataEventList.
                List<CalendarEvent> list = mCalendarEventListViewAdapter
                        .getData();
                if (list != null) {

                    // 通知上一页面线路已编辑
                    setResult(INTENT_REQUEST_ROUTE_EDIT, new Intent());
                    // finish() only schedules closing, so the toast and the save below still run.
                    finish();
                    Toast.makeText(context, "线路" + mEtName.getText()+"操作完成", Toast.LENGTH_SHORT).show();
                    List<String> code = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        code.add(list.get(i).getCustomer().getCode());
                    }
                    // A new route is saved with a null code, and an edited one keeps mRouteCode.
                    // With mode 0, the route is saved as a new one.
                    if (mode != MODE_EDIT_ROUTE) {
                        // A route with customers C1 and C2 in that row order is saved with the
                        // code list [C1, C2].
                        mRouteHandler.saveRoute(null, mEtName.getText()
                                .toString(), code);
                    } else if (mode == MODE_EDIT_ROUTE) {
                        mRouteHandler.saveRoute(mRouteCode, mEtName.getText()
                                .toString(), code);
                    }
                }}
                break;
            case R.id.btn_addcustomer:
                Intent intent = new Intent();
                intent.setClass(this, PlanAddCustomerActivity.class);
                // The current name is passed on to the picker; the codes it picks come back in
                // onActivityResult.
                intent.putExtra("routeName", mEtName.getText().toString());
                startActivityForResult(intent,
                        REQUEST_ADD_CUSTOMER);
                break;
            case R.id.btn_delete:
                delete();
                break;
            default:
                break;
        }

    }

}
