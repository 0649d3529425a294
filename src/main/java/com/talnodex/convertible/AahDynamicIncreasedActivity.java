/*
 * Extends the dynamic form screen for work plans: in module "8800" the launching intent picks
 * either a new plan (type 1) or the execution of an existing plan detail (type 2). getResult adds
 * type-specific metadata fields, and loadControllers pre-fills the plan_time control from
 * planDate. customizationSubmit stores the plan, or stores a located work record for type 2.
 * Outcomes return through m_handler: 10001 opens the location retry dialogs and 10003 shows the
 * success dialog. The finish hooks then report result code 20002 or 20001 to the caller.
 */
package com.talnodex.convertible;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.ModulsContentManager;
import com.talnodex.convertible.extra.ExtraExeWorkPlanFunc;
import com.talnodex.convertible.extra.ExtraFunc;
import com.talnodex.convertible.extra.ExtraType;
import com.talnodex.convertible.extra.ExtraTypeImpl;
import com.talnodex.customwidget.func.TsExpandManager;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.dao.WorkPlanDetail;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.WPlanHandler;
import com.talnodex.server.WorkHistoryHandler;
import com.talnodex.statistics.Statistics;
import com.talnodex.util.DateTool;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.ixnofen.sosconfig.SOSGlobalConfigEntity;
import com.ixnofen.soslocation.SOSLocationBuilder;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;
import com.ixnofen.soslocation.SOSLocationManager;
import com.ixnofen.soslocation.SOSLocationManagerListener;
import com.ixnofen.soslocation.SosLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * class desc: 工作计划
 */
public class AahDynamicIncreasedActivity extends DynamicIncreasedActivity {
    /**
     * Created only in module "8800"; other modules leave it null.
     */
    private WPlanHandler mWPlanHandler;
    /**
     * 1 means creating a plan and 2 means executing a plan detail; it stays 1 when the module is
     * not "8800".
     */
    private int toDoType = 1;
    /**
     * Holds epoch milliseconds as a decimal string, since it is parsed with Long.parseLong and
     * compared with a millisecond string on submit.
     */
    private String planDate = null;
    private String detailCode = null;
    private WorkPlanDetail mWorkPlanDetail = null;
    private boolean planTemp = false;
    /**
     * Location attempt limit; it starts at 3 and is replaced by SOSGlobalConfigEntity.retryCount
     * when a type 2 submit begins.
     */
    private int repeatTimes = 3;
    /**
     * Counts location attempts, starting at 1, and each dialog button press adds one.
     */
    private int records = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Plan extras are read only for module "8800"; type 1 carries the planTemp flag, and
            // every other type carries the parcelled plan detail.
            if (m_modules_id.equals("8800")) {
                toDoType = bundle.getInt("type");
                planDate = bundle.getString("planDate");
                if (toDoType == 1) {
                    planTemp = bundle.getBoolean("planTemp");
                } else {
                    mWorkPlanDetail = (WorkPlanDetail) bundle.getParcelable("workPlanDetail");
                }
                mWPlanHandler = new WPlanHandler(context);
            }
            String moduleid = bundle.getString("moduleid");
            WorkHistoryHandler workHistoryHandler = new WorkHistoryHandler(this, null);
            String typePlanWorkCode = workHistoryHandler.getTypePlanWorkCode("参观交流");
            // The guide dialog appears only when the passed module id equals the plan work code
            // looked up for the "参观交流" type.
            if (!TextUtils.isEmpty(moduleid) && moduleid.equals(typePlanWorkCode)) {
                ShowGuideDialogUtils showGuideDialogUtils = new ShowGuideDialogUtils();
                showGuideDialogUtils.ShowGuideDialog(this, "guide31", 31, 0);
            }
        }
    }

    @Override
    public void getResult(CarameCallBack.GetResult getResult) {
        // The callback is stored first so that either addExtraElement or the direct getMsg(null)
        // below can deliver the result through it.
        setGetResult(getResult);
        ExtraType extraType = new ExtraTypeImpl();
        ExtraFunc extraFunc = null;
        List<String> metaDataCodes = new ArrayList<String>();
        if (toDoType == 1) {
            metaDataCodes.add("v30_bd_work_plan.code");
            metaDataCodes.add("v30_bd_work_plan.category");
            extraFunc = extraType.getExtraFunc(m_modules_id, m_module_id, metaDataCodes, this);
        } else if (toDoType == 2) {
            // The list mixes column codes with a value: the plan detail's own code sits between
            // the two columns, so mWorkPlanDetail must be set for type 2.
            metaDataCodes.add("v30_bd_work_record.v30_bd_work_plan_code");
            metaDataCodes.add(mWorkPlanDetail.getCode());
            metaDataCodes.add("v30_bd_work_record.category");
            extraFunc = new ExtraExeWorkPlanFunc(metaDataCodes, context, m_module_id);
        }
        if (extraFunc != null) {
            extraFunc.addExtraElement(AahDynamicIncreasedActivity.this);
        } else {
            // No extra element applies (type other than 1 or 2, or the factory returned null), so
            // the result is delivered at once.
            getMsg(null);
        }
    }

    @Override
    public void loadControllers() {
        super.loadControllers();
        // Searches top-level controls and the children of info and expand managers for the
        // plan_time column and sets it to planDate formatted as yyyy/MM/dd.
        if (m_ctrl != null) {
            for (int i = 0; i < m_ctrl.length; i++) {
                if (m_ctrl[i] instanceof TsInfoManager) {
                    for (int j = 0; j < ((TsInfoManager) m_ctrl[i]).m_ctrls.length; j++) {
                        // This break leaves only the child loop, so scanning continues with the
                        // next top-level control.
                        if (((TsInfoManager) m_ctrl[i]).m_ctrls[j] != null && ((TsInfoManager) m_ctrl[i]).m_ctrls[j].metadata_column_code.equals("v30_bd_work_plan.plan_time")) {
                            ((TsInfoManager) m_ctrl[i]).m_ctrls[j].setValue(DateTool.getFormatDate(Long.parseLong(planDate), "yyyy/MM/dd"));
                            break;
                        }
                    }
                } else if (m_ctrl[i] instanceof TsExpandManager) {
                    for (int j = 0; j < ((TsExpandManager) m_ctrl[i]).m_ctrls.length; j++) {
                        if (((TsExpandManager) m_ctrl[i]).m_ctrls[j] != null && ((TsExpandManager) m_ctrl[i]).m_ctrls[j].metadata_column_code.equals("v30_bd_work_plan.plan_time")) {
                            ((TsExpandManager) m_ctrl[i]).m_ctrls[j].setValue(DateTool.getFormatDate(Long.parseLong(planDate), "yyyy/MM/dd"));
                            break;
                        }
                    }
                } else if (m_ctrl[i] != null && m_ctrl[i].metadata_column_code.equals("v30_bd_work_plan.plan_time")) {
                    // planDate must be a numeric string here, because Long.parseLong rejects null
                    // and non-digits.
                    m_ctrl[i].setValue(DateTool.getFormatDate(Long.parseLong(planDate), "yyyy/MM/dd"));
                    // This break ends the whole top-level loop after the first direct match.
                    break;
                }
            }
        }
    }

    @Override
    public void customizationSubmit(Message msg) {
        if ("8800".equals(m_modules_id)) {
            String modulsType;
            if (toDoType == 1) {
                // The plan code and date are read from the submitted form; the date is converted
                // from yyyy-MM-dd to milliseconds so it can be compared with planDate.
                detailCode = mDynamicHandler.getMetadataColumnCodeValue(mSubmitStr, "v30_bd_work_plan.code");
                modulsType = "0";
                String date = mDynamicHandler.getMetadataColumnCodeValue(mSubmitStr, "v30_bd_work_plan.plan_time");
                date = DateTool.getMillsByDateFormat(date, "yyyy-MM-dd") + "";
                if (date.equals(planDate)) {
                    mWPlanHandler.saveWorkPlan(planDate, planTemp ? "1" : "0", m_module_id, detailCode, (String) msg.obj);
                } else {
                    mWPlanHandler.saveWorkPlan(date, planTemp ? "1" : "0", m_module_id, detailCode, (String) msg.obj);
                }
                // Plan saving is synchronous, so success is signalled right away.
                m_handler.sendEmptyMessage(10003);
            } else {
                modulsType = "1";
                repeatTimes = SOSGlobalConfigEntity.retryCount;
                long time1 = System.currentTimeMillis();
                // A location already held by the application manager is used directly; otherwise a
                // fresh request is started and the save happens in its callback.
                SosLocation sc = (SosLocation) SOSApplication.getInstance().getSosLocationManager().getLocation();
                if (sc != null) {
                    HLog.d("CustomActivity", "定位 location 成功");
                    saveRecords(sc);
                } else {
                    startLocation();
                }
                // Reports the time the location step took, in milliseconds; when a fresh request
                // was started this covers only the start call, and sc is still null.
                Statistics.getLocation(sc, this, (int) (System.currentTimeMillis() - time1));

            }
            // Runs right after the branch, so in type 2 it can run before the asynchronous
            // location callback has saved the record.
            mWPlanHandler.saveWorkPlanInfo(detailCode, m_module_id, modulsType, mSubmitStr);
        } else {
            m_handler.sendEmptyMessage(10003);
        }
    }

    private void saveRecords(Location sc) {
        // sc may be null when the user chooses "继续" after failed attempts; the record is still
        // saved and the detail is marked complete.
        long id = mWPlanHandler.saveOrUpdateRecords(mWorkPlanDetail, sc, false);
        mWPlanHandler.updateWorkPlanDetailStatus(mWorkPlanDetail, WPlanHandler.WORK_STATUS_COMPLETE);
        mWPlanHandler.uploadWorkPlan(id, ModulsContentManager.getModulsName(getApplicationContext(), m_module_id) + "-完成工作定位数据");
        // Ends with 10003 so dealWithSuccess shows the success dialog.
        m_handler.sendEmptyMessage(10003);
    }

    @Override
    public void dealWithSuccess(Message msg) {
        // 10001 comes from a failed location callback; 10003 comes from both save paths.
        switch (msg.what) {
            case 10001:
                dealLocationFaild();
                break;
            case 10003:
                createSuccessAlertDialog();
                break;
            default:
                break;
        }
    }

    private void startLocation() {
        // Builds a new location manager on each call, so each retry makes a separate request.
        SOSLocationConfigEntity entity = SOSLocationEntityFactory.prepareEntity(this, 2);
        SOSLocationManager manager = SOSLocationBuilder.build(this, entity);
        manager.start(new SOSLocationManagerListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    HLog.d("CustomActivity", "定位 location 成功");
                    saveRecords(location);
                } else {
                    HLog.d("CustomActivity", "定位 location 失败");
                    // Sent through m_handler rather than handled here, so the failure dialog opens
                    // from dealWithSuccess.
                    Message msg = new Message();
                    msg.what = 10001;
                    m_handler.sendMessage(msg);
                }
            }
        });
    }

    private void dealLocationFaild() {
        // With repeatTimes 3: records 1 and 2 get a dialog offering only "重试"; once records
        // reaches 3, the dialog also offers "继续", which saves the record without a location.
        if (records != repeatTimes && records < repeatTimes) {
            AlertDialogWidget.getInstance(AahDynamicIncreasedActivity.this).createAlertDialog(
                    "拜访提示",
                    "当前位置手机信号差，未获取到位置信息，请移到手机信号强的地方再试",
                    "重试",
                    new AlertDialogWidget.PopupDialogClick() {
                        @Override
                        public void onDialogBottonButtonClick() {
                            records++;
                            startLocation();
                        }
                    });
        } else {
            AlertDialogWidget.getInstance(AahDynamicIncreasedActivity.this).createAlertDialog(
                    "拜访提示",
                    "未获取到位置，请点击“重试”或点击“继续”进行下一步操作",
                    "重试",
                    new AlertDialogWidget.PopupDialogClick() {
                        @Override
                        public void onDialogBottonButtonClick() {
                            records++;
                            startLocation();
                        }
                    },
                    "继续",
                    new AlertDialogWidget.PopupDialogClick() {
                        @Override
                        public void onDialogBottonButtonClick() {
                            records++;
                            saveRecords(null);
                        }
                    });
        }
    }

    @Override
    public void customizationFinish() {
        // Type 1 returns 20002 and type 2 returns 20001, each with "reflash" set; any other type
        // sets no result.
        Intent intent = new Intent();
        if (toDoType == 1) {
            intent.putExtra("reflash", true);
            setResult(20002, intent);
        } else if (toDoType == 2) {
            intent.putExtra("reflash", true);
            setResult(20001, intent);
        }
    }

    @Override
    public void finishHandler() {
        Intent intent = new Intent();
        intent.putExtra("reflash", true);
        // Unlike customizationFinish, every type except 1 returns 20001 here.
        if (toDoType != 1) {
            setResult(20001, intent);
        }
    }

    @Override
    public void downloadImage(ArrayList<String> urls) {
    }

}
