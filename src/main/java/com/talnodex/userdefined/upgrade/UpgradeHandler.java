/*
 * Runs the floating window that offers to install a downloaded upgrade and reschedules it through
 * its own message queue. The constructor inflates the window and registers a receiver for
 * close-system-dialogs broadcasts. showUpdateTips adds the window only when the stored state is
 * ready-to-install and the app is in the foreground; otherwise it re-posts SHOW_UPGRADE_TIPS after
 * five minutes. The install button, the delay button and the Home key all hide the window and
 * schedule it to reappear. cancleUpdateTips removes the window, the pending messages and the
 * receiver together.
 */
package com.talnodex.userdefined.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.talnodex.util.Tools;
import com.talnodex.util.WindowManagerTools;

import java.io.File;

/**
 * 升级提示悬浮窗
 */
public class UpgradeHandler extends Handler{

	

	private String tag = "UpgradeHandler";

	//再次显示升级提示前的延时
	private static final int WINDOW_SHOW_HIDE_DELAY = 5*60*1000; //5m
	private static final int WINDOW_SHOW_HIDE_DELAY_LONG = 5*60*1000; //5m

	public static final int SHOW_UPGRADE_TIPS = 0;
	public static final int HIDE_UPGRADE_TIPS = 1;

	private HomeKeyBroadcastReceiver receiver; //HomeKey广播
	private Context mContext = null;
	private WindowManagerTools mWindowManager = null;
	private View floatview = null;

	private TextView title,content;
	private String contentString = "";
	private String titleString = "";

	/**
	 * Keeps the application context for the window and the receiver; the Handler binds to the
	 * looper of the thread that constructs it.
	 */
	public UpgradeHandler(Context context,String updateTips) {
		this.mContext = context.getApplicationContext();
		initWindow(mContext);
		initHomeKeyBroadcastReceiver();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only SHOW_UPGRADE_TIPS is handled, so other message codes have no effect.
		switch (msg.what) {
		case SHOW_UPGRADE_TIPS:
			showUpdateTips();
			break;
		}
	}

	//init

	private void initWindow(Context context) {
		mWindowManager = new WindowManagerTools(context);
		initFloatView(context,contentString);
	}

	private void initFloatView(final Context context, String contentString) {
		// The view is inflated once and reused, so repeated calls only rebind the listeners and
		// the layout.
		if (floatview == null) {
			floatview = LayoutInflater.from(context).inflate(
					R.layout.upgrade_window, null);
		}
		//给标题设置id，使滚动区域位于标题下方
		title= (TextView) floatview.findViewById(R.id.title);
		title.setId(1000);
		ScrollView toplayout=(ScrollView) floatview.findViewById(R.id.toplayout) ;
		// The scroll area height is one third of the second entry of Tools.getScreenSize, e.g.
		// 1920 gives 640.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Tools.getScreenSize(mContext)[1]*1/3);
		lp.addRule(RelativeLayout.BELOW,1000);
		toplayout.setLayoutParams(lp);
		TextView delay = (TextView) floatview.findViewById(R.id.delay);
		content= (TextView) floatview.findViewById(R.id.content);
		
        final TextView install = (TextView) floatview.findViewById(R.id.install);
		install.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Schedules the window to return in five minutes, unless installApk cancels
				// everything because the file is missing or fails the MD5 check.
				delayToShowSelf(WINDOW_SHOW_HIDE_DELAY);
				instatllApk(context);
			}
		});
		
		delay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delayToShowSelf(WINDOW_SHOW_HIDE_DELAY);
			}
		});

	}

	//show & cancle
	public void showUpdateTips() {
		HLog.i(tag, "showUpdateTips");
		// In any other state nothing is shown or scheduled, so the tips stay away until
		// showUpdateTips is called again.
		if(UpgradeService.getUpgradeState(mContext) == UpgradeService.STATE_TO_INSTALL_UPDATE){
			if(Tools.currentAppIsForeGround(mContext)){
				contentString = UpgradeService.getUpgradeSummay(mContext);
				content.setText(contentString);
				titleString = UpgradeService.getUpgradeTitle(mContext);
				title.setText(titleString);
				addWindowView(floatview);
			}else{
				// In the background the window is not added, and the check repeats every five
				// minutes while the state stays ready-to-install.
				sendEmptyMessageDelayed(SHOW_UPGRADE_TIPS, WINDOW_SHOW_HIDE_DELAY);
			}
		}
	}

	/**
	 * Also unregisters the Home key receiver, so later Home presses no longer reschedule the
	 * window.
	 */
	public void cancleUpdateTips() {
		removeWindowView();
		removeCallbacksAndMessages(null);
		unRegisterReceiver();
	}

	//add & remove
	private void addWindowView(View view) {
		if (mWindowManager != null) {
			mWindowManager.addFloatView(view, null);
		}
	}

	private void removeWindowView() {
		if (mWindowManager != null) {
			mWindowManager.removeFloatView();
		}
	}

	
	//安装下载好的升级包
	private void instatllApk(Context context){
	    
		// The path is the service's apk directory and Config.SAVENAME joined by plain
		// concatenation.
		String apkFilePath = UpgradeService.mApkDir + Config.SAVENAME;
		File apkfile = new File(apkFilePath);
		installApk(context, apkfile);
	    
	}
	
	/**
	 * 文件存在且MD5校验通过时安装升级包，否则提示并取消升级提示
	 * @param context
	 * @param filePath
	 */
	private void installApk(Context context, File filePath) {
	
        // A missing file or a failed MD5 comparison shows a toast and cancels the tips, including
        // the Home key receiver.
        if(filePath.exists() && UpgradeService.isLocalAndServerMd5Same(context, filePath)){
        	HLog.i(tag, "安装最新版本");
        	UpgradeService.installAPKFile(filePath,context);
        }
        else {
			Toast.makeText(context, "文件不存在或错误", Toast.LENGTH_SHORT).show();	
			cancleUpdateTips();
		}
    }

		
	
	//s & g
	public void setContentString(String contentString) {
		this.contentString = contentString;
	}
	
	
	//注册HomeKey广播
	private void initHomeKeyBroadcastReceiver() {
		receiver = new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered in the constructor; in this class it is unregistered only through
		// cancleUpdateTips.
		mContext.registerReceiver(receiver, intentFilter);
	}

	private void unRegisterReceiver() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private class HomeKeyBroadcastReceiver extends BroadcastReceiver {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey"; // home key
		String SYSTEM_HOME_KEY_LONG = "recentap"; // long home key
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reason extra separates SYSTEM_HOME_KEY from SYSTEM_HOME_KEY_LONG; both
			// reschedule the window only while the state is ready-to-install.
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					int upgradeState=UpgradeService.getUpgradeState(mContext);

					if(upgradeState==UpgradeService.STATE_TO_INSTALL_UPDATE){
						HLog.i(tag, "FloatView short Home Key");
						delayToShowSelf(WINDOW_SHOW_HIDE_DELAY);
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					int upgradeState=UpgradeService.getUpgradeState(mContext);

					if(upgradeState==UpgradeService.STATE_TO_INSTALL_UPDATE){
						HLog.i(tag, "FloatView long Home Key");
						delayToShowSelf(WINDOW_SHOW_HIDE_DELAY);
					}
				}
			}
		}
	}

	/**
	 * Clearing any queued SHOW_UPGRADE_TIPS first leaves one pending reappearance, so repeated
	 * presses restart the five-minute wait instead of stacking.
	 */
	private void delayToShowSelf(int millsecond){
		removeWindowView();
		removeMessages(SHOW_UPGRADE_TIPS);
		sendEmptyMessageDelayed(SHOW_UPGRADE_TIPS, millsecond);
	}
}
