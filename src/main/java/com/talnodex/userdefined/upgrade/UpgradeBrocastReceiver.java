/*
 * Listens for the upgrade broadcast and hands off to the UpgradeHandler given at construction. It
 * shows the tips window only when the action matches and the state extra says an update is ready
 * to install; it ignores every other broadcast.
 */
package com.talnodex.userdefined.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnodex.log.HLog;

/**
 * 接收 UPGRADE 广播的广播接收器
 */
public class UpgradeBrocastReceiver extends BroadcastReceiver{

	private String tag = "UpgradeBrocastReceiver";
	private UpgradeHandler mHandler = null;
	public UpgradeBrocastReceiver(UpgradeHandler handler) {
		mHandler = handler;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			String action = intent.getAction();
			// A missing extra gives null, which the isEmpty check rejects before equals is called.
			String value = (String)intent.getCharSequenceExtra(UpgradeService.ACTION_UPGRADE_STATE_KEY);
			if(action.equals(UpgradeService.ACTION_UPGRADE) && !TextUtils.isEmpty(value) 
					&& value.equals(UpgradeService.ACTION_TO_INSTALL_UPDATE)){
				HLog.i(tag, "UpgradeBrocastReceiver action=ACTION_TO_INSTALL_UPDATE");
				// With no handler the request is only logged.
				if(mHandler != null){
					mHandler.showUpdateTips();
				}else{
					HLog.i(tag, "mHandler is null");
				}
			}
		
		}
	}

}
