/*
 * Shows a visit ranking as a bar chart or a list for the day, week or month, fed by a VisitHandler
 * that answers through the handler field. initView binds the widgets and then calls initIntent,
 * which creates the VisitHandler, the adapter and an empty data list, and asks for the daily
 * table. Later loads from period switches and refresh go through the same VisitHandler and come
 * back as a Message whose obj replaces data, after which dealWithResponse rebuilds both chart and
 * list. tableType is the shared state that picks the table used for loading, refreshing, the
 * update time and the warning screen.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.VisitPointSortAdapter;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customwidget.chartview.GrayHistogram;
import com.talnodex.customwidget.chartview.HistogramGrayData;
import com.talnodex.customwidget.chartview.MyGrayView;
import com.talnodex.dao.VisitPoint;
import com.talnodex.dao.VisitPointSort;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.VisitHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.warings.IssueWaringActivity;
import com.talnodex.util.MathHelper;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.GuideDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访排名
 * 
 */
@SuppressLint("NewApi") public class VisitChartActivityOld extends BaseActivity implements View.OnClickListener
{

    private View vChartImg; // 图形视图
    private MyGrayView mtv; // 自定义视图
    public TextView leftTextBtn; // 返回
    public TextView grayBtn; // 警告按钮
    private TextView tvRefreshDate; // 刷新日期
    private TextView tvRanking; // 显示排名
    /**
     * Holds one of three table names (today, week, month). onClick switches it, and changeData,
     * refresh, initChartImg, initTableList and the warning button all read it, so they follow the
     * last pressed period button.
     */
    private String tableType = "ixnofen_today_visit_tb"; // 请求sos、gps的表名(日、周、月)
    private Button btnChartImg; // 图形
    private Button btnChartDigital; // 列表
    private Button btnDay, btnWeek, btnMonth; // 日、周、月
    private ListView tableListview = null;
    private TextView lastUpdateTime = null; // 更新时间
    private RelativeLayout listLayout = null; // 列表

    private VisitHandler summaryHandler = null; // 业务处理类
    private VisitPointSortAdapter gpAdapter = null; // adapter
    /**
     * Replaced by the obj of each incoming message; initChartImg and initTableList both read it,
     * so chart and list show the last response.
     */
    private List<VisitPoint> data = null; // 集合

    
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * activity; initIntent hands it to the VisitHandler, whose result codes are handled here.
     */
    private Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            // 消息处理
            dissmissProgress();
            // data is taken from msg.obj before the switch, so the list is replaced whatever the
            // code is; the unchecked cast expects a List of VisitPoint.
            data = (List<VisitPoint>)msg.obj;
            switch (msg.what)
            {
                // Success and database results redraw without a dialog (success also shows a
                // toast); timeout, error and no-network still redraw from the list that came back,
                // then show a dialog with the matching message.
                case VisitHandler.SYNC_DATA_SUCCESS:// 已经是最新数据
                    dealWithResponse(null);
                    Toast.makeText(context, "已经是最新数据", Toast.LENGTH_SHORT).show();
                    break;
                case VisitHandler.SYNC_DATA_TIMEOUT:// 网络超时
                    dealWithResponse(getString(R.string.report_service_timeout_exception));
                    break;
                case VisitHandler.SYNC_DATA_ERROR:// 数据异常
                    dealWithResponse(getString(R.string.report_service_error_exception));
                    break;
                case VisitHandler.SYNC_DATA_NONET:// 无网络
                    dealWithResponse(getString(R.string.report_service_no_internetconnect));
                    break;
                case VisitHandler.GET_DATA_DB: // 成功
                    dealWithResponse(null);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Redraws the chart, then the list, from data; a non-null msg also opens an alert with that
     * text, while null means no alert.
     */
    private void dealWithResponse(String msg)
    {
        initChartImg();
        initTableList();
        if (msg != null)
        {
            createDialog(msg);
        }
    }
    
    private void createDialog(String msg)
    {
        // The OK callback below is empty, so the dialog only informs and triggers no further
        // action.
        AlertDialogWidget.getInstance(VisitChartActivityOld.this).createAlertDialogLandspace(getString(R.string.alert_dialog_tip), msg,
                getString(R.string.friendly_ok), new AlertDialogWidget.PopupDialogClick()
                {
                    @Override
                    public void onDialogBottonButtonClick()
                    {

                    }
                });
    }

    /**
     * Passed only by refresh, so cancelling the progress during a sync stops that sync; changeData
     * opens its progress without this listener.
     */
    private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener()
    {
        @Override
        public void onCancel()
        {
            if (summaryHandler != null)
            {
                // 取消同步
                summaryHandler.cancelSyncLocationPoint();
            }
        }
    };
    private GuideDialog mGuideDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //true程序里面只弹一次
        SharedPreferenceTools.getInstance(context).setBoolean("guide14", true);
        // guide14 was just set to true, so the first check in ShowGuideDialog passes and whether
        // the guide appears depends on the switchGuide preference alone.
        ShowGuideDialog(this, "guide14", 14);
    }

    /**
     * 显示首次引导，index为步骤
     * @param context 上下文
     * @param first 记录是否已显示过引导的键
     * @param index 引导步骤
     */
    public void ShowGuideDialog(Context context, String first, final int index){
        // With both flags true, the guide is skipped and loading starts at once with a progress
        // and createIng. Otherwise the guide is shown, and loading starts only when its button
        // calls disGuideDialog.
        if(SharedPreferenceTools.getInstance(context).getBoolean(first) && SharedPreferenceTools.getInstance(this).getBoolean("switchGuide")){
            createProgress("请稍候…", "正在刷新数据…");
            createIng();
        } else {
            // The dialog is built once and reused; the isShowing check keeps it from being shown
            // twice, and the first key is stored as true when it appears.
            if(mGuideDialog == null){
                mGuideDialog = new GuideDialog(context, new GuideDialog.GuideDialogListener() {
                    @Override
                    public void onClick(View v) {
                        disGuideDialog();
                    }
                }, index, 0);
            }
            if(!mGuideDialog.isShowing()) {
                mGuideDialog.show();
                SharedPreferenceTools.getInstance(context).setBoolean(first, true);
            }
        }
    }

    /**
     * Closes the guide if it is still visible, then starts the same load as the no-guide path in
     * ShowGuideDialog.
     */
    private void disGuideDialog(){
        if (mGuideDialog!=null&&mGuideDialog.isShowing()) {
            mGuideDialog.cancel();
        }
        createProgress("请稍候…", "正在刷新数据…");
        createIng();
    }

    /**
     * 初始化自定义视图
     */
    private void initChartImg() {
        GrayHistogram gh = mtv.getGh();
        // An empty cached employeeCode falls back to the code looked up from the logged-in user's
        // id.
        String code = SharedPreferenceTools.getInstance(getApplicationContext()).getCache("employeeCode");
        if ("".equals(code)) {// 为空时取当前登录用户code
            code = summaryHandler.getCodeByDeviceId(PersistentSharedConfig.getUserId(context));
        }
        // 获取人的名称
        code = summaryHandler.getCurrentName(code);
        // The value returned by getCurrentName is what is passed here to fetch the department
        // title shown on the chart.
        String title = summaryHandler.getCurrentDeptName(code); // 获取部门名称
        mtv.getTitle().setContent(title);
        // 获取排名
        VisitPointSort gs = summaryHandler.getGrayPointSortInfo(tableType);
        String time = summaryHandler.getLastUpdatetime(tableType);
        //显示更新日期
        tvRefreshDate.setText("最近更新:" + time);
        // 存在时候就显示自己的排名
        if (gs.getEntTotal() != null && gs.getEntRank() != null) {
            // Shown only when both total and rank are present, with the two numbers colored
            // through Html font tags. Otherwise INVISIBLE keeps the row's space, so the layout
            // does not shift.
            Spanned span = Html.fromHtml("拜访水平：在图搜<font color='#fd6c92'>" + gs.getEntTotal() + "</font>家企业中排名<font color='#1da0e4'>" + gs.getEntRank() + "</font>");
            tvRanking.setVisibility(View.VISIBLE);
            tvRanking.setText(span);
        } else {// 否则就无显示
            tvRanking.setVisibility(View.INVISIBLE);
        }
        //清除原始值
        gh.getAllHistogram().clear();
        //初始化获取的数据
        for (VisitPoint gp : data) {
            // Each entry becomes one bar. Names longer than three characters are cut to their
            // first three (a five-character name keeps characters 0 to 2), and a point of "---" is
            // drawn as -1 to mark no data.
            String name = null;
            if (gp.getName().length() > 3) {// 超过三个字
                name = gp.getName().substring(0, 3);
            } else {
                name = gp.getName();
            }
            // 无数据时显示为-1
            if (gp.getVisitPoint().equals("---")) {
                gh.getAllHistogram().add(new HistogramGrayData(name, Float.valueOf("-1")));
            } else {
                // Any other point string is parsed as a float, so it must be numeric.
                gh.getAllHistogram().add(new HistogramGrayData(name, Float.valueOf(gp.getVisitPoint())));
            }
        }
        // The company average line is set only when the value is non-null and non-empty.
        if (gs.getEnterpriseAvgRate() != null && !gs.getEnterpriseAvgRate().equals("")) {
            gh.setAverageSos(Float.valueOf(gs.getEnterpriseAvgRate()));
        }
        // Top of the Y scale: 0 when data is empty or the first entry is "---". Otherwise it is
        // the first entry's point, raised to the industry average when that is valid and larger.
        // Example: a first point of "80" with an industry average of "95.5" gives 95.5; with "60"
        // it gives 80. The first entry is parsed as an integer here.
        float maxInt = 0.0f;
        if(data!=null && data.size() != 0){
            //没有拜访点为0直接显示
            if(data.get(0).getVisitPoint().equals("---")){
                maxInt = 0.0f;
            }else{
                if (gs.getIndustryAvgRate() != null && !gs.getIndustryAvgRate().equals("") && !gs.getIndustryAvgRate().equals("---")) {
                    gh.setAverageIndustry(Float.parseFloat(gs.getIndustryAvgRate()));
                    // 判断最大的为sos还是行业平均
                    if(Integer.parseInt(data.get(0).getVisitPoint()) < Float.parseFloat(gs.getIndustryAvgRate())){
                        maxInt = Float.parseFloat(gs.getIndustryAvgRate());
                    }else{
                        maxInt = Integer.parseInt(data.get(0).getVisitPoint());
                    }
                }else{
                    maxInt = Integer.parseInt(data.get(0).getVisitPoint());
                }
            }
        }
        // 显示Y座标的值
        mtv.getXyAxis().setLeftContent(MathHelper.getLabels(0.0, maxInt, 9));
        // Turns off percentage display, then animates the rebuilt bars.
        mtv.setHavePercentage(false);
        mtv.startAnimation();// 开始执行动画效果
    }


    /**
     * 初始化列表视图
     */
    private void initTableList() {
        // The adapter gets the same list the chart used, and the update time comes from the same
        // tableType.
        gpAdapter.setTables(data);
        gpAdapter.notifyDataSetChanged();// 数据变化
        lastUpdateTime.setText("最近更新:" + summaryHandler.getLastUpdatetime(tableType));
    }

    /**
     * 设置列表图形点击
     */
    private void setChartEnable(){
        // Re-enables both buttons; callers then disable the chosen one, so the disabled button
        // marks the active view.
        btnChartDigital.setEnabled(true);
        btnChartImg.setEnabled(true);
    }

    /**
     * 设置日、周、月点击
     */
    private void setTimeEnable(){
        // Same pattern as setChartEnable: the one period button left disabled marks the current
        // tableType.
        btnDay.setEnabled(true);
        btnWeek.setEnabled(true);
        btnMonth.setEnabled(true);
    }

    @Override
    public void onClick(View onClick)
    {
        switch (onClick.getId()) {
            case R.id.top_left_imgBtn:
                doBack();
                break;
            case R.id.top_right_btn:// 刷新
                // Refresh is ignored in demo mode, so no sync starts.
                if (!Config.isDemo()) {
                    refresh();
                }
                break;
            case R.id.btnChartImg: // 图形
                setChartEnable();
                btnChartImg.setEnabled(false);
                vChartImg.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                break;
            case R.id.btnChartDigital: // 列表
                setChartEnable();
                btnChartDigital.setEnabled(false);
                vChartImg.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnDay: // 日
                // Closes any open progress before changeData opens a new one for the newly chosen
                // table.
                dissmissProgress();
                tableType = "ixnofen_today_visit_tb";
                setTimeEnable();
                btnDay.setEnabled(false);
                changeData();
                break;
            case R.id.btnWeek: // 周
                dissmissProgress();
                tableType = "ixnofen_week_visit_tb";
                setTimeEnable();
                btnWeek.setEnabled(false);
                changeData();
                break;
            case R.id.btnMonth: // 月
                dissmissProgress();
                tableType = "ixnofen_month_visit_tb";
                setTimeEnable();
                btnMonth.setEnabled(false);
                changeData();
                break;
        }
    }

    @Override
    public void initData() {
        // Requests the daily table regardless of tableType, the same request initIntent makes.
        summaryHandler.getPoint(0, "ixnofen_today_visit_tb");
    }

    /**
     * 切换数据
     */
    private void changeData() {
        createProgress("请稍候…", "正在刷新数据…");
        // Loads through getPoint, unlike refresh, which calls syncLocationPoint and can be
        // cancelled.
        summaryHandler.getPoint(0, tableType);
    }

    /**
     * 刷新业务逻辑
     */
    private void refresh() {
        createProgress("请稍候…", "正在刷新数据…", onCancelListener);
        summaryHandler.syncLocationPoint(0, tableType);
    }

    /**
     * 初始化
     */
    private void initIntent(){
        // Order matters here. The VisitHandler needs the handler field, and the adapter is
        // attached before the first getPoint so that a reply can fill the list. data starts empty,
        // so the chart loop has a list before any reply.
        summaryHandler = new VisitHandler(context, handler); // 业务处理类
        data = new ArrayList<>();
        gpAdapter = new VisitPointSortAdapter(null, context); // 适配器
        tableListview.setAdapter(gpAdapter);
        summaryHandler.getPoint(0, "ixnofen_today_visit_tb");
    }

    @Override
    public void initView()
    {
        // 绑定控件
        vChartImg = findViewById(R.id.chartImg);
        mtv = (MyGrayView)findViewById(R.id.mygrayview);
        leftTextBtn = (TextView)findViewById(R.id.top_left_imgBtn);
        leftTextBtn.setOnClickListener(this);
        topTitle = (TextView)findViewById(R.id.top_activity_name);
        topTitle.setText("拜访排名");
        TextView topRightBtn = (TextView)findViewById(R.id.top_right_btn);
        topRightBtn.setText("刷新");
        topRightBtn.setOnClickListener(this);
        grayBtn = (TextView)findViewById(R.id.waring_btn);
        grayBtn.setText("警告");
        grayBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(VisitChartActivityOld.this, IssueWaringActivity.class);
                intent.putExtra("jumpType", "1");
                // Passes the industry average currently held by the chart as text, so it reflects
                // the last drawn period.
                intent.putExtra("average", mtv.getGh().getAverageIndustry() + "");
                // pointType maps the today table to 0, the week table to 1 and any other table to
                // 2.
                if(tableType.equals("ixnofen_today_visit_tb")){ // 日
                    intent.putExtra("pointType", "0");
                }else if(tableType.equals("ixnofen_week_visit_tb")){ // 周
                    intent.putExtra("pointType", "1");
                }else{ // 月
                    intent.putExtra("pointType", "2");
                }
                startActivity(intent);
            }
        });
        // 日期
        tvRefreshDate = (TextView)findViewById(R.id.tvRefreshDate);
        tvRanking = (TextView)findViewById(R.id.tvRanking);
        btnChartImg = (Button)findViewById(R.id.btnChartImg); // 图形
        // The chart and day buttons start disabled, matching the initial chart view and the daily
        // tableType.
        btnChartImg.setEnabled(false);
        btnChartImg.setOnClickListener(this);
        btnChartDigital = (Button)findViewById(R.id.btnChartDigital); // 列表
        btnChartDigital.setOnClickListener(this);
        btnDay = (Button)findViewById(R.id.btnDay); // 日
        btnDay.setEnabled(false);
        btnDay.setOnClickListener(this);
        btnWeek = (Button)findViewById(R.id.btnWeek); // 周
        btnWeek.setOnClickListener(this);
        btnMonth = (Button)findViewById(R.id.btnMonth); // 月
        btnMonth.setOnClickListener(this);
        listLayout = (RelativeLayout) findViewById(R.id.table_list);
        tableListview = (ListView) findViewById(R.id.table_listview);
        lastUpdateTime = (TextView) findViewById(R.id.table_lastupdate_time);
        // Must run after the widgets above are bound, since it attaches the adapter to
        // tableListview and starts the first load.
        initIntent();
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_visit_rank;
    }

}
