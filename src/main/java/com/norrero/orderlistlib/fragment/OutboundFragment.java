/*
 * Shows a paged, pull-to-refresh list of outbound orders fetched from the server. Filter values
 * come from the fragment arguments, getJson turns them into a request body, and sync posts it on a
 * worker thread. ServerInteractive replies through handler, and jsonFormat parses that reply into
 * the shared list the adapter renders. The page field is the shared cursor: refresh resets it to
 * 0, load-more increments it before the request, and a failed or rejected reply steps it back so
 * the same page is asked for again. Row taps open the order detail or the customer screen.
 */
package com.norrero.orderlistlib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.activity.CustomManagerActivity;
import com.norrero.orderlistlib.activity.OutboundOrderDetailActivity;
import com.norrero.orderlistlib.adapter.OutboundOrderAdapter;
import com.norrero.orderlistlib.been.OutboundOrder;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.JSONUtil;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.ToastUtils;
import com.norrero.orderlistlib.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出库单列表
 */
public class OutboundFragment extends Fragment {

    private XListView listView;
    private ProgressBar progressBar;
    private View contentView;
    private ArrayList<OutboundOrder> list = new ArrayList<OutboundOrder>();
    private OutboundOrderAdapter adapter;
    /**
     * Set by jsonFormat from whether the last page had rows; it decides whether pull-to-load stays
     * enabled.
     */
    private boolean hasMore = true;
    private String status;
    /**
     * Zero-based page index sent as pageidx, with pageCount sent as pagesize; e.g. the third page
     * asks for pageidx 2 with 20 rows.
     */
    private int page = 0;
    private int pageCount = 20;
    private String startDate;
    /**
     * Filters read from the arguments and sent in the request; organizationCode is a
     * comma-separated list that getOrganizationJsonArr splits.
     */
    private String endDate,keyword,organizationCode,accountID;

    /**
     * Passed to the adapter; it defaults to true when the argument is absent.
     */
    private boolean customerClickable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, so setup and
        // the first request are not repeated.
        if (contentView == null) {
            contentView =  inflater.inflate(R.layout.fragment, container, false);
            listView = (XListView) contentView.findViewById(R.id.listview_orderlist);
            progressBar = (ProgressBar) contentView.findViewById(R.id.loading);
            initData();
            initEvent();
        }
        return contentView;
    }

    private void initData() {
        Bundle bd = getArguments();
        if (bd != null) {
            status = bd.getString("status");
            startDate = bd.getString("startDate");
            endDate = bd.getString("endDate");
            keyword = bd.getString("keyword");
            organizationCode = bd.getString("organizationCode");
            accountID = bd.getString("accountID");
            customerClickable = bd.getBoolean("customerClickable",true);
        }
        adapter = new OutboundOrderAdapter(getActivity(), list,customerClickable);

        // The first page is requested as soon as the arguments are read; the reply arrives later
        // through handler.
        sync(page, pageCount);
    }

    private void initEvent() {
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime(getTime());

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // Refresh restarts at page 0 and turns load-more off until jsonFormat turns it
                    // back on, so no load-more starts while the first page loads. The list is
                    // cleared first so old rows are not kept under the new first page.
                    page = 0;
                    listView.setPullLoadEnable(false);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    sync(page, pageCount);
                } else {
                    // Without a network no request is sent and no handler message will come, so
                    // the indicators are stopped here.
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // The page is advanced before the request; if the reply fails, jsonFormat or
                    // handler steps it back, e.g. from 1 to 0, so the next pull asks for page 1
                    // again.
                    page++;
                    sync(page, pageCount);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }
            }
        });

        adapter.setAdapterOperation(new OutboundOrderAdapter.AdapterOperation(){
            @Override
            public void onItemClick(int position) {
                // The lookup is wrapped so that a position outside the list logs a stack trace
                // instead of opening the detail screen.
                try {
                    OutboundOrder order = list.get(position);
                    Intent intent = new Intent(getActivity(), OutboundOrderDetailActivity.class);
                    intent.putExtra("orderId", order.getShipOrderId());
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCustomer(int position) {
                Intent intent=new Intent(getActivity(), CustomManagerActivity.class);
                intent.putExtra("accountID", list.get(position).getAccountId());
                intent.putExtra("account", list.get(position).getAccountName());
                startActivity(intent);
            }
        });
    }

    /**
     * Formats the current time for the refresh header as month, day and hh:mm, making the
     * zero-based Calendar month one-based; e.g. 7 March at 09:05 gives "3月7日 09:05".
     */
    public String getTime() {
        Date data = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return String.format("%2$d月%3$d日 %1$tH:%1$tM", data,
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private JSONObject getJson(int page, int pageSize) {
        // The device id is the account stored in the AccountInfo preferences, or the empty string
        // if none is stored.
        String user = getActivity().getSharedPreferences("AccountInfo", getActivity().MODE_PRIVATE).getString("account", "");
        JSONObject jsb = null;
        try {
            jsb = new JSONObject();
            jsb.put("deviceId", user);
            jsb.put("channel", "andriod");
            jsb.put("pagesize", pageSize);
            jsb.put("pageidx", page);
            jsb.put("method", "outwarehouselist");
            // org.json drops a key whose value is null, so an unset status, date, keyword,
            // organization or account id is left out of the request instead of being sent empty.
            jsb.put("status", getStatusJsonArr());
            jsb.put("startDate", startDate);
            jsb.put("endDate", endDate);
            jsb.put("keyword", keyword);
            jsb.put("organizationCode", getOrganizationJsonArr());
            jsb.put("accountID",accountID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsb;
    }

    private JSONArray getOrganizationJsonArr(){
        // Returns null for an empty code so the key is left out; otherwise each comma-separated
        // part becomes one element, e.g. "A01,B02" gives ["A01","B02"].
        JSONArray jsa = null;
        if (TextUtils.isEmpty(organizationCode)) {
        } else {
            String[] arr_organization = organizationCode.split(",");
            jsa = new JSONArray();
            for (int i = 0; i < arr_organization.length; i++) {
                jsa.put(arr_organization[i]);
            }
        }

        return jsa;
    }

    private JSONArray getStatusJsonArr(){
        JSONArray jsa = null;

        // A status that is empty or contains the "all" string resource sends no status filter;
        // otherwise "1,3" becomes ["1","3"].
        if (TextUtils.isEmpty(status) || status.contains(getString(R.string.all))) {

        } else {
            String[] arr_status = status.split(",");
            jsa = new JSONArray();
            for (int i = 0; i < arr_status.length; i++) {
                jsa.put(arr_status[i]);
            }
        }
        return jsa;
    }

    /**
     * Here success is result == 0, and the error text is in "desc". A page with no rows sets
     * hasMore to false and disables load-more. The "无数据" toast appears only for the first page.
     * A failed result or parse error is logged and steps a load-more page back.
     */
    private void jsonFormat(String respon) {
        try {
            JSONObject json = new JSONObject(respon);
            int result = json.getInt("result");
            if (result == 0) {
                JSONArray data = json.getJSONArray("data");
                if (data.length() == 0) {
                    hasMore = false;
                    if (page == 0 && getActivity() != null) {
                        ToastUtils.showToast(getActivity(), "无数据");
                    }
                } else {
                    hasMore = true;
                }
                // Rows are appended, so after a refresh, which cleared the list, this holds page
                // 0, and after a load-more it extends the earlier pages.
                list.addAll(JSONUtil.toBeans(data, OutboundOrder.class));

                if(!hasMore){
                    listView.setPullLoadEnable(false);
                }else{
                    listView.setPullLoadEnable(true);
                }
                adapter.notifyDataSetChanged();
            } else {
                if (page > 0) page--;
                ToastUtils.showToast(getActivity(), json.getString("desc"));
            }
        } catch (Exception e) {
            if (page > 0) page--;
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or failure, first hides the spinner, shows the list and ends
            // the refresh and load indicators.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            stopLoadOrRefresh();
            switch (msg.what) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    jsonFormat((String) msg.obj);
                    break;
                case ServerInteractive.GET_DATA_FAIL:
                    // A transport failure rolls back a load-more page the same way a rejected
                    // reply does.
                    if (page > 0) page--;
                    break;
            }
        }
    };

    private void stopLoadOrRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * The parameters are copied when the thread is started; the fields may change before the
     * request runs. getJson is built before the worker thread starts.
     */
    private void sync(final int page, final int pageCount) {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // The activity is captured here so the worker thread does not call getActivity itself.
            final Activity activity = getActivity();
            final JSONObject json = getJson(page, pageCount);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ServerInteractive(activity).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER, json, handler, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
            // Hides the initial spinner here because no handler message will come to do it.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
