/*
 * Shows a customer-level report in two fragments stacked in one container: a chart fragment and a
 * form fragment of customers. The user can drill from the chart into a single level and come back.
 * The filter sift comes from the launching intent, with an all-levels default, and is saved across
 * recreation. Each controller is built with sift and the handler, and the handler's message codes
 * are the controller's constants. The handler dismisses progress and routes each result to the
 * chart, the form or a dialog, while currentFragment decides what back and refresh do.
 */
package com.talnodex.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customer.dao.PieSerie;
import com.talnodex.dao.Customer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.report.ReportBaseActivity;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.module.customer.CustomerLevelBarFragment;
import com.talnodex.report.module.customer.CustomerLevelDataController;
import com.talnodex.report.module.customer.CustomerLevelFormFragment;
import com.talnodex.report.view.PieHelper;
import com.talnodex.util.DeviceTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 客户等级
 */
public class CustomLevelPieActivity extends ReportBaseActivity implements View.OnClickListener {

    /**handeler 对象*/
    private WeakerHandler handler;
    /**设置描述textview*/
    private TextView tv_desc;
    /**返回按钮*/
    private TextView top_left_imgBtn;
    /**刷新按钮*/
    private TextView tv_location_refresh;
    /**更多按钮*/
    private TextView tv_location_menu;

    /**加载数据对象*/
    private CustomerLevelDataController sumController;
    /**
     * Filter used by every load and by the description; the same object is passed to each new
     * controller, its customerlevel is set when drilling into a level and reset to 全部 when
     * returning to the chart.
     */
    private ReportSift sift;
    /**柱形图fragment*/
    private CustomerLevelBarFragment barFragment;
    /**表格fragment*/
    private CustomerLevelFormFragment formFragment;
    /*** 当前正在显示的fragment */
    private Fragment currentFragment;
    /**
     * Bundle key under which sift is saved and later restored; it differs from the intent key read
     * in fetchData.
     */
    private static final String SIFT = "SIFT";

    private static final int SWITCH_MAINFRAGMENT = 0;

    /**
     * Tags let addMainFragments find both fragments again after the fragment manager restores them
     * on recreation.
     */
    private static final String BAR_TAG = "CustomerLevelBarFragment";
    private static final String FORM_TAG = "CustomerLevelFormFragment";

    /**
     * Reads sift.customerlevel, so it needs both fetchData, which sets sift, and initView, which
     * finds tv_desc, to have run.
     */
    public void setDesc() {
        tv_desc.setText("客户等级：" + sift.customerlevel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because fetchData hands this handler to the controller it builds.
        handler = new WeakerHandler(this);
        setContentView(R.layout.report_customer_level);
        // Must run before initData, whose setDesc call reads sift.
        fetchData();
        initView();
        registListener();
        addMainFragments();
        initData();
    }

    private void fetchData() {
        Intent intent = getIntent();
        sift = intent.getParcelableExtra("LocationSift");
        if (sift == null) {
            // Fallback when the intent carries no filter, with the level text 全部 so the
            // description covers all levels.
            sift = new ReportSift("bar", null, "", "", false, false,
                    "全部");
        }
        sumController = new CustomerLevelDataController(handler, sift);
    }

    public void initView() {
        top_left_imgBtn = (TextView) findViewById(R.id.top_left_imgBtn);
        tv_location_refresh = (TextView) findViewById(R.id.tv_location_refresh);
        tv_location_menu = (TextView) findViewById(R.id.tv_location_menu);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
    }

    private void registListener() {
        top_left_imgBtn.setOnClickListener(this);
        tv_location_refresh.setOnClickListener(this);
        tv_location_menu.setOnClickListener(this);

    }

    /**
     * 新建主fragment
     */
    private void addMainFragments() {
        FragmentManager fm = getFragmentManager();
        // A fragment already in the container means the manager restored both, so new ones would
        // stack duplicates on top.
        Fragment fragment = fm.findFragmentById(R.id.report_charts_content);

        if (fragment == null) {
            barFragment = new CustomerLevelBarFragment();
            formFragment = new CustomerLevelFormFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            // The form is added already hidden and the chart after it, so the chart is what the
            // user sees first.
            transaction.add(R.id.report_charts_content, formFragment, FORM_TAG).hide(formFragment)
                    .add(R.id.report_charts_content, barFragment, BAR_TAG).commitAllowingStateLoss();
            currentFragment = barFragment;
        } else {
            barFragment = (CustomerLevelBarFragment) fm.findFragmentByTag(BAR_TAG);
            formFragment = (CustomerLevelFormFragment) fm.findFragmentByTag(FORM_TAG);
            // Restored visibility decides the current view: a form that exists and is not hidden
            // wins, otherwise the chart.
            currentFragment = (formFragment != null && !formFragment.isHidden()) ? formFragment
                    : barFragment;
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        setDesc();
    }

    private void addBarFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        barFragment = new CustomerLevelBarFragment();
        transaction.add(R.id.report_charts_content, barFragment).hide(formFragment)
                .commitAllowingStateLoss();
    }

    private void addFormFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        formFragment = new CustomerLevelFormFragment();
        transaction.add(R.id.report_charts_content, barFragment).hide(formFragment)
                .commitAllowingStateLoss();
    }

    private void showBarFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        barFragment = new CustomerLevelBarFragment();
        if (barFragment == null) {
            barFragment = new CustomerLevelBarFragment();
            transaction.add(R.id.report_charts_content, barFragment);
        } else {
            transaction.show(barFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showFormFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        formFragment = new CustomerLevelFormFragment();
        if (formFragment == null) {
            formFragment = new CustomerLevelFormFragment();
            transaction.add(R.id.report_charts_content, formFragment);
        } else {
            transaction.show(formFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void switchMainFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment == barFragment) {
            transaction.setCustomAnimations(R.animator.short_menu_pop_right_in,
                    R.animator.short_menu_pop_left_out);
            transaction.hide(barFragment).show(formFragment).commitAllowingStateLoss();
            currentFragment = formFragment;
        } else if (currentFragment == formFragment) {
            transaction.setCustomAnimations(R.animator.short_menu_pop_left_in,
                    R.animator.short_menu_pop_right_out);
            transaction.hide(formFragment).show(barFragment).commitAllowingStateLoss();
            currentFragment = barFragment;
        }
    }

    /**
     * Only the current view is shown and the other stays hidden; this brings back a view that
     * noCustomerLevel hid before new chart data is drawn.
     */
    private void showFragments() {
        if (currentFragment != null) {
            if (currentFragment.isHidden()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Leaves both fragments hidden, so the screen shows an empty container until showFragments
     * runs.
     */
    private void hideFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(currentFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void removeMenuFragment() {
    }

    /**
     * Handles the no-customer code by hiding the current view instead of drawing an empty report.
     */
    private void noCustomerLevel() {
        hideFragments();
    }

    @Override
    public void onFirstResume() {
        // Starts the chart load; the refresh button calls the same method later.
        refreshCustomerLevel();
    }

    @Override
    protected void onPause() {
        // Pending results are still delivered while paused; onDestroy drops any that remain.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing queued messages stops results that arrive after destruction from reaching this
        // activity's views and dialogs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Holds the activity only weakly so a pending message does not keep a destroyed activity in
     * memory; a cleared reference or a finishing activity makes the message be dropped.
     */
    private static class WeakerHandler extends Handler {
        private WeakReference<CustomLevelPieActivity> wr;

        public WeakerHandler(CustomLevelPieActivity activity) {
            wr = new WeakReference<CustomLevelPieActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CustomLevelPieActivity activity = wr.get();
            if (null != activity) {
                if (activity.isFinishing()) {
                    return;
                }
                // Progress is dismissed for every code, including unknown ones, before the code is
                // dispatched.
                activity.dissmissProgress();
                switch (msg.what) {
                    case CustomerLevelDataController.SUCCESS:
                        // The payload is expected to be the two-entry list that
                        // onPostExecuteCustomerLevel unpacks; the toast appears even when that
                        // list is unusable.
                        ArrayList lists = (ArrayList) msg.obj;
                        activity.onPostExecuteCustomerLevel(lists);
                        Toast.makeText(activity, "已经是最新数据", Toast.LENGTH_SHORT).show();
                        break;
                    case CustomerLevelDataController.FAIL:
                        AlertDialogWidget.getInstance(activity).createAlertDialog("提示",
                                "网络信号差，请稍后再试", "确定", new AlertDialogWidget.PopupDialogClick() {
                                    @Override
                                    public void onDialogBottonButtonClick() {
                                        activity.cancelHttpRequest();
                                    }
                                });
                        break;
                    case CustomerLevelDataController.NO_NET:
                        AlertDialogWidget.getInstance(activity).createAlertDialog(
                                "提示",
                                "网络未连接，请检查网络" + "设置" + "后重试", "确定",
                                new AlertDialogWidget.PopupDialogClick() {
                                    @Override
                                    public void onDialogBottonButtonClick() {
                                        activity.cancelHttpRequest();
                                    }
                                });
                        break;
                    // This landscape failure dialog, like the no-network one below, still passes
                    // the list carried in msg.obj to the form and switches to it, so the form
                    // appears behind the dialog.
                    case CustomerLevelDataController.FAILEINLEVEL:
                        AlertDialogWidget.getInstance(activity).createAlertDialogLandspace("提示",
                                "网络信号差，请稍后再试", "确定", new AlertDialogWidget.PopupDialogClick() {
                                    @Override
                                    public void onDialogBottonButtonClick() {
                                        activity.cancelHttpRequest();
                                    }
                                });
                        activity.addCustomersToForm((ArrayList<Customer>) msg.obj);
                        activity.switchToFormFragment();
                        break;
                    // First-page or next-page customers of one level are appended and the form is
                    // made current; switchToFormFragment does nothing if it already is.
                    case CustomerLevelDataController.SUCESSINLEVEL:
                        activity.addCustomersToForm((ArrayList<Customer>) msg.obj);
                        activity.switchToFormFragment();
                        break;
                    case CustomerLevelDataController.HAVE_NO_CUSTOM:
                        activity.noCustomerLevel();
                        break;
                    // Lets the form know that the last page has been reached.
                    case CustomerLevelDataController.NO_MOREINLEVEL:
                        activity.noMoreCustomer();
                        break;
                    case CustomerLevelDataController.NO_MOREINLEVELTOAST:
                        Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        break;
                    case CustomerLevelDataController.NO_NETINLEVEL:
                        AlertDialogWidget.getInstance(activity).createAlertDialog("提示",
                                "网络未连接，请检测网络设置后重试", "确定", new AlertDialogWidget.PopupDialogClick() {
                                    @Override
                                    public void onDialogBottonButtonClick() {
                                        activity.cancelHttpRequest();
                                    }
                                });
                        activity.addCustomersToForm((ArrayList<Customer>) msg.obj);
                        activity.switchToFormFragment();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and refresh are the only ids handled here; what refresh reloads depends on the
        // visible view.
        switch (v.getId()) {
            case R.id.top_left_imgBtn:

                doBack();
                break;
            case R.id.tv_location_refresh:
                refreshDatas();
                break;
        }

    }

    private void refreshDatas() {
        // Passing null keeps the current sift.customerlevel, so refresh on the form reloads the
        // same level from its first page.
        if (currentFragment == barFragment) {
            refreshCustomerLevel();
        } else if (currentFragment == formFragment) {
            refreshCustomersInLevel(null);
        }
    }

    private void doBack() {
        // Back on the form cancels its request and returns to the chart with the level reset; back
        // on the chart closes the activity.
        if (currentFragment == formFragment) {
            cancelHttpRequest();
            switchToBarFragment();
        } else {
            finish();
        }
    }

    /**
     * 点击返回键拦截器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a press is handled, so holding the key does not step back twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancelHttpRequest() {
        if (sumController != null) {
            sumController.cancelRequest();
        }
    }

    /**
     * 第一次进入或者刷新按钮调用刷新客户等级数据
     */
    private void refreshCustomerLevel() {
        if (DeviceTools.isNetworkAvailable(this)) {
            // Any running request is cancelled before the new load and its progress dialog start.
            cancelHttpRequest();
            createProgress("正在刷新数据…");
            // The controller is rebuilt only when missing or holding no filter, reusing the same
            // handler and sift.
            if (sumController == null || sumController.getSift() == null) {
                sumController = new CustomerLevelDataController(handler, sift);
            }
            sumController.loadCustomerLevelData();
        } else {
            // With no network the load is not tried, and confirming the dialog closes the activity
            // because there is no chart to show.
            AlertDialogWidget.getInstance(this).createAlertDialog("提示", "网络连接不可用，请检查网络", "确定",

            new AlertDialogWidget.PopupDialogClick() {

                @Override
                public void onDialogBottonButtonClick() {
                    finish();
                }
            });
        }
    }

    /**
     * Expects exactly two entries, pie series first and pie helpers second; a null list or any
     * other size leaves the chart unchanged but still shows the views and refreshes the
     * description.
     */
    protected void onPostExecuteCustomerLevel(ArrayList lists) {
        showFragments();
        if (lists != null) {
            if (lists.size() == 2) {
                ArrayList<PieSerie> allps = (ArrayList) lists.get(0);
                ArrayList<PieHelper> pieHelperArrayList = (ArrayList) lists.get(1);
                // Data is handed over only while the chart fragment is attached.
                if (barFragment != null && !barFragment.isDetached()) {
                    barFragment.setMainData(allps, pieHelperArrayList);
                }
            }
        }
        setDesc();
    }

    /**
     * Called with a series to drill into its level, or with null to reload the current level. For
     * example, a series named A sets sift.customerlevel to A, clears the form and requests its
     * first page. formFragment must exist here, since resetMainData is called on it without a
     * check.
     */
    public void refreshCustomersInLevel(PieSerie ps) {
        if (DeviceTools.isNetworkAvailable(this)) {
            cancelHttpRequest();
            if (ps != null) {
                sift.customerlevel = ps.getName();
            }
            formFragment.resetMainData();
            createProgress("正在刷新数据…");
            if (sumController == null || sumController.getSift() == null) {
                sumController = new CustomerLevelDataController(handler, sift);
            }
            // Results come back to the handler, where the in-level success and failure codes add
            // customers and switch to the form.
            sumController.loadCustomersInLevelDataFirst();
        } else {
            // Unlike the chart load, the no-network dialog here only cancels the request and
            // leaves the current view open.
            AlertDialogWidget.getInstance(this).createAlertDialog("提示", "网络连接不可用，请检查网络", "确定",

            new AlertDialogWidget.PopupDialogClick() {

                @Override
                public void onDialogBottonButtonClick() {
                    cancelHttpRequest();
                }
            });
        }
    }

    /**
     * Requests the next page for the current level: unlike the first-page load it neither cancels
     * a running request, clears the form nor shows progress, so rows are appended to those already
     * listed.
     */
    public void refreshMoreCustomersInLevel() {

        if (DeviceTools.isNetworkAvailable(this)) {
            if (sumController == null || sumController.getSift() == null) {
                sumController = new CustomerLevelDataController(handler, sift);
            }
            sumController.loadCustomersInLevelDataMore();
        } else {
            AlertDialogWidget.getInstance(this).createAlertDialog("提示", "网络连接不可用，请检查网络", "确定",

            new AlertDialogWidget.PopupDialogClick() {

                @Override
                public void onDialogBottonButtonClick() {
                    cancelHttpRequest();
                }
            });
        }

    }

    /**
     * Null checks on the form here and in noMoreCustomer let messages arriving before the
     * fragments exist be ignored.
     */
    private void addCustomersToForm(ArrayList<Customer> list) {
        if (formFragment != null) {
            formFragment.addMainData(list);
        }
    }

    private void noMoreCustomer() {
        if (formFragment != null) {
            formFragment.noMoreCustomer();
        }
    }

    /**
     * Does nothing when the form is already current, so repeated page results do not replay the
     * animation; both fragments must exist for the transaction.
     */
    public void switchToFormFragment() {
        if (currentFragment != formFragment) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.short_menu_pop_right_in,
                    R.animator.short_menu_pop_left_out);
            // The slide animations are the mirror of those in switchToBarFragment, so drilling in
            // and backing out move in opposite directions.
            transaction.hide(barFragment).show(formFragment).commitAllowingStateLoss();
            currentFragment = formFragment;
            setDesc();
        }
    }

    public void switchToBarFragment() {
        if (currentFragment != barFragment) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.short_menu_pop_left_in,
                    R.animator.short_menu_pop_right_out);
            transaction.hide(formFragment).show(barFragment).commitAllowingStateLoss();
            currentFragment = barFragment;
            // Resets the level so the description and any later chart refresh cover all levels
            // again.
            sift.customerlevel = "全部";
            setDesc();
        }
    }

    @Override
    public ReportSift getSift() {
        return sift;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the filter, including any drilled-in level, so it survives recreation.
        outState.putParcelable(SIFT, sift);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only a saved, non-null filter replaces the one from fetchData, and the controller is
        // rebuilt so later loads use the restored filter.
        if (savedInstanceState.getParcelable(SIFT) != null) {
            sift = savedInstanceState.getParcelable(SIFT);
            sumController = new CustomerLevelDataController(handler, sift);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
