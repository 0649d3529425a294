/*
 * Fetches one order's details from the server and renders them into two linear containers.
 * initData reads the "orderId" extra, and sync posts a JSON request on a background thread. The
 * reply comes back through handler, which on GET_DATA_SUCCESS passes the string to jsonFormat and
 * always dismisses the progress dialog. jsonFormat fills the upper container with one labelled row
 * per DetailData key and the lower container with one row per product plus a trailing comments
 * row, then shows view2. Each product row opens OrderProductsActivity with that product's JSON and
 * the order type.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.data.DetailData;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.net.ServiceResponse;
import com.norrero.orderlistlib.util.DeviceTools;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Holds one label/value row per DetailData key; rows are only appended, so each successful
     * response adds a full new set.
     */
    private LinearLayout up;
    /**
     * Holds the numbered product rows followed by the single comments row.
     */
    private LinearLayout down;
	/**
	 * Keeps its layout visibility until a response has been rendered without a JSONException.
	 */
	private View view2;

    /**
     * Created with no explicit Looper during construction, so it is bound to the main thread and
     * handleMessage may touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    refreshUI(msg);
                    break;
            }
            // Runs for every message code, so a failed request also clears the dialog opened in
            // sync.
            dismissProcessDialog();
        }
    };

    private void refreshUI(Message msg) {
        // The response string arrives in msg.obj; any other object type makes this cast throw.
        String respon = (String) msg.obj;

        jsonFormat(respon);
    }

    @Override
    public void initData() {
        // Null if the extra is missing; org.json drops a key whose value is null, so the request
        // would then have no "orderitemid".
        String orderId = getIntent().getStringExtra("orderId");

        sync(orderId);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_detail;
    }

    private void sync(final String orderId) {
        // Offline, only a toast is shown, no dialog is opened and no request is sent.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showProcessDialog("请稍后...");
            // The network call runs off the main thread; its result reaches the UI only through
            // handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ServerInteractive(OrderDetailActivity.this).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL,
                            getJson(orderId), handler, new ServiceResponse() {
                                @Override
                                public void onResponse(int responCode, String respon) {

                                }
                            });
                }
            }).start();
        } else {
            ToastUtils.showToast(this, getString(R.string.network_nnavailable));
        }
    }

    private JSONObject getJson(String orderId) {
        // jsb is assigned before any put, so if a put throws, the partly filled object is still
        // returned rather than null.
        JSONObject jsb = null;
        try {
            jsb = new JSONObject();
            jsb.put("orderitemid", orderId);
            jsb.put("channel", "andriod");
            jsb.put("method", "orderitem");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsb;
    }

    private void jsonFormat(String respon) {
        try {
            // The order of these keys sets the order of the rows in the upper container.
            String[] dataArr = DetailData.getDataKey();
            JSONObject json = new JSONObject(respon);
            // getInt throws if "result" is missing or not numeric; the catch below then renders
            // nothing.
            final int result = json.getInt("result");//1：成功
            if (result == 1) {
                JSONObject detail = json.getJSONObject("data");
                // A missing "products" array throws here, before any row is built, so neither
                // container changes.
                final JSONArray jsa_products = detail.getJSONArray("products");
                final String orderType =detail.optString("orderType");
                DeviceTools.getScreenInfo(this).getWidth();//获取屏幕宽
                for (int i=0;i<dataArr.length;i++){
                    final View view;
                    // isPad comes from BaseActivity and only picks the detail-row layout; product
                    // rows use one layout on every device.
                    if(isPad){
                        view = View.inflate(this, R.layout.item_detail_up_pad, null);
                    }else{
                        view = View.inflate(this, R.layout.item_detail_up, null);
                    }

                    TextView bill = (TextView) view.findViewById(R.id.up_bill);
                    TextView data = (TextView) view.findViewById(R.id.up_data);
                    // The displayed label comes from DetailData, while the value is looked up in
                    // the response under the raw key.
                    String key=DetailData.getDetailValue(dataArr[i]);
                    bill.setText(key);
                    // Only these two labels pass their value through NumberUtils.round; every
                    // other value is shown verbatim, or as "" when absent.
                    if("预估运费费率".equals(key)){
                        data.setText(NumberUtils.round(detail.optString(dataArr[i])));
                    }else if("预估运费金额".equals(key)){
                        data.setText(NumberUtils.round(detail.optString(dataArr[i])));
                    }else {
                        data.setText(detail.optString(dataArr[i]));
                    }
                    up.addView(view);
                }
                for (int y=0;y<jsa_products.length();y++){
                    // A non-object element raises ClassCastException, which the JSONException
                    // handler below does not catch.
                    final JSONObject jsObj = (JSONObject) jsa_products.get(y);
                    // getString throws when "productOrg" is absent; rows already added stay, and
                    // the remaining products and the comments row are skipped.
                    String productOrg = jsObj.getString("productOrg");//产品名称
                    String nHMainUnitQuantity = jsObj.optString("nHMainUnitQuantity");//订货主箱数
                    String unitPriceDisplay = jsObj.optString("unitPriceDisplay");
                    String unitofMeasure = jsObj.optString("unitofMeasure");
                    View view = View.inflate(this, R.layout.item_detail_down, null);
                    TextView down_name = (TextView) view.findViewById(R.id.down_name);
                    TextView down_money = (TextView) view.findViewById(R.id.down_money);
                    TextView down_weight = (TextView) view.findViewById(R.id.down_weight);
                    Button down_watch = (Button) view.findViewById(R.id.down_watch);
                    // Numbering starts at 1: y + 1 is summed as an int before concatenation, so y
                    // = 0 gives "1、 " followed by the name.
                    down_name.setText(y + 1+"、 "+ productOrg);
                    down_money.setText(NumberUtils.round(unitPriceDisplay));
                    down_weight.setText(NumberUtils.round(nHMainUnitQuantity) + unitofMeasure);
                    // jsObj and orderType are final so each listener keeps its own product and the
                    // shared order type.
                    down_watch.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent it=new Intent(OrderDetailActivity.this,OrderProductsActivity.class);
                            it.putExtra("product",jsObj.toString());
                            it.putExtra("orderType",orderType);
                            startActivity(it);
                        }
                    });
                    down.addView(view);
                }
                //处理备注
                addCommentView(detail);
				// Reached only after every row was added without a JSONException.
				view2.setVisibility(View.VISIBLE);
            } else {
                // The server's "message" is shown on failure; if it is missing, getString throws
                // and nothing is shown.
                Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row with "comments", or "" when absent, after the product rows.
     */
    private void addCommentView(JSONObject detail) {
        View view = View.inflate(this, R.layout.item_comment, null);
        TextView comment = (TextView) view.findViewById(R.id.comment);
        comment.setText(detail.optString("comments"));
        down.addView(view);
    }


    @Override
    public void initView() {
        // up, down and view2 must be bound before a response reaches jsonFormat.
        up = (LinearLayout) findViewById(R.id.up_ll);
        down = (LinearLayout) findViewById(R.id.down_ll);
        view2 =  findViewById(R.id.view2);
        top_name.setText("详情");
    }

}
