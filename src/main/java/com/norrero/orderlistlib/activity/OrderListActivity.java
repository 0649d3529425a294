/*
 * Hosts four order-list fragments in one container, switched by a radio group, and routes the
 * title-bar buttons. showFragment hides every existing fragment in one transaction, then shows or
 * lazily adds the chosen one in a second, so each fragment is created once and then reused. The
 * checked index it records decides which search screen the search icon opens. When MetaDataUtils
 * returns one fixed value, the right title button opens a popup with create-order and
 * search-customer actions, the rb_should tab is hidden, and salesman info is fetched and stored in
 * AccoutData. A successful return from order creation broadcasts DATA_CHANGE_ACTION.
 */
package com.norrero.orderlistlib.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.fragment.OrderFragment;
import com.norrero.orderlistlib.fragment.OutboundFragment;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.fragment.ShouldOrderFragment;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.BitmapHelper;
import com.norrero.orderlistlib.util.MetaDataUtils;

import org.json.JSONObject;

/**
 * Serves as its own listener for radio-group changes and for clicks on the title text and the
 * search icon.
 */
public class OrderListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioButton rb_should;
    private RadioButton rb_preorder;
    /**
     * These four fragments stay null until their tab is first shown, and after that they are kept
     * and only hidden or shown.
     */
    private PreOrderFragment preOrder;
    private OrderFragment of;
    private ShouldOrderFragment sof;
    private OutboundFragment outboundFragment;

    /**
     * Tab index shared by onCheckedChanged, showFragment and the search click: 0 pre-order, 1
     * order, 2 outbound, 3 should-order.
     */
    private int checked = 0;
    /**
     * Matched in onActivityResult to recognise a return from CreateOrderActivity.
     */
    private static final int requestCode_for_create_order = 1;

    @Override
    public void initData() {
        // Starts on tab 0, matching the initial value of checked.
        showFragment(0);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_orderlist;
    }

    @Override
    public void initView() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup);
        rb_should = (RadioButton) findViewById(R.id.rb_should);
        rb_preorder = (RadioButton) findViewById(R.id.rb_preorder);
        rg.setOnCheckedChangeListener(this);
        top_right_name.setVisibility(View.VISIBLE);
        search_iv.setVisibility(View.VISIBLE);
        top_right_name.setOnClickListener(this);
        search_iv.setOnClickListener(this);

        getPackageName();
        // The same comparison is repeated in onClick, so the popup mode and this title setup
        // always go together.
        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
            Drawable drawable1 = getResources().getDrawable(R.drawable.yx_xjiantou);
            // setCompoundDrawables draws nothing without bounds, so the drawable is given its
            // minimum size first.
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            top_right_name.setCompoundDrawables(null, null, drawable1, null);
            top_right_name.setCompoundDrawablePadding(BitmapHelper.dip2px(this, 5));
            // Hiding this button means tab 3 cannot be chosen from the radio group in this mode.
            rb_should.setVisibility(View.GONE);
            top_name.setText("订单管理");
            // The salesman request is started only in this mode.
            getSalesmanInfo();
        } else {
            top_name.setText("我的订单");
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches none of the four leaves checked and the visible fragment unchanged.
        if (checkedId == R.id.rb_preorder) {
            checked = 0;
            showFragment(0);
        } else if (checkedId == R.id.rb_order) {
            checked = 1;
            showFragment(1);
        } else if (checkedId == R.id.rb_outboundorder) {
            checked = 2;
            showFragment(2);
        } else if (checkedId == R.id.rb_should) {
            checked = 3;
            showFragment(3);
        }
    }


    /**
     * An index outside 0 to 3 still hides every fragment and commits an empty transaction, which
     * leaves the container blank.
     */
    public void showFragment(int index) {
        checked = index;
        FragmentManager fm = getFragmentManager();
        // Hiding is committed in its own transaction before the show transaction; commits run
        // later on the main thread, in the order they were made.
        hideFragments();
        FragmentTransaction ft = fm.beginTransaction();
        switch (index) {
            case 0:
                // An existing instance is only shown again, so its state survives tab switches,
                // and add happens once per fragment.
                if (preOrder != null) {
                    ft.show(preOrder);
                } else {
                    preOrder = new PreOrderFragment();
                    ft.add(R.id.id_content, preOrder);
                }
                break;
            case 1:
                if (of != null) {
                    ft.show(of);
                } else {
                    of = new OrderFragment();
                    ft.add(R.id.id_content, of);
                }
                break;
            case 2:
                if (outboundFragment != null) {
                    ft.show(outboundFragment);
                } else {
                    outboundFragment = new OutboundFragment();
                    ft.add(R.id.id_content, outboundFragment);
                }
                break;
            case 3:
                if (sof != null) {
                    ft.show(sof);
                } else {
                    sof = new ShouldOrderFragment();
                    ft.add(R.id.id_content, sof);
                }
                break;
        }
        ft.commit();
    }

    /**
     * Hides only fragments that have been created; null ones are skipped.
     */
    public void hideFragments() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (of != null) {
            ft.hide(of);
        }
        if (sof != null) {
            ft.hide(sof);
        }
        if (preOrder != null) {
            ft.hide(preOrder);
        }
        if (outboundFragment != null) {
            ft.hide(outboundFragment);
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.top_right_name) {
            // Only in that mode does the button open a popup; otherwise it goes straight to order
            // creation.
            if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
                View view = getLayoutInflater().inflate(R.layout.layout_operation_items, null, false);
                TextView tv_create_order = (TextView) view.findViewById(R.id.tv_create_order);
                TextView tv_search_customer = (TextView) view.findViewById(R.id.tv_search_customer);
                // The popup is as wide as the title button, and the final true makes it focusable
                // so it takes touch and key input.
                final PopupWindow popupWindow = new PopupWindow(view, top_right_name.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so that setOutsideTouchable can dismiss the popup
                // on an outside tap.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                tv_create_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the new screen starts so it is not left
                        // open behind it.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        Intent it = new Intent(OrderListActivity.this, CreateOrderActivity.class);
                        // Started for a result so onActivityResult can notify the lists after an
                        // order is created.
                        startActivityForResult(it, requestCode_for_create_order);
                    }
                });
                tv_search_customer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        Intent it = new Intent(OrderListActivity.this, SearchCustomerActivity.class);
                        startActivity(it);
                    }
                });

                // Drops down below the title button, shifted 5 dp to the left.
                popupWindow.showAsDropDown(top_right_name, -BitmapHelper.dip2px(this, 5), 0);
            } else {
                Intent it = new Intent(this, CreateOrderActivity.class);
                startActivityForResult(it, requestCode_for_create_order);
            }
        } else if (i == R.id.search_iv) {

            // checked selects the search screen; a value outside 0 to 3 opens nothing.
            switch (checked) {
                case 0: {
                    Intent it = new Intent(this, ReportSearchActivity.class);
                    startActivity(it);
                    break;
                }
                case 1: {
                    Intent it = new Intent(this, OrderSearchActivity.class);
                    startActivity(it);
                    break;
                }
                case 2: {
                    Intent it = new Intent(this, OutboundSearchActivity.class);
                    startActivity(it);
                    break;
                }
                case 3: {
                    Intent it = new Intent(this, ShouldSearchActivity.class);
                    startActivity(it);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a create-order return with RESULT_OK broadcasts, so any registered receiver for
        // DATA_CHANGE_ACTION can reload; every other result is ignored.
        if (requestCode == requestCode_for_create_order && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.setAction(PreOrderFragment.DATA_CHANGE_ACTION);
            sendBroadcast(intent);
        }
    }

    /**
     * Bound to the main thread at construction; only GET_DATA_SUCCESS is handled, and other
     * message codes are ignored.
     */
    private Handler handler_salesman_info = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServerInteractive.GET_DATA_SUCCESS: {

                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int result = json.getInt("result"); //成功失败标识
                        // Success here is result == 0, unlike OrderDetailActivity, which treats 1
                        // as success.
                        if (result == 0) {
                            try {
                                json.getJSONObject("data").optString("crm_id");
                                json.getJSONObject("data").optString("name");
                                // optString yields "" for missing fields, so empty strings can be
                                // stored in AccoutData.
                                String primary_position_id = json.getJSONObject("data").optString("crm_primary_position_id");
                                String topDeptName = json.getJSONObject("data").optString("topDeptName");
                                AccoutData.getInstance(OrderListActivity.this).setTopOrgName(topDeptName);
                                AccoutData.getInstance(OrderListActivity.this).setPrimary_position_id(primary_position_id);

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
        }

    };

    private void getSalesmanInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // If building the payload throws, the partly filled object is still sent.
                JSONObject data = null;
                try {
                    data = new JSONObject();
                    // The stored account value is sent as the device id for the lookup.
                    data.put("deviceId", AccoutData.getInstance(OrderListActivity.this).getAccount());
                    data.put("type", "getPersonalMsg");


                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Uses a different base URL and path from the detail request; with a null
                // callback, the reply arrives only through handler_salesman_info.
                new ServerInteractive(OrderListActivity.this).sendRequest(ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_DOWNLINK, data, handler_salesman_info, null);
            }
        }).start();

    }


}
