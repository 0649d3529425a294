/*
 * Lets the user pick customer visits from one day's plan and remove them. initData reads the plan
 * date from the intent and asks PlanEventCustimerHandler for that day's plan. The reply comes back
 * through onHandlerListener, is posted to mHandler, and replaces both the plan code and the event
 * list that the adapter shows. Item taps and the select-all box flip each event's state flag and
 * keep mNum and the delete label in step. Delete drops every flagged event, joins the remaining
 * customer codes with commas and sends them with the plan code to updatePlan.
 */
package com.talnodex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.PlanEditPlanAdapter;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.dao.CalendarItem;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.userdefined.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PlanEditPlanActivity extends BaseActivity implements
        BaseHandler.IHandlerListener, View.OnClickListener {
    private ListView mListRoute;
    private PlanEditPlanAdapter mPlanEditPlanAdapter;
    /**
     * Events of the loaded plan, with each event's isState() flag marking it as chosen. The list
     * is null until a reply arrives, and again whenever a reply is null. Delete and select-all do
     * nothing while it is null.
     */
    private List<CalendarEvent> mDataCalendarEvent;
    private CheckBox mBtnChoose;
    private TextView mDelBtn;
    private PlanEventCustimerHandler mPlanEventCustimerHandler;
    private TextView mBtnRight, mTvTitle, mBtnLeft;
    private String mPlanDate;

    /**
     * The only message code mHandler reacts to, and the only one onHandlerListener sends.
     */
    private final int HANDLER_REFRESH = 0x00;

    /**
     * The handler runs on the thread that created it, which is the main thread for an activity
     * field, so the list and adapter are only changed there. It uses the adapter built in
     * initView, so initView must have run before a reply is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dissmissProgress();
            switch (msg.what) {
                case HANDLER_REFRESH:
                    CalendarItem obj = (CalendarItem) msg.obj;
                    // A null reply clears both the plan code and the list, and the adapter is then
                    // handed null.
                    mCode = (obj == null ? null : obj.getCode());
                    mDataCalendarEvent = (obj == null ? null : obj.getEventList());
                    mPlanEditPlanAdapter.setData(mDataCalendarEvent);
                    mPlanEditPlanAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Counts the events currently flagged and drives the delete label and the select-all box. Item
     * taps and select-all keep it in step, and it goes back to 0 after each delete.
     */
    private int mNum;
    /**
     * Code of the loaded plan, passed to updatePlan together with the remaining customer codes.
     */
    private String mCode;

    public final static String INTENT_PLAN_DATE = "planDate";
    public final static String INTENT_PLAN_CODE = "planCode";

    private List<String> mListCusCode = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plan request starts as soon as the activity is created; the reply is applied later
        // through mHandler.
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
        mPlanDate = getIntent().getStringExtra(INTENT_PLAN_DATE);
        mPlanEventCustimerHandler = new PlanEventCustimerHandler(context);
        mPlanEventCustimerHandler.setmHandlerListener(this);
        mPlanEventCustimerHandler.getPlan(mPlanDate);
    }

    @Override
    public void initView() {
        mListRoute = (ListView) findViewById(R.id.list_route);
        mPlanEditPlanAdapter = new PlanEditPlanAdapter(this, mDataCalendarEvent);
        mListRoute.setAdapter(mPlanEditPlanAdapter);

        mDelBtn = (TextView) findViewById(R.id.btn_delete);
        mDelBtn.setOnClickListener(this);
        mBtnChoose = (CheckBox) findViewById(R.id.btn_choose);
        mBtnChoose.setOnClickListener(this);

        initTitle();
        mListRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                PlanEditPlanAdapter.ViewHolder holder = (PlanEditPlanAdapter.ViewHolder) view
                        .getTag();
                CalendarEvent data = (CalendarEvent) parent
                        .getItemAtPosition(position);

                // The row checkbox and the event flag are flipped together, so the row shows its
                // new state without a full adapter refresh.
                holder.checkState.setChecked(!data.isState());
                data.setState(!data.isState());
                if (data.isState()) {
                    mNum = mNum + 1;
                    mListCusCode.add(data.getCustomer().getCode());
                } else {
                    mNum = mNum - 1;
                    mListCusCode.remove(data.getCustomer().getCode());
                }
                mDelBtn.setText("删除(" + mNum + ")");
                // Select-all is checked only while every event is flagged. For example, with 3
                // events, flagging the third makes mNum 3 and checks the box; unflagging any one
                // of them unchecks it.
                if (mNum != mDataCalendarEvent.size()) {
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
        Message msg = new Message();
        msg.obj = t;
        msg.what = HANDLER_REFRESH;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text:
                // 返回
                finish();
                break;
            case R.id.btn_delete:
                if (mDataCalendarEvent != null) {

                    // Walks backwards so that removing an entry does not shift entries not yet
                    // visited. Going forwards over [a*, b*, c] would remove a, move b to index 0,
                    // and then skip b.
                    for (int i = mDataCalendarEvent.size() - 1;
                         i >= 0;
                         i--) {
                        //  CalendarEvent 行程表的每一项item 对象
                        CalendarEvent event =
                                mDataCalendarEvent.get(
                                        i);

                        //  isState()状态为true的时候就是选中   false 就为未选中
                        if (event.isState()) {
                            //  删除选中的项目的具体数据
                            mDataCalendarEvent.remove(i);

                        }
                    }

                    // 刷新ListView  的适配器（adapter） 的数据
                    mPlanEditPlanAdapter.setData(mDataCalendarEvent);
                    // 重新设置数据即可改变item 的view 的显示
                    mPlanEditPlanAdapter.notifyDataSetChanged();
                    //  拼接剩余客户的code，用逗号分隔
                    String cusCode = "";
                    // Joins the remaining customer codes with commas and no trailing comma; codes
                    // A, B, C give "A,B,C", and an empty list gives an empty string.
                    for (int i = 0; mDataCalendarEvent != null && i < mDataCalendarEvent
                            .size(); i++) {
                        if (i == mDataCalendarEvent.size() - 1) {
                            cusCode += mDataCalendarEvent.get(i).getCustomer().getCode();
                        } else {
                            cusCode += mDataCalendarEvent.get(i).getCustomer().getCode() + ",";
                        }
                    }
                    // 保存删除后的计划
                    mPlanEventCustimerHandler.updatePlan(mCode, cusCode);
                    //  恢复“删除”的默认状态
                    mNum = 0;
                    mDelBtn.setText("删除");
                }
                break;
            case R.id.btn_choose:
                if (mDataCalendarEvent != null) {
                    // 按全选按钮的状态设置所有项的选中状态
                    for (int i = 0; i < mDataCalendarEvent.size(); i++) {
                        // Every event takes the box's new checked state, so mNum can be set
                        // straight to the list size or to 0.
                        mDataCalendarEvent.get(i).setState(mBtnChoose.isChecked());
                    }
                    mPlanEditPlanAdapter.setData(mDataCalendarEvent);
                    mPlanEditPlanAdapter.notifyDataSetChanged();
                    if (mBtnChoose.isChecked()) {
                        mNum = mDataCalendarEvent.size();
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

}
