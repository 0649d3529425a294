/*
 * The "More" settings screen: it builds the menu, shows the user's name, level and points, marks
 * when an upgrade is ready, and runs a manual sync on request. A manual sync starts two requests
 * in parallel: a data sync through AutoSynczation, whose result comes back through SyncResult, and
 * a login check whose form depends on the stored login mode. Each request writes its own SyncState
 * field, and sendMessage combines the two fields into one message for mHandler. mHandler closes
 * the progress dialog and shows the outcome. An upgrade receiver is registered from onCreateView
 * until onDestroy and updates the same upgrade marker that onResume refreshes.
 */
package com.talnodex.userdefined.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.entity.RewardSummary;
import com.talnodex.enums.IntegralLevelEnum;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.fragment.BaseMainFragment;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.server.ConfigHandler;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.ISync;
import com.talnodex.user.LoginUtil;
import com.talnodex.user.LogoutUtil;
import com.talnodex.user.UserInfo;
import com.talnodex.userdefined.about.AboutActivity;
import com.talnodex.userdefined.devicevalidity.DeviceValidator;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.userdefined.upgrade.UpgradeService;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.PersonInfoTool;
import com.norrero.orderlistlib.util.MetaDataUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面：更多.<br>
 */
public class MoreFragment extends BaseMainFragment implements View.OnClickListener, ISync {
    LayoutInflater          inflater;
    /**
     * Root of the inflated layout; setUserInfo looks up its text views, and a non-null value tells
     * setUserVisibleHint that onCreateView has already run.
     */
    View                    view;
    private static final String TAG = "MoreFragment";
    
    /**
     * Codes posted to mHandler: SYNC_DONE, CHECK_NET, SYNC_CANCEL and NEED_LOG_OUT, and mHandler
     * closes the progress dialog before handling any of them.
     */
    public static final int SYNC_DONE = 4631;
    public static final int CHECK_NET = 4632;
    public static final int REQUEST_CODE = 4633;
    public static final int SELF_INTENT_REQUEST_CODE = 4640;
    public static final int SYNC_CANCEL = 4641;
    public static final int NEED_LOG_OUT = 4642;
    
    /**
     * Created anew for each manual sync that finds a network, with this fragment as the result
     * listener.
     */
    private AutoSynczation            syncTool;
    //数据初始化同步请求句柄
    private RequestHandle syncDataRequestHandle;
    //登录检验同步请求句柄
    private RequestHandle v40RequestHandle;
    
    /**
     * Set only in login mode 3 and kept so that cancelSyncLogin can stop the device check.
     */
    private DeviceValidator v30DeviceValidator;

    /**
     * The two halves of a manual sync; syncData sets both to SYNCING, and sendMessage reports
     * nothing while either one still decides nothing.
     */
    private SyncState syncInitDataState;
    private SyncState syncLoginDataState;
    
    /**
     * Upgrade marker; initView must assign it before initNewTip or the receiver touches it.
     */
    private ImageView mIvUpdateNew;
    // 用户个人照片
    private ImageView info_photo_image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The receiver is registered only after initView, so mIvUpdateNew already exists when the
        // first upgrade broadcast arrives.
        view = initView(inflater);
        // 注册广播监听
        registerUBroadcastReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        // 解除注册
        unregisterUBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * @description 关于我们界面数据初始化(升级模块)
     */
    public void initAboutUstData() {
        HLog.i("Test", "more init");
        //获取升级状态并更新视图状态
        Context context = mActivity.getApplicationContext();
        // Reading the saved state on each resume also covers upgrade states set while no receiver
        // was registered.
        int state = UpgradeService.getUpgradeState(context);
        initNewTip(state);
    }

    /**
     * @descripton 调用时，先查看是否已经有安装包存在，重新冲存储卡下判断，避免判断错误！
     * @param state ： 设置的状态
     * @return void
     */
    private void initNewTip(int state) {
        // Example: with STATE_TO_INSTALL_UPDATE and the package file deleted from storage, the
        // marker is hidden; with STATE_HASNEWVERSION it is shown without any file check; any other
        // state hides it.
        switch (state) {
            // 已有安装包
            case UpgradeService.STATE_TO_INSTALL_UPDATE:
                String file = UpgradeService.mApkDir + Config.SAVENAME;
                File apkfile = new File(file);
                // 判断安装包是否存在
                if (apkfile.exists()) {
                    mIvUpdateNew.setVisibility(View.VISIBLE);
                } else {
                    mIvUpdateNew.setVisibility(View.GONE);
                }
                break;

            // 有新版本
            case UpgradeService.STATE_HASNEWVERSION:
                mIvUpdateNew.setVisibility(View.VISIBLE);
                break;
            default:
                mIvUpdateNew.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @description 注册广播监听
     * @return void
     */
    private void registerUBroadcastReceiver() {
        mUBroadcastReceiver = new UBroadcastReceiver();
        // 过滤与升级有关的广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(UpgradeService.ACTION_UPGRADE);
        // Registered on the host activity, so the same mActivity must unregister it in onDestroy.
        mActivity.registerReceiver(mUBroadcastReceiver, iFilter);
    }

    /**
     * @description 解除注册
     * @return void
     */
    private void unregisterUBroadcastReceiver() {
        // Clearing the field after unregistering makes a second call a no-op, where unregistering
        // an unregistered receiver would throw IllegalArgumentException.
        if (mUBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mUBroadcastReceiver);
            mUBroadcastReceiver = null;
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        HLog.i("Test", "more onresume");
        // Each resume refreshes the upgrade marker, the user's photo and the name, level and
        // points.
        initAboutUstData();
        PersonInfoTool.loadSelfPhoto(getActivity(), info_photo_image,10);
        setUserInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can mark this page visible before onCreateView; onResume fills it in then.
        if (isVisibleToUser && view != null) {
            setUserInfo();
        }
    }

    @Override
    public void lazyLoad() {
        // 添加使用日志
        IntegralHelper.addUsedRecord(mActivity);
    }

    public View initView(LayoutInflater inflater) {
        
        // Inflated without a parent, so layout parameters from the pager container are not applied
        // to the root.
        View view = inflater.inflate(R.layout.setting_list_activity, null);
        RelativeLayout info_self_person_rl = (RelativeLayout) view.findViewById(R.id.info_self_person_rl);
        info_photo_image = (ImageView) view.findViewById(R.id.info_photo_image);
        TextView info_buy_official_version = (TextView) view.findViewById(R.id.info_buy_official_version);
        // Only the label depends on the edition; onClick opens PurchaseActivity from this row in
        // either case.
        if(Config.isNormal()){
            info_buy_official_version.setText(getResources().getString(R.string.setting_official_version));
        }else{
            info_buy_official_version.setText(getResources().getString(R.string.setting_buy_official_version));
        }
        TextView setting_manual_sync = (TextView) view.findViewById(R.id.setting_manual_sync);
        TextView setting_system_state = (TextView) view.findViewById(R.id.setting_system_state);
        mIvUpdateNew = (ImageView) view.findViewById(R.id.iv_update_new);
        TextView view1 = (TextView) view.findViewById(R.id.setting_about_us);
        info_self_person_rl.setOnClickListener(this);
        info_buy_official_version.setOnClickListener(this);
        setting_manual_sync.setOnClickListener(this);
        setting_system_state.setOnClickListener(this);
        view.findViewById(R.id.about_us_update).setOnClickListener(this);
        
        TextView setting = (TextView) view.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        return view;
    }

    /**
     * 填充该界面的个人信息.
     */
    private void setUserInfo() {
        // When no UserInfo exists for the stored user id, or no reward summary exists, the text
        // views keep whatever they showed before.
        IntegralHelper.addUsedRecord(mActivity);
        IntegralHelper.setIntegralReward(getActivity());
        UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(mActivity);
        String userId = PersistentSharedConfig.getUserId(mActivity);
        UserInfo userInfo = dao.getUserInfoByAccount(userId);
        if (userInfo != null) {
            HLog.i("Test", "user info: "+userInfo);
            TextView userName = (TextView) view.findViewById(R.id.info_user_name_tv);
            userName.setText(userInfo.getEmpName());
            TextView title = (TextView) view.findViewById(R.id.info_user_title);
            TextView title1 = (TextView) view.findViewById(R.id.info_user_title1);
            TextView accountTv = (TextView) view.findViewById(R.id.info_account_tv);
            RewardSummary rewardSummary = IntegralHelper.getIntegralReward(mActivity);
            if (rewardSummary != null) {
                // Example: a summary with level 3 and 120 points shows "Lv3", the rank that
                // IntegralLevelEnum gives for level 3, and "积分  120".
                title.setText("Lv" + rewardSummary.getLevel());
                title1.setText(IntegralLevelEnum.getEnumByLevel(rewardSummary.getLevel()).getRank());
                accountTv.setText("积分  "+rewardSummary.getIntegralCount());
            }
        }
    }

    public int getLayout() {
        return R.layout.setting_list_activity;
    }

    @Override
    public void onClick(View v) {
        // The view ids select the target screen; only the manual sync row does work in place
        // instead of starting an activity.
        switch (v.getId()) {
        case R.id.about_us_update:
            Intent intentHelp = new Intent(mActivity, AboutActivity.class);
            startActivity(intentHelp);
            break;
        case R.id.info_self_person_rl:
            Intent intent1 = new Intent(getActivity(), PersonalCenterActivity.class);
            startActivity(intent1);
            break;
        case R.id.top_left_Btn://返回
            mActivity.finish();
            break;
        case R.id.info_buy_official_version:
            Intent purchaseIntent = new Intent(mActivity, PurchaseActivity.class);
            startActivity(purchaseIntent);
            break;
        case R.id.setting_manual_sync:
            // The demo build reports success at once, without showing a dialog or sending any
            // request.
            if(Config.isDemo()){
                // 演示版不需要同步
                Toast.makeText(mActivity, getString(R.string.left_menu_sync_done), Toast.LENGTH_SHORT).show();
            }else{
                // The dialog is closed by mHandler, through dismissProgressDialog, when any result
                // message arrives.
                final Dialog progressDialog = AlertDialogWidget.getInstance(mActivity).createProgressDialog(getString(R.string.left_menu_sync), getString(R.string.left_menu_sync_loading));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Keys other than back are consumed (true); back posts SYNC_CANCEL and
                        // returns false so the dialog's own back handling also runs.
                        boolean returnValue = true;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            mHandler.sendEmptyMessage(SYNC_CANCEL);
                            progressDialog.dismiss();
                            returnValue = false;
                        }
                        return returnValue;
                    }
                });
                // 同步数据
                syncData();
            }
            break;
        case R.id.setting_system_state:// 系统状态
            Intent intent = new Intent(mActivity, SystemStateActivity.class);
            startActivity(intent);
            break;
        case R.id.setting://设置
            Intent settingIntent = new Intent(mActivity, SelfInfoActivity.class);
            startActivity(settingIntent);
        default:
            break;
        }
    }

    /**
     * 手动同步数据.
     */
    private void syncData() {
        // Without a network, CHECK_NET is posted at once and a statistics event is recorded;
        // neither sync request starts.
        boolean isNetWork = DeviceTools.isNetworkAvailable(mActivity);
        if (!isNetWork) {
            mHandler.sendEmptyMessage(CHECK_NET);
            // 同步：网络异常
            Statistics.getSync(mActivity, "2");
        } else {
            // Both states are reset before any request starts, so a fast reply cannot be combined
            // with a state left over from an earlier sync.
            syncInitDataState = SyncState.SYNCING;
            syncLoginDataState = SyncState.SYNCING;
            syncTool = new AutoSynczation(mActivity, this);
            // 同步结果的监听器设置为（本）界面，同步方式为（手动）同步
            syncDataRequestHandle = syncTool.initalSync(null);
            //开启登录请求
            syncLoginData();
            //开始上传服务
            uploadOfflineData();
        }
    }
    
    /**
     * 上传离线数据
     */
    private void uploadOfflineData(){
        HLog.i(TAG, "to startAutoUpload");
        Intent autoService = new Intent();
        // The intent carries an action and a package so that startService can resolve it; the
        // package string comes from MetaDataUtils.getAPPVersion.
        autoService.setPackage(MetaDataUtils.getAPPVersion(getActivity()));
        autoService.setAction("com.talnodex.AUTO_UPLOAD_SERVICE");
        mActivity.startService(autoService);
    }
    /**
     * 处理登录请求返回值
     * @param result
     * @return 处理后的状态
     */
    private SyncState dealWithLoginResponse(String result){
        // An empty or null reply counts as success. A "result" of 7 asks for logout: both
        // {"result":7} and {"result":"7"} give the string "7". Any other JSON saves the user info
        // under the stored account and applies its config data. Text that is not valid JSON gives
        // SYNC_FAIL.
        SyncState resultSt;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("result")) {
                    String r = json.get("result").toString();
                    if ("7".equals(r)) {
                        return SyncState.SYNC_NEED_LOGOUT;
                    }
                }
                UserInfo userInfo = UserInfo.saveUserInfo(mActivity, PersistentSharedConfig.AccountInfo.getAccount(), json);
                if (userInfo != null) {
                    ConfigHandler configHandler = new ConfigHandler(mActivity.getApplicationContext());
                    configHandler.setConfig(userInfo.getConfData());
                }
                resultSt = SyncState.SYNC_SUCCESS;
            } catch (JSONException e) {
                HLog.i(TAG, "解析json时出现异常"+Log.getStackTraceString(e));
                resultSt = SyncState.SYNC_FAIL;
            }
        } else {
            resultSt = SyncState.SYNC_SUCCESS;
        }
        return resultSt;
    }
    
    private Handler syncLoginV40Handler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies that arrive after SYNC_CANCEL are dropped here, so a cancelled sync shows no
            // second toast.
            if (syncLoginDataState != SyncState.SYNC_CANCELED && syncInitDataState != SyncState.SYNC_CANCELED) {
                switch (msg.what) {
                    // 登录校验成功
                    case 417793:
                        String result = (String) msg.obj;
                        syncLoginDataState = dealWithLoginResponse(result);
                        break;

                    // Any message code other than 417793 counts as a failed login check.
                    default:
                        // 解析结果失败
                        syncLoginDataState = SyncState.SYNC_FAIL;
                        break;
                }
                MoreFragment.this.sendMessage();
            }
        };
    };
    
    /**
     * 取消登录请求
     */
    private void cancelSyncLogin(){
        // Cancels the request that the current login mode started and clears its reference, so
        // repeated calls do nothing.
        int loginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
        if(loginMode == 2){
            if(null != v40RequestHandle){
                v40RequestHandle.cancel(true);
                v40RequestHandle = null;
            }
        }else if(loginMode == 3){
            if(v30DeviceValidator != null){
                v30DeviceValidator.cancelRequest();
                v30DeviceValidator = null;
            }
        }
    }
    
    /**
     * 登录请求
     */
    private void syncLoginData(){
        // Only modes 2 and 3 start a login check. Its result comes back through
        // syncLoginV40Handler in mode 2 and through the listener below in mode 3. In other modes
        // there is nothing to check, so the data sync alone decides the result.
        int loginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
        if(loginMode == 2){
            v40RequestHandle = LoginUtil.loginV40Validate(mActivity.getApplicationContext(), syncLoginV40Handler);
        }else if(loginMode == 3){
            // Every validator callback sets the login state and calls sendMessage, so the result
            // is combined in the same way as the mode 2 handler's result.
            v30DeviceValidator = LoginUtil.logInV30(mActivity.getApplicationContext(), new DeviceValidator.DeviceValidateListener() {
                @Override
                public void onValidSuccess(String desc) {
                    syncLoginDataState = SyncState.SYNC_SUCCESS;
                    sendMessage();
                }
                @Override
                public void onValidFailure(String desc) {
                    syncLoginDataState = SyncState.SYNC_FAIL;
                    sendMessage();
                }
                @Override
                public void onRequestFailure(int statusCode, Throwable error) {
                    syncLoginDataState = SyncState.SYNC_FAIL;
                    sendMessage();
                }
            });
        }else{
            syncLoginDataState = SyncState.SYNC_SUCCESS;
        }
    }
    
    /**
     * 根据同步状态发送结果消息
     */
    private void sendMessage(){
        // Checked in order: both states SUCCESS gives SYNC_DONE; otherwise either state FAIL gives
        // CHECK_NET; otherwise a login state of NEED_LOGOUT gives NEED_LOG_OUT. Anything else
        // waits, for example login SUCCESS with data still SYNCING, until the other side reports.
        // A data FAIL together with a login NEED_LOGOUT therefore yields CHECK_NET.
        if(syncInitDataState == SyncState.SYNC_SUCCESS && syncLoginDataState == SyncState.SYNC_SUCCESS){
            mHandler.sendEmptyMessage(SYNC_DONE);
        }else if(syncInitDataState == SyncState.SYNC_FAIL || syncLoginDataState == SyncState.SYNC_FAIL){
            // When one side fails, the other side's request is cancelled so that it does not keep
            // running for a result that is already decided.
            if(syncLoginDataState == SyncState.SYNC_FAIL){
                cancelSyncData();
            }
            if(syncInitDataState == SyncState.SYNC_FAIL){
                cancelSyncLogin();
            }
            mHandler.sendEmptyMessage(CHECK_NET);
        }else if(syncLoginDataState == SyncState.SYNC_NEED_LOGOUT){
            cancelSyncData();
            mHandler.sendEmptyMessage(NEED_LOG_OUT);
        }
    }
    
    /**
     * Clears the handle after cancelling, so later calls from sendMessage or SYNC_CANCEL do
     * nothing.
     */
    private void cancelSyncData(){
        if (null != syncDataRequestHandle) {
            syncDataRequestHandle.cancel(true);
            syncDataRequestHandle = null;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every code, including SYNC_CANCEL, where the key listener has already
            // closed the dialog.
            AlertDialogWidget.getInstance(mActivity).dismissProgressDialog();
            switch (msg.what) {
            case SYNC_DONE:
                Toast.makeText(mActivity, getString(R.string.left_menu_sync_done), Toast.LENGTH_SHORT).show();
                break;
            case CHECK_NET:
                Toast.makeText(mActivity, getString(R.string.left_menu_sync_net), Toast.LENGTH_SHORT).show();
                break;
            case SYNC_CANCEL:
                Toast.makeText(mActivity, getString(R.string.left_menu_sync_cancel), Toast.LENGTH_SHORT).show();
                // Marking both states CANCELED makes syncLoginV40Handler ignore late login
                // replies.
                syncInitDataState = SyncState.SYNC_CANCELED;
                cancelSyncData();
                syncLoginDataState = SyncState.SYNC_CANCELED;
                cancelSyncLogin();
                break;
            case NEED_LOG_OUT:
                Context context = mActivity.getApplicationContext();
                // Sends the user to the login screen with the "logged in on another device" text,
                // then falls into default, which only breaks.
                LogoutUtil.startLoginActivity(context, context.getResources().getText(R.string.log_in_another_device).toString());
            default:
                break;
            }
        };
    };

    @Override
    public void SyncResult(boolean isSuccess, String type) {
        // Records the data-sync half of the result and lets sendMessage decide whether the whole
        // sync is finished.
        if (isSuccess) {
            syncInitDataState = SyncState.SYNC_SUCCESS;
            sendMessage();
        } else {
            syncInitDataState = SyncState.SYNC_FAIL;
            sendMessage();
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是同步过程，则按返回键时不响应
        boolean returnValue = true;
        // The result depends only on keyCode: false for back and true for any other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnValue = false;
        }
        return returnValue;
    }
    
    /**
     * Null whenever no receiver is registered; unregisterUBroadcastReceiver relies on this.
     */
    private UBroadcastReceiver mUBroadcastReceiver;
    
    /**
     * @description 监听升级状态的广播
     */
    private class UBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String state = (String) intent.getCharSequenceExtra(
                        UpgradeService.ACTION_UPGRADE_STATE_KEY);
                // 获取升级的状态
                if (action.equals(UpgradeService.ACTION_UPGRADE)) {
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals(UpgradeService.ACTION_TO_INSTALL_UPDATE)) {
                            mIvUpdateNew.setVisibility(View.VISIBLE);
                        } else {
                            mIvUpdateNew.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
