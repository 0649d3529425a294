/*
 * Lists promotion applications. initData first loads rows from the local database and posts
 * GET_PROMOTIONS_SUCCESS, which binds the adapter; outside demo mode it then starts a background
 * sync, as pull-to-refresh does, whose results come back to the same Handler as SYNC_DATA_*
 * messages. The state chooser filters rows through PromotionsLoader, and tapping a row asks
 * DetailViewHandler for its details, which the Handler shows in a dialog. initData relies on
 * promotionsLoader, tips and the list created in initView, so initView has to run first. All UI
 * changes pass through the Handler on the main thread.
 */
package com.talnodex.userdefined.promotion.apply;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.convertible.PromotionDynamicActivity;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.detail.DetailHandlerWithXml;
import com.talnodex.userdefined.order.DetailViewHandler;
import com.talnodex.util.Tools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 促销申请列表界面
 */
@SuppressWarnings({ "deprecation", "unchecked" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PromotionsActivity extends BaseActivity implements AdapterView.OnItemClickListener, PtrFrameLayout.OnPtrRefreshListener {
    private PromotionsAdapter promotionsAdapter;
    private ListView listview;   
    private PtrClassicDefaultFrameLayout listview_ptr; // listview的下拉刷新框架
    private ArrayList<HashMap<String,Object>> data;
    private RelativeLayout layout;
    private TextView tips;
    // Private message code, chosen apart from the loader and detail codes that share this Handler.
    private final static int GET_PROMOTIONS_SUCCESS = 1001;
    private DetailViewHandler dHandler;  // 详情数据请求处理类
    private LinearLayout detail_dialog_ll;
    private PromotionsLoader promotionsLoader;
    private ArrayAdapter<String> spinnerAdapter;
    // Filled from promotionsLoader after each database load or sync; the chooser dialog lists
    // these values.
    private String[] states = null; // 促销申请状态
    private TextView mSpinner;  // 促销申请状态下拉框

    /**
     *  下面是Handler 处理消息机制
     */
    private Handler handler= new Handler(){
        // Dispatches results from the database load, the background sync and the detail request.
        @Override
        public void handleMessage(Message msg) {
            // Every message ends a pull-to-refresh in progress, whether it reports success or an
            // error.
            listview_ptr.stopRefresh();
            switch (msg.what) {
            case GET_PROMOTIONS_SUCCESS:    // 获取数据成功，更新adapter
                dissmissProgress();
                promotionsAdapter.setData(data);
                // The adapter is attached to the list here, so the database load has to post this
                // message before a sync result can be shown.
                listview.setAdapter(promotionsAdapter);
                promotionsAdapter.notifyDataSetChanged();
                if (data.size()==0) {
                    tips.setVisibility(View.VISIBLE);
                }else{
                    tips.setVisibility(View.GONE);
                }
                break;
            case DetailViewHandler.DETAIL_GET_SUCCESS:   // 详情数据获取成功
                // A detail reply is shown only while its progress dialog is still open, so a reply
                // that arrives after the dialog was dismissed is dropped.
                if (AlertDialogWidget.getInstance(PromotionsActivity.this).isProgressShowing()) {
                    disProgress();
                    showDetails("促销详情", (String) msg.obj);
                }
                break;
            case DetailViewHandler.DETAIL_GET_FAILD:   // 详情数据加载失败
                if (AlertDialogWidget.getInstance(PromotionsActivity.this).isProgressShowing()) {
                    disProgress();
                    showDetails("促销详情", "数据加载失败");
                }
                break;
            case PromotionsLoader.SYNC_DATA_TIMEOUT:   // 网络错误
                createAlertDialog("提示", "网络信号差，请稍后再试", "确定");
                break;
            case PromotionsLoader.SYNC_DATA_ERROR:    // 连接服务器超时
                createAlertDialog("提示", "连接服务器超时，请重试", "确定");
                break;
            case PromotionsLoader.SYNC_DATA_NONET:  // 网络未连接
                createAlertDialog("提示", "网络未连接，请检查网络设置后重试", "确定");
                break;
            case PromotionsLoader.SYNC_DATA_SUCCESS:   // 同步得到的促销数据，刷新列表
                // The loader posts the freshly synced list as msg.obj; it replaces data before the
                // adapter is told.
                data = (ArrayList<HashMap<String, Object>>) msg.obj;
                noticeAdapter();
                break;
            }
        }
    };
    
    /**
     * 通知适配器去刷新下拉刷新出来的数据
     */
    private void noticeAdapter(){
        // States are fetched again because the sync may have brought new state values.
        states = promotionsLoader.getProApplyStates();      // 得到促销申请的状态值的字符串数组
        promotionsAdapter.setData(data);
        promotionsAdapter.notifyDataSetChanged();
        if (data.size()==0) {
            tips.setVisibility(View.VISIBLE);
        }else{
            tips.setVisibility(View.GONE);
        }
        // The synced list is unfiltered, so the chooser label goes back to "all data" to match.
        mSpinner.setText("全部数据");
    }
    
    
    public void skipActivity(){     // 跳到自定义的促销申请Activity中
        Intent skip = new Intent();  
        skip.setClass(this, PromotionDynamicActivity.class);  
        skip.putExtra("moduleid", "51");   // 生成模板用的,填进moduleid
        skip.putExtra("modulesid", "31"); // 得到数据的,填进modulesid
        skip.putExtra("titleName", "促销申请");
        skip.putExtra("btnName", "提交");
        startActivity(skip);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog opened here is closed when GET_PROMOTIONS_SUCCESS is handled, or in
        // onDestroy.
        createProgress("请稍候…", "正在获取促销数据…");
        createIng();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background drawable is set again on every resume, not only at creation.
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_backgroud));
    }

    @Override
    protected void onDestroy() {
        dissmissProgress();
        super.onDestroy();
    }
    
    /**
     * 获取本地数据库中的数据
     */
    private void getDataByDB(){
        // Runs on the calling thread; the UI update is left to the Handler so that it follows the
        // same path as a sync result.
        data = promotionsLoader.getPromotionsDataByDb();
        states = promotionsLoader.getProApplyStates();
        handler.sendEmptyMessage(GET_PROMOTIONS_SUCCESS);
    }
    
    public void getData(){
        // Each call starts a new thread; the loader reports through the Handler given to it in
        // initView.
        new Thread(){
            @Override
            public void run() {
                promotionsLoader.syncPromotionsData();
            }

        }.start();
    }

    @Override
    public int getLayout() {
        return R.layout.promotions_layout;
    }

    @Override
    public void initView() {
        layout = (RelativeLayout) findViewById(R.id.promotions_layout);
        tips = (TextView) findViewById(R.id.promotions_text_tips);
        listview_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.promotions_listview_ptr);    // listview框架下拉刷新
        listview = (ListView) findViewById(R.id.promotions_listview);
        listview_ptr.setOnRefreshListener(this);
        // The refresh header shows the last update time kept by PromotionsDataManager.
        listview_ptr.setRefreshTime(new PromotionsDataManager(this).getLastUpdateTimeOfPromotions());
        // The loader posts its SYNC_DATA_* results to this Activity's handler.
        promotionsLoader = new PromotionsLoader(context, this, handler);

        mSpinner = (TextView) findViewById(R.id.query_promtion_state);
        mSpinner.setOnClickListener(new View.OnClickListener() {
            
             @Override
             public void onClick(View v) {
            // Lists the current states, with item 0 preselected, and filters the rows by the one
            // picked.
            AlertDialogWidget.getInstance(PromotionsActivity.this).showSingleAlert("请选择", 0,
                Arrays.asList(states), new AlertDialogWidget.OnSelectListener() {
                     @Override
                     public void onSelect(int which) {
                         mSpinner.setText(states[which]);
                         // The "all data" entry is passed as an empty filter, which the loader
                         // treats as no filter.
                         if(states[which].equals("全部数据")){
                             data = promotionsLoader.getPromotionsData("");
                         }else{
                             data = promotionsLoader.getPromotionsData(states[which]);
                         }
                         // data is replaced even when the result is empty, and the adapter then
                         // shows an empty list with the tip.
                         promotionsAdapter.setData(data);
                         promotionsAdapter.notifyDataSetChanged();
                         tips.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
                     }
                   });
                 }
               });     

        
        listview.setOnItemClickListener(this);

        // 用户查看促销详情
        dHandler = new DetailViewHandler(this, handler);
        
        //用户演示版不做下拉刷新操作
        if (Config.isDemo()) {
            // Demo mode turns off pull-to-refresh, matching initData, which skips the network sync
            // there.
            listview_ptr.setPullRefreshEnable(false);
        }
    }


    @Override
    public void initData() {
        // Starts from an empty list, so the adapter is never built with null before the database
        // load.
        data = new ArrayList<HashMap<String,Object>>();
        promotionsAdapter = new PromotionsAdapter(context, data);
        // The database rows appear first; the network sync then replaces them through
        // SYNC_DATA_SUCCESS.
        getDataByDB();  // 先获得本地数据库填充,在利用异步线程刷新    
        if(!Config.isDemo()){
            getData();
        }
    }
    /**
     * 点击某位置，调出详情数据
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        if (!Config.isDemo()){  // 演示版中不响应点击
            // Ignores clicks when there is no data or the position is outside the list, such as
            // after data was replaced by a shorter filtered list.
            if (data==null||data.size()==0||(position>=data.size()||position<0)) {
                return;
            }
            String promotionNum = (String) data.get(position).get("promotionNum");    // 促销编号
            HLog.i("PromotionsActivity", "促销编号:"+promotionNum);
            // The Handler checks that this progress dialog is still showing before it displays the
            // detail reply.
            createProgressForOnece("请稍等", "正在加载...");
            dHandler.sendRequest("promotionDetail", promotionNum);
        }
    }
    
    public void createProgressForOnece(String title,String body){
        AlertDialogWidget.getInstance(this).createProgressDialog(title, body);
    }

    public void disProgress(){
        AlertDialogWidget.getInstance(this).dismissProgressDialog();
    }
    
    private void showDetails(String title, String str){
        DetailHandlerWithXml xmlHandler = new DetailHandlerWithXml(handler,PromotionsActivity.this);
        // The raw reply is parsed into label/content rows, then getShowDetail picks the rows to
        // display.
        ArrayList<HashMap<String, String>> itemArray = xmlHandler.getItemList(str);
        showNotice(title, xmlHandler.getShowDetail(itemArray));
    }
    
    private void showNotice(String noticeTile,ArrayList<HashMap<String, String>> itemArray){
        String msg = "";
        if(itemArray == null || itemArray.size() == 0){
            msg = "当前没有获取到详情数据,请重试";
        } else{
            for (int i = 0; i < itemArray.size(); i++) {
                // Each row becomes "label : content" on its own line; note the map key is spelled
                // "lable". Two rows (shop, A) and (state, done) give "shop : A\nstate : done\n".
                msg += itemArray.get(i).get("lable")+" : "+itemArray.get(i).get("content")+"\n";
            }
        }
        AlertDialogWidget.getInstance(this).createAlertDialog(noticeTile, msg, "知道了", new AlertDialogWidget.PopupDialogClick(){
            @Override
            public void onDialogBottonButtonClick() {
                
            }});
    }

    private void addLayout(String lable,String value) {
        LinearLayout localLayout = new LinearLayout(this);
        localLayout.setPadding(10, 5, 10, 5);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayout.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setGravity(Gravity.CENTER_VERTICAL);
        localLayout.setWeightSum(3.0f);

        TextView lableTextview = new TextView(context);
        lableTextview.setText(lable + "  ");
        lableTextview.setTextColor(context.getResources().getColor(R.color.tabhost_text_unselected));
        // Converts 14dp to pixels and then to sp, so the text size follows the display density.
        lableTextview.setTextSize(Tools.px2sp(this, Tools.dip2px(this, 14.0f)));

        lableTextview.setGravity(Gravity.RIGHT);
        // With a weight sum of 3, the label takes one third of the row width and the value, at
        // weight 2, takes the other two thirds.
        LinearLayout.LayoutParams lableParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        lableTextview.setLayoutParams(lableParams);
        localLayout.addView(lableTextview);
        TextView textview = new TextView(context);
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
        }
        textview.setText(value);
        textview.setTextColor(context.getResources().getColor(R.color.tabhost_text_unselected));
        textview.setTextSize(Tools.px2sp(this, Tools.dip2px(this, 14.0f)));
        
        LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
        textview.setLayoutParams(textviewParams);
        localLayout.addView(textview);
        detail_dialog_ll.addView(localLayout, localLayoutParams);
    }
    /**
     * 单独一行居中显示的文字
     * @param lable
     */
    private void addLayoutForSingle(String lable) {
        LinearLayout localLayout = new LinearLayout(this);
        localLayout.setPadding(10, 5, 10, 5);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayout.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setGravity(Gravity.CENTER_VERTICAL);
        localLayout.setWeightSum(3.0f);

        TextView lableTextview = new TextView(context);
        lableTextview.setText("\n" + lable + "\n");
        lableTextview.setTextColor(context.getResources().getColor(R.color.tabhost_text_unselected));
        lableTextview.setTextSize(Tools.px2sp(this, Tools.dip2px(this, 14.0f)));

        lableTextview.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lableParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
        lableTextview.setLayoutParams(lableParams);
        localLayout.addView(lableTextview);
        detail_dialog_ll.addView(localLayout, localLayoutParams);
    }
    
    
    /**
     * 创建自定义的AlertDialog
     * @param mtitle
     * @param message
     * @param buttonName
     */
    public void createAlertDialog(String mtitle, String message, String buttonName){
        // Skips the dialog when the Activity is finishing, so a late network message does not try
        // to open a window on a closing screen.
        if (!this.isFinishing()) {
            AlertDialogWidget.getInstance(this).createAlertDialog(mtitle,message, buttonName, new AlertDialogWidget.PopupDialogClick(){
                    @Override
                    public void onDialogBottonButtonClick() {
                        
                    }
                });
        }
    }

    // 下拉刷新
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refreshes the "last updated" label before the sync starts; the Handler stops the refresh
        // animation when any result arrives.
        listview_ptr.setRefreshTime(new PromotionsDataManager(this).getLastUpdateTimeOfPromotions());
        getData();

    } 
}
