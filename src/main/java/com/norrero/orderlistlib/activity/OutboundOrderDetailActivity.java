/*
 * Loads one outbound order from the server and shows it as header rows, a numbered product list
 * and a comment block. initData sends an "outwarehouseDetail" request from a background thread,
 * with the device account and the "orderId" extra; the handler created with the activity receives
 * the reply and calls jsonFormat. jsonFormat fills up with one labelled row per DetailData
 * out-order key, then fills down with one row per product. Each product row has a button that
 * opens OutboundProductsActivity for that product, and a comment row follows the products.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.data.DetailData;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.ToastUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutboundOrderDetailActivity extends BaseActivity {

    private LinearLayout up, down;
    private View line;
    private String orderId;

    /**
     * Dismisses the progress dialog for every message but parses only GET_DATA_SUCCESS, taking
     * msg.obj as the response text; other message codes leave the screen empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProcessDialog();
            int mark = msg.what;
            switch (mark) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    String response = (String) msg.obj;
                    jsonFormat(response);
                    break;
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initView() {
        up = (LinearLayout) findViewById(R.id.up_ll);
        down = (LinearLayout) findViewById(R.id.down_ll);
        // Divider kept hidden until a successful parse has filled both sections.
        line = findViewById(R.id.view2);
        top_name.setText("详情");

    }

    @Override
    public void initData() {
        orderId = getIntent().getStringExtra("orderId");
        // Without a network no request is made; a toast is shown and the screen stays empty.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showProcessDialog("请稍后...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If building the request throws, data is still sent with whatever fields were
                    // put before the error.
                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(OutboundOrderDetailActivity.this).getAccount());
                        data.put("itemId", orderId);
                        data.put("channel", "andriod");// 添加请求参数
                        data.put("method", "outwarehouseDetail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new ServerInteractive(OutboundOrderDetailActivity.this).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL, data, handler, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(this, getString(R.string.network_nnavailable));
        }
    }

    private void jsonFormat(final String respon) {
        try {
            JSONObject json = new JSONObject(respon);
            int result = json.getInt("result");
            // A result of 0 means success; any other value shows the server's "desc" text as a
            // toast.
            if (result == 0) {
                JSONObject detail = json.getJSONObject("data");
                final JSONArray products = detail.getJSONArray("products");
                Map<String, String> keyValues = DetailData.getOutOrderKeyValue();
                String[] key = DetailData.getOutOrderKey();
                // 添加订单view
                for (int i = 0; i < key.length; i++) {
                    View view = null;
                    if (isPad) {
                        view = View.inflate(this, R.layout.item_detail_up_pad, null);
                    } else {
                        view = View.inflate(this, R.layout.item_detail_up, null);
                    }
                    TextView bill = (TextView) view.findViewById(R.id.up_bill);
                    TextView data = (TextView) view.findViewById(R.id.up_data);
                    String txt = keyValues.get(key[i]);
                    bill.setText(txt);

                    // The label decides rounding: these five money and rate labels go through
                    // NumberUtils.round, and the rest are shown as sent.
                    if ("需支付金额".equals(txt) || "返利比率".equals(txt) || "返利金额".equals(txt) || "运费费率".equals(txt) || "运费金额".equals(txt)) {
                        data.setText(NumberUtils.round(detail.optString(key[i])));

                    } else
                        data.setText(detail.optString(key[i]));

                    up.addView(view);
                }

                for (int i = 0; i < products.length(); i++) {
                    // Declared final so each row's click listener keeps its own product object.
                    final JSONObject jsObj = (JSONObject) products.get(i);
                    String productOrg = jsObj.getString("productName");// 产品名称
                    String nHMainUnitQuantity = jsObj.optString("quantity");// 产品数量
                    String unitPriceDisplay = jsObj.optString("nHOrderItemPrice"); // 报货价
                    String unitofMeasure = jsObj.optString("unitofMeasure");//单位
                    View view = View.inflate(this, R.layout.item_detail_down, null);
                    TextView down_name = (TextView) view.findViewById(R.id.down_name);
                    TextView down_money = (TextView) view.findViewById(R.id.down_money);
                    TextView down_weight = (TextView) view.findViewById(R.id.down_weight);
                    Button down_watch = (Button) view.findViewById(R.id.down_watch);
                    // Rows are numbered from 1; for example, the third product shows as "3、 "
                    // followed by its name.
                    down_name.setText((i + 1) + "、 " + productOrg);
                    down_money.setText(NumberUtils.round(unitPriceDisplay));
                    // The rounded quantity is joined directly to the unit text, with no space
                    // between.
                    down_weight.setText(NumberUtils.round(nHMainUnitQuantity) + unitofMeasure);
                    down_watch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(OutboundOrderDetailActivity.this, OutboundProductsActivity.class);
                            // The product is passed as JSON text under "product", the extra that
                            // OutboundProductsActivity reads in initData.
                            it.putExtra("product", jsObj.toString());
                            startActivity(it);
                        }
                    });
                    down.addView(view);
                }

                // The comment row is added after the products even when "comments" is absent, in
                // which case optString gives empty text.
                View view = View.inflate(this, R.layout.item_comment, null);
                TextView comment = (TextView) view.findViewById(R.id.comment);
                comment.setText(detail.optString("comments"));
                down.addView(view);
                line.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showToast(OutboundOrderDetailActivity.this, json.getString("desc"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(OutboundOrderDetailActivity.this, "数据解析失败");
        }
    }
}
