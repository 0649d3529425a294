/*
 * Drives the settings screen: it mirrors the stored no-disturb flag and the download-network
 * setting in its labels, opens a sub-screen for each option, and runs logout. The no-disturb label
 * is set in onCreate and refreshed in onActivityResult after NoDisturbMode returns under
 * REQUEST_CODE, while the download tip is refreshed on every onResume. Logout goes through a
 * confirm dialog, then a logout request given a Handler that does nothing with replies, then
 * logout(), which runs LogoutUtil.logout on a worker thread and returns to the UI thread to
 * restart at MainWelcomeActivity with the task cleared.
 */
package com.talnodex.userdefined.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.user.LogoutUtil;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.db.SharedPreferenceTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norrero.orderlistlib.util.DBUtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
@ContentView(R.layout.setting_self_info_activity)
public class SelfInfoActivity extends Activity {

    @ViewInject(R.id.top_activity_name)
    private TextView top_activity_name;
    @ViewInject(R.id.top_left_text)
    private TextView top_left_text;
    @ViewInject(R.id.setting_msg_mode)
    private RelativeLayout setting_msg_mode;
    @ViewInject(R.id.msg_mode_content)
    private TextView msg_mode_content;
    @ViewInject(R.id.msg_mode_arrow)
    private TextView msg_mode_arrow;
    @ViewInject(R.id.info_log_out)
    private TextView info_log_out;
    @ViewInject(R.id.info_work_ring)
    private TextView info_work_ring;
    @ViewInject(R.id.login_password)
    private View login_password;
    @ViewInject(R.id.login_password_view)
    private View login_password_view;
    @ViewInject(R.id.gesture_password)
    private TextView gesture_password;
    @ViewInject(R.id.gesture_password_view)
    private View gesture_password_view;

    /**
     * 下载页面入口
     */
    @ViewInject(R.id.upgradesettinglayout)
    private RelativeLayout upgradesettinglayout;

    /**
     * 监听设置4G下是否进行下载
     */
    @ViewInject(R.id.appdownloadsetting)
    private TextView appDownloadSetting;

    /**
     * 显示当前的设置状态
     */
    @ViewInject(R.id.appdownloadsettingtip)
    private TextView appdownloadsettingtip;

    @ViewInject(R.id.appdownloadsettingline)
    private View appdownloadsettingline;

    /**
     * 标志符，表示消息设置界面
     */
    public static final int REQUEST_CODE = 8465;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        //设置UI的切换
        if(SharedPreferenceTools.getInstance(this).getBoolean("IS_DISTURB_MODE")){
            msg_mode_content.setVisibility(View.VISIBLE);
            msg_mode_arrow.setVisibility(View.INVISIBLE);
        }else{
            msg_mode_content.setVisibility(View.INVISIBLE);
            msg_mode_arrow.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.top_right_text).setVisibility(View.INVISIBLE);
        top_left_text.setText(getResources().getString(R.string.more_name));
        top_activity_name.setText(getResources().getString(R.string.setting_name));
        //判断是否隐藏密码的功能键
        if(Config.isV30Normal()){
            gesture_password.setVisibility(View.GONE);
            gesture_password_view.setVisibility(View.GONE);
            login_password.setVisibility(View.GONE);
            login_password_view.setVisibility(View.GONE);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Done on each resume rather than once, so a change made in DownloadSettingActivity shows
        // when the user comes back.
        initUpgradeSettingTip();
    }

    /**
     * 监听返回按钮事件
     */
    @OnClick(R.id.top_left_Btn)
    public void backBtnClick(View view){
        finish();
    }

    /**
     * 点击设置消息免扰，进入到消息设置界面以及更新界面状态
     */
    @OnClick(R.id.setting_msg_mode)
    public void clickSettingMsgMode(View view){

        Intent disturbIntent = new Intent(this, NoDisturbMode.class);
        startActivityForResult(disturbIntent, REQUEST_CODE);

    }

    /**
     * 点击用户退出登录
     */
    @OnClick(R.id.info_log_out)
    public void onClickLogout(View view) {
        //退出点击事件监听
        final Dialog mDialog = new Dialog(this,R.style.DialogNoTitle);
        // The two buttons are looked up in the dialog's window, which only holds them after
        // setContentView, so this order is required.
        mDialog.setContentView(R.layout.single_messsage_with_two_button);
        //设置标题
        TextView title = (TextView)mDialog.findViewById(R.id.group_settings_message);
        title.setText(R.string.sure_logout);

        mDialog.getWindow().findViewById(R.id.group_setting_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.getWindow().findViewById(R.id.group_setting_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                //调用员工退出的接口
                new AccountRequestHandler(SelfInfoActivity.this,new Handler()).syncLogout(prepareLogoutJson());
                logout();
            }
        });

        mDialog.show();
        // Runs as soon as the dialog opens, before the user confirms or cancels.
        DBUtilHelper.destory();
    }

    /**
     * 点击工作圈管理
     */
    @OnClick(R.id.info_work_ring)
    public void onClickWorkRing(View view) {
        //跳转到工作圈管理界面
        Intent workIntent = new Intent(this, WorkRingManagerActivity.class);
        startActivity(workIntent);
    }

    /**
     * 点击登录密码修改
     */
    @OnClick(R.id.login_password)
    public void onClickLoginPassword(View view) {

        Intent intent = new Intent(this, VerifyPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 点击手势密码
     */
    @OnClick(R.id.gesture_password)
    public void onClickGesturePassword(View view) {

        Intent intent = new Intent(this, GestureManagerActivity.class);
        startActivity(intent);
    }


    /**
     * 点击下载设置界面
     */
    @OnClick(R.id.upgradesettinglayout)
    public void onClickDownloadSetting(View view) {
        //跳转到下载设置界面
        Intent intent = new Intent(this,DownloadSettingActivity.class);
        startActivity(intent);
    }

    private void initUpgradeSettingTip(){
        // parseInt needs the stored value to be a decimal integer string or it throws
        // NumberFormatException; a value matching neither case leaves the tip text as it was.
        int upgradeNetType = Integer.parseInt(DownloadSettingActivity.getDownloadSetting(this));
        switch (upgradeNetType){
            case DownloadSettingActivity.WIFI_ONLY_DOWNLOAD:
                appdownloadsettingtip.setText(getResources().getString(R.string.upgrade_setting_only_wifi));
                break;
            case DownloadSettingActivity.WIFI_3G_DOWNLOAD:
                appdownloadsettingtip.setText(getResources().getString(R.string.upgrade_setting_all_net));
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REQUEST_CODE == requestCode){
            //设置界面UI的切换
            if(SharedPreferenceTools.getInstance(SelfInfoActivity.this).getBoolean("IS_DISTURB_MODE")){
                msg_mode_content.setVisibility(View.VISIBLE);
            }else{
                msg_mode_content.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 构建Logout的Json
     * @return
     */
    private JSONObject prepareLogoutJson(){
        JSONObject json = new JSONObject();

        try {
            // On JSONException the object is returned with whatever fields were added before it.
            json.put("account", PersistentSharedConfig.AccountInfo.getAccount());
            json.put("deviceId", DeviceInfo.getDeviceId(this));
            HLog.i("Test","logout: "+json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void logout(){
        // The dialog opens on the UI thread before the worker starts, and is closed in the
        // runOnUiThread block once LogoutUtil.logout returns.
        AlertDialogWidget.getInstance(this).createProgressDialog("正在退出登录");
        new Thread(){
            @Override
            public void run() {
                HLog.i("Test", "to logout");
                // Runs on the worker thread; the UI block below is posted only after this call
                // returns.
                LogoutUtil.logout(getApplicationContext());

                HLog.i("Test", "logout success");

                // Dialog, preference and activity calls that follow are made from the main thread,
                // hence the hop back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogWidget.getInstance(SelfInfoActivity.this).dismissProgressDialog();
                        // Outside the normal configuration, the stored demo_account is set to ""
                        // before the restart.
                        if(!Config.isNormal()){
                            Log.e("SelfInfoActivity", "messi--->demo_account = kong");
                            SharedPreferences sharedPreferences = getSharedPreferences("demo_show_buy_formal_version", Activity.MODE_WORLD_READABLE);
                            sharedPreferences.edit().putString("demo_account", "").commit();
                        }

                        Intent intent = new Intent(SelfInfoActivity.this, MainWelcomeActivity.class);
                        // Clearing the task leaves MainWelcomeActivity as the only activity, and
                        // isLogin is passed to it as true.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        // Closes the shared progress dialog in case the activity goes away while logout is still
        // running, so it is not left showing.
        AlertDialogWidget.getInstance(this).dismissProgressDialog();
        super.onDestroy();
    }
}
