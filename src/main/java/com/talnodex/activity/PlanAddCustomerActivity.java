/*
 * Lets the user pick customers to add to a route plan and hands their codes back to the calling
 * screen. PlanEventCustimerHandler loads, searches and syncs customer events and reports results
 * through onHandlerListener. That method forwards each result to mHandler, so the list is updated
 * on the thread that created the activity. Item taps toggle each event's state and keep mNum and
 * mListCusCode in step; the reset button clears both. The right title button returns the collected
 * codes through setResult and closes the screen.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CalendarEventListViewAdapter;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划中添加客户界面
 */
public class PlanAddCustomerActivity extends BaseActivity implements BaseHandler.IHandlerListener, View.OnClickListener, TextWatcher, PtrFrameLayout.OnPtrRefreshListener {
    /**
     * Intent extra key for the route name read in initData.
     */
    public static final String INTENT_ACTION_ROUTE_NAME = "routeName";
    /** 顶部控件 */
    private TextView mBtnLeft, mBtnRight, mTvTitle;
    /** 搜索栏 */
    private EditText mEtName;
    /** 刷新列表 */
    private PtrClassicDefaultFrameLayout mListPlan_ptr;
    /** 客户列表 */
    private ListView mListPlan;
    /** 客户事件Handler */
    private PlanEventCustimerHandler mEventhandler;
    /** 客户事件列表 */
    private List<CalendarEvent> dataEventList;
    private CalendarEventListViewAdapter mCalendarEventListViewAdapter;
    /** 路线名称 */
    private String mRouteName;
    /** 选中客户个数 */
    private int mNum;

    /**
     * Codes of the selected customers in selection order. The item click listener and reset keep
     * this list in step with mNum, and it is returned under resultCusCode.
     */
    private List<String> mListCusCode = new ArrayList<String>();

    /**
     * The what value onHandlerListener uses for payloads that are not already a Message.
     */
    private final int HANDLER_REFRESH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**初始化数据*/
    @Override
    public void initData() {
        // The listener is registered before getPlanEventCustomer is called, so that the load's
        // reply can reach onHandlerListener.
        mEventhandler = new PlanEventCustimerHandler(context);
        mEventhandler.setmHandlerListener(this);
        /** 加载数据 */
        mEventhandler.getPlanEventCustomer("name_py");
        mRouteName = getIntent().getStringExtra(INTENT_ACTION_ROUTE_NAME);
    }

    /**初始化控件*/
    @Override
    public void initView() {
        mListPlan_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.list_plan_ptr);
        mListPlan = (ListView) findViewById(R.id.list_plan);
        mListPlan_ptr.setOnRefreshListener(this);
        // dataEventList is filled only by mHandler, so it may still be null at this point; rows
        // reach the adapter later through setData.
        mCalendarEventListViewAdapter = new CalendarEventListViewAdapter(this, dataEventList, R.layout.item_calendar_event_rect);
        mListPlan.setAdapter(mCalendarEventListViewAdapter);
        mListPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarEventListViewAdapter.ViewHolder mViewHolder = (CalendarEventListViewAdapter.ViewHolder) view.getTag();
                CalendarEvent mCalendarEvent = (CalendarEvent) parent.getItemAtPosition(position);

                // The checkbox and the event state are both flipped from the same old value, so
                // they stay in step. Selecting adds the customer code and raises mNum; deselecting
                // removes the first equal code and lowers mNum.
                mViewHolder.checkState.setChecked(!mCalendarEvent.isState());
                mCalendarEvent.setState(!mCalendarEvent.isState());
                if (mCalendarEvent.isState()) {
                    mNum++;
                    mListCusCode.add(mCalendarEvent.getCustomer().getCode());
                } else {
                    mNum--;
                    mListCusCode.remove(mCalendarEvent.getCustomer().getCode());
                }

                mTvTitle.setText("添加客户(" + mNum + ")");
            }
        });

        // Hides the keyboard on any touch of the list. Returning false lets scrolling and item
        // clicks still happen.
        mListPlan.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSoftInput();
                return false;
            }
        });

        TextView btnReselection = (TextView) findViewById(R.id.btn_reselection);
        btnReselection.setOnClickListener(this);
        TextView btnAddcustomer = (TextView) findViewById(R.id.btn_addcustomer);
        btnAddcustomer.setVisibility(View.GONE);
        initTitle();
    }

    @Override
    public int getLayout() {
        return R.layout.layout_addplan;
    }

    private void initTitle() {
        mBtnRight = (TextView) findViewById(R.id.top_right_text);
        mBtnLeft = (TextView) findViewById(R.id.top_left_text);
        mTvTitle = (TextView) findViewById(R.id.top_activity_name);
        mEtName = (EditText) findViewById(R.id.customer_search);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mEtName.addTextChangedListener(this);
        mBtnRight.setText("添加");
        mTvTitle.setText("添加客户");
        mBtnLeft.setText("我的计划");
    }

    //****************************************************    HANDLER相关   *****************************************************************************************//

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses the progress indicator first, whatever its code.
            dissmissProgress();
            switch (msg.what) {
                // A finished sync also stops the pull-to-refresh animation, which the
                // HANDLER_REFRESH case does not do.
                case PlanEventCustimerHandler.SYNC_DATA_SUCCESS: {
                    mListPlan_ptr.stopRefresh();
                    dataEventList = (List<CalendarEvent>) msg.obj;
                    mCalendarEventListViewAdapter.setData(dataEventList);
                    mCalendarEventListViewAdapter.notifyDataSetChanged();
                    break;
                }
                case HANDLER_REFRESH: {
                    dataEventList = (List<CalendarEvent>) msg.obj;
                    mCalendarEventListViewAdapter.setData(dataEventList);
                    mCalendarEventListViewAdapter.notifyDataSetChanged();
                }
                break;
                // Both error dialogs also stop the refresh animation, because createAlertDialog
                // calls stopRefresh.
                case PlanEventCustimerHandler.SYNC_DATA_ERROR:
                    createAlertDialog("提示", "连接服务器超时，请重试", "确定");
                    break;
                case PlanEventCustimerHandler.SYNC_DATA_NONET:
                    createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 网络请求返回handlerListener
     */
    @Override
    public <T> void onHandlerListener(T t) {
        // Messages built by the handler keep their own what code. Any other payload is wrapped as
        // HANDLER_REFRESH and cast to List<CalendarEvent> in mHandler, so it must be that type.
        if (t instanceof Message) {
            mHandler.sendMessage((Message) t);
        } else {
            Message msg = new Message();
            msg.obj = t;
            msg.what = HANDLER_REFRESH;
            mHandler.sendMessage(msg);
        }
    }

    //****************************************************    OnclickListener   *****************************************************************************************//

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reselection:
                /** 重置 */
                if (dataEventList != null) {
                    mListCusCode.clear();
                    mNum = 0;
                    for (int i = 0; i < dataEventList.size(); i++) {
                        CalendarEvent mCalendarEvent = dataEventList.get(i);
                        mCalendarEvent.setState(false);
                    }
                    mCalendarEventListViewAdapter.setData(dataEventList);
                    mCalendarEventListViewAdapter.notifyDataSetChanged();
                    mTvTitle.setText("添加客户(" + mNum + ")");
                }
                break;
            case R.id.top_left_text:
                finish();
                break;
            case R.id.top_right_text:
                Intent mIntent = new Intent();
                // The cast holds because mListCusCode is created as an ArrayList. The result code
                // is PlanEditRouteDetailsActivity.REQUEST_ADD_CUSTOMER, so the caller must compare
                // the result against that value.
                mIntent.putStringArrayListExtra("resultCusCode", (ArrayList<String>) mListCusCode);
                setResult(PlanEditRouteDetailsActivity.REQUEST_ADD_CUSTOMER, mIntent);
                finish();
                break;
            default:
                break;
        }
    }

    //****************************************************    TextWatcher   *****************************************************************************************//

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit passes the whole current text, not only the changed span, to
        // getPlanEventCusByKey.
        mEventhandler.getPlanEventCusByKey(s.toString());
    }

    //**************************************************** 下拉刷新 ******************************************************************/

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // syncCustomer runs on a new thread. Any result it reports through onHandlerListener is
        // posted to mHandler, so list updates still happen on the UI thread.
        new Thread() {
            @Override
            public void run() {
                mEventhandler.syncCustomer();
            }
        }.start();
    }

    public void createAlertDialog(String mtitle, String message,
                                  String positive) {
        // Stops the refresh animation so that a failed sync does not leave it running. The
        // dialog's button callback is empty.
        mListPlan_ptr.stopRefresh();
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message,
                positive, new AlertDialogWidget.PopupDialogClick() {

                    @Override
                    public void onDialogBottonButtonClick() {
                    }
                });

    }

}
