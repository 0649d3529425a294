/*
 * Lists a customer's pending visit plans and lets the user add or delete them.
 * CustomerDetailPlanHandler loads the plans and passes a Message back through onHandlerListener.
 * The local handler puts the list into the adapter. The edit button turns on selection: item
 * clicks toggle each plan's check state and collect codes in mListCusCode, which delete sends to
 * the handler before clearing it. On close, the number of remaining plans is returned with result
 * code 24.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CustomerDetailVisitPlanAdapter;
import com.talnodex.dao.VisitPlan;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.CustomerDetailPlanHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.CalendarDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailVisitPlanListActivity extends BaseActivity implements View.OnClickListener ,BaseHandler.IHandlerListener{

    private TextView leftText,rightText,midText;
    private ListView mListView;
    private CustomerDetailVisitPlanAdapter mAdapter;
    private TextView tvEdit,tvDel;
    private CustomerDetailPlanHandler mCustomerDetailPlanHandler;
    /**
     * Codes of the checked plans, kept in step with each VisitPlan's check state and emptied after
     * every delete.
     */
    private List<String> mListCusCode = new ArrayList<>();
    private String customerCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses mListView, so it relies on initView having run during super.onCreate.
        initData();
    }

    @Override
    public void initData() {
        customerCode = getIntent().getStringExtra("customerCode");
        mAdapter = new CustomerDetailVisitPlanAdapter(context);
        mListView.setAdapter(mAdapter);
        // The handler is bound to this customer's code and calls back through onHandlerListener.
        mCustomerDetailPlanHandler = new CustomerDetailPlanHandler(context,this,customerCode);
        mCustomerDetailPlanHandler.getVisitPlan();
    }

    @Override
    public void initView() {
        leftText = (TextView) findViewById(R.id.top_left_text);
        leftText.setOnClickListener(this);
        leftText.setText("返回");
        midText = (TextView) findViewById(R.id.top_activity_name);
        midText.setText("待拜访");
        rightText = (TextView) findViewById(R.id.top_right_text);
        rightText.setText("加计划");
        rightText.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        tvEdit = (TextView) findViewById(R.id.btn_edit);
        tvEdit.setOnClickListener(this);
        tvDel = (TextView) findViewById(R.id.btn_del);
        tvDel.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // tvEdit is hidden only after the edit button is pressed, so taps toggle selection
                // only in edit mode.
                if(tvEdit.getVisibility() != View.VISIBLE){
                    CustomerDetailVisitPlanAdapter.ViewHolder holder = (CustomerDetailVisitPlanAdapter.ViewHolder) view.getTag();
                    VisitPlan event = (VisitPlan) parent.getItemAtPosition(position);
                    holder.checkBox.setChecked(!event.isCheckState());
                    event.setCheckState(!event.isCheckState());
                    if(event.isCheckState()){
                        mListCusCode.add(event.getCode());
                    }
                    else{
                        // remove drops one matching entry, which undoes the add made when that
                        // plan was checked.
                        mListCusCode.remove(event.getCode());
                    }
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.layout_plan_customer_detail;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text: //返回到主界面
                finishHandler();
                break;
            case R.id.top_right_text: //加入拜访计划
                addWorkplan();
                break;
            case R.id.btn_edit:
                mAdapter.setEdit(true);
                mAdapter.notifyDataSetChanged();
                tvDel.setVisibility(View.VISIBLE);
                // Swaps edit for delete and makes the adapter show its edit-mode rows.
                tvEdit.setVisibility(View.GONE);
                break;
            case R.id.btn_del:
                tvDel.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
                delete();
                break;
        }
    }
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){

                case CustomerDetailPlanHandler.GET_PLAN_VISIT:
                    // msg.obj carries the plan list loaded for GET_PLAN_VISIT.
                    mAdapter.setList((List<VisitPlan>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    public <T> void onHandlerListener(T t) {
        // Every callback is assumed to carry a Message and is passed to the handler above.
        handler.sendMessage((Message) t);
    }
    /**点击关闭时需要做的处理*/
    private void finishHandler()   {
        Intent intent = new Intent();
        // The caller gets the number of remaining plans with result code 24.
        intent.putExtra("count",mAdapter.getCount());
        setResult(24, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishHandler();
        }
        else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    //加入拜访计划
    private void addWorkplan(){
       Intent intent = new Intent(this, CalendarDialog.class);
       intent.putExtra("intent_cusCode", customerCode);
       startActivityForResult(intent, CalendarDialog.INTENT_PLAN_REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(CalendarDialog.INTENT_PLAN_REQUEST_CODE == requestCode && data != null){
            if(data.getBooleanExtra("refresh",false)) {
                // The plan list is reloaded only when the calendar screen reports "refresh".
                mCustomerDetailPlanHandler.getVisitPlan();
            }
        }
    }
    private void delete(){
        // Iterating from the end means removals do not shift the indices still to be visited.
        for (int i = mAdapter.getList().size() - 1; i >= 0; i--) {
            VisitPlan event = mAdapter.getList().get(i);
            if (event.isCheckState())
                mAdapter.getList().remove(i);
        }
        mAdapter.setEdit(false);
        mAdapter.notifyDataSetChanged();
        //删除计划
        mCustomerDetailPlanHandler.deleteVisitPlan(mListCusCode);
        mListCusCode.clear();
    }


}
