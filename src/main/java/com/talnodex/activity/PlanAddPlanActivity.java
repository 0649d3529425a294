/*
 * Lets the user pick customers for a plan on the date passed in the starting intent, then saves
 * them. On create, a PlanEventCustimerHandler loads the customer events with "name_py" and reports
 * back through onHandlerListener. That method reposts every result to mHandler, which updates the
 * list adapter on the thread that created the activity. Row taps, the reselect button and codes
 * returned from PlanInstertRouteActivity all keep mListCusCode and mNum in step. The right title
 * button passes those codes with mDate to savePlan and closes the screen. Typing in the search box
 * reloads the list by key, and pull-to-refresh runs a customer sync on a background thread.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class PlanAddPlanActivity extends BaseActivity implements
        BaseHandler.IHandlerListener, View.OnClickListener, TextWatcher, PtrFrameLayout.OnPtrRefreshListener {

    /**
     * Request code used when starting PlanInstertRouteActivity; onActivityResult also compares the
     * returned resultCode against this value before reading any data.
     */
    public static int REQUEST_INSTER_ROUTE = 100;
    public static String RESULT_INTENT_CUS_INSTERT_CODE = "resultInstertCusCode";// 返回数据key
    /**
     * Intent extra holding the plan date; read in initData and handed unchanged to savePlan.
     */
    public static String INTENT_PLAN_DATE = "planDate";// 传递时间的key
    private TextView mBtnLeft;
    private TextView mBtnRight;
    private TextView mTvTitle;
    private ListView mListPlan;
    private CalendarEventListViewAdapter mCalendarEventListViewAdapter;
    private PlanEventCustimerHandler mEventhandler;
    private PtrClassicDefaultFrameLayout mListPlan_ptr;
    /**
     * Rows currently shown. Each load, search or sync result replaces the whole list, and it stays
     * null until the first result arrives.
     */
    private List<CalendarEvent> dataEventList;
    /**
     * Codes of the selected customers, in selection order; the confirm button saves exactly this
     * list.
     */
    private List<String> mListCusCode = new ArrayList<String>();
    /**
     * Count shown on the confirm button. It is changed by increments and decrements alongside
     * mListCusCode rather than read from its size.
     */
    private int mNum;
    private String mDate;

    /**
     * what-code for plain result lists wrapped in onHandlerListener; it shares one switch with the
     * handler's SYNC_DATA_* codes, so it must not equal any of them.
     */
    private final int HANDLER_REFRESH = 0;

    /**
     * Handles results on the thread that created the activity, so data coming from the sync thread
     * reaches the views only through here. The progress dialog is dismissed for every message,
     * whatever its code.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            dissmissProgress();
            switch (msg.what) {
                case HANDLER_REFRESH:
                    dataEventList = (List<CalendarEvent>) msg.obj;
                    mCalendarEventListViewAdapter.setData(dataEventList);
                    mCalendarEventListViewAdapter.notifyDataSetChanged();
                    break;

                // 同步客户完成
                case PlanEventCustimerHandler.SYNC_DATA_SUCCESS:
                    // The pull header is closed here only on success; the error cases close it
                    // through createAlertDialog.
                    mListPlan_ptr.stopRefresh();
                    dataEventList = (List<CalendarEvent>) msg.obj;
                    mCalendarEventListViewAdapter.setData(dataEventList);
                    mCalendarEventListViewAdapter.notifyDataSetChanged();

                    break;
                // 连接超时
                case PlanEventCustimerHandler.SYNC_DATA_ERROR:
                    createAlertDialog("提示", "连接服务器超时，请重试", "确定");
                    break;
                // 网络未连接
                case PlanEventCustimerHandler.SYNC_DATA_NONET:
                    createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
                default:
                    break;
            }

        }

    };
    /**
     * Shows a one-button dialog whose click does nothing. Refresh is stopped first so the pull
     * header does not stay open behind the dialog.
     */
    public void createAlertDialog(String mtitle, String message,
                                   String positive) {
        mListPlan_ptr.stopRefresh();
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message,
                positive, new AlertDialogWidget.PopupDialogClick() {

                    @Override
                    public void onDialogBottonButtonClick() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    }

    @Override
    public void initData() {
        mEventhandler = new PlanEventCustimerHandler(context);
        mEventhandler.setmHandlerListener(PlanAddPlanActivity.this);
        // Starts the first load. The rows arrive later through onHandlerListener, not as a return
        // value.
        mEventhandler.getPlanEventCustomer("name_py");
        // getStringExtra returns null when the caller sent no date, and that null would reach
        // savePlan.
        mDate = this.getIntent().getStringExtra(INTENT_PLAN_DATE);

    }

    @Override
    public void initView() {

        mListPlan_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.list_plan_ptr);
        mListPlan = (ListView) findViewById(R.id.list_plan);
        mListPlan_ptr.setOnRefreshListener(this);

        // The rows are supplied later through setData in mHandler or after reselection.
        mCalendarEventListViewAdapter = new CalendarEventListViewAdapter(
                this, dataEventList, R.layout.item_calendar_event_rect);
        mListPlan.setAdapter(mCalendarEventListViewAdapter);
        mListPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row's tag is the adapter's ViewHolder, so the checkbox can be flipped
                // directly without redrawing the list.
                CalendarEventListViewAdapter.ViewHolder viewHolder = (CalendarEventListViewAdapter.ViewHolder) view.getTag();
                CalendarEvent calendarEvent = (CalendarEvent) parent
                        .getItemAtPosition(position);

                // The checkbox and the event state flip together. Example: tapping an unchecked
                // row sets both to true, mNum goes from 0 to 1, the code is appended, and the
                // button reads "确定(1)".
                viewHolder.checkState.setChecked(!calendarEvent.isState());
                calendarEvent.setState(!calendarEvent.isState());
                if (calendarEvent.isState()) {
                    mNum++;
                    mListCusCode.add(calendarEvent.getCustomer().getCode());
                } else {
                    mNum--;
                    // List.remove(Object) drops only the first equal code.
                    mListCusCode.remove(calendarEvent.getCustomer().getCode());
                }
                mBtnRight.setText("确定(" + mNum + ")");
            }
        });
        TextView btnReselection = (TextView) findViewById(R.id.btn_reselection);
        btnReselection.setOnClickListener(this);
        TextView btnAdd = (TextView) findViewById(R.id.btn_addcustomer);
        btnAdd.setOnClickListener(this);

        // Every change to the search text triggers a keyed reload.
        EditText etName = (EditText) findViewById(R.id.customer_search);
        etName.addTextChangedListener(this);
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
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        // The button shows a plain label until the first selection change adds the count.
        mBtnRight.setText("确定");
        mTvTitle.setText("新增计划");
        mBtnLeft.setText("我的计划");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void onHandlerListener(T t) {
        if (t instanceof Message) {
            mHandler.sendMessage((Message) t);

        } else {
            Message message = new Message();
            message.obj = t;
            message.what = HANDLER_REFRESH;
            mHandler.sendMessage(message);

        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == REQUEST_INSTER_ROUTE) {
            List<String> codeList = data
                    .getStringArrayListExtra(RESULT_INTENT_CUS_INSTERT_CODE);
            if (codeList != null) {
                for (int i = 0; i < dataEventList.size(); i++) {
                    for (int k = 0; k < codeList.size(); k++) {
                        if (dataEventList.get(i).getCustomer().getCode()
                                .equals(codeList.get(k))) {
                            dataEventList.get(i).setState(true);
                            if (!mListCusCode.contains(codeList.get(k))) {
                                mListCusCode.add(codeList.get(k));
                                mNum++;
                                mBtnRight.setText("确定(" + mNum + ")");
                            }
                            break;
                        }

                    }
                }
                mCalendarEventListViewAdapter.setData(dataEventList);
                mCalendarEventListViewAdapter.notifyDataSetChanged();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears every selection and resets the label to "确定(0)"; it does nothing before the
            // first list has arrived.
            case R.id.btn_reselection:
                if (dataEventList != null) {
                    mListCusCode.clear();
                    mNum = 0;
                    for (int i = 0; i < dataEventList.size(); i++) {
                        CalendarEvent calendarEvent = dataEventList.get(i);
                        calendarEvent.setState(false);
                    }

                    mCalendarEventListViewAdapter.setData(dataEventList);
                    mCalendarEventListViewAdapter.notifyDataSetChanged();
                    mBtnRight.setText("确定(" + mNum + ")");
                }

                break;

            case R.id.btn_addcustomer:
                Intent intent = new Intent();
                intent.setClass(this, PlanInstertRouteActivity.class);
                // The chosen codes come back through onActivityResult.
                startActivityForResult(intent, REQUEST_INSTER_ROUTE);
                break;
            case R.id.top_left_text:
                finish();
                break;
            case R.id.top_right_text:
                // Saving needs at least one code. savePlan gets null as its first argument, and
                // the screen closes at once without waiting for any save result.
                if (mListCusCode == null || mListCusCode.size() <= 0) {
                    Toast.makeText(context, "请选择计划客户", Toast.LENGTH_SHORT).show();
                } else {
                    mEventhandler.savePlan(null, mDate, mListCusCode);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The search runs on every keystroke, including when the box is cleared.
        mEventhandler.getPlanEventCusByKey(s.toString());

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The sync is kept off the main thread. Its result returns through onHandlerListener to
        // mHandler, which stops the refresh.
        new Thread() {
            public void run() {
                mEventhandler.syncCustomer();
            }
        }.start();
    }

}
