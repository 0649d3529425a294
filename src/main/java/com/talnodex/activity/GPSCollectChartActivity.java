/*
 * Shows a location summary as either a bar chart or a table, kept as two fragments in one
 * container and switched by hiding one and showing the other. onCreate reads the filter from the
 * intent and builds a LocationDataController bound to a weak-reference handler. The first resume
 * starts an AsyncTask that loads summary rows, builds chart labels and values, hands them to both
 * fragments, and then shows the fragment matching the filter's type. The refresh button syncs
 * through the controller, whose SYNC_DATA_FINISHED message makes the handler run the task again. A
 * menu fragment overlays the screen, and closing it reloads when the filter changed.
 */
package com.talnodex.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.SummaryTable;
import com.talnodex.report.ReportBaseActivity;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.module.location.LocationDataController;
import com.talnodex.report.module.location.LocationSumBarFragment;
import com.talnodex.report.module.location.LocationSumFormFragment;
import com.talnodex.report.module.location.ReportLocationMenuFragment;
import com.talnodex.report.view.ChartData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位汇总有2个fragment（柱状图和表格），切换fragment用hide跟show来处理
 */
public class GPSCollectChartActivity extends ReportBaseActivity implements View.OnClickListener {

    /**
     * Message code that the handler answers by calling switchMainFragment and posting itself again
     * 2000 ms later.
     */
    private static final int SWITCH_MAINFRAGMENT = 0;
    /**
     * Bundle key under which the filter is saved and restored.
     */
    private static final String SIFT = "SIFT";
    /**
     * Fragment tags that let addMainFragments find existing fragments again after the activity is
     * recreated.
     */
    private static final String BAR_TAG = "bar";
    private static final String FORM_TAG = "form";
    private LocationDataController sumController;
    private TextView top_left_imgBtn, gray_btn, tv_location_refresh, tv_location_menu, tv_desc;
    private View v_zhezhao;

    /**
     * 柱状图的fragment
     */
    private LocationSumBarFragment barFragment;
    /**
     * 表格的fragment
     */
    private LocationSumFormFragment formFragment;

    /**
     * Filter shared with the controller and the task; its type picks bar or table, and isOwner
     * changes both the title and which rows are charted.
     */
    private ReportSift sift;
    /**
     * 当前显示图表
     */
    private Fragment currentFragment;
    /**
     * 异步获取最新数据
     */
    private GetlocationSumTask getlocationSumTask;
    /**
     * 菜单的fragment
     */
    private ReportLocationMenuFragment menuFragment;
    /**
     * 弱引用Handler，防止内存泄漏
     */
    private WeakerHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before fetchData, because the controller is built with it.
        handler = new WeakerHandler(this);
        setContentView(R.layout.report_location_sum);
        fetchData();
        initView();
        registListener();
        addMainFragments();
        initData();
    }

    private void fetchData() {
        // Falls back to a default filter when the intent has no "LocationSift" extra, so sift is
        // non-null from here on.
        sift = (ReportSift) this.getIntent().getParcelableExtra("LocationSift");
        if (sift == null) {
            sift = new ReportSift("bar", "今日", "", "", false, false);
        }
        sumController = new LocationDataController(handler, sift);
    }

    public void initView() {
        top_left_imgBtn = (TextView) findViewById(R.id.top_left_imgBtn);
        gray_btn = (TextView) findViewById(R.id.gray_btn);
        tv_location_refresh = (TextView) findViewById(R.id.tv_location_refresh);
        tv_location_menu = (TextView) findViewById(R.id.tv_location_menu);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        v_zhezhao = findViewById(R.id.v_zhezhao);
    }

    /**
     * v_zhezhao is registered as well, but onClick has no case for its id, so its taps reach the
     * default branch.
     */
    private void registListener() {
        top_left_imgBtn.setOnClickListener(this);
        gray_btn.setOnClickListener(this);
        tv_location_refresh.setOnClickListener(this);
        tv_location_menu.setOnClickListener(this);
        v_zhezhao.setOnClickListener(this);
    }

    private void addMainFragments() {
        FragmentManager fm = getFragmentManager();
        // New fragments are added only when the container is empty. Otherwise the existing fragments
        // are looked up by tag, and switchMainFragment adds any that are missing before switching.
        Fragment f = fm.findFragmentById(R.id.report_charts_content);
        // Empty container: the table is added and hidden first, then the bar chart is added
        // visible, so the bar chart starts on top.
        if (f == null) {
            barFragment = new LocationSumBarFragment();
            formFragment = new LocationSumFormFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.report_charts_content, formFragment, FORM_TAG)
                    .hide(formFragment)
                    .add(R.id.report_charts_content, barFragment, BAR_TAG)
                    .commitAllowingStateLoss();
        } else {
            barFragment = (LocationSumBarFragment) fm.findFragmentByTag(BAR_TAG);
            formFragment = (LocationSumFormFragment) fm.findFragmentByTag(FORM_TAG);
        }
        // Starts with the bar chart unless fragments were restored and the table is the visible
        // one.
        currentFragment = barFragment;
        if (f != null && formFragment != null && !formFragment.isHidden()) {
            currentFragment = formFragment;
        }
    }

    public void initData() {
        setTitleDesc();
    }

    /**
     * 碎片为空时重新添加碎片
     */
    private void addBarFragment() {
        // Rebuilds a visible bar fragment under BAR_TAG and hides the table if present, so only
        // one fragment is shown.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        barFragment = new LocationSumBarFragment();
        transaction.add(R.id.report_charts_content, barFragment, BAR_TAG);
        if (formFragment != null) {
            transaction.hide(formFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void addFormFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        formFragment = new LocationSumFormFragment();
        // The table is always added hidden; switchMainFragment decides when it is shown.
        transaction.add(R.id.report_charts_content, formFragment, FORM_TAG).hide(formFragment).commitAllowingStateLoss();
    }

    /** 显示柱状图 */
    private void showBarFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        barFragment = new LocationSumBarFragment();
        // show操作至少执行过一次add
        if (barFragment == null) {
            barFragment = new LocationSumBarFragment();
            transaction.add(R.id.report_charts_content, barFragment);
        } else {
            transaction.show(barFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** 显示表格 */
    private void showFormFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        formFragment = new LocationSumFormFragment();
        if (formFragment == null) {
            formFragment = new LocationSumFormFragment();
            transaction.add(R.id.report_charts_content, formFragment);
        } else {
            transaction.show(formFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 根据筛选类型切换柱状图和表格
     */
    private void switchMainFragment() {
        // Recreates any missing fragment first, so the hide/show pair below always acts on two
        // added fragments.
        if (barFragment == null) {
            addBarFragment();
        }
        if (formFragment == null) {
            addFormFragment();
        }
        if (currentFragment == null) {
            currentFragment = barFragment;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Moves only when the visible fragment differs from sift.type; with the same type, or a
        // type other than "bar" or "form", nothing changes.
        if (currentFragment == barFragment && "form".equals(sift.type)) {
            transaction.setCustomAnimations(R.animator.short_menu_pop_right_in, R.animator.short_menu_pop_left_out);
            transaction.hide(barFragment).show(formFragment).commitAllowingStateLoss();
            currentFragment = formFragment;
        } else if (currentFragment == formFragment && "bar".equals(sift.type)) {
            transaction.setCustomAnimations(R.animator.short_menu_pop_left_in, R.animator.short_menu_pop_right_out);
            transaction.hide(formFragment).show(barFragment).commitAllowingStateLoss();
            currentFragment = barFragment;
        }
    }

    @Override
    public void onFirstResume() {
        refresh();
    }

    @Override
    protected void onPause() {
        // Cancels a running load and closes its progress dialog so it does not stay up while
        // paused.
        if (getlocationSumTask != null && !getlocationSumTask.isCancelled()) {
            getlocationSumTask.cancel(true);
            dissmissProgress();
        }
        // Closing the menu here can start a fresh refresh if the filter-change flag is set.
        removeMenuFragment();
        // Drops every pending message, including the self-reposting SWITCH_MAINFRAGMENT and any
        // SYNC_DATA_FINISHED, so none runs while paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (getlocationSumTask != null && !getlocationSumTask.isCancelled()) {
            getlocationSumTask.cancel(true);
        }
        getlocationSumTask = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.top_left_imgBtn:
                doBack();
                break;
            case R.id.gray_btn:
                Intent gray = new Intent(this, GrayChatActivity.class);
                startActivity(gray);
                break;
            case R.id.tv_location_refresh:
                onRefresh();
                break;
            case R.id.tv_location_menu:
                openMenuFragment();
                break;
        }
    }

    private void doBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bo = true;
        // Only the first back event counts; held-key repeats fall to super. The event is consumed
        // either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 先撤销选项菜单，再撤销Activity
            if (menuFragment == null || !menuFragment.onBackPressedFragment()) {
                doBack();
            }
        } else {
            bo = super.onKeyDown(keyCode, event);
        }
        return bo;
    }

    private void onRefresh() {
        // The progress dialog opened here is closed by the task's onPostExecute, reached when
        // SYNC_DATA_FINISHED triggers refresh.
        createProgress("正在刷新数据...");
        // Rebuilds the controller if it is missing or has lost its filter.
        if (sumController == null || sumController.getSift() == null) {
            sumController = new LocationDataController(handler, sift);
        }
        sumController.syncLocationPoint();
    }

    @Override
    public void cancelHttpRequest() {
        if (sumController != null) {
            sumController.cancelRequest();
        }
    }

    private void refresh() {
        // Keeps at most one load task: an earlier one still running is cancelled before the new
        // one starts.
        if (getlocationSumTask != null && !getlocationSumTask.isCancelled()) {
            getlocationSumTask.cancel(true);
        }
        getlocationSumTask = new GetlocationSumTask();
        getlocationSumTask.execute();
    }

    private class GetlocationSumTask extends AsyncTask<Void, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog may already be up from onRefresh, so a second one is not opened.
            if (!isProgressShowing()) {
                // 显示进度条，在onPostExecute中关闭
                createProgress("正在刷新数据...");
            }
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            // Cancellation is checked only on entry; a task cancelled later still runs the
            // controller calls below.
            if (isCancelled()) {
                return null;
            }
            if (sumController == null || sumController.getSift() == null) {
                sumController = new LocationDataController(handler, sift);
            }
            // Loads the department list into the filter only when it is null or empty, so later
            // runs reuse it.
            if (sift.organizationsList == null || sift.organizationsList.size() == 0) {
                sift.organizationsList = sumController.getDepartments();
            }
            ArrayList<SummaryTable> list = sumController.getLocationSumPoint();
            if (list != null && list.size() > 0) {
                // The result has two elements: index 0 holds all rows for the table, index 1 holds
                // the ChartData. onPostExecute depends on this order.
                ArrayList lists = new ArrayList();
                lists.add(list);
                List<SummaryTable> listChart; // chart所需要的集合
                // An owner with two or more rows charts everything after the first row; otherwise
                // only the first row is charted. Four rows for an owner chart rows 1 to 3, while
                // the table still gets all four.
                if (sift.isOwner && list.size() >= 2) {
                    listChart = list.subList(1, list.size());
                } else {
                    listChart = list.subList(0, 1);
                }

                ChartData chartData = new ChartData(false);
                ArrayList<String> bottomLabels = new ArrayList<String>();
                ArrayList<String> topLabels = new ArrayList<String>();
                ArrayList<Integer> mainDatas = new ArrayList<Integer>();
                for (SummaryTable table : listChart) {
                    // Name space shrinks as the employee count grows longer, using integer
                    // division: a count of 25 has 2 digits, so (12-2)/2 = 5, and 100 gives
                    // (12-3)/2 = 4.
                    int space = (12 - (table.getEmployeeCount() + "").length()) / 2;
                    String name = null;
                    // With a space of 5, a name such as "Sales Department" (16 chars) becomes
                    // "Sales...", and a type "0" row then gets "(25)" appended: "Sales...(25)".
                    if (table.getName().length() > space) {
                        name = table.getName().substring(0, space) + "...";
                    } else {
                        name = table.getName();
                    }
                    if (table.getType().equals("0")) {
                        name += "(" + table.getEmployeeCount() + ")";
                    }
                    bottomLabels.add(name);
                    topLabels.add(table.getGrayPoint() + "%");
                    // The top label shows the raw text with "%", while the bar height uses its
                    // integer value, or 0 when the text does not parse.
                    mainDatas.add(getLegalValue(table.getGrayPoint()));
                }
                chartData.setBottomLabels(bottomLabels);
                chartData.setTopLabels(topLabels);
                chartData.setMainDatas(mainDatas);
                lists.add(chartData);
                return lists;
            }
            // No rows, or a null list, gives null, so onPostExecute skips the fragment update.
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            // Fragments are updated only for a complete two-element result; a null result leaves
            // their current data.
            if (list != null && list.size() == 2) {
                ArrayList<SummaryTable> dataList = (ArrayList<SummaryTable>) list.get(0);
                ChartData chartData = (ChartData) list.get(1);

                if (barFragment != null && !barFragment.isDetached()) {
                    barFragment.setMainData(chartData, dataList);
                }

                if (formFragment != null && !formFragment.isDetached()) {
                    formFragment.setMainData(dataList);
                }
            }
            // Title, dialog dismissal and fragment switch run even when no data came back, so a
            // filter type change still takes effect.
            setTitleDesc();
            dissmissProgress();
            switchMainFragment();
        }
    }

    private void openMenuFragment() {
        // Opens the menu only once; a second tap while it is open does nothing.
        if (menuFragment == null) {
            FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
            beginTransaction.setCustomAnimations(R.animator.short_menu_pop_bottom_in, R.animator.short_menu_pop_bottom_out);
            menuFragment = new ReportLocationMenuFragment();
            beginTransaction.replace(R.id.fl_menu_content, menuFragment);
            beginTransaction.commitAllowingStateLoss();
            // The overlay view is shown with the menu and hidden again in removeMenuFragment.
            v_zhezhao.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeMenuFragment() {
        if (menuFragment != null) {
            v_zhezhao.setVisibility(View.GONE);
            FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
            beginTransaction.remove(menuFragment).commitAllowingStateLoss();
            menuFragment = null;
            // Pops the whole back stack so no menu transaction is left on it.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The flag comes from the base class; it is cleared before refresh so the reload runs only
        // once per filter change.
        if (isSiftChange) {
            isSiftChange = !isSiftChange;
            refresh();
        }
    }

    private void setTitleDesc() {
        // Owners see "time，department"; others see only the time.
        if (sift.isOwner) {
            tv_desc.setText(sift.time + "，" + sift.department);
        } else {
            tv_desc.setText(sift.time);
        }
    }

    @Override
    public ReportSift getSift() {
        return sift;
    }

    private int getLegalValue(String value) {
        int legalValue = 0;
        try {
            // "45" gives 45; "4.5", an empty string or null throws NumberFormatException, which
            // leaves 0.
            legalValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return legalValue;
    }

    /** 到后台的时候资源可能被回收，回来的时候拿到原来保存的值去恢复页面 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SIFT, sift);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the saved filter replaces the one from the intent, and the
        // controller is rebuilt around it.
        if (savedInstanceState.getParcelable(SIFT) != null) {
            sift = savedInstanceState.getParcelable(SIFT);
            sumController = new LocationDataController(handler, sift);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private static class WeakerHandler extends Handler {
        // 弱引用
        private WeakReference<GPSCollectChartActivity> wr;

        public WeakerHandler(GPSCollectChartActivity activity) {
            this.wr = new WeakReference<GPSCollectChartActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds only a weak reference, so it stops acting once the activity is
            // collected or finishing.
            GPSCollectChartActivity activity = wr.get();
            if (activity != null) { // 弱引用判空
                if (!activity.isFinishing()) { // 判断Activity是否存活
                    switch (msg.what) {
                        default:
                            break;
                        case SWITCH_MAINFRAGMENT:
                            activity.switchMainFragment();
                            // Re-posts itself, so the switch repeats every 2000 ms until
                            // removeCallbacksAndMessages clears the queue in onPause or onDestroy.
                            sendEmptyMessageDelayed(SWITCH_MAINFRAGMENT, 2000);
                            break;
                        case LocationDataController.SYNC_DATA_FINISHED:
                            // Controller sync finished: reload the summary with the task.
                            activity.refresh();
                            break;
                    }
                }
            }
        }
    }
}
