/*
 * Sets up the map SDK's native environment once per process: MapBarAuthorization picks a working
 * path, preferring external storage and falling back to the app's internal files directory, then
 * NativeEnvironmentInit passes that path, the app name, the screen density and an auth callback to
 * NativeEnv.init before initializing WorldManager. Problems while choosing the path are shown as
 * long toasts and stop initialization.
 */
package com.talnodex.mapevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.talnodex.log.HLog;
import com.talnodex.util.ToastTools;
import com.talnodex.util.Tools;
import com.mapbar.mapdal.NativeEnv;
import com.mapbar.mapdal.NativeEnvParams;
import com.mapbar.mapdal.WorldManager;

import java.io.File;

public class MapbarEvent {
    private static String tag = "MapbarEvent";
	
	public static void MapBarAuthorization(Context context){
		// Calls after NativeEnv is already initialized do nothing.
		if (!NativeEnv.isInited()){
			String authoriztionFilePath = Tools.getSDPath();
			if(TextUtils.isEmpty(authoriztionFilePath)){
    			HLog.e(tag,"sdcard不可用,尝试使用内置卡");
    			ToastTools.showToastLong(context,"sd卡不可用,尝试使用内置卡");
    			// In this internal fallback the directory tree, including the .sdk subfolder, is
    			// created; the external-storage branch creates no folders.
    			authoriztionFilePath = context.getFilesDir().getPath();
    			if(TextUtils.isEmpty(authoriztionFilePath)){
        			HLog.e(tag,"内置卡不可用");
        			ToastTools.showToastLong(context,"内置卡不可用,地图不能授权");
        			return;
        		}
    			HLog.i(tag,"外置卡不可用，内置卡可用");
    			authoriztionFilePath = authoriztionFilePath + "/mapbar/.app";
    			String folderDir = authoriztionFilePath + "/.sdk";
    			File fileFolder = new File(folderDir);
    			// If the folder is missing and mkdirs fails, authorization is abandoned.
    			if(!fileFolder.exists() && !fileFolder.mkdirs()){
    				ToastTools.showToastLong(context,folderDir+" 不可创建，地图不能授权");
    				return;
    			}
    			
    		}else{
    			HLog.i(tag,"外置卡可用");
    			authoriztionFilePath = authoriztionFilePath + "/mapbar/app";
    		}
    		if(TextUtils.isEmpty(authoriztionFilePath)){
    			HLog.i(tag,"authoriztionFilePath=" + authoriztionFilePath);
    			ToastTools.showToastLong(context,"授权路径为空");
       			return;
    		}else{
    			HLog.i(tag,"authoriztionFilePath=" + authoriztionFilePath);
    			String appName = "qyfw";
    			NativeEnvironmentInit(context,authoriztionFilePath,appName);
    			
    		}
		}		
	}

	

	/**
	 * 初始化地图环境,需配置AppName 、授权KEY、工作路径
	 */
	private static void NativeEnvironmentInit(final Context appContext,String mAppPath ,String appName) {
		WindowManager wm = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int dpi = dm.densityDpi;
		// The dpi read from the default display goes into the parameters along with the path, app
		// name and key.
		NativeEnvParams params = new NativeEnvParams(mAppPath, appName, dpi, "YOUR_MAPBAR_AUTH_KEY", new NativeEnv.AuthCallback() {
			
			public void onSdkAuthComplete(int errorCode) {
				String message = null;
				switch (errorCode) {
				case 0:
					message = "SDK验证通过";
					break;
				case 301:
					message = "网络不可用，无法请求SDK验证";
					break;
				case 302:
					message = "授权KEY已经过期";
					break;
				case 303:
					message = "授权KEY是无效值，已经被注销";
					break;
				case 304:
					message = "模块没有权限";
					break;
				case 305:
					message = "SDK授权文件没有准备好";
					break;
				case 306:
					message = "授权设备ID读取错误";
					break;
				case 307:
					message = "SDK授权文件读取错误";
					break;
				case 308:
					message = "SDK授权文件格式错误";
					break;
				case 309:
					message = "设备码不匹配";
					break;
				case 400:
					message = "其他错误";
					break;
				case 401:
					message = "网络返回信息格式错误";
					break;
				case 402:
					message = "授权KEY到达激活上线";
					break;
				case 201:
					message = "授权KEY不匹配";
					break;
				default:
					break;
				}
				// Only non-zero codes with a message in the switch raise a short toast; code 0 and
				// unlisted codes stay silent, and data-auth results are ignored in every case.
				if (message != null && errorCode != 0) {
					Toast.makeText(appContext, message, Toast.LENGTH_SHORT)
							.show();
					
				}
			}
			
			public void onDataAuthComplete(int errorCode) {
				switch (errorCode) {
				case 0:
					break;
				case -1:
					break;
				}

			}
		});
		NativeEnv.init(appContext, params);
		WorldManager.getInstance().init();
	}

}
