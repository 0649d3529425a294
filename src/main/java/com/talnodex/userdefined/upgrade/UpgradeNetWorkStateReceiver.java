/*
 * Reacts to network-change broadcasts by starting UpgradeService when NetWorkTools reports network
 * class 1000 and the stored upgrade state does not rule out a download.
 */
package com.talnodex.userdefined.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnodex.log.HLog;
import com.talnodex.util.NetWorkTools;

/**
 * 用于接收手机网络状态变化的广播接收器
 *
 */
public class UpgradeNetWorkStateReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception while reading the network class is printed and swallowed, so the broadcast
		// finishes normally.
		try{
			Context applicationContext = context.getApplicationContext();
			HLog.i("UpgradeService", "UpgradeNetWorkStateReceiver");
			int state = NetWorkTools.getNetworkClass(applicationContext);
			handleNetWorkState(applicationContext,state);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 判定网络状态 以及对应的升级后台服务
	 * @param context
	 * @param state
	 */
	private void handleNetWorkState(Context context,int state){
		switch(state){
		case 1000:
		{
			startUpgradeService(context);
		}
			break;
		default:
			break;
		}
	}


	//开启下载升级程序服务
	private void startUpgradeService(Context context){
			int upgradeState = UpgradeService.getUpgradeState(context);
			HLog.i("UpgradeService", "UpgradeNetWorkStateReceiver upgradeState="+upgradeState);
			// The states for no update needed, downloading, ready to install and wrong downloaded
			// file skip the start; any other state, such as STATE_DOWNLOAD_ERROR, starts the
			// service again.
			if(upgradeState != UpgradeService.STATE_NOT_NEED_UPDATE 
					&& upgradeState != UpgradeService.STATE_DOWNLOADING_UPDATE
					&& upgradeState != UpgradeService.STATE_TO_INSTALL_UPDATE
					&& upgradeState != UpgradeService.STATE_DOWNLOADEDFILE_WRONG){
				HLog.i("UpgradeService", "UpgradeNetWorkStateReceiver startService");
				Intent i = new Intent(context, UpgradeService.class);
				context.startService(i);
			}
	}
}
