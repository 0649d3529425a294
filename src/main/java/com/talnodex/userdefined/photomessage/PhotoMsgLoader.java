/*
 * Writes photo message records through InfoDataManager: insertPhotoData stores the header and
 * returns its key, and insertPhotoDlData stores one detail row; each call builds a new manager
 * from the stored context.
 */
package com.talnodex.userdefined.photomessage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

/**
 * 拍照信息数据加载器
 */
public class PhotoMsgLoader {
	private static final String TAG = "PhotoMsgLoader";
	private Context context;

	public PhotoMsgLoader(Activity activity, Context context) {
		this.context = context;
	}

	public long insertPhotoData(ContentValues data) {
		return new InfoDataManager(context).insertData(data);
	}
	
	public long insertPhotoDlData(ContentValues data) {
		return new InfoDataManager(context).insertDlData(data);
	}

}
