/*
 * Shows a paged list of forecast orders, with locally stored orders from OrderDAO first and server
 * pages appended after them, and lets the user act on each row: view, check progress, edit,
 * reorder, withdraw, cancel, delete, refuse or confirm. The filters are read from the arguments
 * Bundle. sync builds a JSON request on a worker thread, and ServerInteractive reports to a
 * Handler whose handleMessage appends the rows and notifies the adapter. Each row action has its
 * own request method and handler, and position fields carry the row index from the click to the
 * reply. A DATA_CHANGE_ACTION broadcast, a successful edit, withdraw or cancel each rerun the
 * pull-to-refresh listener, which clears and reloads the list.
 */
package com.norrero.orderlistlib.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.activity.CheckOrderProgressActivity;
import com.norrero.orderlistlib.activity.CreateOrderActivity;
import com.norrero.orderlistlib.activity.CustomManagerActivity;
import com.norrero.orderlistlib.activity.PreOrderDetailActivity;
import com.norrero.orderlistlib.adapter.PreOrderAdapter;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.DialogUtils;
import com.norrero.orderlistlib.util.JSONUtil;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.OrderSource;
import com.norrero.orderlistlib.util.OrderStatus;
import com.norrero.orderlistlib.util.ToastUtils;
import com.norrero.orderlistlib.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预报单列表
 */
public class PreOrderFragment extends Fragment {
    /**
     * Broadcast action watched by DataChangeBoradCastReceiver. Any Intent sent with this action
     * makes the list reload through the same path as a pull-to-refresh.
     */
    public static String DATA_CHANGE_ACTION = "com.norrero.orderlistlib.fragment.preorderlist.change";
    private View contentView;
    private Bundle bd;
    private XListView listView;
    private ProgressBar progressBar;
    private PreOrderAdapter adapter;
    /**
     * Backing list shared with the adapter. Local rows are added first and server pages are
     * appended after them. Every row callback indexes this list with the adapter position, so the
     * list must stay in step with what the adapter shows.
     */
    private ArrayList<PreOrder> list = new ArrayList<PreOrder>();
    /**
     * Zero-based page index sent as pageidx. onLoadMore raises it before sync, the reply handler
     * lowers it again on failure, and onRefresh resets it to 0.
     */
    private int page = 0;
    /**
     * Page size sent as pagesize.
     */
    private int pageCount = 20;
    /**
     * Set from the last server reply: an empty data array sets it to false, and any non-empty page
     * sets it to true.
     */
    private boolean hasMore = true;
    /**
     * Passed to the adapter. It defaults to true when the argument is absent.
     */
    private boolean customerClickable = true;
    private String status;
    private String startDate;
    private String endDate;
    private String keyword;
    private String organizationCode;
    private String foreCast;
    private String accountID;
    private OrderDAO orderDAO;
    private Dialog processDialog;
    private TextView tv_process_msg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later onCreateView call returns it without reloading
        // data or registering the receiver again. Setup therefore runs once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment, container, false);
            listView = (XListView) contentView.findViewById(R.id.listview_orderlist);
            progressBar = (ProgressBar) contentView.findViewById(R.id.loading);
            // initData must run before initEvent, because initEvent installs the row callbacks on
            // the adapter that initData creates.
            initData();
            initEvent();
            dataChangeBoradCastReceiver = new DataChangeBoradCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DATA_CHANGE_ACTION);
            // Registered on the host activity. It is unregistered in onDestroy, and the
            // contentView check keeps this to a single registration.
            getActivity().registerReceiver(dataChangeBoradCastReceiver, intentFilter);
        }


        return contentView;

    }

    /**
     * Reads the filter arguments, loads local rows, binds the adapter and starts the first server
     * fetch. Missing string arguments stay null, which later drops their keys from the request.
     */
    private void initData() {
        bd = getArguments();
        if (bd != null) {
            status = bd.getString("status");
            startDate = bd.getString("startDate");
            endDate = bd.getString("endDate");
            keyword = bd.getString("keyword");
            organizationCode = bd.getString("organizationCode");
            accountID = bd.getString("accountID");
            customerClickable = bd.getBoolean("customerClickable", true);
            foreCast = bd.getString("mark");
        }

        orderDAO = new OrderDAO(getActivity());
        // Local rows are loaded before the adapter is created and before sync, so they appear at
        // once and server rows follow them in the same list.
        getLocalData();
        adapter = new PreOrderAdapter(getActivity(), list, customerClickable);

        listView.setAdapter(adapter);
        sync();
    }

    /**
     * Appends local rows chosen by the arguments. With an accountID it filters by account, dates
     * and organization, passing a null keyword. Otherwise, with a startDate, it loads rows only
     * when status is empty or contains 新建. Without any Bundle it loads all local rows. It appends
     * and never clears, so callers must clear the list first.
     */
    private void getLocalData() {
        if (accountID != null) {
            list.addAll(orderDAO.getLocalPreOrder(accountID, null, startDate, endDate, organizationCode));// 获取本地预报单
        } else if (startDate != null) {

            // The empty-status check and the check below exclude each other, so at most one local
            // query runs. For example, status "新建,已提交" loads local rows, while "已提交" alone loads
            // none.
            if (TextUtils.isEmpty(status)) {

                list.addAll(orderDAO.getLocalPreOrder(null, keyword, startDate, endDate, organizationCode));

            }

            if (!TextUtils.isEmpty(status) && status.contains("新建")) {

                list.addAll(orderDAO.getLocalPreOrder(null, keyword, startDate, endDate, organizationCode));

            }
        }
        // With no Bundle, accountID and startDate are both null, so neither branch above ran and
        // this is the only local load.
        if (bd == null) {
            list.addAll(orderDAO.getLocalPreOrder());// 获取本地预报单
        }
    }

    private void initEvent() {

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        // The refresh header shows the formatted current time from getTime.
        listView.setRefreshTime(getTime());
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The refresh order matters: reset the page, disable load-more until the reply
                // decides, clear the rows, reload local rows, notify the adapter so it drops the
                // removed items, then fetch page 0. Offline, the list is left as it was and only
                // the indicators stop.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    page = 0;
                    listView.setPullLoadEnable(false);
                    list.clear();
                    getLocalData();
                    adapter.notifyDataSetChanged();
                    sync();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }


            }

            @Override
            public void onLoadMore() {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // The page is raised before sync so the request asks for the next index. The
                    // reply handler lowers it again if the request fails.
                    page++;
                    sync();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                    stopLoadOrRefresh();
                }
            }
        });

        adapter.setAdapterOperation(new PreOrderAdapter.AdapterOperation() {

            @Override
            public void onItemCheckProgress(int position) {


                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // The position indexes the combined list, so local rows and server rows are
                    // both reachable here.
                    PreOrder order = list.get(position);
                    Intent intent = new Intent(getActivity(), CheckOrderProgressActivity.class);
                    intent.putExtra("preOrder", order);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }


            }

            @Override
            public void onItemClick(int position) {

                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    PreOrder order = list.get(position);
                    Intent intent = new Intent(getActivity(), PreOrderDetailActivity.class);
                    intent.putExtra("preOrder", order);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }


            }

            @Override
            public void onItemEdit(int position) {

                if (NetworkUtil.isNetworkAvailable(getActivity())) {

                    try {
                        PreOrder preOrder = list.get(position);
                        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
                        intent.putExtra("preOrder", preOrder);
                        // The shared edit request code lets onActivityResult refresh the list when
                        // the editor returns RESULT_OK.
                        startActivityForResult(intent, requestCode_for_edit_order);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }


            }

            @Override
            public void onCustomer(int position) {

                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    try {
                        PreOrder order = list.get(position);
                        Intent intent = new Intent(getActivity(), CustomManagerActivity.class);
                        // The customer screen gets the row's account ID and account, not the
                        // order.
                        intent.putExtra("accountID", order.getAccountId());
                        intent.putExtra("account", order.getAccount());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }


            }

            @Override
            public void onItemReorder(int position) {

                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    try {
                        PreOrder preOrder = list.get(position);
                        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
                        intent.putExtra("preOrder", preOrder);
                        // Same editor and same request code as edit, with the reorder flag set, so
                        // a successful reorder also triggers a refresh.
                        intent.putExtra("reorder", true);
                        startActivityForResult(intent, requestCode_for_edit_order);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }


            }

            @Override
            public void onItemWithdraw(final int position) {

                if (NetworkUtil.isNetworkAvailable(getActivity())) {

                    DialogUtils.showComfirmAlert(getActivity(), "确定撤回该预报单？", "确定",
                            null, new DialogUtils.OnClickLister() {
                                @Override
                                public void onConfim() {
                                    try {
                                        // The position is captured when the dialog opens. If the
                                        // list changed meanwhile, list.get may throw, and the
                                        // exception is only printed.
                                        OrderWithDraw(list.get(position));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCance() {

                                }
                            });


                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }
            }

            @Override
            public void onItemCancel(final int position) {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {

                    DialogUtils.showComfirmAlert(getActivity(), "点击确认取消该预报单，点击取消返回列表。",
                            null, null, new DialogUtils.OnClickLister() {
                                @Override
                                public void onConfim() {
                                    PreOrder preOrder = list.get(position);

                                    // Orders with a server ID are cancelled through orderCancel.
                                    // Orders with only a local ID get a status update to CANCELED.
                                    // An order with neither ID is left unchanged. The three fields
                                    // are set before the request because handler_update_status
                                    // reads them to update the row and build the toast.
                                    if (!TextUtils.isEmpty(preOrder.getForecastOrderId())) {

                                        orderCancel(preOrder);
                                    } else if (!TextUtils.isEmpty(preOrder.getForecastLocalId())) {

                                        update_status_position = position;
                                        update_status_next_status = OrderStatus.CANCELED;
                                        update_status_operation = "取消";
                                        updateOrderStatus(list.get(position), OrderStatus.CANCELED);

                                    }
                                }

                                @Override
                                public void onCance() {

                                }
                            });


                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }
            }

            @Override
            public void onItemDelete(final int position) {
                // No network check comes before the dialog, because rows with a non-empty guid are
                // deleted from OrderDAO and the list directly. Only rows without a guid need the
                // server, and they store delete_position so handler_order_delete can remove the
                // right row.
                DialogUtils.showComfirmAlert(getActivity(), "点击确认删除预报单，点击取消返回列表。",
                        null, null, new DialogUtils.OnClickLister() {
                            @Override
                            public void onConfim() {
                                PreOrder order = list.get(position);
                                if (!TextUtils.isEmpty(order.getGuid())) {
                                    orderDAO.deleteForecastOrderByGuid(order.getGuid());
                                    ToastUtils.showToast(getActivity(), "删除成功!");
                                    list.remove(position);
                                    adapter.notifyDataSetChanged();
                                } else if (NetworkUtil.isNetworkAvailable(getActivity())) {
                                    delete_position = position;
                                    orderDelete(order);
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                                }
                            }

                            @Override
                            public void onCance() {

                            }
                        });
            }

            @Override
            public void onItemRefuse(final int position) {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {

                    DialogUtils.showComfirmAlert(getActivity(), "确定驳回预报单？", null, null,
                            new DialogUtils.OnClickLister() {
                                @Override
                                public void onConfim() {
                                    // A refusal always goes through updateOrderStatus, which
                                    // identifies the order by its local ID only. The fields let
                                    // the reply mark the row REFUSED.
                                    update_status_position = position;
                                    update_status_next_status = OrderStatus.REFUSED;
                                    update_status_operation = "驳回";
                                    updateOrderStatus(list.get(position), OrderStatus.REFUSED);
                                }

                                @Override
                                public void onCance() {

                                }
                            });


                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }
            }

            @Override
            public void onItemConfirm(final int position) {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {

                    DialogUtils.showComfirmAlert(getActivity(), "确认无误提交该预报单？", "确认", "取消",
                            new DialogUtils.OnClickLister() {
                                @Override
                                public void onConfim() {
                                    // Stored so handler_confirm can mark this row SUBMITTED when
                                    // the server accepts it.
                                    confirm_position = position;
                                    confirmOrder(list.get(position));
                                }

                                @Override
                                public void onCance() {

                                }
                            });


                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
                }
            }
        });
    }

    /**
     * Formats with explicit argument indexes: %2$d is the month, +1 because Calendar months start
     * at 0, %3$d is the day, and %1$tH:%1$tM is the hour and minute of the Date. For example, the
     * 5th of March at 14:07 gives "3月5日 14:07".
     */
    public String getTime() {
        Date data = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return String.format("%2$d月%3$d日 %1$tH:%1$tM", data,
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Both indicators are stopped whichever one is active, so callers need not track whether a
     * refresh or a load-more started the request.
     */
    private void stopLoadOrRefresh() {

        listView.stopRefresh();
        listView.stopLoadMore();

    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so replies
     * that ServerInteractive delivers from worker threads are handled on that thread and may touch
     * views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // Every reply, success or failure, hides the loading bar, shows the list and stops the
            // pull indicators.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            stopLoadOrRefresh();
            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        // Result 0 is treated as success, and any other value shows the server's
                        // desc text.
                        if (result == 0) {
                            JSONArray data = json.getJSONArray("data");
                            // An empty page ends paging. "无数据" is shown only when no local rows
                            // are present either, and the getActivity check skips the toast once
                            // the fragment is detached.
                            if (data.length() == 0) {
                                hasMore = false;

                                if (list.size() == 0) {
                                    if (getActivity() != null) {
                                        ToastUtils.showToast(getActivity(), "无数据");
                                    }
                                }

                            } else {
                                hasMore = true;
                            }

                            // A non-empty page keeps load-more on even if it is shorter than
                            // pageCount, so paging ends only on an empty page. For example, 45
                            // rows give pages 0, 1 and 2 with 20, 20 and 5 rows, and page 3
                            // returns none and disables the footer.
                            list.addAll(JSONUtil.toBeans(data, PreOrder.class));
                            if (!hasMore) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }

                            adapter.notifyDataSetChanged();

                        } else {
                            // A server-reported error undoes the load-more increment, so the next
                            // pull asks for the same page again. Page 0 is never lowered below
                            // zero.
                            if (page > 0) page--;
                            ToastUtils.showToast(getActivity(), json.getString("desc"));
                        }
                    } catch (Exception e) {
                        // A malformed reply also undoes the increment, but it shows no message.
                        if (page > 0) page--;
                        e.printStackTrace();
                    }

                    break;

                // A transport failure only rolls back the page, with no toast.
                case ServerInteractive.GET_DATA_FAIL:
                    if (page > 0) page--;
                    break;

            }

        }

        ;
    };

    /**
     * Builds the list request and sends it from a new thread. The fields are read when the worker
     * runs, not when sync is called. org.json drops a key whose value is put as null, so unset
     * filters and a null organization array are left out of the request.
     */
    private void sync() {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // The Activity is captured on the calling thread and used by the worker for the
            // account lookup and the request.
            final Activity activity = getActivity();
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(activity).getAccount());
                        data.put("channel", "andriod");
                        data.put("pagesize", pageCount);
                        data.put("pageidx", page);
                        data.put("method", "forecastList");
                        data.put("status", getStatusJsonArr());
                        data.put("startDate", startDate);
                        data.put("endDate", endDate);
                        data.put("keyword", keyword);
                        data.put("organizationCode", getOrganizationJsonArr());
                        data.put("accountID", accountID);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The request is still sent if building the JSON threw, in which case data
                    // holds only the keys put before the failure.
                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER, data,
                            handler, null);
                }
            }).start();
        } else {
            // Offline, the spinner is replaced by the list, which then shows only the local rows.
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Splits the comma-separated organization codes into a JSON array; for example, "A01,B02"
     * gives ["A01","B02"]. It returns null when the code is empty, so the key is omitted.
     */
    private JSONArray getOrganizationJsonArr() {
        JSONArray jsa = null;
        if (!TextUtils.isEmpty(organizationCode)) {
            String[] arr_organization = organizationCode.split(",");
            jsa = new JSONArray();
            for (int i = 0; i < arr_organization.length; i++) {
                jsa.put(arr_organization[i]);
            }
        }
        return jsa;
    }

    /**
     * An empty status, or one containing the "all" string resource, becomes a single 全部 entry with
     * blank source and flag. Otherwise the comma-separated labels are mapped by one of two tables,
     * chosen by comparing the value from MetaDataUtils.getAPPVersion with one fixed identifier.
     */
    private JSONArray getStatusJsonArr() {

        JSONArray jsa = null;
        if (TextUtils.isEmpty(status) || status.contains(getString(R.string.all))) {
            jsa = new JSONArray();
            try {
                JSONObject jsb = new JSONObject();
                jsb.put("statusName", "全部");
                jsb.put("forecastSource", "");
                jsb.put("searchFlag", "");
                jsa.put(jsb);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // Any other identifier falls through to the customer table.
            String[] arr_status = status.split(",");
            if (MetaDataUtils.getAPPVersion(getActivity().getApplicationContext())
                    .equals("cn.talnodex.fuda.salemap")) {
                jsa = getSalesmanArr(arr_status);
            } else {
                jsa = getCustomerArr(arr_status);
            }
        }

        return jsa;
    }

    /**
     * Maps each status label to statusName, forecastSource and searchFlag objects, in the order of
     * the input. Unknown labels are skipped, and duplicate labels produce duplicate objects. 已取消
     * adds two objects, crm and local, so "新建,已取消" yields three. The labels about the other party
     * query local rows from the customer source, while 我已驳回 and 待我确认 query rows from the salesman
     * source.
     */
    private JSONArray getCustomerArr(String[] arr_status) {

        JSONArray jsa = new JSONArray();

        for (int i = 0; i < arr_status.length; i++) {
            try {
                if (arr_status[i].equals("新建")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "新建");
                    jsb.put("forecastSource", "云销管家客户");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("业务员驳回")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已拒绝");
                    jsb.put("forecastSource", "云销管家客户");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("待业务员确认")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已提交");
                    jsb.put("forecastSource", "云销管家客户");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("我已驳回")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已拒绝");
                    jsb.put("forecastSource", "云销管家业务员");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("待我确认")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已提交");
                    jsb.put("forecastSource", "云销管家业务员");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("已提交")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已提交");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("已拒绝")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已拒绝");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("已取消")) {
                    // 已取消同时查询crm和local两处
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已取消");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);

                    JSONObject js = new JSONObject();
                    js.put("statusName", "已取消");
                    js.put("forecastSource", "");
                    js.put("searchFlag", "local");
                    jsa.put(js);

                } else if (arr_status[i].equals("已完成")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已完成");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return jsa;
    }

    /**
     * Mirrors getCustomerArr with the sources swapped: 新建, 客户驳回 and 待客户确认 use the salesman source,
     * while 我已驳回 and 待我确认 use the customer source. A label that throws is skipped without output.
     */
    private JSONArray getSalesmanArr(String[] arr_status) {

        JSONArray jsa = new JSONArray();

        for (int i = 0; i < arr_status.length; i++) {

            try {
                if (arr_status[i].equals("新建")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "新建");
                    jsb.put("forecastSource", "云销管家业务员");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("客户驳回")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已拒绝");
                    jsb.put("forecastSource", "云销管家业务员");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("待客户确认")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已提交");
                    jsb.put("forecastSource", "云销管家业务员");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("我已驳回")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已拒绝");
                    jsb.put("forecastSource", "云销管家客户");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("待我确认")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已提交");
                    jsb.put("forecastSource", "云销管家客户");
                    jsb.put("searchFlag", "local");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("已提交")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已提交");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("已拒绝")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已拒绝");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                } else if (arr_status[i].equals("已取消")) {
                    // 已取消同时查询crm和local两处
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已取消");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);

                    JSONObject js = new JSONObject();
                    js.put("statusName", "已取消");
                    js.put("forecastSource", "");
                    js.put("searchFlag", "local");
                    jsa.put(js);

                } else if (arr_status[i].equals("已完成")) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("statusName", "已完成");
                    jsb.put("forecastSource", "");
                    jsb.put("searchFlag", "crm");
                    jsa.put(jsb);
                }
            } catch (Exception e) {

            }
        }
        return jsa;
    }

    /**
     * One pending status update: row index, label for the success toast, and new status. They must
     * be set before updateOrderStatus, and a second update started before the reply replaces them.
     */
    private int update_status_position = -1;
    private String update_status_operation = "";
    private String update_status_next_status = "";
    /**
     * On result 0 it changes only the stored row's status and redraws, without reloading from the
     * server. Message types other than GET_DATA_SUCCESS only close the dialog.
     */
    private Handler handler_update_status = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // The dialog is closed first, so it disappears whatever the outcome.
            dismissProcessDialog();

            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {

                            //处理完后，列表状态设置成新的状态
                            list.get(update_status_position).setStatus(update_status_next_status);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(getActivity(), update_status_operation + "成功!");

                        } else {

                            ToastUtils.showToast(getActivity(), json.getString("desc"));
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;


            }

        }

        ;
    };

    private int confirm_position = -1;
    /**
     * Row index for the pending confirm, written by onItemConfirm before confirmOrder runs.
     */
    private Handler handler_confirm = new Handler() {

        public void handleMessage(android.os.Message msg) {

            dismissProcessDialog();

            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {

                            //处理完后，列表状态设置成已提交
                            list.get(confirm_position).setStatus(OrderStatus.SUBMITTED);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(getActivity(), "确认成功!");
                        } else {

                            ToastUtils.showToast(getActivity(), json.getString("desc"));
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;


            }

        }

        ;
    };

    /**
     * On success, any returned order is saved as a new local draft: status NEW, a fresh random
     * guid, and blank server and local IDs. The source is chosen by the application identifier.
     * The following refresh reloads local rows, so the draft shows when the current filters
     * include it. Errors are read from message rather than desc.
     */
    private Handler handler_order_withdraw = new Handler() {

        public void handleMessage(android.os.Message msg) {

            dismissProcessDialog();

            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {

                            // 撤回的单子以新的guid作为本地新建单保存
                            if (json.has("data")) {
                                ForecastOrder forecastOrder = JSONUtil.toBean(json.getJSONObject("data"), ForecastOrder.class);
                                forecastOrder.setStatus(OrderStatus.NEW);
                                forecastOrder.setGuid(UUID.randomUUID().toString());
                                forecastOrder.setForecastOrderId("");
                                forecastOrder.setForecastLocalId("");
                                if (MetaDataUtils.getAPPVersion(getActivity()).equals("cn.talnodex.fuda.salemapCustomer")) {
                                    forecastOrder.setForecastSource(OrderSource.SOURCE_CUSTOMER);
                                } else {
                                    forecastOrder.setForecastSource(OrderSource.SOURCE_SALESMAN);
                                }
                                orderDAO.saveOrUpdateForecastOrder(forecastOrder);
                            }

                            ToastUtils.showToast(getActivity(), "撤回成功!");
                            listView.getXListViewListener().onRefresh();
                        } else {

                            ToastUtils.showToast(getActivity(), json.getString("message"));
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;


            }

        }

        ;
    };

    /**
     * 去服务器请求，取消单子
     *
     * @param preOrder
     */
    private void orderCancel(final PreOrder preOrder) {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();

            showProcessDialog("请稍后...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("Id", preOrder.getForecastOrderId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER_CANCEL,
                            data, handler_order_cancel, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
        }
    }

    /**
     * Handles the cancel reply: result 0 reruns the refresh listener, and any other result shows
     * desc.
     */
    private Handler handler_order_cancel = new Handler() {

        public void handleMessage(android.os.Message msg) {

            dismissProcessDialog();

            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {

                            ToastUtils.showToast(getActivity(), "取消成功!");

                            listView.getXListViewListener().onRefresh();

                        } else {

                            ToastUtils.showToast(getActivity(), json.getString("desc"));
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;


            }

        }

        ;
    };

    private int delete_position = -1;
    /**
     * Removes the row at delete_position on success. The replies of both orderDelete and
     * orderDeleteOfLocalServer arrive here, so delete_position must be set before either is
     * called.
     */
    private Handler handler_order_delete = new Handler() {

        public void handleMessage(android.os.Message msg) {

            dismissProcessDialog();

            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {

                            ToastUtils.showToast(getActivity(), "删除成功!");
                            list.remove(delete_position);
                            adapter.notifyDataSetChanged();
                        } else {

                            ToastUtils.showToast(getActivity(), json.getString("desc"));
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;


            }

        }

        ;
    };

    /**
     * 去服务器上删除单子
     *
     * @param preOrder
     */
    private void orderDelete(final PreOrder preOrder) {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();

            showProcessDialog("请稍后...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("Id", preOrder.getForecastOrderId());
                        data.put("method", "deleteCrmOrder");
                        data.put("forecastItemId", preOrder.getForecastOrderId());
                        data.put("forecastLineIds", preOrder.getForecastOrderId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER_DELETE,
                            data, handler_order_delete, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
        }
    }

    /**
     * 去本地服务器上删除单子
     *
     * @param preOrder
     */
    private void orderDeleteOfLocalServer(final PreOrder preOrder) {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();

            showProcessDialog("请稍后...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("Id", preOrder.getForecastOrderId());
                        data.put("type", "deleteLocalOrder");
                        data.put("forecastLocalId", preOrder.getForecastLocalId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_PRE_ORDER_DELETE_LOCAL,
                            data, handler_order_delete, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
        }
    }


    /**
     * Uses the URL2 base and identifies the order only by forecastLocalId, sending newStatus as
     * given.
     */
    private void updateOrderStatus(final PreOrder preOrder, final String newStatus) {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();
            showProcessDialog("请稍后...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(activity).getAccount());
                        data.put("type", "updateOrderStatus");
                        data.put("status", newStatus);
                        data.put("forecastLocalId", preOrder.getForecastLocalId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_PRE_ORDER_STATUS,
                            data, handler_update_status, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
        }
    }

    /**
     * Uses the URL base with method customerAppConfirm, identifying the order by its local ID.
     */
    private void confirmOrder(final PreOrder preOrder) {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();
            showProcessDialog("请稍后...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(activity).getAccount());
                        data.put("channel", "Android");
                        data.put("method", "customerAppConfirm");
                        data.put("forecastLocalId", preOrder.getForecastLocalId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER_CONFIRM,
                            data, handler_confirm, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
        }
    }

    /**
     * Sends both the server ID as forecastItemId and the local ID. handler_order_withdraw turns
     * the returned order into a local draft.
     */
    private void OrderWithDraw(final PreOrder preOrder) {

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();
            showProcessDialog("请稍后...");
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(activity).getAccount());
                        data.put("method", "revokeOrder");
                        data.put("forecastItemId", preOrder.getForecastOrderId());
                        data.put("forecastLocalId", preOrder.getForecastLocalId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL
                                    + ServerInteractive.SERVICE_URL_PRE_ORDER_WITHDRAW, data,
                            handler_order_withdraw, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.network_nnavailable));
        }
    }

    /**
     * Stores the data object's crm_id in AccoutData. optString yields an empty string when the key
     * is absent, and failures are only printed, with no dialog or toast.
     */
    private Handler handler_salesman_info = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case ServerInteractive.GET_DATA_SUCCESS:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {
                            try {
                                JSONObject data = json.getJSONObject("data");
                                String crm_id = data.optString("crm_id");
                                AccoutData.getInstance(getActivity()).setCrmId(crm_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }

        }

        ;
    };

    /**
     * Offline it does nothing, with no toast.
     */
    private void getSalesmanInfo() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            final Activity activity = getActivity();
            new Thread(new Runnable() {

                @Override
                public void run() {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(activity).getAccount());
                        data.put("type", "getPersonalMsg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ServerInteractive(activity).sendRequest(
                            ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_DOWNLINK, data,
                            handler_salesman_info, null);
                }
            }).start();
        }
    }

    /**
     * Shared by the edit and reorder requests, so both results take the same branch in
     * onActivityResult.
     */
    private final static int requestCode_for_edit_order = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCode_for_edit_order:
                // Only an OK result refreshes. A cancelled editor leaves the list as it is.
                if (resultCode == getActivity().RESULT_OK) {
                    listView.getXListViewListener().onRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built on first use and reused, and later calls only change its text. It cannot
     * be cancelled, so it stays until a reply handler closes it.
     */
    protected void showProcessDialog(String msg) {
        // 显示进度对话框
        if (null == processDialog) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();//获取高度
            float densityDpi = dm.density;
            // 将自定义的布局文件设置给dialog
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_process, null);

            tv_process_msg = (TextView) view.findViewById(R.id.tv_process_msg);
            processDialog = new Dialog(getActivity(), R.style.DialogNoTitle);
            processDialog.setContentView(view);
            processDialog.setCancelable(false);
            Window window = processDialog.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 距顶部的边距按屏幕高度的比例计算
            lp.verticalMargin = 220.0F * densityDpi / 3.0F / h;
            window.setAttributes(lp);
        }

        tv_process_msg.setText(msg);
        // The isShowing check avoids showing the dialog twice when requests overlap.
        if (null != processDialog && !processDialog.isShowing()) {
            processDialog.show();
        }
    }

    /**
     * Safe to call before any dialog exists, because it does nothing while processDialog is null.
     */
    protected void dismissProcessDialog() {
        if (null != processDialog) {
            processDialog.dismiss();
        }
    }

    public DataChangeBoradCastReceiver dataChangeBoradCastReceiver;

    @Override
    public void onDestroy() {
        // Pairs with the single registration in onCreateView.
        getActivity().unregisterReceiver(dataChangeBoradCastReceiver);
        super.onDestroy();
    }


    public class DataChangeBoradCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Runs the same refresh path as a pull, so with no network a broadcast shows only the
            // offline toast.
            if (action.equals(DATA_CHANGE_ACTION)) {
                listView.getXListViewListener().onRefresh();
            }
        }
    }

}
