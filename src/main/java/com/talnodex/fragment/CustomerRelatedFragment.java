/*
 * Shows a customer's related-item entries (visit plans, contacts, orders, sales, news) with count
 * badges, and opens the matching screen when an entry is tapped. initData reads the customer
 * passed in the fragment arguments and creates one VisitInfoHistoryHandler for that customer code.
 * It then asks that handler for the counts and for a contact sync. The handler answers through
 * onHandlerListener, which forwards each Message to the UI handler that fills the badges. Counts
 * are requested again in onResume and onPageStart, and a screen opened for a result can send back
 * a fresh value in its "count" extra; a count of zero hides its badge instead of showing 0.
 */
package com.talnodex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ContactListActivity;
import com.talnodex.activity.CustomerDetailVisitPlanListActivity;
import com.talnodex.activity.CustomerNewsActivity;
import com.talnodex.activity.SalesListActivity;
import com.talnodex.dao.CustomerRelated;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.VisitInfoHistoryHandler;
import com.talnodex.userdefined.order.OrderManagerActivity;
import com.talnodex.util.json.JSONArray;

public class CustomerRelatedFragment extends BaseFragment implements BaseHandler.IHandlerListener, View.OnClickListener {


    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * child screen has its own value, so the count it returns lands on the right badge.
     */
    public final static int INTENT_REQUEST_VISITPLAN = 24;

    public final static int INTENT_REQUEST_CONTACTS = 25;

    public final static int INTENT_REQUEST_ORDER = 32;

    public final static int INTENT_REQUEST_PRO = 33;


    /**
     * Set in initData; the skip2 methods read its customer code, so they rely on initData having
     * run first.
     */
    private VisitCustomer mVisitCustomer;

    /**
     * Application context taken in onCreateView and handed to the data handler when initData
     * builds it.
     */
    private Context mContext;

    private LinearLayout llVisitPlan;

    private TextView tvVisitPlan;

    private LinearLayout llContacts;

    private TextView tvContacts;

    private LinearLayout llOrder;

    private TextView tvOrder;

    private LinearLayout llPro;

    private TextView tvPro;

    private LinearLayout llNews;

    private TextView tvNews;

    /**
     * onPageStart and onResume test this for null, so they do nothing until initData has built and
     * configured it.
     */
    private VisitInfoHistoryHandler mVisitInfoHistoryHandler;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; it turns the data handler's replies into badge updates.
     */
    private Handler handler = new Handler() {
        // 接收UI线程中的消息 进行 业务处理
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Full refresh: each of the four counts drives its own badge, for example vpSum 3
                // shows "3" and vpSum 0 hides the badge.
                case VisitInfoHistoryHandler.GET_RELATED_COUNT:
                    CustomerRelated customerRelated = (CustomerRelated) msg.obj;
                    int vpSum = customerRelated.getVpSum();
                    if (vpSum == 0) {
                        tvVisitPlan.setVisibility(View.GONE);
                    } else {
                        tvVisitPlan.setVisibility(View.VISIBLE);
                        tvVisitPlan.setText(String.valueOf(vpSum));
                    }
                    int contactSum = customerRelated.getContactsSum();
                    if (contactSum == 0) {
                        tvContacts.setVisibility(View.GONE);
                    } else {
                        tvContacts.setVisibility(View.VISIBLE);
                        tvContacts.setText(String.valueOf(contactSum));
                    }
                    int orderSum = customerRelated.getOrderSum();
                    if (orderSum == 0) {
                        tvOrder.setVisibility(View.GONE);
                    } else {
                        tvOrder.setVisibility(View.VISIBLE);
                        tvOrder.setText(String.valueOf(orderSum));
                    }
                    int proSum = customerRelated.getProSum();
                    if (proSum == 0) {
                        tvPro.setVisibility(View.GONE);
                    } else {
                        tvPro.setVisibility(View.VISIBLE);
                        tvPro.setText(String.valueOf(proSum));
                    }
                    break;
                // Contact sync reply: the badge shows the number of entries in the returned array,
                // e.g. 4 entries show "4", replacing whatever count an earlier GET_RELATED_COUNT
                // reply put there.
                case VisitInfoHistoryHandler.SYNC_CUSTOME_CONTACTS:
                    JSONArray relatedCnt = (JSONArray) msg.obj;
                    int contactCnt = relatedCnt.length();
                    if (contactCnt == 0) {
                        tvContacts.setVisibility(View.GONE);
                    } else {
                        tvContacts.setVisibility(View.VISIBLE);
                        tvContacts.setText(String.valueOf(contactCnt));
                    }
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.customer_detail_related_layout, null);
        mContext = mActivity.getApplicationContext();
        initView(view);
        return view;
    }


    /**
     * Makes this fragment the click listener of each entry row and keeps each badge TextView;
     * onClick tells the rows apart by these same view ids.
     */
    private void initView(View view) {
        llVisitPlan = (LinearLayout) view.findViewById(R.id.ll_do_visit);
        llVisitPlan.setOnClickListener(this);
        tvVisitPlan = (TextView) view.findViewById(R.id.tv_dovisit_sum);
        llContacts = (LinearLayout) view.findViewById(R.id.ll_contacts);
        llContacts.setOnClickListener(this);
        tvContacts = (TextView) view.findViewById(R.id.tv_contact_sum);
        llOrder = (LinearLayout) view.findViewById(R.id.ll_order);
        llOrder.setOnClickListener(this);
        tvOrder = (TextView) view.findViewById(R.id.tv_order_sum);
        llPro = (LinearLayout) view.findViewById(R.id.ll_pro);
        llPro.setOnClickListener(this);
        tvPro = (TextView) view.findViewById(R.id.tv_pro_sum);
        llNews = (LinearLayout) view.findViewById(R.id.ll_news);
        llNews.setOnClickListener(this);
        tvNews = (TextView) view.findViewById(R.id.tv_news);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the badges that the handler replies write to are already
        // bound when the first requests go out.
        initData();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        if (mVisitInfoHistoryHandler != null) {
            mVisitInfoHistoryHandler.getRelatedInfo();
        }
    }

    @Override
    public void onResume() {
        // Same refresh as onPageStart, covering a return to this screen from another activity.
        super.onResume();
        if (mVisitInfoHistoryHandler != null) {
            mVisitInfoHistoryHandler.getRelatedInfo();
        }
    }

    // 初始化数据
    private void initData() {
        // Requires a "customer" parcelable argument; without it mVisitCustomer is null and the
        // customer code lookup below throws.
        mVisitCustomer = (VisitCustomer) getArguments().getParcelable("customer");
        // Only the first call builds and configures the handler, so a repeated call keeps the
        // customer code set the first time.
        if (mVisitInfoHistoryHandler == null) {
            mVisitInfoHistoryHandler = new VisitInfoHistoryHandler(mContext);
            mVisitInfoHistoryHandler.setmHandlerListener(this);
            mVisitInfoHistoryHandler.setCustomerCode(mVisitCustomer.getCustomer().getCode());
        }
        // Both requests answer asynchronously through onHandlerListener; whichever reply arrives
        // last decides the contacts badge.
        mVisitInfoHistoryHandler.getRelatedInfo();
        // 同步联系人
        mVisitInfoHistoryHandler.syncCustomerContacts();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs a non-null result Intent, so a screen closed without one leaves its
        // badge unchanged. A missing "count" extra reads as 0 and hides the badge; a count of 5
        // shows "5".
        if (requestCode == INTENT_REQUEST_VISITPLAN && data != null) {
            int sum = data.getIntExtra("count", 0);
            if (sum == 0) {
                tvVisitPlan.setVisibility(View.GONE);
            } else {
                tvVisitPlan.setText("" + sum);
                tvVisitPlan.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == INTENT_REQUEST_CONTACTS && data != null) {
            int sum = data.getIntExtra("count", 0);
            if (sum == 0) {
                tvContacts.setVisibility(View.GONE);
            } else {
                tvContacts.setText("" + sum);
                tvContacts.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == INTENT_REQUEST_ORDER && data != null) {
            int sum = data.getIntExtra("count", 0);
            if (sum == 0) {
                tvOrder.setVisibility(View.GONE);
            } else {
                tvOrder.setText("" + sum);
                tvOrder.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == INTENT_REQUEST_PRO && data != null) {
            int sum = data.getIntExtra("count", 0);
            if (sum == 0) {
                tvPro.setVisibility(View.GONE);
            } else {
                tvPro.setText("" + sum);
                tvPro.setVisibility(View.VISIBLE);
            }
        }
    }

    // 接口回调接收数据
    @Override
    public <T> void onHandlerListener(T t) {
        // Callers must pass a Message, since any other type fails the cast; sending it to handler
        // moves the badge update onto that handler's thread.
        handler.sendMessage((Message) t);
    }


    //点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the row ids bound in initView; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.ll_do_visit:
                skip2VisitPlanList();
                break;
            case R.id.ll_contacts:
                skip2Contacts();
                break;
            case R.id.ll_order:
                skip2Order();
                break;
            case R.id.ll_pro:
                skip2Pro();
                break;
            case R.id.ll_news:
                skip2News();
                break;
        }
    }


    // 跳转到待办路线
    private void skip2VisitPlanList() {
        // Passes the customer code and waits for a result so the returned count can update the
        // visit-plan badge; skip2Contacts, skip2Order and skip2Pro follow the same pattern with
        // their own request codes.
        Intent intent = new Intent();
        intent.setClass(mActivity, CustomerDetailVisitPlanListActivity.class);
        intent.putExtra("customerCode", mVisitCustomer.getCustomer().getCode());
        startActivityForResult(intent, INTENT_REQUEST_VISITPLAN);
    }


    // 跳转到联系人
    private void skip2Contacts() {
        Intent intent = new Intent();
        intent.setClass(mActivity, ContactListActivity.class);
        intent.putExtra("customerCode", mVisitCustomer.getCustomer().getCode());
        startActivityForResult(intent, INTENT_REQUEST_CONTACTS);
    }


    // 跳转到订单
    private void skip2Order() {
        Intent intent = new Intent();
        intent.setClass(mActivity, OrderManagerActivity.class);
        intent.putExtra("customerCode", mVisitCustomer.getCustomer().getCode());
        startActivityForResult(intent, INTENT_REQUEST_ORDER);
    }


    // 跳转到销量
    private void skip2Pro() {
        Intent intent = new Intent();
        intent.setClass(mActivity, SalesListActivity.class);
        intent.putExtra("customerCode", mVisitCustomer.getCustomer().getCode());
        startActivityForResult(intent, INTENT_REQUEST_PRO);
    }


    // 跳转到动态
    private void skip2News() {
        // 跳转到动态页面
        Intent intent = new Intent();
        intent.setClass(mActivity, CustomerNewsActivity.class);
        // Unlike the other entries, passes the whole customer parcelable and starts without a
        // result, so the news entry never updates a badge.
        intent.putExtra("visitCustomer", mVisitCustomer);
        startActivity(intent);
    }

}
