/*
 * Reads and updates the local notice table through DbOperator. getNoticeItem and getLastNoticeItem
 * turn rows into maps keyed by column name, the shape that NoticeAdapter and NoticeActivity read.
 * updateNotice writes a status by id, and the unread helpers filter on the RECEIVED status value.
 * Each method that opens a cursor closes it before returning.
 */
package com.talnodex.userdefined.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.ixnofen.push.api.Type;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推送公告数据库管理
 */

public class NoticeDataManager {

	/**
	 * HLog 标记
	 */
	private static final String TAG = "PublizeDateManager";
	/**
	 * 表名
	 */
	private static final String NOTICE_TABLE_NAME = "ixnofen_notice_tb";
	/**
	 * 主健id
	 */
	private static final String NOTICE_ID = "id";
	/**
	 * 标题
	 */
	private static final String NOTICE_TITLE = "noticeTitle";
	/**
	 * 内容
	 */
	private static final String NOTICE_CONTENT = "noticeContent";
	/**
	 * 状态
	 */
	private static final String NOTICE_STATE = "noticeState";
	/**
	 * 编号
	 */
	private static final String NOTICE_CODE = "code";
	/**
	 * 发送时间
	 */
	private static final String NOTICE_SEND_TIME = "noticeSendTime";
	/**
	 * 类型
	 */
	private static final String NOTICE_TYPE = "noticeType";
	/**
	 * 数据库操作类
	 */
	private DbOperator dataBaseHelper;


	public NoticeDataManager(Context mContext) {
		// The helper comes from DbOperator.getInstance, and the class keeps no other state, so the
		// activity can create a fresh manager for a single call.
		this.dataBaseHelper = DbOperator.getInstance(mContext);
	}

	/**
	 * 获取所有的消息
	 *
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getNoticeItem() {
		HLog.d(TAG, "getNoticeItem()");
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Rows come newest first by the stored send-time text; the adapter sorts them again by
		// parsed time.
		String sql = "select * from " + NOTICE_TABLE_NAME
				+ " order by " + NOTICE_SEND_TIME + " desc";
		Cursor publicQuery = dataBaseHelper.query(sql);
		if (null != publicQuery && publicQuery.getCount() > 0) {
			while (publicQuery.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(NOTICE_TITLE, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_TITLE)));
				map.put(NOTICE_CONTENT, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_CONTENT)));
				// State is read as an int, so the map holds an Integer; readers compare it as text
				// through toString.
				map.put(NOTICE_STATE,
						publicQuery.getInt(publicQuery
								.getColumnIndex(NOTICE_STATE)));
				map.put(NOTICE_CODE, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_CODE)));
				map.put(NOTICE_SEND_TIME, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_SEND_TIME)));
				map.put(NOTICE_ID, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_ID)));
				map.put(NOTICE_TYPE, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_TYPE)));
				listItem.add(map);

			}
		}
		// An empty result or a null cursor still yields an empty list, never null.
		if (null != publicQuery) {
			publicQuery.close();
		}
		HLog.d(TAG, "getNoticeItem() end");
		return listItem;
	}

	/**
	 * 更新数据
	 *
	 * @param state
	 * @param id
	 * @return
	 */
	public int updateNotice(String state, String id) {
		HLog.d(TAG, "updateNotice()");
		ContentValues cv = new ContentValues();
		// The state goes in as text, while the read methods take the column back as an int.
		cv.put(NOTICE_STATE, state);
		// The id is bound as a parameter, not joined into the SQL, and the method returns the
		// count that updateSql reports.
		int collum = dataBaseHelper.updateSql(NOTICE_TABLE_NAME, cv, "id=?",
				new String[] { id });
		HLog.d(TAG, "updateNotice collum = " + collum);
		return collum;
	}

	/**
	 * 得到未读消息的条数
	 *
	 * @return
	 */
	public int getUnReadNotice() {
		HLog.d(TAG, "getUnReadNotice()");
		// The RECEIVED value is placed in quotes inside the SQL text, and getCounts supplies the
		// number.
		String sql = "select count(*) from " + NOTICE_TABLE_NAME
				+ " where " + NOTICE_STATE + "='"
				+ Type.TypeMsgStatus.RECEIVED.getValue() + "'";
		int count = dataBaseHelper.getCounts(sql);
		HLog.d(TAG, "getUnReadNotice count = " + count);
		return count;
	}

	/**
	 * 得到未读消息的时间
	 *
	 * @return
	 */
	public String getUnReadNoticeTime() {
		// Returns "" when no unread row exists. Otherwise it returns the send time of the newest
		// unread row, since rows are ordered descending and only the first is read.
		String time = "";
		String sql = "select * from " + NOTICE_TABLE_NAME
				+ " where " + NOTICE_STATE + "='"
				+ Type.TypeMsgStatus.RECEIVED.getValue() +"' order by " + NOTICE_SEND_TIME + " desc";
		Cursor cursor = dataBaseHelper.query(sql);
		if (null != cursor && cursor.moveToFirst()) {
			time = cursor.getString(cursor.getColumnIndex(NOTICE_SEND_TIME));
		}
		if(cursor != null) {
			cursor.close();
		}
		return time;
	}

	/**
	 * 获取最新的一条消息
	 * @return
	 */
	public HashMap<String, Object> getLastNoticeItem() {
		HLog.d(TAG, "getLastNoticeItem()");
        // Returns null for an empty table, unlike getNoticeItem, which returns an empty list. Only
        // the newest row is read, with the same keys as getNoticeItem.
        HashMap<String, Object> map = null;
		String sql = "select * from " + NOTICE_TABLE_NAME
				+ " order by " + NOTICE_SEND_TIME + " desc";
		Cursor publicQuery = dataBaseHelper.query(sql);
		if (null != publicQuery && publicQuery.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put(NOTICE_TITLE, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_TITLE)));
				map.put(NOTICE_CONTENT, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_CONTENT)));
				map.put(NOTICE_STATE,
						publicQuery.getInt(publicQuery
								.getColumnIndex(NOTICE_STATE)));
				map.put(NOTICE_CODE, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_CODE)));
				map.put(NOTICE_SEND_TIME, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_SEND_TIME)));
				map.put(NOTICE_ID, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_ID)));
				map.put(NOTICE_TYPE, publicQuery.getString(publicQuery
						.getColumnIndex(NOTICE_TYPE)));
		}
		if (null != publicQuery) {
			publicQuery.close();
		}
		HLog.d(TAG, "getNoticeItem() end");
		return map;
	}

}
