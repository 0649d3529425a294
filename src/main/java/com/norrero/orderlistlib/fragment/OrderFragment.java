/*
 * Paged order list with pull-to-refresh and load-more, filtered by status, date range, keyword,
 * organisation codes and account taken from the fragment arguments. sync builds a JSON request and
 * runs it on a new thread, and ServerInteractive posts the reply to the handler, which runs
 * jsonFormat on the thread that created the fragment. jsonFormat appends each page to the shared
 * list and turns load-more on or off. The page field is shared by every path: refresh resets it to
 * 0, load-more increments it, and any failure steps it back by one so the next load-more asks for
 * the same page again.
 */
package com.norrero.orderlistlib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.OrderAdapter;
import com.norrero.orderlistlib.been.Order;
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

public class OrderFragment extends Fragment {
    private XListView listView;
    private ProgressBar progressBar;
    private OrderAdapter adapter;

    private List<Order> list = new ArrayList<Order>();

    /**
     * Zero-based page index, sent as "pageidx". pageCount is sent as "pagesize".
     */
    private int page = 0;
    private int pageCount = 20;
    /**
     * Set only from the last reply: false after an empty page, which disables load-more.
     */
    private boolean hasMore = true;
    private boolean customerClickable = true;

    // 传来的数据
    private String status;
    private String startDate;
    private String endDate;
    private String keyword;
    private String organizationCode;
    private String accountID;

    private View contentView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached, so initData, initEvent and the first request run only once
        // per fragment instance, even if the view is created again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment, container, false);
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
            customerClickable = bd.getBoolean("customerClickable", true) ;
        }

        adapter = new OrderAdapter(getActivity(), list, customerClickable);
        listView.setAdapter(adapter);
        // Loads page 0 with the current filters as soon as the adapter is bound.
        sync(page, pageCount);
    }

    /**
     * 事件监听
     */
    private void initEvent() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime(getTime());
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                boolean network = NetworkUtil.isNetworkAvailable(getActivity());
                if (network) {
                    // Restarts from page 0, disables load-more until the reply arrives, and clears
                    // and redraws the list so the new pages are not appended after stale rows.
                    page = 0;
                    listView.setPullLoadEnable(false);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    sync(page, pageCount);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                boolean network = NetworkUtil.isNetworkAvailable(getActivity());
                if (network) {
                    // Advances before requesting. If the request fails, the handler or jsonFormat
                    // steps the page back, so the index only stays advanced after a successful
                    // reply.
                    page++;
                    sync(page, pageCount);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }
            }
        });
    }

    /**
     * Both indicators are stopped because either gesture may have started the request.
     */
    private void stopLoadOrRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 获取符合货单时间格式的时间
     * @return
     */
    public String getTime() {
        Date data = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The argument indices put month and day first and the time last, and Calendar.MONTH is
        // zero-based, hence the +1. Index 2 on day 5 at 14:07 gives "3月5日 14:07".
        return String.format("%2$d月%3$d日 %1$tH:%1$tM", data, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        
    }
    
    /**
     * 数据Handler
     */
    private Handler handler = new Handler() {
        // Every reply, whether success or failure, hides the loading bar, shows the list and stops
        // both pull indicators before the message code is inspected.
        public void handleMessage(android.os.Message msg) {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            stopLoadOrRefresh();
            int mark = msg.what;
            switch (mark) {
            case ServerInteractive.GET_DATA_SUCCESS:

                jsonFormat((String) msg.obj);
                break;

            case ServerInteractive.GET_DATA_FAIL:
                // Undoes the increment from onLoadMore. For example, if page 2 fails, the page
                // returns to 1 and the next load-more requests 2 again.
                if (page > 0) {
                    page--;
                }
                break;

            default:
                break;
            }
        };
    };

    /**
     * 解析数据
     */
    private void jsonFormat(String respon) {
        try {
            JSONObject json = new JSONObject(respon);
            int result = json.getInt("result");
            // Only a "result" of 1 counts as success; any other value shows the server's "message"
            // and steps the page back.
            if (result == 1) {
                JSONArray data = json.getJSONArray("data");
                // An empty page ends paging. The no-data toast appears only for page 0, so
                // reaching the end of a longer list is silent.
                if (data.length() == 0) {
                    hasMore = false;
                    if(page==0){
                        if (getActivity () != null) {
                            ToastUtils.showToast(getActivity(), "无数据");
                        }
                    }
                } else {
                    hasMore = true;
                }
                // Rows are appended rather than replacing the list, which is why onRefresh clears
                // the list first.
                list.addAll(JSONUtil.toBeans(data, Order.class));

                if (!hasMore) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(getActivity(), json.getString("message"));
                if (page > 0) {
                    page--;
                }
            }

        } catch (Exception e) {
            // Any parse error, including a missing "result", is logged and the page index steps back.
            e.printStackTrace();
            if (page > 0) {
                page--;
            }
        }
    }

    /**
     * 获取参数
     * @return
     */
    private JSONObject getJson(int page, int pageSize) {
        JSONObject jsb = null;
        try {
            // Org.json's put removes the key when the value is null, so a null status or
            // organisation array leaves that filter out of the request entirely.
            jsb = new JSONObject();
            jsb.put("deviceId", AccoutData.getInstance(getActivity()).getAccount());
            jsb.put("channel", "andriod");

            jsb.put("pagesize", pageSize);
            jsb.put("pageidx", page);
            jsb.put("method", "orderlist");

            jsb.put("status", getStatusJsonArr());
            jsb.put("startDate", startDate);
            jsb.put("endDate", endDate);
            jsb.put("keyword", keyword);
            jsb.put("organizationCode", getOrganizationJsonArr());
            jsb.put("accountID", accountID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsb;
    }
    
    /**
     * 获取参数
     * @return
     */
    private JSONArray getOrganizationJsonArr () {
        JSONArray jsa = null;
        // Turns a comma-separated code string into a JSON array, so "A,B" becomes ["A","B"]. An
        // empty or null string yields null, meaning no organisation filter.
        if (TextUtils.isEmpty(organizationCode)) {
            jsa = null;
        } else {
            String[] arr_organization = organizationCode.split(",");
            jsa = new JSONArray();
            for (int i=0; i<arr_organization.length; i++) {
                jsa.put(arr_organization[i]);
            }
        }
        return jsa;
    }
    
    /**
     * 获取状态参数
     * @return
     */
    private JSONArray getStatusJsonArr () {
        JSONArray jsa = null;
        // A status string containing the "all" resource text, or an empty one, yields null, so no
        // status filter is sent. Otherwise "1,2" becomes ["1","2"].
        if (TextUtils.isEmpty(status) || status.contains(getString(R.string.all))) {
            jsa = null;
        } else {
            String[] arr_status = status.split(",");
            jsa = new JSONArray();
            for (int i=0; i<arr_status.length; i++) {
                jsa.put(arr_status[i]);
            }
        }
        return jsa;
    }

    /**
     * 同步
     */
    private void sync(final int page, final int pageCount) {
        // When offline, the loading bar is swapped for the list, but the pull indicators are not
        // stopped here. The refresh and load-more listeners check the network themselves before
        // calling this method.
        boolean network = NetworkUtil.isNetworkAvailable(getActivity());
        if (network) {
            // The request runs on a worker thread and is handed the handler for the reply.
            // The activity and the request are read before that thread starts.
            final Activity activity = getActivity();
            final JSONObject json = getJson(page, pageCount);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ServerInteractive(activity).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL,
                            json, handler, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

}
