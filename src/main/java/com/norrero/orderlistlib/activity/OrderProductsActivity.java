/*
 * Builds a read-only product detail screen from JSON text in the "product" extra, plus a separate
 * "orderType" extra. initView wires the close button, initData reads the extras, and JsonFormat
 * walks the DetailData product keys, adding one row per key to product_ll. The row builders store
 * the value TextView they inflate in the shared fields data and unit, so each setText on those
 * fields must come right after the builder call that assigned them.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.data.DetailData;
import com.norrero.orderlistlib.util.DeviceTools;
import com.norrero.orderlistlib.util.NumberUtils;

import org.json.JSONObject;

public class OrderProductsActivity extends BaseActivity {

    /**
     * Receives one inflated row per product key, in key order.
     */
    private LinearLayout product_ll;
    private int width;
    /**
     * Point at views of the most recently built row; overwritten by every setOrderTypeView or
     * buildView call.
     */
    private TextView unit, data;

    @Override
    public void initView() {
        product_ll = (LinearLayout) findViewById(R.id.product_ll);
        ImageView close = (ImageView) findViewById(R.id.close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Display display = DeviceTools.getScreenInfo(this);
        width = display.getWidth();
    }

    @Override
    public void initData() {
        Intent it = getIntent();
        String product = it.getStringExtra("product");
        String orderType = it.getStringExtra("orderType");
        JsonFormat(product, orderType);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_product;
    }

    /**
     * Any JSON failure, such as an invalid product string or a missing "unitofMeasure", ends the
     * loop in the catch; rows already added stay on screen.
     */
    private void JsonFormat(String product, String orderType) {
        try {
            JSONObject jsObj = new JSONObject(product);
            String[] key = DetailData.getproductsKey();
            for (int i = 0; i < key.length; i++) {
                // Maps the JSON key to its display label; the label, not the key, picks the branch
                // below.
                String key_product = DetailData.getDetailValue(key[i]);
                View view;
                // The main-unit row uses the layout with a unit view, filled from "unitofMeasure"
                // after buildView has assigned unit.
                if (getResources().getString(R.string.main_unit).equals(key_product)) {
                    view = buildView(key_product, jsObj, key, i);
                    unit.setText(jsObj.getString("unitofMeasure"));
                } else if (getResources().getString(R.string.orderType).equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(orderType);

                } else if ("事业部主单位审核数量".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("工厂销管主单位审核数量".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("工厂发运数量".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("下单价格".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("审核金额".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("不含运费净价".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("运输费用".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("返利费用".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else if ("其他费用".equals(key_product)) {
                    view = setOrderTypeView(key_product);
                    data.setText(NumberUtils.round(jsObj.optString(key[i])));

                } else {
                    // Any label not matched above falls here and shows the JSON value unrounded;
                    // optString gives empty text when the key is absent.
                    view = setOrderTypeView(key_product);
                    data.setText(jsObj.optString(key[i]));
                }
                product_ll.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the pad or phone layout from the inherited isPad flag, sets the label, and leaves the
     * value view in data for the caller to fill.
     */
    private View setOrderTypeView(String key_product) {
        View view;
        if (isPad) {
            view = View.inflate(this, R.layout.item_detail_up_pad, null);
        } else {
            view = View.inflate(this, R.layout.item_detail_up, null);
        }
        TextView bill = (TextView) view.findViewById(R.id.up_bill);
        data = (TextView) view.findViewById(R.id.up_data);
        bill.setText(key_product);
        return view;
    }

    /**
     * Unlike setOrderTypeView, this fills the rounded value itself and leaves only the unit view
     * in the unit field for the caller.
     */
    private View buildView(String key_product, JSONObject jsObj, String[] key, int i) {
        View view;
        if (isPad) {
            view = View.inflate(this, R.layout.item_product_pad, null);
        } else {
            view = View.inflate(this, R.layout.item_product, null);
        }
        TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
        TextView item_product_data = (TextView) view.findViewById(R.id.item_product_data);
        unit = (TextView) view.findViewById(R.id.unit);
        item_product_name.setText(key_product);
        item_product_data.setText(NumberUtils.round(jsObj.optString(key[i])));
        return view;
    }
}
