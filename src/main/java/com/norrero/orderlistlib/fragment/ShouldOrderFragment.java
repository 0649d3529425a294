/*
 * Shows a paged, pull-to-refresh list of receivable bills. The arguments supply a status and a
 * begin and end time, getJson builds a receivebilllist request, and sync sends it on a worker
 * thread. handler passes the reply to jsonFormat, which appends rows to the list the adapter
 * shows. Refresh resets page to 0, load-more increments it first, and a failed or rejected reply
 * steps it back so the same page is retried. Tapping a row opens the bill detail screen with that
 * bill's id.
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
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.activity.ShouldOrderDetailActivity;
import com.norrero.orderlistlib.adapter.ShouldOrderAdapter;
import com.norrero.orderlistlib.been.ShouldOrder;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.JSONUtil;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.ToastUtils;
import com.norrero.orderlistlib.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应收单列表
 */
public class ShouldOrderFragment extends Fragment {

    private XListView listView;
    private ProgressBar progressBar;
    private View contentView;
    private List<ShouldOrder> list = new ArrayList<ShouldOrder>();
    private ShouldOrderAdapter adapter;
    private boolean hasMore = true;
    private String status;
    private int page = 0;
    private int pageCount = 20;
    private String startDate;
    private String endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated and set up once; a recreated view reuses it without sending a new request.
        if(contentView == null) {
            contentView =  inflater.inflate(R.layout.fragment, container, false);
            listView = (XListView) contentView.findViewById(R.id.listview_orderlist);
            progressBar = (ProgressBar) contentView.findViewById(R.id.loading);
            initData();
            initEvent();
        }
        return contentView;
    }

    private void initData(){
        Bundle bd = getArguments();
        if(bd != null) {
            status = bd.getString("status");
            // The date range arrives under beginTime and endTime but is sent as startDate and
            // endDate.
            startDate = bd.getString("beginTime");
            endDate = bd.getString("endTime");
        }

        adapter = new ShouldOrderAdapter(getActivity(), list);
        // The adapter is attached before the first request, so rows can show as soon as a reply is
        // parsed.
        listView.setAdapter(adapter);
        sync(page, pageCount);
    }

    private void initEvent(){
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime(getTime());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is fetched from the adapter using the id argument rather than the
                // position, and its bill id is passed as a Serializable extra under orderId.
                ShouldOrder order = (ShouldOrder) adapter.getItem((int) id);
                Intent it = new Intent(getActivity(), ShouldOrderDetailActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable("orderId",order.getBillId());
                it.putExtras(bd);
                startActivity(it);
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // Refresh restarts at page 0, turns load-more off until jsonFormat turns it
                    // back on, and clears the old rows first.
                    page = 0;
                    listView.setPullLoadEnable(false);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    sync(page, pageCount);
                } else {
                    ToastUtils.showToast(getActivity(),getString(R.string.network_nnavailable));
                    // No request is sent, so the pull indicators are stopped here.
                    stopLoadOrRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // Advanced before the request; a failed reply steps it back so the same page
                    // is asked for again.
                    page++;
                    sync(page, pageCount);
                } else {
                    ToastUtils.showToast(getActivity(),getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }
            }
        });
    }

    private void stopLoadOrRefresh(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public String getTime(){
        Date data = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Month is made one-based and the time comes from the Date argument, e.g. 7 March at 09:05
        // gives "3月7日 09:05".
        return  String.format("%2$d月%3$d日 %1$tH:%1$tM",data,
                calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void jsonFormat(String respon){
        try {
            JSONObject json=new JSONObject(respon);
            int result=json.getInt("result");
            // Here success is result == 1 and the error text is read from "message". Rows are
            // appended and the adapter notified only when the page has rows; an empty page turns
            // hasMore off and, on page 0, shows the "无数据" toast.
            if(result==1){
                JSONArray data = json.getJSONArray("data");
                if(data.length() == 0) {
                    hasMore=false;
                    if(page == 0 && getActivity()!=null){
                        ToastUtils.showToast(getActivity(), "无数据");
                    }
                }else {
                    hasMore=true;
                    list.addAll(JSONUtil.toBeans(data, ShouldOrder.class));
                    adapter.notifyDataSetChanged();
                }

                // Load-more stays enabled only while the last page had rows.
                if(!hasMore){
                    listView.setPullLoadEnable(false);
                }else{
                    listView.setPullLoadEnable(true);
                }

            }else{
                // A rejected reply undoes the load-more increment; page 0 stays at 0.
                if (page > 0) page--;
                ToastUtils.showToast(getActivity(),json.getString("message"));
            }
        } catch (Exception e) {
            // A parse error also steps a load-more page back.
            if (page > 0) page--;
            e.printStackTrace();
        }
    }

    private JSONObject getJson(int page,int pageSize) {
        JSONObject jsb = null;
        try {
            jsb=new JSONObject();
            // The device id comes from the account held by AccoutData.
            jsb.put("deviceId", AccoutData.getInstance(getActivity()).getAccount());
            jsb.put("channel", "andriod");
            jsb.put("pagesize", pageSize);
            jsb.put("pageidx", page);
            jsb.put("method", "receivebilllist");
            // org.json drops keys with null values, so an unset status or date is left out of the
            // request.
            jsb.put("status", getStatusJsonArr());
            jsb.put("startDate", startDate);
            jsb.put("endDate", endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsb;
    }

    private JSONArray getStatusJsonArr(){
        JSONArray jsa = null;

        // An empty status sends no filter; otherwise "2,4" becomes ["2","4"].
        if (TextUtils.isEmpty(status)) {

        } else {
            String[] arr_status = status.split(",");
            jsa = new JSONArray();
            for (int i = 0; i < arr_status.length; i++) {
                jsa.put(arr_status[i]);
            }
        }
        return jsa;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each reply first hides the spinner, shows the list and stops both indicators.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            stopLoadOrRefresh();
            switch (msg.what) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    jsonFormat((String) msg.obj);
                    break;
                case ServerInteractive.GET_DATA_FAIL:
                    // A transport failure rolls back a load-more page like a rejected reply.
                    if (page > 0) page--;
                    break;
            }
        }
    };

    private void sync(final int page,final int pageCount) {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // Captured so the worker thread does not call getActivity; the request body is also
            // built here, before the thread starts.
            final Activity activity = getActivity();
            final JSONObject json = getJson(page, pageCount);
            new Thread(new Runnable(){
                @Override
                public void run() {
                    new ServerInteractive(activity).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL, json, handler, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(),getString(R.string.network_nnavailable));
            // Hides the initial spinner because no handler message will come to do it.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
