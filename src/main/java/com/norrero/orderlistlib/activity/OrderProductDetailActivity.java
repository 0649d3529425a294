/*
 * Shows one forecast order line, read from the "forecastOrderItem" Serializable extra, in
 * read-only text views. initView binds the views and wires the close icon. initData then fills
 * them through editUI only when the extra is present, leaving the layout defaults otherwise.
 * Numeric fields go through NumberUtils.round, while text fields are shown as received. Leaving by
 * the icon or by Back ends with RESULT_CANCELED.
 */
package com.norrero.orderlistlib.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.ForecastOrderItem;
import com.norrero.orderlistlib.util.NumberUtils;

public class OrderProductDetailActivity extends BaseActivity {

    private TextView et_product;
    private TextView et_product_type;
    private TextView et_master_count;
    private TextView et_slave_count;
    private TextView et_standard_price;
    private TextView et_order_price;
    private TextView et_net_price;
    private TextView et_oa_no;
    private TextView et_transport_price;
    private TextView et_return_cost;
    private TextView et_other_cost;
    private TextView main_right_tv;
    private TextView other_right_tv;
    private LinearLayout ll_content;
    private LinearLayout ll_et_product;

    /**
     * Stays null when the extra is absent, and editUI is then never called.
     */
    private ForecastOrderItem forecastOrderItem;

    @Override
    public int getLayout() {
        return R.layout.activity_oder_product_detail;
    }

    @Override
    public void initView() {
        ImageView close = (ImageView) findViewById(R.id.close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the overridden onBackPressed so both exits return the same
                // result.
                OrderProductDetailActivity.this.onBackPressed();
            }
        });
        et_product = (TextView) findViewById(R.id.et_product);
        ll_et_product = (LinearLayout) findViewById(R.id.ll_et_product);
        et_product_type = (TextView) findViewById(R.id.et_product_type);
        et_master_count = (TextView) findViewById(R.id.et_master_count);

        main_right_tv = (TextView) findViewById(R.id.main_right_tv);
        et_slave_count = (TextView) findViewById(R.id.et_slave_count);
        other_right_tv = (TextView) findViewById(R.id.other_right_tv);
        et_standard_price = (TextView) findViewById(R.id.et_standard_price);
        et_order_price = (TextView) findViewById(R.id.et_order_price);
        et_net_price = (TextView) findViewById(R.id.et_net_price);
        et_oa_no = (TextView) findViewById(R.id.et_oa_no);
        et_transport_price = (TextView) findViewById(R.id.et_transport_price);
        et_return_cost = (TextView) findViewById(R.id.et_return_cost);
        et_other_cost = (TextView) findViewById(R.id.et_other_cost);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

    }

    @Override
    public void initData() {
        // The cast throws if the extra holds a different Serializable type.
        forecastOrderItem = getIntent().hasExtra("forecastOrderItem") ? (ForecastOrderItem) getIntent().getSerializableExtra("forecastOrderItem") : null;

        if (forecastOrderItem != null) {
            editUI();
        }
    }

    /**
     * Needs initView to have bound the views and forecastOrderItem to be non-null.
     */
    private void editUI() {
        et_product.setText(forecastOrderItem.getProduct());
        et_product_type.setText(forecastOrderItem.getnHOrderLineType());
        et_master_count.setText(NumberUtils.round(forecastOrderItem.getnHMainUnitQuantity()));
        // Unit labels sit beside the counts: the main unit beside the master count and the
        // auxiliary unit beside the slave count.
        main_right_tv.setText(forecastOrderItem.getnHUnitOfMeasure());
        other_right_tv.setText(forecastOrderItem.getnHAuxiliaryUnit());
        et_slave_count.setText(NumberUtils.round(forecastOrderItem.getnHQuantityRequest()));
        et_standard_price.setText(NumberUtils.round(forecastOrderItem.getBasePrice()));
        et_order_price.setText(NumberUtils.round(forecastOrderItem.getUnitPriceDisplay()));

        et_net_price.setText(NumberUtils.round(forecastOrderItem.getnHPriceWithoutCosts()));
        et_oa_no.setText(forecastOrderItem.getoACode());
        et_transport_price.setText(NumberUtils.round(forecastOrderItem.getnHTransportCosts()));
        et_return_cost.setText(NumberUtils.round(forecastOrderItem.getnHRebateCosts()));
        et_other_cost.setText(NumberUtils.round(forecastOrderItem.getnHOtherCosts()));
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_CANCELED and no data, because this screen only displays
        // and never edits.
        setResult(RESULT_CANCELED);
        finish();
    }
}
