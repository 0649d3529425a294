/*
 * Tears down a logged-in session. logout stops the sync, timed, location and network services,
 * ends the chat and push connections, clears caches, subscriptions and login flags, and resets
 * config. kickOut either logs out at once and shows a dialog when the app is in the foreground, or
 * persists a kicked-out flag and message when it is in the background. startLoginActivity reopens
 * the welcome screen in a fresh task.
 */
package com.talnodex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMChatManager;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.report.firstpage.ReportSubscription;
import com.talnodex.server.ConfigHandler;
import com.talnodex.service.AutoReportSyncService;
import com.talnodex.service.AutoUploadOfflineService;
import com.talnodex.service.LoginService;
import com.talnodex.service.TimedService;
import com.talnodex.sync.AutoSyncService;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;
import com.talnodex.util.db.SharedPreferenceTools;
import com.mapbar.mapdal.NativeEnv;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnofen.push.api.PushApi;
import com.ixnofen.soslocation.SOSLocationService;
import com.norrero.orderlistlib.util.MetaDataUtils;

public class LogoutUtil
{
	private static final String TAG = "LogoutUtil";

	/*
	 * 清楚用户信息
	 */
	public static void logout(Context context)
	{
		//停止自动同步
		stopAutoSync(context);
		//停止报表自动同步服务
		stopReportSync(context);
		//停止Login和AutoUpload定时服务
		stopTimedServices(context);
		//停止自动定位服务
		stopAutoLocation(context);
		//停止网络监听服务
		stopNetListen(context);
		//清除通知栏
		clearNotification(context);
		//聊天注销
		EMChatManager.getInstance().logout();
		//清除推送信息
		PushApi.setPermission(context, true);
		// The intent is scoped to a package name because Android 5 and later refuse implicit
		// service intents; the name comes from MetaDataUtils.getAPPVersion.
		Intent service = new Intent("talnodex.intent.action.pushService.disconnect");
		service.setPackage(MetaDataUtils.getAPPVersion(context));
		context.startService(service);

		//另一种注销断开方式
		service = new Intent();
		service.setAction("talnodex.intent.action.pushService.disconnect");
		service.setPackage(MetaDataUtils.getAPPVersion(context));
		context.startService(service);

		//清空订阅报告信息
		ReportSubscription.clean();
		boolean isNormal = Config.isNormal();
		//删除不需要的数据
		deleteUnnecessaryData(context,isNormal);
		PersistentSharedConfig.LoginConfig.setLoginMode(0);
		CommonConfig.setFirstSyncComplete(false);
		NativeEnv.cleanup();
		ConfigHandler.setDefaultConfig(context);
		//清空地图上的好友图标
		SOSApplication.getInstance().setFirendMap(null);
		//清除日志模块的缓存数据
		SharedPreferenceTools.getInstance(context).setCache("work_daily_temp_text", "");
	}
	
	public static void clearNotification(Context context)
	{
		MyNotification.clearnotifi(context);
	}

	/**
	 * 退出登录时删除应该删除的数据
	 */
	public static void deleteUnnecessaryData(Context context,boolean isNormal)
	{
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		PersistentSharedConfig.AccountInfo.cleanIMInfo();
	}
	
	private static void stopAutoSync(Context context)
	{
		SharedPreferences sharedPrefrences = context.getSharedPreferences(
                "TimedService", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefrences.edit();
        // Removes the key "com.talnodex.sync.AutoSyncService_lastRequestTime" from the TimedService
        // preferences before the service stops.
        edit.remove(AutoSyncService.class.getName() + "_" + "lastRequestTime");
        edit.commit();
        Intent service = new Intent();
        service.setAction("com.talnodex.AUTO_SYNC_SERVICE");
        service.setPackage(MetaDataUtils.getAPPVersion(context));
        context.stopService(service);
	}

	private static void stopReportSync(Context context)
	{
		// Mirrors stopAutoSync, using the report service's key and action.
		SharedPreferences sharedPrefrences = context.getSharedPreferences(
                "TimedService", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefrences.edit();
        edit.remove(AutoReportSyncService.class.getName() + "_" + "lastRequestTime");
        edit.commit();

        Intent service = new Intent();
        service.setAction("com.talnodex.REPORT_AUTO_SYNC_SERVICE");
        service.setPackage(MetaDataUtils.getAPPVersion(context));
        context.stopService(service);
	}
	
	private static void stopTimedServices(Context context)
	{
		//stop LoginService
		TimedService.stopTimedService(context, LoginService.class);
		//stop AutoUploadOfflineService
		TimedService.stopTimedService(context, AutoUploadOfflineService.class);
	}
	
	private static void stopAutoLocation(Context context)
	{
		SOSLocationService.stopLocationService(context);
	    
	}
	
	private static void stopNetListen(Context context)
	{
		Intent service = new Intent();
        service.setAction("com.talnodex.LISTEN_NET_SERVICE");
        service.setPackage(MetaDataUtils.getAPPVersion(context));
        context.stopService(service);
	}

	/**
	 * isKickingOut is set before the branch, so it holds in the foreground and the background
	 * alike. In the foreground, an empty message does nothing more: no logout and no dialog. In
	 * the background, the flag and message are only persisted for later.
	 */
	public static void kickOut(Activity context, String msg) {
		SplashUtils.isKickingOut = true;
		if (!SplashUtils.isBackground(context)) {
			//前台
			HLog.i("Test", "kick out foreground: " + msg);
			if (!TextUtils.isEmpty(msg)) {
				doLogout(context);
				showDialog(context, msg);
			}
		} else {
			//后台
			HLog.i("Test", "kick out background: " + msg);
			PersistentSharedConfig.LoginConfig.setKickedOut(true);
			PersistentSharedConfig.LoginConfig.setKickedOutMsg(msg);
		}
	}

	/**
	 * Runs logout on a new thread with the application context so the caller can show the dialog
	 * right away; nothing waits for the thread to finish.
	 */
	private static void doLogout(final Context context) {
		new Thread() {
			@Override
			public void run() {
				HLog.i("Test", "to logout");
				logout(context.getApplicationContext());
				HLog.i("Test", "logout success");
			}
		}.start();

	}

	/**
	 * The button callback is empty, so the dialog only shows the message.
	 */
	private static void showDialog(final Activity activity, String msg) {
		AlertDialogWidget.getInstance(activity).createAlertDialog(
				activity.getResources().getString(R.string.alert_dialog_tip),
				msg,
				activity.getResources().getString(
						R.string.alert_dialog_btn_positive),
				new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
					}
				});
	}

	/**
	 * NEW_TASK allows the start from a non-Activity context, and together with CLEAR_TASK it drops
	 * the existing back stack so the welcome screen opens alone. The extras pass isLogin true,
	 * TYPE set to the logout mode constant, and the message as MSG.
	 */
	public static void startLoginActivity(Context context,String msg){

		HLog.i(TAG, "startLoginActivity");
		//重新登录
		Intent intent = new Intent();
		intent.setClass(context, MainWelcomeActivity.class);
		intent.putExtra("isLogin", true);
		intent.putExtra("TYPE", GlobalConstant.WELCOME_ACTIVITY_LOGOUT_MODE);
		intent.putExtra("MSG", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

}
