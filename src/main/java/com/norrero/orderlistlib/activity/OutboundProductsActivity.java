/*
 * Shows the fields of one outbound product from JSON text in the "product" extra, one row per key
 * from DetailData.getOutProductsKey, labelled through getOutProductKeyValue. The main-unit row
 * uses a layout with a separate unit view filled from "unitofMeasure". Selected price, quantity
 * and amount rows are rounded, and the other values are shown as sent. The close button sets
 * RESULT_CANCELED and finishes.
 */
package com.norrero.orderlistlib.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.data.DetailData;
import com.norrero.orderlistlib.util.NumberUtils;

import java.util.Map;

import org.json.JSONObject;

public class OutboundProductsActivity extends BaseActivity {

    private LinearLayout product_ll;

    @Override
    public void initView() {
        product_ll = (LinearLayout) findViewById(R.id.product_ll);
        ImageView close = (ImageView) findViewById(R.id.close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        String product = getIntent().getStringExtra("product");
        updateUI(product);
    }


    @Override
    public int getLayout() {
        return R.layout.activity_product;
    }

    /**
     * A bad JSON string, or a missing "unitofMeasure" on the main-unit row, ends the loop in the
     * catch; rows already added stay on screen.
     */
    private void updateUI(String product) {
        try {
            JSONObject jsObj = new JSONObject(product);
            String[] key = DetailData.getOutProductsKey();
            Map<String, String> kv = DetailData.getOutProductKeyValue();
            for (int i = 0; i < key.length; i++) {
                String txt = kv.get(key[i]);
                View view = null;
                if (getResources().getString(R.string.main_out_unit).equals(txt)) {
                    view = buildView(txt, jsObj.optString(key[i]), jsObj.getString("unitofMeasure"));
                } else if ("出库下单价格".equals(txt) || "出库标准价格".equals(txt) || "出库执行价格".equals(txt) || "主单位退货数量".equals(txt) || "金额".equals(txt)) {
                    view = setOrderTypeView(txt, NumberUtils.round(jsObj.optString(key[i])));
                } else {
                    view = setOrderTypeView(txt, jsObj.optString(key[i]));
                }
                product_ll.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the same-named builder in OrderProductsActivity, this fills the value itself and
     * keeps no view in a field.
     */
    private View setOrderTypeView(String txt, String value) {
        View view;
        if (isPad) {
            view = View.inflate(this, R.layout.item_detail_up_pad, null);
        } else {
            view = View.inflate(this, R.layout.item_detail_up, null);
        }
        TextView bill = (TextView) view.findViewById(R.id.up_bill);
        TextView data = (TextView) view.findViewById(R.id.up_data);
        bill.setText(txt);
        data.setText(value);

        return view;
    }

    /**
     * Rounds the value here, so the caller passes the raw JSON string.
     */
    private View buildView(String txt, String value, String unit) {
        View view = null;
        if (isPad) {
            view = View.inflate(this, R.layout.item_product_pad, null);
        } else {
            view = View.inflate(this, R.layout.item_product, null);
        }
        TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
        TextView item_product_data = (TextView) view.findViewById(R.id.item_product_data);
        TextView unit_tv = (TextView) view.findViewById(R.id.unit);
        unit_tv.setText(unit);
        item_product_name.setText(txt);
        item_product_data.setText(NumberUtils.round(value));

        return view;
    }
}
