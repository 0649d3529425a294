/*
 * Shows a read-only detail view of one forecast order, which arrives as the "preOrder" extra. When
 * the PreOrder has a guid, getData takes the order from the local OrderDAO. Otherwise it sends a
 * forecastDetail request on a worker thread, and the reply is delivered to handler_orderDetail.
 * Both paths fill orderItems and then call updateEditUI. For certain statuses an Edit button opens
 * CreateOrderActivity; when that screen returns, this one passes OK or CANCELED on to its own
 * caller and closes. isSaleManVersion decides which sections are shown, and whether an
 * owner-flagged salesman can edit another salesman's order.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.ProductDetailAdapter;
import com.norrero.orderlistlib.been.CrmPriceList;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.been.ForecastOrderItem;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.JSONUtil;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.ToastUtils;
import com.talnodex.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PreOrderDetailActivity extends BaseActivity {

    /**
     * Request code for the edit screen. onActivityResult acts only on this code, and then closes
     * this activity.
     */
    private static final int requestCode_for_edit_order = 2;

    private LinearLayout ll_customer;
    private TextView et_customer;
    private TextView et_billing_customer;

    private LinearLayout ll_belong_saleman;
    private TextView et_belong_to;
    private TextView tv_pay_type;
    private LinearLayout ll_et_product;
    private TextView et_factory;
    private TextView et_warehouses;
    private TextView et_pickup;
    private TextView et_freight_user;
    private TextView et_freight_bill_method;
    private LinearLayout ll_price;
    private TextView et_price;
    private TextView et_rebate_money;
    private TextView et_bill_money;
    private TextView et_bill_weight;
    private TextView et_forecast_freight_rate;
    private TextView et_forecast_freight;
    private TextView et_remark;

    private LinearLayout ll_product_add;
    private MyListView lv_product_add;
    private PreOrder preOrder;
    /**
     * The product list adapter holds this list. It is only changed in place with clear and addAll,
     * so the adapter always sees the current items.
     */
    private ArrayList<ForecastOrderItem> orderItems;

    private OrderDAO orderDAO;

    private ForecastOrder forecastOrder;
    private ProductDetailAdapter orderItemAdapter;
    /**
     * Handles the forecastDetail reply. A result of 0 means data holds the order; any other value
     * shows the server's message. The progress dialog opened by getOrderDetail is dismissed after
     * every message, whether it succeeded or not.
     */
    private Handler handler_orderDetail = new Handler() {

        public void handleMessage(Message msg) {
            int mark = msg.what;
            switch (mark) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {
                            forecastOrder = JSONUtil.toBean(json.getJSONObject("data"), ForecastOrder.class);
                            // Items are appended to a list that initData created empty, so on this
                            // path it holds only this order's products.
                            orderItems.addAll(JSONUtil.toBeans(forecastOrder.getProducts(), ForecastOrderItem.class));
                            updateEditUI();
                        } else {
                            ToastUtils.showToast(PreOrderDetailActivity.this, json.getString("message"));// 获取预测订货详情失败
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            dismissProcessDialog();
        }

        ;
    };
    private List<CrmPriceList> data_prices;
    /**
     * Handles the price policy list reply. It looks for the entry whose id equals the order's
     * priceListId and stores that entry's name as priceListOrg. If no entry matches, et_price
     * shows whatever priceListOrg already held. forecastOrder must already be loaded when this
     * handler runs.
     */
    private Handler handler_price = new Handler() {

        public void handleMessage(Message msg) {
            int mark = msg.what;
            switch (mark) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {
                            List<CrmPriceList> data_prices = JSONUtil.toBeans(json.getJSONArray("data"), CrmPriceList.class);
                            // Stops at the first entry whose id matches.
                            for (CrmPriceList item : data_prices) {//匹配价格政策名称
                                if (forecastOrder.getPriceListId().equals(item.getId())) {
                                    forecastOrder.setPriceListOrg(item.getName());
                                    break;
                                }
                            }
                            et_price.setText(forecastOrder.getPriceListOrg());

                        } else {
                            ToastUtils.showToast(PreOrderDetailActivity.this, json.getString("desc"));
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
     * Paging values for the price policy request, which are sent as page 1 and pageCount 1000.
     */
    private int page_prices = 1, pageCount_prices = 1000, totalPage_prices = 1000;
    private Organization organization;

    @Override
    public int getLayout() {
        return R.layout.activity_preorder_detail;
    }

    @Override
    public void initView() {
        top_name.setText("详情");
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        et_customer = (TextView) findViewById(R.id.et_customer);
        et_billing_customer = (TextView) findViewById(R.id.et_billing_customer);

        ll_belong_saleman = (LinearLayout) findViewById(R.id.ll_belong_saleman);
        et_belong_to = (TextView) findViewById(R.id.et_belong_to);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        ll_et_product = (LinearLayout) findViewById(R.id.ll_et_product);
        et_factory = (TextView) findViewById(R.id.et_factory);
        et_warehouses = (TextView) findViewById(R.id.et_warehouses);
        et_pickup = (TextView) findViewById(R.id.et_pickup);
        et_freight_user = (TextView) findViewById(R.id.et_freight_user);//运费承担方
        et_freight_bill_method = (TextView) findViewById(R.id.et_freight_bill_method);
        ll_price = (LinearLayout) findViewById(R.id.ll_price);
        et_price = (TextView) findViewById(R.id.et_price);
        et_rebate_money = (TextView) findViewById(R.id.et_rebate_money);
        et_bill_money = (TextView) findViewById(R.id.et_bill_money);
        et_bill_weight = (TextView) findViewById(R.id.et_bill_weight);
        et_forecast_freight_rate = (TextView) findViewById(R.id.et_forecast_freight_rate);
        et_forecast_freight = (TextView) findViewById(R.id.et_forecast_freight);
        et_remark = (TextView) findViewById(R.id.et_remark);
        ll_product_add = (LinearLayout) findViewById(R.id.ll_product_add);
        lv_product_add = (MyListView) findViewById(R.id.lv_product_add);
        // The salesman build hides the salesman row and every other build hides the price row, so
        // exactly one of the two is hidden.
        if (isSaleManVersion) {
            ll_belong_saleman.setVisibility(View.GONE);
        } else {
            ll_price.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // preOrder is null when the extra is missing. getData reads its guid, so callers are
        // expected to pass this extra.
        preOrder = getIntent().hasExtra("preOrder") ? (PreOrder) getIntent().getSerializableExtra("preOrder") : null;
        orderDAO = new OrderDAO(PreOrderDetailActivity.this);
        orderItems = new ArrayList<>();
        // The adapter is given orderItems itself, so a later clear or addAll followed by
        // notifyDataSetChanged refreshes the list.
        orderItemAdapter = new ProductDetailAdapter(PreOrderDetailActivity.this, orderItems);
        lv_product_add.setAdapter(orderItemAdapter);
        orderItemAdapter.setAdapterOperation(new ProductDetailAdapter.AdapterOperation() {

            @Override
            public void seeDetail(int position) {
                Intent intent = new Intent(PreOrderDetailActivity.this, OrderProductDetailActivity.class);
                // The item is passed as Serializable, so this cast only works if ForecastOrderItem
                // implements it.
                intent.putExtra("forecastOrderItem", (Serializable) orderItems.get(position));
                startActivity(intent);
            }
        });
        //（新建、客户驳回、业务员驳回、已拒绝）这几种状态，都可以编辑
        if (preOrder != null && !TextUtils.isEmpty(preOrder.getStatus()) && !TextUtils.isEmpty(preOrder.getForecastSource())
                && (preOrder.getStatus().equals("新建") || preOrder.getStatus().equals("客户驳回") || preOrder.getStatus().equals("业务员驳回") || preOrder.getStatus().equals("已拒绝") || (isSaleManVersion && preOrder.getStatus().equals("待我确认")))) {//业务员角色的 待我确认也可以编辑
            commit_tv.setText("编辑");
            commit_tv.setVisibility(View.VISIBLE);
            commit_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PreOrderDetailActivity.this, CreateOrderActivity.class);
                    intent.putExtra("preOrder", preOrder);
                    // The edit screen is started for a result, so onActivityResult can pass its
                    // outcome on and close this screen.
                    startActivityForResult(intent, requestCode_for_edit_order);
                }
            });
        } else {
            commit_tv.setVisibility(View.GONE);
        }
        getData();

    }

    private void getData() {
        // A non-empty guid means the order is stored locally, so no network request or progress
        // dialog is needed. The list is cleared before it is refilled.
        if (!TextUtils.isEmpty(preOrder.getGuid())) {//从数据库直接取数据
            forecastOrder = orderDAO.getForecastOrderById(preOrder.getGuid());
            orderItems.clear();
            orderItems.addAll(JSONUtil.toBeans(forecastOrder.getProducts(), ForecastOrderItem.class));
            updateEditUI();
        } else {//请求网络数据
            getOrderDetail();
        }
    }

    /**
     * Copies the loaded forecastOrder into the fields, so it must run after forecastOrder is set.
     * The product section is only made visible when there is at least one item; with zero items it
     * keeps its layout visibility.
     */
    private void updateEditUI() {
        et_customer.setText(forecastOrder.getAccount());
        et_customer.setText(forecastOrder.getAccount());
        tv_pay_type.setText(forecastOrder.getnHPaymentMethod());
        et_billing_customer.setText(forecastOrder.getBillToAccount());
        et_belong_to.setText(forecastOrder.getSalesMan());
        et_factory.setText(forecastOrder.getDeliveryFactoryName());
        et_warehouses.setText(forecastOrder.getInventoryName());
        et_pickup.setText(forecastOrder.getPickUpType());

        et_freight_user.setText(forecastOrder.getFreightForParty());
        et_freight_bill_method.setText(forecastOrder.getCassType());
        et_price.setText(forecastOrder.getPriceListOrg());
        if (orderItems.size() > 0) {
            orderItemAdapter.notifyDataSetChanged();
            ll_product_add.setVisibility(View.VISIBLE);
        }

        // Numeric totals are formatted by NumberUtils.round before display. Only the weight gets a
        // "KG" suffix.
        et_rebate_money.setText(NumberUtils.round(forecastOrder.getnHQDRebateAmount()));//返利金额
        et_bill_money.setText(NumberUtils.round(forecastOrder.getLineItemNetQtyTotalSum()));//计单金额

        et_bill_weight.setText(NumberUtils.round(forecastOrder.getnHComfirmWeightSum()) + "KG");//计单重量
        et_forecast_freight_rate.setText(NumberUtils.round(forecastOrder.getFreightRate()));//预估运费率
        et_forecast_freight.setText(NumberUtils.round(forecastOrder.getFreightAmount()));//预估运费

        et_remark.setText(forecastOrder.getComments());

        if (isSaleManVersion) {//业务员角色 isOwner为1且业务员不是本人时 不允许编辑
            organization = orderDAO.getSalesman();
            // This runs after initData's status check, so it can only hide the Edit button, never
            // show it. The names are compared exactly with equals.
            if (organization.getIsOwner() == 1 && !forecastOrder.getSalesMan().equals(organization.getName())) {
                commit_tv.setVisibility(View.GONE);
            }
        }
    }

    private void getOrderDetail() {
        // The dialog is dismissed in handler_orderDetail when the reply arrives.
        showProcessDialog("请稍后...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject data = null;
                try {// 获取预测订货详情
                    data = new JSONObject();
                    data.put("deviceId", AccoutData.getInstance(PreOrderDetailActivity.this).getAccount());
                    data.put("channel", "andriod");
                    data.put("forecastItemId", preOrder.getForecastOrderId());
                    data.put("method", "forecastDetail");// 获取预测订货详情
                    data.put("forecastLocalId", preOrder.getForecastLocalId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The network call runs on this worker thread. Its reply comes back through
                // handler_orderDetail rather than as a return value.
                new ServerInteractive(PreOrderDetailActivity.this).sendRequest(ServerInteractive.URL
                        + ServerInteractive.SERVICE_URL, data, handler_orderDetail, null);
            }
        }).start();
    }

    /**
     * Requests the price policy list from URL2 with the paging fields; handler_price handles the
     * reply.
     */
    private void getCrmpricesThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject data = null;
                try {// 获取价格政策列表
                    data = new JSONObject();
                    data.put("deviceId", AccoutData.getInstance(PreOrderDetailActivity.this).getAccount());
                    data.put("page", page_prices);
                    data.put("pageCount", pageCount_prices);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new ServerInteractive(PreOrderDetailActivity.this).sendRequest(ServerInteractive.URL2
                        + ServerInteractive.SERVICE_URL_PRICE, data, handler_price, null);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, so the caller can tell it apart from a finished edit.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the edit screen closes this one. RESULT_OK is passed on only when the
        // edit returned OK; results for other request codes are ignored.
        if (requestCode == requestCode_for_edit_order) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

}
