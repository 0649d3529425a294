/*
 * Reads the stored notice list through NoticeDataManager and returns it for display. Each call to
 * getPublizeData builds a new manager and replaces the held list with the fresh result, so lists
 * returned earlier are not updated.
 */
package com.talnodex.userdefined.notice;

import android.app.Activity;
import android.content.Context;

import com.talnodex.log.HLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公告数据加载
 * 
 */
public class NoticeLoader {

	private static final String TAG = "PublizeLoad";

	private Activity activity;

	private ArrayList<HashMap<String, Object>> data;
	
	private Context context;

	private static final String TABLE_NAME = "ixnofen_notice_tb";

	public NoticeLoader(Activity _activity,Context context1) {
		activity = _activity;
		context = context1;
		data = new ArrayList<HashMap<String, Object>>();
	}

	public ArrayList<HashMap<String, Object>> getPublizeData() {

		HLog.d(TAG, "getPublizeData");
		data = new NoticeDataManager(context).getNoticeItem();
		HLog.d(TAG, "getPublizeData end size = " + data.size());
		return data;
	}
}
