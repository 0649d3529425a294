/*
 * Drives the screen for entering one forecast order line. The user picks a product in one of three
 * ways: from an autocomplete list loaded off the UI thread, from a history dialog, or by typing an
 * exact name. Picking one loads its unit-conversion group from OrderDAO, shows its unit labels,
 * records it in the input history and asks the server for its standard price, whose reply arrives
 * on handler_price. Main and auxiliary quantities convert into each other through the group's JSON
 * ratios, and the net price is derived from the order price minus three costs. Save and add-more
 * both run addProduct and append the result to products, which onBackPressed hands back to the
 * caller.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.AutoCompleteAdapter;
import com.norrero.orderlistlib.been.CrmProduct;
import com.norrero.orderlistlib.been.CrmUnitConversionGroup;
import com.norrero.orderlistlib.been.ForecastOrderItem;
import com.norrero.orderlistlib.been.SearchKeyword;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.norrero.orderlistlib.util.Constant;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.ToastUtils;
import com.norrero.orderlistlib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProductActivity extends BaseActivity {
    private ImageView iv_select_product;
    private AutoCompleteTextView et_product;
    private LinearLayout ll_et_product, ll_product_type, ll_oa, ll_return_cost, ll_content;
    private TextView et_product_type, et_standard_price, et_net_price, et_transport_price;
    private EditText et_master_count, et_slave_count, et_oa_no, et_order_price, et_return_cost, et_other_cost;
    private Button btn_save, btn_add_more;
    /**
     * Freight rate passed in by the caller; it is shown in the read-only transport field and
     * subtracted when the net price is computed.
     */
    private String forecast_freight_rate;
    /**
     * Item being edited when one is passed in. addProduct fills and returns this same object, and
     * clearUI nulls it so the next add creates a fresh one.
     */
    private ForecastOrderItem forecastOrderItem;
    /**
     * Items accepted by save or add-more, returned to the caller in the result intent. initData
     * creates it only when it is still null.
     */
    private ArrayList<ForecastOrderItem> products;
    /**
     * Each watcher is attached only while its field has focus, so setText calls made from code on
     * other fields don't set off conversions in a loop.
     */
    private TextWatcher textWatcher_product, textWatcher_master, textWatcher_slave, priceTextWatcher;
    /**
     * Price list id from the intent, sent as priceListId in the standard-price request; empty
     * string when absent.
     */
    private String selectedPrice = null;
    /**
     * Becomes true once any addProduct call passes validation, and selects RESULT_OK over
     * RESULT_CANCELED in onBackPressed.
     */
    private boolean hasSave = false;
    /**
     * Null means no valid product is chosen; addProduct refuses to build an item in that state.
     */
    private CrmProduct selectedProduct = null;
    private TextView main_right_tv, other_right_tv;
    private OrderDAO orderDAO;
    private AutoCompleteAdapter<CrmProduct> crmProductAutoCompleteAdapter;
    /**
     * Earlier product picks stored under this class name as context. Their presence decides
     * whether the history button is shown.
     */
    private List<SearchKeyword> historyInput;
    /**
     * Conversion group of the selected product. Its unit_conversions string is a JSON array of
     * objects holding name2 (the unit name) and ratio.
     */
    private CrmUnitConversionGroup crmUnitConversionGroup = null;
    /**
     * Receives the full product list from the loader thread in initData (what 1) and builds the
     * autocomplete adapter on the UI thread.
     */
    private Handler ui_handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    crmProductAutoCompleteAdapter = new AutoCompleteAdapter<CrmProduct>(AddProductActivity.this, (List<CrmProduct>) msg.obj);
                    et_product.setAdapter(crmProductAutoCompleteAdapter);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Standard price from the server reply or from the edited item. addProduct compares the order
     * price against it for the OA number rule.
     */
    private String originalListPrice;

    @Override
    public int getLayout() {
        return R.layout.activity_add_product;
    }

    @Override
    public void initView() {
        ImageView close = (ImageView) findViewById(R.id.close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        et_product = (AutoCompleteTextView) findViewById(R.id.et_product);
        iv_select_product = (ImageView) findViewById(R.id.iv_select_product);
        ll_et_product = (LinearLayout) findViewById(R.id.ll_et_product);
        // Runs after every layout pass, so the autocomplete drop-down always matches the width of
        // its container row.
        ll_et_product.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                et_product.setDropDownWidth(ll_et_product.getWidth());
            }
        });
        ll_product_type = (LinearLayout) findViewById(R.id.ll_product_type);
        et_product_type = (TextView) findViewById(R.id.et_product_type);
        et_master_count = (EditText) findViewById(R.id.et_master_count);
        main_right_tv = (TextView) findViewById(R.id.main_right_tv);
        et_slave_count = (EditText) findViewById(R.id.et_slave_count);
        other_right_tv = (TextView) findViewById(R.id.other_right_tv);
        et_standard_price = (TextView) findViewById(R.id.et_standard_price);
        et_order_price = (EditText) findViewById(R.id.et_order_price);
        et_net_price = (TextView) findViewById(R.id.et_net_price);
        ll_oa = (LinearLayout) findViewById(R.id.ll_oa);
        et_oa_no = (EditText) findViewById(R.id.et_oa_no);
        et_transport_price = (TextView) findViewById(R.id.et_transport_price);
        ll_return_cost = (LinearLayout) findViewById(R.id.ll_return_cost);
        et_return_cost = (EditText) findViewById(R.id.et_return_cost);
        et_other_cost = (EditText) findViewById(R.id.et_other_cost);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_add_more = (Button) findViewById(R.id.btn_add_more);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // Only when the app identifier matches and the account's top organisation equals
        // Constant.top_org_name_food can the type be changed. Otherwise the field loses its
        // drawable and ignores clicks, so it keeps its initial text.
        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap") && Constant.top_org_name_food.equals(AccoutData.getInstance(this).getTopOrgName())) {
            ll_product_type.setBackgroundColor(Color.parseColor("#ffffff"));
            et_product_type.setEnabled(true);
            et_product_type.setClickable(true);
        } else {
            et_product_type.setCompoundDrawables(null, null, null, null);
            et_product_type.setEnabled(false);
            et_product_type.setClickable(false);
        }
        initEvent();
    }

    /**
     * Registers all click, selection, focus and text listeners; every later interaction on the
     * screen goes through these.
     */
    private void initEvent() {
        ViewUtils.moneyInput(et_master_count);
        ViewUtils.moneyInput(et_slave_count);
        ViewUtils.moneyInput(et_order_price);
        ViewUtils.moneyInput(et_return_cost);
        ViewUtils.moneyInput(et_other_cost);
        iv_select_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history the dialog would be empty; initData and saveInputToHistory also
                // hide the button in that case.
                if (historyInput == null || historyInput.size() == 0)
                    return;
                // Preselects the history entry whose keyword id equals the current product's crm
                // id; -1 leaves the dialog without a selection.
                int selection = -1;
                if (selectedProduct != null) {
                    int index = 0;
                    for (SearchKeyword keyword : historyInput) {
                        if (selectedProduct.getCrm_id().equals(keyword.getKeywordId())) {
                            selection = index;
                            break;
                        }
                        index++;
                    }
                }
                AlertDialogWidget.getInstance(AddProductActivity.this).showSingleAlert("请选择", selection, historyInput, new AlertDialogWidget.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {

                        try {
                            // Loads the full product by the chosen entry's id. If the lookup finds
                            // nothing, the choice is ignored and the earlier selection stays.
                            CrmProduct product = orderDAO.getCrmProduct(historyInput.get(position).getKeywordId());
                            if (product == null)
                                return;
                            selectedProduct = product;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same steps as an autocomplete pick: load the conversion group keyed by
                        // group id and main unit, show both unit labels, show the name, fetch the
                        // standard price and refresh the history.
                        crmUnitConversionGroup = orderDAO.getCrmUnitConversionGroup(selectedProduct.getCrm_unit_conversion_group_id(), selectedProduct.getCrm_unitof_measure());
                        main_right_tv.setText(selectedProduct.getCrm_unitof_measure());
                        other_right_tv.setText(selectedProduct.getCrm_consumption_unitof_measure());
                        et_product.setText(selectedProduct.getName());
                        et_product.dismissDropDown();
                        getStandardPrices();
                        saveInputToHistory(selectedProduct);
                    }
                });
            }
        });
        et_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own data list, which ui_handler filled from
                // orderDAO.getCrmProduct().
                selectedProduct = crmProductAutoCompleteAdapter.getData().get(position);
                crmUnitConversionGroup = orderDAO.getCrmUnitConversionGroup(selectedProduct.getCrm_unit_conversion_group_id(), selectedProduct.getCrm_unitof_measure());
                main_right_tv.setText(selectedProduct.getCrm_unitof_measure());
                other_right_tv.setText(selectedProduct.getCrm_consumption_unitof_measure());
                // The product watcher, if attached, sees text equal to the product name, so it
                // keeps the selection it would otherwise clear.
                et_product.setText(selectedProduct.getName());
                et_product.dismissDropDown();
                getStandardPrices();
                saveInputToHistory(selectedProduct);
            }
        });
        textWatcher_product = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the product text resets every dependent field, much like clearUI, but
                // it leaves forecastOrderItem untouched.
                if (TextUtils.isEmpty(et_product.getText().toString())) {
                    selectedProduct = null;
                    crmUnitConversionGroup = null;
                    et_product_type.setText("普通");
                    et_master_count.setText("");
                    main_right_tv.setText("");
                    et_slave_count.setText("");
                    other_right_tv.setText("");
                    et_standard_price.setText("");
                    et_order_price.setText("");
                    et_net_price.setText("");
                    et_oa_no.setText("");
                    et_return_cost.setText("");
                    et_other_cost.setText("");
                } else if (selectedProduct != null && !et_product.getText().toString().equals(selectedProduct.getName())) {
                    selectedProduct = null;
                    crmUnitConversionGroup = null;
                }
            }
        };
        // On losing focus, text with no selection is matched against the database by exact name. A
        // miss shows a toast and leaves selectedProduct null, so saving is refused until a valid
        // product is given.
        et_product.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_product.addTextChangedListener(textWatcher_product);
                } else {
                    et_product.removeTextChangedListener(textWatcher_product);
                    String txt = et_product.getText().toString();
                    if (!TextUtils.isEmpty(txt) && selectedProduct == null) {
                        selectedProduct = orderDAO.getCrmProductByName(txt);
                        if (selectedProduct == null) {
                            ToastUtils.showToast(AddProductActivity.this, "您输入的产品不存在，请重新输入");
                        } else {
                            crmUnitConversionGroup = orderDAO.getCrmUnitConversionGroup(selectedProduct.getCrm_unit_conversion_group_id(), selectedProduct.getCrm_unitof_measure());
                            main_right_tv.setText(selectedProduct.getCrm_unitof_measure());
                            other_right_tv.setText(selectedProduct.getCrm_consumption_unitof_measure());
                            // Unlike the two pick paths, a product found by typed name is not
                            // added to the input history.
                            getStandardPrices();
                        }
                    }
                }
            }
        });
        et_product_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two fixed line types; the one equal to the current text is preselected, so an
                // unknown text gives -1.
                List<String> data = new ArrayList<>();
                data.add("普通");
                data.add("搭赠");
                String txt = et_product_type.getText().toString().trim();
                int selection = -1;
                if (!TextUtils.isEmpty(txt)) {
                    int index = 0;
                    for (String item : data) {
                        if (item.equals(txt)) {
                            selection = index;
                            break;
                        }
                        index++;
                    }
                }
                // The chosen label is written back as the field text, which addProduct later
                // stores as the order line type.
                AlertDialogWidget.getInstance(AddProductActivity.this).showSingleAlert("请选择", selection, data, new AlertDialogWidget.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        et_product_type.setText(data.get(position));
                    }
                });
            }
        });
        // Converts the main-unit quantity into the auxiliary quantity using the conversion entry
        // whose name2 equals the product's consumption unit. Example: ratio 12 and main 24 give 24
        // / 12 = 2. If no entry matches, the auxiliary field is left as it was.
        textWatcher_master = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selectedProduct == null) {
                    ToastUtils.showToast(AddProductActivity.this, "请先输入产品");
                    return;
                }
                String txt = et_master_count.getText().toString().trim();
                // An empty main quantity, or no conversion group, clears the auxiliary field. The
                // slave watcher is detached at this moment, so nothing bounces back.
                if (TextUtils.isEmpty(txt) || crmUnitConversionGroup == null) {
                    et_slave_count.setText("");
                    return;
                }
                String json = crmUnitConversionGroup.getUnit_conversions();
                try {
                    JSONArray data = new JSONArray(json);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        if (item.getString("name2").equals(selectedProduct.getCrm_consumption_unitof_measure())) {
                            try {
                                String rate = item.getString("ratio");
                                // Dividing by the ratio means the ratio counts main units per
                                // auxiliary unit, the same meaning editUI uses when it derives the
                                // rate.
                                double result = Double.parseDouble(txt) / Double.parseDouble(rate);
                                et_slave_count.setText(NumberUtils.round(result));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Inverse of the master watcher: the auxiliary quantity times the ratio gives the main
        // quantity, e.g. 3 × 12 = 36.
        textWatcher_slave = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selectedProduct == null) {
                    ToastUtils.showToast(AddProductActivity.this, "请先输入产品");
                    return;
                }
                String txt = et_slave_count.getText().toString().trim();
                // An empty auxiliary quantity clears the main field instead.
                if (TextUtils.isEmpty(txt) || crmUnitConversionGroup == null) {
                    et_master_count.setText("");
                    return;
                }
                String json = crmUnitConversionGroup.getUnit_conversions();
                try {
                    JSONArray data = new JSONArray(json);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        if (item.getString("name2").equals(selectedProduct.getCrm_consumption_unitof_measure())) {
                            String rate = item.getString("ratio");
                            double result = Double.parseDouble(txt) * Double.parseDouble(rate);
                            et_master_count.setText(NumberUtils.round(result));
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Attaching on focus and detaching on blur means only the field being typed in drives the
        // conversion. Each watcher writes into the other field, so keeping both attached at once
        // would loop.
        et_master_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_master_count.addTextChangedListener(textWatcher_master);
                } else {
                    et_master_count.removeTextChangedListener(textWatcher_master);
                }
            }
        });
        et_slave_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_slave_count.addTextChangedListener(textWatcher_slave);
                } else {
                    et_slave_count.removeTextChangedListener(textWatcher_slave);
                }
            }
        });
        // Shared by the order price, return cost and other cost fields; any change recomputes the
        // net price.
        priceTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setNetPrice();
            }
        };
        et_order_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_order_price.addTextChangedListener(priceTextWatcher);
                } else {
                    et_order_price.removeTextChangedListener(priceTextWatcher);
                }
            }
        });
        // When initData disables this field for the customer app, it can't gain focus and this
        // watcher never attaches.
        et_return_cost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_return_cost.addTextChangedListener(priceTextWatcher);
                } else {
                    et_return_cost.removeTextChangedListener(priceTextWatcher);
                }
            }
        });
        et_other_cost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_other_cost.addTextChangedListener(priceTextWatcher);
                } else {
                    et_other_cost.removeTextChangedListener(priceTextWatcher);
                }
            }
        });
        // Closes the screen right after appending, returning products and RESULT_OK through
        // onBackPressed.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForecastOrderItem orderItem = addProduct();
                if (orderItem != null) {
                    products.add(orderItem);
                    onBackPressed();
                }
            }
        });
        // Appends and then clears the form for another entry. clearUI also drops the item
        // reference, so the appended object is not overwritten by the next entry.
        btn_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForecastOrderItem orderItem = addProduct();
                if (orderItem != null) {
                    products.add(orderItem);
                    clearUI();
                }
            }
        });
    }

    /**
     * Net price = order price − transport − return cost − other cost, with each empty field taken
     * as 0. Example: 10 − 1.5 − 0.5 − 0 = 8. If a text can't be parsed, such as a lone ".", the
     * exception is caught and the net price keeps its old value.
     */
    private void setNetPrice() {
        try {
            String txtOrderPrice = et_order_price.getText().toString().trim();
            String txtTransportPrice = et_transport_price.getText().toString().trim();
            String txtReturnCost = et_return_cost.getText().toString().trim();
            String txtOtherCost = et_other_cost.getText().toString().trim();
            if (TextUtils.isEmpty(txtOrderPrice)) {
                txtOrderPrice = "0";
            }
            double orderPrice = Double.parseDouble(txtOrderPrice);
            if (TextUtils.isEmpty(txtTransportPrice)) {
                txtTransportPrice = "0";
            }
            double transportPrice = Double.parseDouble(txtTransportPrice);
            if (TextUtils.isEmpty(txtReturnCost)) {
                txtReturnCost = "0";
            }
            double returnCost = Double.parseDouble(txtReturnCost);
            if (TextUtils.isEmpty(txtOtherCost)) {
                txtOtherCost = "0";
            }
            double otherCost = Double.parseDouble(txtOtherCost);
            et_net_price.setText(NumberUtils.round(orderPrice - transportPrice - returnCost - otherCost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        selectedPrice = getIntent().hasExtra("selectedPrice") ? getIntent().getStringExtra("selectedPrice") : "";
        forecastOrderItem = getIntent().hasExtra("forecastOrderItem") ? (ForecastOrderItem) getIntent().getSerializableExtra("forecastOrderItem") : null;
        forecast_freight_rate = getIntent().hasExtra("forecast_freight_rate") ? getIntent().getStringExtra("forecast_freight_rate") : "";
        et_transport_price.setText(forecast_freight_rate);
        // The customer app can't enter a return cost. All other builds get an editable OA number
        // field.
        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
            ll_return_cost.setBackgroundColor(Color.parseColor("#00000000"));
            et_return_cost.setEnabled(false);
            et_return_cost.setFocusable(false);
        } else {
            ll_oa.setBackgroundColor(Color.parseColor("#ffffff"));
            et_oa_no.setEnabled(true);
        }
        if (null == products)
            products = new ArrayList<ForecastOrderItem>();
        // The DAO must exist before editUI and the history lookup below, since both read through
        // it.
        orderDAO = new OrderDAO(this);
        if (forecastOrderItem != null) {
            // Prefills the form only when an existing item was passed in for editing.
            editUI();
        }
        historyInput = orderDAO.getHistoryInput(AddProductActivity.class.getName());
        if (historyInput == null || historyInput.size() == 0)
            iv_select_product.setVisibility(View.GONE);
        else
            iv_select_product.setVisibility(View.VISIBLE);
        // Loads the full product list off the UI thread and posts it with a one-second delay. what
        // 1 matches the only case ui_handler handles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = ui_handler.obtainMessage();
                msg.what = 1;
                List<CrmProduct> data = orderDAO.getCrmProduct();
                msg.obj = data;
                ui_handler.sendMessageDelayed(msg, 1000);
            }
        }).start();
    }

    /**
     * Prefills the form from the edited item. When the product or its conversion group is no
     * longer in the local database, it rebuilds minimal versions from the item's own fields, so
     * conversions and addProduct keep working.
     */
    private void editUI() {
        try {
            et_product.setText(forecastOrderItem.getProduct());
            et_product.dismissDropDown();
            selectedProduct = orderDAO.getCrmProduct(forecastOrderItem.getProductId());
            // The rebuilt product carries the id, name, group id and both unit names that
            // addProduct copies back into the item.
            if (selectedProduct == null) {
                selectedProduct = new CrmProduct();
                selectedProduct.setCrm_id(forecastOrderItem.getProductId());
                selectedProduct.setName(forecastOrderItem.getProduct());
                selectedProduct.setCrm_unit_conversion_group_id(forecastOrderItem.getUnitConversionGroupId());
                selectedProduct.setCrm_unitof_measure(forecastOrderItem.getnHUnitOfMeasure());
                selectedProduct.setCrm_consumption_unitof_measure(forecastOrderItem.getnHAuxiliaryUnit());
            }
            crmUnitConversionGroup = orderDAO.getCrmUnitConversionGroup(selectedProduct.getCrm_unit_conversion_group_id(), selectedProduct.getCrm_unitof_measure());
            // The synthesized group holds a single JSON entry made of the stored auxiliary unit
            // and rate, which is enough for both quantity watchers.
            if (crmUnitConversionGroup == null) {
                crmUnitConversionGroup = new CrmUnitConversionGroup();
                crmUnitConversionGroup.setId(selectedProduct.getCrm_unit_conversion_group_id());
                crmUnitConversionGroup.setMain_unit_name(forecastOrderItem.getnHUnitOfMeasure());
                // With no stored rate it is derived as main quantity / auxiliary quantity; e.g. 24
                // and 2 give "12.0". If that fails, the rate becomes an empty string.
                if (TextUtils.isEmpty(forecastOrderItem.getnHToSKURate())) {
                    String rate = "";
                    try {
                        double result = Double.parseDouble(forecastOrderItem.getnHMainUnitQuantity()) / Double.parseDouble(forecastOrderItem.getnHQuantityRequest());
                        rate = result + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    forecastOrderItem.setnHToSKURate(rate);
                }
                try {
                    JSONArray data = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put("name2", forecastOrderItem.getnHAuxiliaryUnit());
                    item.put("ratio", forecastOrderItem.getnHToSKURate());
                    data.put(item);
                    crmUnitConversionGroup.setUnit_conversions(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            et_product_type.setText(forecastOrderItem.getnHOrderLineType());
            et_master_count.setText(NumberUtils.round(forecastOrderItem.getnHMainUnitQuantity()));
            main_right_tv.setText(forecastOrderItem.getnHUnitOfMeasure());
            other_right_tv.setText(forecastOrderItem.getnHAuxiliaryUnit());
            et_slave_count.setText(NumberUtils.round(forecastOrderItem.getnHQuantityRequest()));
            // Kept separately from the displayed, rounded text because the OA check in addProduct
            // parses this raw value.
            originalListPrice = forecastOrderItem.getBasePrice();
            et_standard_price.setText(NumberUtils.round(originalListPrice));
            et_order_price.setText(NumberUtils.round(forecastOrderItem.getUnitPriceDisplay()));
            et_oa_no.setText(forecastOrderItem.getoACode());
            // Shows the freight rate passed to this screen rather than the transport cost stored
            // on the item.
            et_transport_price.setText(forecast_freight_rate);
            et_return_cost.setText(NumberUtils.round(forecastOrderItem.getnHRebateCosts()));
            et_other_cost.setText(NumberUtils.round(forecastOrderItem.getnHOtherCosts()));

            // Recomputes the net price with the same formula as setNetPrice, from the item's
            // stored values and the current freight rate, and stores the result on the item.
            double orderPrice = Double.parseDouble(TextUtils.isEmpty(forecastOrderItem.getUnitPriceDisplay()) ? "0" : forecastOrderItem.getUnitPriceDisplay());
            double transportPrice = Double.parseDouble(TextUtils.isEmpty(forecast_freight_rate) ? "0" : forecast_freight_rate);
            double returnCost = Double.parseDouble(TextUtils.isEmpty(forecastOrderItem.getnHRebateCosts()) ? "0" : forecastOrderItem.getnHRebateCosts());
            double otherCost = Double.parseDouble(TextUtils.isEmpty(forecastOrderItem.getnHOtherCosts()) ? "0" : forecastOrderItem.getnHOtherCosts());

            forecastOrderItem.setnHPriceWithoutCosts(NumberUtils.round(orderPrice - transportPrice - returnCost - otherCost));

            et_net_price.setText(NumberUtils.round(forecastOrderItem.getnHPriceWithoutCosts()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form and returns the filled item, or shows a toast and returns null at the
     * first failure. The checks run in this order: product, type, main quantity, auxiliary
     * quantity, standard price, order price, then the OA rules.
     */
    private ForecastOrderItem addProduct() {
        if (selectedProduct == null) {
            ToastUtils.showToast(this, "产品不能为空");
            return null;
        }
        if (TextUtils.isEmpty(et_product_type.getText().toString().trim())) {
            ToastUtils.showToast(this, "类型不能为空");
            return null;
        }
        if (TextUtils.isEmpty(et_master_count.getText().toString().trim())) {
            ToastUtils.showToast(this, "主单位下单数量不能为空");
            return null;
        }
        if (TextUtils.isEmpty(et_slave_count.getText().toString().trim())) {
            ToastUtils.showToast(this, "副单位下单数量不能为空");
            return null;
        }
        if (TextUtils.isEmpty(et_standard_price.getText().toString().trim())) {
            ToastUtils.showToast(this, "标准价格不能为空");
            return null;
        }
        if (TextUtils.isEmpty(et_order_price.getText().toString().trim())) {
            ToastUtils.showToast(this, "下单价格不能为空");
            return null;
        }
        // For this app identifier an OA number is required in two cases: a gift-type line under
        // the food organisation, and an order price below the standard price. Example: standard
        // 10, order 9.5, OA empty → rejected.
        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
            if (Constant.top_org_name_food.equals(AccoutData.getInstance(this).getTopOrgName())
                    && et_product_type.getText().toString().trim().equals("搭赠")
                    && TextUtils.isEmpty(et_oa_no.getText().toString().trim())) {
                ToastUtils.showToast(this, "OA申请单编号不能为空");
                return null;
            }
            String txt = et_order_price.getText().toString();
            double originalPrice = Double.parseDouble(originalListPrice);
            if (TextUtils.isEmpty(txt))
                txt = "0";
            double current = Double.parseDouble(txt);
            if (current < originalPrice && TextUtils.isEmpty(et_oa_no.getText().toString().trim())) {
                ToastUtils.showToast(this, "OA申请单编号不能为空");
                return null;
            }
        }
        // Set only after every check passes, so a failed attempt never turns the result into
        // RESULT_OK.
        hasSave = true;
        // Editing reuses the passed-in object, so the caller's item is updated in place; a new
        // item is created only for a fresh entry.
        if (forecastOrderItem == null)
            forecastOrderItem = new ForecastOrderItem();
        forecastOrderItem.setProduct(selectedProduct != null ? selectedProduct.getName() : "");
        forecastOrderItem.setProductId(selectedProduct != null ? selectedProduct.getCrm_id() : "");
        forecastOrderItem.setnHOrderLineType(et_product_type.getText().toString());
        forecastOrderItem.setnHMainUnitQuantity(et_master_count.getText().toString());
        forecastOrderItem.setnHUnitOfMeasure(selectedProduct != null ? selectedProduct.getCrm_unitof_measure() : "");
        forecastOrderItem.setnHQuantityRequest(et_slave_count.getText().toString());
        forecastOrderItem.setnHAuxiliaryUnit(selectedProduct != null ? selectedProduct.getCrm_consumption_unitof_measure() : "");
        forecastOrderItem.setBasePrice(et_standard_price.getText().toString().trim());
        forecastOrderItem.setUnitPriceDisplay(et_order_price.getText().toString().trim());
        forecastOrderItem.setnHPriceWithoutCosts(et_net_price.getText().toString().trim());
        forecastOrderItem.setoACode(et_oa_no.getText().toString());
        forecastOrderItem.setnHTransportCosts(et_transport_price.getText().toString());
        forecastOrderItem.setnHRebateCosts(et_return_cost.getText().toString());
        forecastOrderItem.setnHOtherCosts(et_other_cost.getText().toString());
        forecastOrderItem.setUnitConversionGroupId(selectedProduct != null ? selectedProduct.getCrm_unit_conversion_group_id() : "");
        // Copies rates from the conversion group. The loop stops at the first entry whose name2 is
        // either the auxiliary unit (stored as the SKU rate) or kg (stored as the kg rate).
        String txt = et_master_count.getText().toString().trim();
        if (!TextUtils.isEmpty(txt) && crmUnitConversionGroup != null) {
            String json = crmUnitConversionGroup.getUnit_conversions();
            try {
                JSONArray data = new JSONArray(json);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    if (item.getString("name2").equals(selectedProduct.getCrm_consumption_unitof_measure())) {
                        String rate = item.getString("ratio");
                        forecastOrderItem.setnHToSKURate(rate);
                        break;
                    }
                    if (item.getString("name2").toString().equals("kg")) {
                        String rate = item.getString("ratio");
                        forecastOrderItem.setnHToKGRate(rate);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return forecastOrderItem;
    }

    /**
     * Records the product as a keyword with its id, name, this screen's context and the current
     * time in milliseconds. It then reloads the history so the dialog and the button visibility
     * reflect the new pick at once.
     */
    private void saveInputToHistory(CrmProduct product) {
        SearchKeyword keyword = new SearchKeyword();
        keyword.setKeywordId(product.getCrm_id());
        keyword.setKeyword(product.getName());
        keyword.setContext(AddProductActivity.class.getName());
        keyword.setInputTime(Calendar.getInstance().getTime().getTime());
        orderDAO.saveOrUpdateHistoryKeyword(keyword);
        historyInput = orderDAO.getHistoryInput(AddProductActivity.class.getName());
        if (historyInput == null || historyInput.size() == 0)
            iv_select_product.setVisibility(View.GONE);
        else
            iv_select_product.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the form after add-more. Clearing the product text also fires the product watcher if
     * it is attached, which repeats the same resets.
     */
    private void clearUI() {
        selectedProduct = null;
        crmUnitConversionGroup = null;
        et_product.setText("");
        et_product_type.setText("普通");
        et_master_count.setText("");
        main_right_tv.setText("");
        et_slave_count.setText("");
        other_right_tv.setText("");
        et_standard_price.setText("");
        et_order_price.setText("");
        et_net_price.setText("");
        et_oa_no.setText("");
        et_return_cost.setText("");
        et_other_cost.setText("");
        // Without this, the next addProduct would refill the object already stored in products.
        forecastOrderItem = null;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("products", products);
        setResult(hasSave ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Handles the standard-price reply. Result 0 takes data.originalListPrice, turning an empty
     * value or the literal text "null" into ""; any other result shows the server message. Message
     * types other than GET_DATA_SUCCESS are ignored.
     */
    private Handler handler_price = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int mark = msg.what;
            switch (mark) {
                case ServerInteractive.GET_DATA_SUCCESS: {
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result");
                        if (result == 0) {
                            originalListPrice = json.getJSONObject("data").optString("originalListPrice");
                            originalListPrice = TextUtils.isEmpty(originalListPrice) ? "" : "null".equals(originalListPrice) ? "" : originalListPrice;
                            et_standard_price.setText(originalListPrice);
                        } else {
                            String message = json.getString("message");
                            ToastUtils.showToast(AddProductActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Requests the selected product's standard price on a background thread when the network is
     * available, otherwise shows a toast. The request carries the account as device id, the
     * product id, the price list id, a channel and the method name.
     */
    private void getStandardPrices() {
        if (NetworkUtil.isNetworkAvailable(AddProductActivity.this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("deviceId", AccoutData.getInstance(AddProductActivity.this).getAccount());
                        // selectedProduct is read when the thread runs, so it reflects the
                        // selection at that moment rather than when the request was started.
                        data.put("productId", selectedProduct.getCrm_id());
                        data.put("priceListId", selectedPrice);
                        data.put("channel", "andriod");
                        data.put("method", "getPrice");

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    ServerInteractive serverInteractive = new ServerInteractive(AddProductActivity.this);
                    // The reply is delivered to handler_price, which updates the standard price on
                    // the UI thread.
                    serverInteractive.sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER, data, handler_price, null);
                }
            }).start();
        } else {
            ToastUtils.showToast(AddProductActivity.this, getString(R.string.network_nnavailable));
        }
    }
}
