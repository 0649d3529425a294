/*
 * Reads organizations' grey-rate points from three local tables: today, this week and this month.
 * One method scans a whole table and keeps rows above a threshold; the other looks up a single
 * code in the today table only. Both copy six columns per row into a GreyPoint and close the
 * cursor before returning.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

/**
 * 显示 机构灰度比率的 时间段 与 影响范围
 *
 */
public class GreyRateDataManager {	
	
	private DbOperator db;
	private static final String grey_db_today = "ixnofen_today_point_tb";// 今日灰度数据存储表
	private static final String grey_db_week = "ixnofen_week_point_tb";// 本周灰度数据存储表
	private static final String grey_db_month = "ixnofen_month_point_tb";// 本月灰度数据存储表
	
	public GreyRateDataManager(Context context) {
		db = DbOperator.getInstance(context);
	}
	
	/**
	 * 通过灰度比率 查询 机构列表
	 * @param rate
	 * @param index
	 * @return
	 */
	public  ArrayList<GreyPoint> getGreyPointByRateAndTime(Double rate,int index){
		ArrayList<GreyPoint> gps = new ArrayList<GreyPoint>();
		String db_name=null;
		// index 0, 1 and 2 select the today, week and month tables respectively.
		switch(index)
		{
		case 0:
			db_name=grey_db_today;
			break;
		case 1:
			db_name=grey_db_week;
			break;
		case 2:
			db_name=grey_db_month;
			break;
		default:
			break;
		}
		// 本地数据库查找
		GreyPoint gp =null;
		String sql="select * from "+db_name;
		Cursor cursor =db.query(sql);
		
		while (cursor.moveToNext()) {
			
			// Keeps a row only if its grayPoint is strictly greater than rate; an empty value or
			// "---" counts as 0. With rate 0.3, "0.5" is kept, while "0.3" and "---" are dropped.
			if(!(Double.parseDouble((TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("grayPoint"))) ||"---".equals(cursor.getString(cursor.getColumnIndex("grayPoint"))))?
					"0":cursor.getString(cursor.getColumnIndex("grayPoint")))<=rate)){// 灰度比率大的才保留
				gp = new GreyPoint();
				gp.setId(cursor.getInt(cursor.getColumnIndex("id")));
				gp.setCode(cursor.getString(cursor.getColumnIndex("code")));
				gp.setType(cursor.getString(cursor.getColumnIndex("type")));
				gp.setGrayPoint(cursor.getString(cursor.getColumnIndex("grayPoint")));
				gp.setBluePoint(cursor.getString(cursor.getColumnIndex("bluePoint")));
				gp.setRedPoint(cursor.getString(cursor.getColumnIndex("redPoint")));
				gps.add(gp);
			}
		}
		cursor.close();
		return gps;
	}
	
	/**
	 * 通过灰度 出机构code 的 本地灰度比率查询
	 * @param code
	 * @return
	 */
	public  GreyPoint getGreyPointByCode(String code){
		GreyPoint gp = null;
		// 本地数据库查找
		Cursor cursor = db.query(grey_db_today, null, "code=?", new String[]{code}, null, null, null);
		if(cursor.moveToFirst()){
			gp = new GreyPoint();
			gp.setId(cursor.getInt(cursor.getColumnIndex("id")));
			gp.setCode(cursor.getString(cursor.getColumnIndex("code")));
			gp.setType(cursor.getString(cursor.getColumnIndex("type")));
			gp.setGrayPoint(cursor.getString(cursor.getColumnIndex("grayPoint")));
			gp.setBluePoint(cursor.getString(cursor.getColumnIndex("bluePoint")));
			gp.setRedPoint(cursor.getString(cursor.getColumnIndex("redPoint")));
		}
		cursor.close();
		return gp;
	}
	

}
