/*
 * Shows the work plan entries for one day, passed in as a WorkPlan extra, and lets the user pull
 * to sync, add, execute, view or delete entries depending on how the plan date compares with
 * today. Work that can take time (sync, list reload, upload, delete) goes through WPlanHandler,
 * which reports back by posting messages to mHandler; those messages refresh the adapter or show
 * dialogs. Starting a plan needs a location fix: a cached fix is used at once, otherwise a fresh
 * fix is requested, and a failed fix opens a RepeatAlertDialog whose callbacks retry or upload
 * without a location. Forms launched for new or executed plans return a "reflash" flag that
 * triggers a reload, and the flag is passed on to this activity's own caller.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.WorkPlanListAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.convertible.AahDynamicIncreasedActivity;
import com.talnodex.convertible.DynamicDetailActivity;
import com.talnodex.dao.WorkPlan;
import com.talnodex.dao.WorkPlanDetail;
import com.talnodex.dao.WorkPlanItem;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.WPlanHandler;
import com.talnodex.server.WorkHistoryHandler;
import com.talnodex.statistics.Statistics;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.visit.RepeatAlertDialog;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.ixnofen.sosconfig.SOSGlobalConfigEntity;
import com.ixnofen.soslocation.SOSLocationBuilder;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;
import com.ixnofen.soslocation.SOSLocationManager;
import com.ixnofen.soslocation.SOSLocationManagerListener;
import com.ixnofen.soslocation.SosLocation;

import java.util.List;
import java.util.Map;

/**
 * ClassName: WorkPlanListActivity
 * Function: 工作计划列表界面
 */
public class WorkPlanListActivity extends BaseActivity implements View.OnClickListener, WorkPlanListAdapter.WorkPlanItemBtnListener, RepeatAlertDialog.RepeatDialogCallback, PtrFrameLayout.OnPtrRefreshListener {

    private static final String TAG = "CallPlanActivity";
    private ListView mXListView;
    private PtrClassicDefaultFrameLayout mXListView_ptr;
    private Button mButtonItem;
    private WPlanHandler mWPlanHandler;
    private Intent mIntent;
    private WorkPlan mWorkPlan;
    private WorkPlanListAdapter mWPListAdapter;
    private PopupWindow mPopWindow;
    /**
     * Only plan dates after today allow a long press to enter delete mode; init() sets this from
     * the plan date.
     */
    private boolean isEdit = false;//能否编辑（删除）工作计划
    /**
     * True only when the plan date equals today; it is sent to the new-plan form as "planTemp".
     */
    private boolean isTemp = false;//当天可以
    /**
     * Retry count handed to the location-failure dialog; startWorkPlan overwrites the initial 3
     * with SOSGlobalConfigEntity.retryCount on every attempt.
     */
    private int repeatTimes = 3;
    private boolean isStop = false;
    /**
     * Set when a location-failure dialog was requested; it stays true if isStop blocked the dialog
     * from showing.
     */
    private boolean isShow = false;
    /**
     * Created on the first location failure and reused after that, so its position and retry count
     * are reset rather than rebuilt; LocContinue clears it.
     */
    private RepeatAlertDialog repeatDialog = null;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses any progress dialog, including messages that never
            // opened one.
            dissmissProgress();

            switch (msg.what) {
                //成功刷新
                case WPlanHandler.SYNC_SUCCESS:
                    createAlertDialog(getResources().getString(R.string.prompt), "刷新成功", "确定", null);
                    // Each sync outcome still carries a list in msg.obj, so the list is redrawn
                    // and the pull-to-refresh indicator stopped even after an error, no-network or
                    // timeout result.
                    dealWithReflush(((List<WorkPlanDetail>) msg.obj));
                    break;
                //上次失败
                case WPlanHandler.SYNC_ERROR:
                    createAlertDialog(getResources().getString(R.string.prompt), getResources().getString(R
                            .string.net_error_tips), "确定", null);
                    dealWithReflush(((List<WorkPlanDetail>) msg.obj));
                    break;
                //上次成功
                case WPlanHandler.SHOW_WORKPLAN_DETAILS:
                    // Reports that the last sync had succeeded, so the list is redrawn without a
                    // prompt.
                    dealWithReflush(((List<WorkPlanDetail>) msg.obj));
                    break;
                //网络异常
                case WPlanHandler.SYNC_NONET:
                    createAlertDialog(getResources().getString(R.string.prompt), getResources().getString(R
                            .string.network_unavailable), "确定", null);
                    dealWithReflush(((List<WorkPlanDetail>) msg.obj));
                    break;
                //超时
                case WPlanHandler.SYNC_TIMEOUT:
                    createAlertDialog(getResources().getString(R.string.prompt), getResources().getString(R
                            .string.net_timeout_tips), "确定", null);
                    dealWithReflush(((List<WorkPlanDetail>) msg.obj));
                    break;
                //定位失败
                case WPlanHandler.LOCATION_FAILD:
					// msg.obj holds the list position of the entry whose start failed, posted by
					// the location callback in startWorkPlan.
					dealLocationFaild((Integer) msg.obj);
					break;
                case WPlanHandler.START_EXECUTION_WORKPLAN:
                    jump2ExecutionActivity((WorkPlanDetail) msg.obj);
                    break;
                //删除成功
                case WPlanHandler.DEL_WORKPLAN_ITEM_SUCCESS:
                    // After a delete the screen leaves selection mode, reloads the day's list, and
                    // marks the result so the caller also refreshes.
                    mWPListAdapter.setCheckBoxShow(false);
                    topRightBtn.setText("提交");
                    topRightBtn.setVisibility(View.GONE);

                    mWPlanHandler.getWorkPlanList(mWorkPlan.getPlanDate());
                    setResult(WPlanHandler.RESPONSE_WORKPLAN_ITEM, new Intent().putExtra("reflash", true));
                    break;
                //删除失败
                case WPlanHandler.DEL_WORKPLAN_ITEM_FAILD:
                    AlertDialogWidget.getInstance(WorkPlanListActivity.this).createAlertDialog("提示", "删除失败，请稍候再试", "确定", new AlertDialogWidget.PopupDialogClick() {

                        @Override
                        public void onDialogBottonButtonClick() {
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Besides redrawing, this stops the pull-to-refresh animation, so every sync outcome has to
     * pass through here or the indicator keeps spinning.
     */
    private void dealWithReflush(List<WorkPlanDetail> mList) {
        mXListView_ptr.stopRefresh();
        mWPListAdapter.setList(mList);
        mWPListAdapter.notifyDataSetChanged();
        // The add button shows only while both the refreshed list and the plan's original detail
        // list hold fewer than 50 entries; for example 49 and 12 leaves it visible, while 50 in
        // either list hides it.
        if (mList.size() < 50 && mWorkPlan.getPlanDetails().size() < 50) {
            mButtonItem.setVisibility(View.VISIBLE);
        } else {
            mButtonItem.setVisibility(View.GONE);
        }
        // Past dates never allow adding, whatever the counts, so this check runs last and
        // overrides the one above.
        if (Long.valueOf(mWorkPlan.getPlanDate()) < DeviceTools.getTodayMills()) {
            mButtonItem.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dynamic form in execution mode (type 2) for an entry already started; the form id
     * comes from the WorkPlanItem matched by the entry's work code.
     */
    private void jump2ExecutionActivity(WorkPlanDetail wpDetail) {
        Intent intent = new Intent(this, AahDynamicIncreasedActivity.class);
        WorkPlanItem wpItem = mWPlanHandler.getWorkPlanItem(wpDetail.getWorkCode());
        // 动态表单moduleid,进行动态传值
        intent.putExtra("moduleid", wpItem.getWork_content());
        intent.putExtra("modulesid", "8800");
        intent.putExtra("titleName", wpItem.getName());
        intent.putExtra("btnName", "提交");
        intent.putExtra("workPlanDetail", wpDetail);
        intent.putExtra("planDate", mWorkPlan.getPlanDate());
        intent.putExtra("type", 2);
        // The result comes back to onActivityResult under REQUESTCODE_EXECUTION_WORKPLAN, which
        // reloads the list when the form reports "reflash".
        startActivityForResult(intent, WPlanHandler.REQUESTCODE_EXECUTION_WORKPLAN);
    }

    /**
     * Opens the same dynamic form in creation mode (type 1), using the item type's new-plan form
     * id and the day's isTemp flag.
     */
    private void jump2NewPlanActivity(WorkPlanItem wpItem) {
        Intent intent = new Intent(this, AahDynamicIncreasedActivity.class);

        // 动态表单moduleid,进行动态传值
        intent.putExtra("moduleid", wpItem.getNew_content());
        intent.putExtra("modulesid", "8800");
        intent.putExtra("titleName", "新增-" + wpItem.getName());
        intent.putExtra("btnName", "提交");
        intent.putExtra("type", 1);
        intent.putExtra("planDate", mWorkPlan.getPlanDate());
        intent.putExtra("planTemp", isTemp);
        startActivityForResult(intent, WPlanHandler.REQUESTCODE_NEW_WORKPLAN);
    }

    /**
     * Shows the retry dialog for a failed location fix at the given list position; the dialog
     * later calls locationRepeat or LocContinue with that position.
     */
    private void dealLocationFaild(int posotion) {

        if (repeatDialog == null) {
            repeatDialog = new RepeatAlertDialog(repeatTimes, this, posotion, this);
        } else {
            repeatDialog.setDataPosition(posotion);
            repeatDialog.setRepeatTimes(repeatTimes);
        }

        isShow = true;
        // When isStop is true the show is skipped and isShow remains true as a record of the
        // pending dialog.
        if (!isStop) {
            repeatDialog.show();
            isShow = false;
        }

    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads mWorkPlan and mXListView, which only initView assigns, so the base
        // class's onCreate must already have run initView.
        initData();
    }

    @Override
    public void initData() {
        // The handler is created here rather than in initView, so any callback that uses
        // mWPlanHandler depends on this having run.
        mWPlanHandler = new WPlanHandler(context, mHandler);
        // The plan date is stored as a millisecond string, parsed here and formatted as the screen
        // title.
        topTitle.setText(DateTool.getFormatDate(Long.valueOf(mWorkPlan.getPlanDate()), "yyyy-MM-dd"));
        if (mWorkPlan.getPlanDetails() != null) {
            // Uses the plan's own detail list when present; otherwise the adapter starts with its
            // no-list constructor until a sync or reload fills it.
            mWPListAdapter = new WorkPlanListAdapter(context, mWorkPlan.getPlanDetails(),
                    this);

        } else {
            mWPListAdapter = new WorkPlanListAdapter(context, this);
        }
        mXListView.setAdapter(mWPListAdapter);
    }

    @Override
    public void initView() {
        mIntent = getIntent();
        // Every later step dereferences mWorkPlan and its plan date, so the activity requires the
        // "workplan" extra.
        mWorkPlan = (WorkPlan) mIntent.getParcelableExtra("workplan");

        leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
        topTitle = (TextView) findViewById(R.id.top_activity_name);
        topRightBtn = (Button) findViewById(R.id.top_right_btn);
        topRightBtn.setText("提交");
        topRightBtn.setVisibility(View.GONE);
        topRightBtn.setOnClickListener(this);
        mXListView_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.workplan_listview_ptr);
        mXListView = (ListView) findViewById(R.id.workplan_listview);
        mXListView_ptr.setOnRefreshListener(this);
        mButtonItem = (Button) findViewById(R.id.workplan_add_btn);
        // Applies the 50-entry limit before any sync; dealWithReflush applies it again after each
        // reload.
        if (mWorkPlan.getPlanDetails().size() >= 50) {
            mButtonItem.setVisibility(View.GONE);
        }
        init();
    }

    // 跳转到待办详情
    private void jump2PlanDetial(String code, int position) {

        WorkHistoryHandler mWorkHistoryHandler = new WorkHistoryHandler(this, null);
        Intent in = new Intent(this, DynamicDetailActivity.class);
        in.putExtra("xml", mWPlanHandler.getWorkPlanInfoByCode(code));
        in.putExtra("titleName", "待办详情");
        in.putExtra("code", code);
        in.putExtra("moduleId",
                mWorkHistoryHandler.getTypeCode(mWPListAdapter.getList().get(position).getWorkName()));
        startActivity(in);
    }

    /**
     * Same as jump2PlanDetial but titled as plan detail, with the module id resolved by
     * getTypePlanWorkCode instead.
     */
    private void jump2PlanWork(String code, int position) {
        WorkHistoryHandler mWorkHistoryHandler = new WorkHistoryHandler(this, null);
        Intent in = new Intent(this, DynamicDetailActivity.class);
        in.putExtra("xml", mWPlanHandler.getWorkPlanInfoByCode(code));
        in.putExtra("titleName", "计划详情");
        in.putExtra("code", code);
        in.putExtra("moduleId",
                mWorkHistoryHandler.getTypePlanWorkCode(mWPListAdapter.getList().get(position).getWorkName()));
        startActivity(in);
    }

    private void init() {
        leftImgBtn.setOnClickListener(this);
        topRightBtn.setOnClickListener(this);
        mButtonItem.setOnClickListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap opens the plan detail only for a valid position, outside delete mode, and
                // when the entry's status is not "10"; status "10" entries are reached through the
                // item button instead.
                if (mWPListAdapter.getList() != null && mWPListAdapter.getList().size() != 0 && position < mWPListAdapter.getList().size() && position >= 0 && !mWPListAdapter.isCheckBoxShow() && !mWPListAdapter.getList().get(position).getWorkStatus().equals("10")){
                    jump2PlanWork(mWPListAdapter.getItem(position).getCode(), position);
                }
            }
        });
        mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Long press switches the adapter into checkbox mode and turns the top-right
                // button into a delete button; for today or past dates a toast explains the plan
                // cannot be edited.
                if (isEdit) {
                    mWPListAdapter.setCheckBoxShow(true);
                    mWPListAdapter.notifyDataSetChanged();
                    topRightBtn.setText("删除");
                    topRightBtn.setVisibility(View.VISIBLE);
                }else{
                	Toast.makeText(context, DateTool.getFormatDate(Long.valueOf(mWorkPlan.getPlanDate()), "yyyy-MM-dd")+"的计划不能编辑！", Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        // 历史不可新增 当天可新增
        if (Long.parseLong(mWorkPlan.getPlanDate()) < DeviceTools.getTodayMills()) {
            mButtonItem.setVisibility(View.GONE);
            isEdit = false;
            isTemp = false;
        } else if (Long.parseLong(mWorkPlan.getPlanDate()) == DeviceTools.getTodayMills()) {
            // Today keeps the add button but relabels it, and new entries are marked temporary
            // through isTemp.
            mButtonItem.setText("增加工作");
            isEdit = false;
            isTemp = true;
        } else {
            isEdit = true;
            isTemp = false;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_workplan_list_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_imgBtn:
                doBack();
                break;
            case R.id.workplan_add_btn:
                showItemPopWindow();
                break;
            case R.id.top_right_btn:
                // The top-right button is visible only in delete mode, so this path runs only
                // after a long press on a future plan.
                deleteWorkPlan();
                break;
            default:
                break;
        }

    }

    /**
     * Starts a delete only if at least one entry is flagged; the whole list is passed to the
     * handler, and the outcome returns as DEL_WORKPLAN_ITEM_SUCCESS or DEL_WORKPLAN_ITEM_FAILD.
     */
    private void deleteWorkPlan() {
        boolean execute = false;
        for (int i = 0; i < mWPListAdapter.getList().size(); i++) {
            if (mWPListAdapter.getList().get(i).isDelFlag()) {
                execute = true;
                break;
            }
        }
        if (execute) {
            createProgress("请稍候…", "正在删除选中的工作计划…");
            mWPlanHandler.deleteWorkPlanItem(mWPListAdapter.getList(), mWorkPlan.getPlanDate());
        } else {
            Toast.makeText(context, "请选择要删除的工作计划", Toast.LENGTH_LONG).show();
        }

    }

    private void showItemPopWindow() {

        // Pressing the add button again while the popup is open closes it instead of opening a
        // second one.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_workitem_layout, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_layout);
            List<WorkPlanItem> listData = mWPlanHandler.getWorkPlanItems();
            for (int i = 0; i < listData.size(); i++) {
                layout.addView(createItemView(listData.get(i)));
                // A divider goes between rows only, so n item types produce n - 1 divider lines.
                if (i + 1 != listData.size()) {
                    layout.addView(drawLine());
                }
            }
            // The popup is as wide as the add button so it lines up above it.
            mPopWindow = new PopupWindow(view, mButtonItem.getWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that outside touches can dismiss the popup, together
            // with the outside-touchable and focusable settings.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(true);
            int[] location = new int[2];
            mButtonItem.getLocationOnScreen(location);
            // 弹窗显示在按钮上方，高度按条目数计算
            mPopWindow.showAtLocation(mButtonItem, Gravity.NO_GRAVITY, location[0], location[1]
                    - DeviceTools.dip2px(context, 40) * listData.size());
        }
    }

    /**
     * Builds a half-dp, full-width divider in the line colour for the item popup.
     */
    public View drawLine() {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 0.5f));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.ts_line_color));
        return view;
    }

    /**
     * Builds one 40dp popup row with the item name and a right arrow aligned to the right edge.
     */
    private View createItemView(WorkPlanItem wpItem) {
        RelativeLayout layout = new RelativeLayout(context);

        TextView textView = new TextView(context);
        textView.setText(wpItem.getName());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceTools.dip2px(context, 9));
        textView.setTextColor(context.getResources().getColorStateList(R.color.page_textview_color));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceTools.dip2px(context, 40));
        layout.addView(textView, lp);

        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.right);
        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parmas.addRule(RelativeLayout.CENTER_VERTICAL);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(image, parmas);

        // The row's tag carries its WorkPlanItem, so the shared click listener knows which type to
        // create.
        layout.setTag(wpItem);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jump2NewPlanActivity((WorkPlanItem) v.getTag());
                // The popup is closed after launching the form so it is not left over the list
                // when the user returns.
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        return layout;
    }

    /**
     * Handles the button inside a list row. For today, status "0" starts the plan, "5" reopens the
     * execution form, and any other status shows its detail. For past dates only status "10" opens
     * the detail. Future dates only show a toast.
     */
    @Override
    public void onclick(int position) {
        WorkPlanDetail item = mWPListAdapter.getItem(position);
        if (Long.parseLong(item.getPlanDate()) == DeviceTools.getTodayMills()) {
            // 当前天可执行
            if (item.getWorkStatus().equals("0")) {
                startWorkPlan(position);
            } else if (item.getWorkStatus().equals("5")) {
                jump2ExecutionActivity(item);
            } else {
                jump2PlanDetial(mWPListAdapter.getItem(position).getCode(), position);
            }
        } else if (Long.parseLong(item.getPlanDate()) < DeviceTools.getTodayMills()) {
            // 历史可查看
            if (item.getWorkStatus().equals("10")) {
                jump2PlanDetial(mWPListAdapter.getItem(position).getCode(), position);
            }
        } else {
            Toast.makeText(context, "只能执行当天的计划", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the plan at the given position by uploading it together with a location, with a
     * progress dialog open until the handler's reply dismisses it.
     */
    private void startWorkPlan(int position) {
        createProgress("开始工作…", "请等待...");
        // Resets the retry budget at each attempt, so every retry started from the dialog gets the
        // full configured count again.
        repeatTimes = SOSGlobalConfigEntity.retryCount;
        long sTime = System.currentTimeMillis();
        SosLocation location = (SosLocation) SOSApplication
                .getInstance().getSosLocationManager().getLocation();
        // A cached fix from the application's shared location manager is used at once; without
        // one, a one-off manager built from config type 2 is started.
        if (location != null) {
            HLog.d(TAG ,"定位 location 成功");
            mWPlanHandler.uploadWorkPlan(
                    mWPListAdapter.getItem(position), location);

        } else {
            // 没有缓存位置时重新定位
            SOSLocationConfigEntity config = SOSLocationEntityFactory
                    .prepareEntity(this,
                            2);
            SOSLocationManager locationManager = SOSLocationBuilder
                    .build(this, config);
            locationManager.start(new SOSLocationManagerListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // A null fix is not retried here; the position is posted as LOCATION_FAILD so
                    // the handler opens the retry dialog.
                    if (location != null) {
                        HLog.d(TAG ,"定位 location 成功");
                        mWPlanHandler.uploadWorkPlan(
                                mWPListAdapter.getItem(position),
                                location);
                    } else {

                        HLog.d(TAG ,"定位 location 失败");
                        Message msg = new Message();
                        msg.what = WPlanHandler.LOCATION_FAILD;
                        msg.obj = position;
                        mHandler.sendMessage(msg);


                    }
                }
            });

        }
        // Records the cached location, which may be null, and the time spent so far; on the
        // fresh-fix path this covers only starting the request, not the fix itself.
        Statistics.getLocation(location, this,
                (int) (System.currentTimeMillis() - sTime));
    }

    @Override
    public void locationRepeat(int position) {
        // Retry from the location dialog repeats the whole start sequence, including the
        // cached-location check.
        startWorkPlan(position);
    }

    /**
     * Continues without a location: uploads the entry with a null location and drops the dialog so
     * a later failure builds a new one.
     */
    @Override
    public void LocContinue(int position) {
        if (mWPlanHandler != null) {
            createProgress("正在上传…", "请等待...");
            repeatDialog = null;
            mWPlanHandler.uploadWorkPlan(mWPListAdapter.getItem(position), null);

        }

    }

    @Override
    public void LocContinue(List<Map> list) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity resets the retry dialog's record count to 1, even when the
        // request code is not one of the plan forms.
        if (repeatDialog != null) {
            repeatDialog.setRecords(1);
        }

        if (requestCode == WPlanHandler.REQUESTCODE_EXECUTION_WORKPLAN || requestCode == WPlanHandler.REQUESTCODE_NEW_WORKPLAN) {
            if (data != null) {
                // Only a "reflash" result reloads the day's list; the same intent is passed on as
                // this activity's result so the caller can refresh too.
                if (data.getBooleanExtra("reflash", false)) {
                    mWPlanHandler.getWorkPlanList(mWorkPlan.getPlanDate());
                    setResult(WPlanHandler.RESPONSE_WORKPLAN_ITEM, data);
                }
            }
        }
    }

    @Override
    public void doBack() {
        // Back leaves delete mode first and restores the hidden top-right button; only a second
        // back closes the screen.
        if (mWPListAdapter.isCheckBoxShow()) {
            mWPListAdapter.setCheckBoxShow(false);
            mWPListAdapter.notifyDataSetChanged();
            topRightBtn.setText("提交");
            topRightBtn.setVisibility(View.GONE);

        } else {
            finish();
        }
    }

    /**
     * Shows a one-button prompt through AlertDialogWidget; the button callback does nothing.
     */
    public void createAlertDialog(String title, String msg, String btnTrue, String btnFalse) {
        AlertDialogWidget.getInstance(this).createAlertDialog(title, msg, btnTrue, new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The refresh time is stamped before the sync starts, and the sync result message later
        // stops the indicator through dealWithReflush.
        mXListView_ptr.setRefreshTime(DateTool.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        mWPlanHandler.syncWorkPlan(mWorkPlan.getPlanDate());

    }
}
