/*
 * Shows promotions, either for one customer or for all, in a pull-to-refresh list that a state
 * picker can filter, with a detail pop-up per row and an optional "add" entry. SalesHandler loads
 * the list and, on a background thread, syncs it from the server. Each Message it reports through
 * onHandlerListener is forwarded to mHandler, so list and dialog updates run on the main thread.
 * Row taps go through DetailViewHandler, whose replies reach the same mHandler and are turned into
 * a label/content dialog. initData attaches the adapter to listview, which only initView assigns,
 * so initView must already have run.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.SalesListAdapter;
import com.talnodex.config.Config;
import com.talnodex.convertible.CustomerCodeDynamicActivity;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.dao.SalesVo;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.SalesHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.detail.DetailHandlerWithXml;
import com.talnodex.userdefined.order.DetailViewHandler;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ModuleParser;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * 促销Activity
 *
 */
public class SalesListActivity extends BaseActivity implements PtrFrameLayout.OnPtrRefreshListener,
        BaseHandler.IHandlerListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initData() {
        // customerCode stays null when the extra is absent; skipActivity and finishHandler both
        // branch on it.
        customerCode = getIntent().getStringExtra("customerCode");
        dHandler = new DetailViewHandler(this, mHandler);
        mSalesHandler = new SalesHandler(context, this);
        mSalesHandler.setCustomerCode(customerCode);
        mSalesListAdapter = new SalesListAdapter(context);
        listview.setAdapter(mSalesListAdapter);
        // The state picker built in initView reads this array when it is tapped.
        states = mSalesHandler.getStates();
        mSalesHandler.getSales();
        // Demo builds skip the server sync here, and initView disables pull-to-refresh for them,
        // so in demo mode this screen never syncs.
        if (!Config.isDemo()) {
            // The sync runs on its own thread so the UI thread is not blocked; its outcome comes
            // back as SYNC_DATA_* messages via onHandlerListener.
            new Thread() {
                public void run() {
                    mSalesHandler.syncPromotionsData();
                };
            }.start();
        }
    }

    @Override
    public void initView() {
        leftText = (TextView) findViewById(R.id.top_left_text);
        leftText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishHandler();
            }
        });
        leftText.setText("返回");
        midText = (TextView) findViewById(R.id.top_activity_name);
        midText.setText("促销");
        rightText = (TextView) findViewById(R.id.top_right_text);
        // The add button appears only when module "51" under "31" exists; skipActivity passes the
        // same pair to the form it opens.
        if (ModuleParser.getModuleById("31", "51") == null) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setText("新增");
            rightText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipActivity();
                }
            });
            rightText.setVisibility(View.VISIBLE);
        }
        listview_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.promotions_listview_ptr);
        listview = (ListView) findViewById(R.id.promotions_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The progress dialog is closed in mHandler on either DETAIL_GET_SUCCESS or
                // DETAIL_GET_FAILD.
                createProgress("请稍等", "正在加载...");
                // position indexes the adapter's data list directly, so that list must match the
                // rows shown.
                dHandler.sendRequest("promotionDetail",
                        mSalesListAdapter.getData().get(position).getPromotionNum());
            }
        });
        listview_ptr.setOnRefreshListener(this);
        // The current time in milliseconds is turned into a string and formatted as yyyy-MM-dd
        // HH:mm:ss for the refresh header.
        listview_ptr.setRefreshTime(DeviceTools.format("" + new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
        mSpinner = (TextView) findViewById(R.id.query_promtion_state);
        mSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogWidget.getInstance(SalesListActivity.this).showSingleAlert("请选择", 0,
                        Arrays.asList(states), new AlertDialogWidget.OnSelectListener() {

                            @Override
                            public void onSelect(int which) {
                                mSpinner.setText(states[which]);
                                // "全部数据" clears the filter and reloads every promotion; any other
                                // entry is passed on as the state to filter by.
                                if(states[which].equals("全部数据")){
                                    mSalesHandler.getSales();
                                }else{
                                    mSalesHandler.getSalesByState(states[which]);
                                }
                            }
                        });
            }
        });

        if (Config.isDemo()) {
            listview_ptr.setPullRefreshEnable(false);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.sales_layout;
    }

    /**
     * Opens the promotion request form: the generic form when there is no customer code (null or
     * empty), otherwise the customer-bound form. Both get the same module ids that initView
     * checks.
     */
    public void skipActivity() {
        Intent intent = new Intent();
        if (customerCode == null || customerCode.isEmpty()) {
            intent.setClass(SalesListActivity.this, DynamicIncreasedActivity.class);
        } else {
            intent.setClass(SalesListActivity.this, CustomerCodeDynamicActivity.class);
            intent.putExtra("customerCode", customerCode);
        }
        intent.putExtra("customerCode", customerCode);
        intent.putExtra("moduleid", "51");
        intent.putExtra("modulesid", "31");
        intent.putExtra("titleName", "促销申请");
        intent.putExtra("btnName", "提交");
        startActivity(intent);
    }

    /**
     * Result code 32 is set only when a customer code is present, and it carries the number of
     * rows currently in the adapter.
     */
    private void finishHandler() {
        if (customerCode != null) {
            Intent intent = new Intent();
            intent.putExtra("count", mSalesListAdapter.getCount());
            SalesListActivity.this.setResult(32, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishHandler so the result is set before closing; the key is then
        // reported as not consumed, but the activity is already finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishHandler();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This Handler is built during construction on the main thread, so messages posted from the
     * sync thread are handled on the UI thread. Every message, of any type, first ends the
     * pull-to-refresh animation.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            listview_ptr.stopRefresh();
            switch (msg.what) {
            case SalesHandler.SYNC_DATA_SUCCESS:
                // Sync results and local loads both replace the adapter's whole list with the
                // ArrayList in msg.obj.
                mSalesListAdapter.setData((ArrayList<SalesVo>) msg.obj);
                mSalesListAdapter.notifyDataSetChanged();
                break;
            case SalesHandler.GET_DATA_SUCCESS:
                mSalesListAdapter.setData((ArrayList<SalesVo>) msg.obj);
                mSalesListAdapter.notifyDataSetChanged();
                break;
            case SalesHandler.SYNC_DATA_ERROR:
                createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
                break;
            case SalesHandler.SYNC_DATA_NONET:
                createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
                break;
            case DetailViewHandler.DETAIL_GET_SUCCESS:
                dissmissProgress();
                showDetails("促销详情", (String) msg.obj);
                break;
            case DetailViewHandler.DETAIL_GET_FAILD:
                dissmissProgress();
                showDetails("促销详情", "数据加载失败");
                break;
            }

        };
    };

    /**
     * The detail reply string is parsed into items, then into label/content maps for the dialog.
     */
    private void showDetails(String title, String str) {
        DetailHandlerWithXml dHandler = new DetailHandlerWithXml(mHandler, SalesListActivity.this);
        showSales(title, dHandler.getShowDetail(dHandler.getItemList(str)));
    }

    /**
     * Builds one line per entry as "label : content"; for example, two entries give "A : 1\nB :
     * 2\n". A null or empty list shows a retry message instead.
     */
    private void showSales(String noticeTile, ArrayList<HashMap<String, String>> list) {
        String msg = "";

        if (list == null || list.size() == 0) {
            msg = "当前没有获取到详情数据,请重试";
        } else {

            for (int i = 0; i < list.size(); i++) {
                msg += (list.get(i).get("lable") + " : " + list.get(i).get("content") + "\n");
            }
        }

        AlertDialogWidget.getInstance(this).createAlertDialog(noticeTile, msg, "知道了", new AlertDialogWidget.PopupDialogClick() {
            @Override
            public void onDialogBottonButtonClick() {
            }
        });

    }

    public void createAlertDialog(String mtitle, String message, String positive) {
        // Nothing is shown once the activity is finishing, since a network reply can arrive after
        // the user has left.
        if (this.isFinishing()) {
            return;
        }
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive, new AlertDialogWidget.PopupDialogClick() {
            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    private SalesListAdapter mSalesListAdapter;
    private TextView leftText;
    private TextView midText;
    private TextView rightText;
    private String customerCode = null;
    private TextView mSpinner;
    private String[] states = null;

    private ListView listview;
    private PtrClassicDefaultFrameLayout listview_ptr;

    private DetailViewHandler dHandler;
    private SalesHandler mSalesHandler;

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        listview_ptr.setRefreshTime(DeviceTools.format("" + new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
        new Thread() {
            public void run() {
                mSalesHandler.syncPromotionsData();
            };
        }.start();

    }

    @Override
    public <T> void onHandlerListener(T t) {
        mHandler.sendMessage((Message) t);

    }

}
