package com.talnodex.userdefined.workdaily;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 工作日报本地表(ixnofen_workdaily_tb)的读写。
 * 列表的每行是一个 HashMap：_id、content、renderTime(日期 "MM月dd日")、renderTime2(时间 "HH:mm")。
 */
public class WorkDailyDataManager {

	private static final String TAG = "WorkDailyDataManager";
	private static final String WORKDAILYTB = "ixnofen_workdaily_tb";
	/** 每次刷新或加载更多的条数 */
	private static final int PAGE_SIZE = 10;

	private DbOperator dataBaseHelper;

	public WorkDailyDataManager(Context context) {
		dataBaseHelper = DbOperator.getInstance(context);
	}

	/**
	 * 写入一条日报，返回其 _id，失败为 -1
	 */
	public Long insertData(ContentValues cv) {
		HLog.d(TAG, "insertData begin");
		long i = dataBaseHelper.insertSql(WORKDAILYTB, null, cv);
		HLog.d(TAG, "insertData end result i = " + i);
		return i;
	}

	/**
	 * 按 _id 分页读取，新的在前。
	 * more 为 false(刷新)：_id 为空时取最新一页，否则取比它新的全部；
	 * more 为 true(加载更多)：取比 _id 旧的一页。没有数据时返回 null。
	 */
	public ArrayList<HashMap<String, String>> selectData(String _id, boolean more) {
		Cursor cursor;
		if (more) {
			cursor = dataBaseHelper.query(WORKDAILYTB, null, "_id<?", new String[] { _id },
					null, null, "_id desc", String.valueOf(PAGE_SIZE));
		} else if ("".equals(_id)) {
			cursor = dataBaseHelper.query(WORKDAILYTB, null, null, null,
					null, null, "_id desc", String.valueOf(PAGE_SIZE));
		} else {
			cursor = dataBaseHelper.query(WORKDAILYTB, null, "_id>?", new String[] { _id },
					null, null, "_id desc");
		}
		ArrayList<HashMap<String, String>> list = readRows(cursor, null);
		return list.size() == 0 ? null : list;
	}

	/**
	 * 某一天("MM月dd日")写的日报，新的在前
	 */
	public ArrayList<HashMap<String, String>> filterData(String time) {
		Cursor cursor = dataBaseHelper.query(WORKDAILYTB, null, null, null,
				null, null, "_id desc");
		return readRows(cursor, time);
	}

	/**
	 * 把游标的行转成列表；day 不为空时只留这一天的
	 */
	private ArrayList<HashMap<String, String>> readRows(Cursor cursor, String day) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
			row.put("content", cursor.getString(cursor.getColumnIndex("content")));
			String renderTime = cursor.getString(cursor.getColumnIndex("renderTime"));
			String date = renderTime == null ? "" : renderTime;
			String clock = "";
			try {
				// 写日报时存的是毫秒数(DateTool.showTime)，也接受 yyyy-MM-dd HH:mm:ss
				Date d = date.matches("\\d+") ? new Date(Long.parseLong(date))
						: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
				date = new SimpleDateFormat("MM月dd日").format(d);
				clock = new SimpleDateFormat("HH:mm").format(d);
			} catch (ParseException e) {
				// 其他格式的时间原样显示
			}
			row.put("renderTime", date);
			row.put("renderTime2", clock);
			if (day == null || day.equals(date)) {
				list.add(row);
			}
		}
		cursor.close();
		return list;
	}
}
