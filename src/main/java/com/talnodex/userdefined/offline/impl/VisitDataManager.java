/*
 * Lists customer visit sign records flagged '-1' in _id order, each as id, customer name, a sign
 * label, signTime and the table label. updateOfflineData flags one row '0' with the server time,
 * then updates the operation records.
 */
package com.talnodex.userdefined.offline.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.userdefined.offline.OfflineDataManager;

import java.util.ArrayList;

public class VisitDataManager extends OfflineDataManager {

	private String tablename;
	
	public VisitDataManager(Context ctx,String name) {
		super(ctx);
		this.tablename=name;
	}

	@Override
	public ArrayList<ArrayList<String>> getOfflineData() {
		//获取所有未上传的数据
		ArrayList<ArrayList<String>> data=new ArrayList<ArrayList<String>>();
		String sql="select _id,signType,signTime,name from "+tablename+" where off_line_identification = '-1' order by _id";
		Cursor cursor=this.db.query(sql);
		if(cursor!=null&&cursor.getCount()>0)
		{
			while(cursor.moveToNext())
			{
				ArrayList<String> map=new ArrayList<String>();
				map.add(0, cursor.getString(cursor.getColumnIndex("_id")));
				//获取客户名
				map.add(1, cursor.getString(cursor.getColumnIndex("name")));
				//获取签到类型
				if(cursor.getString(cursor.getColumnIndex("signType")).equals("0"))
				{
					// Only "0" counts as sign-in; any other signType, such as "1", is labelled
					// sign-out.
					map.add(2, "签到");
				}else{
					map.add(2, "签退");
				}
				//获取签到时间
				map.add(3, cursor.getString(cursor.getColumnIndex("signTime")));
				// The table label from getNames sits at index 4, the same position as in the other
				// managers.
				map.add(4, this.getNames(tablename));
				data.add(map);
			}
		}
		// A null cursor skips the loop and yields an empty list.
		if(cursor!=null)
			cursor.close();
		return data;
	}

	@Override
	public long updateOfflineData(long id, String serverdate) {
		ContentValues cv = new ContentValues(); 
		cv.put("off_line_identification", "0");
		cv.put("serverTime", serverdate);
		// Flag and serverTime are written in one update before the operation records are touched;
		// the update result is returned.
		long i=this.db.updateSql(tablename, cv, "_id="+id, null);
		//更新操作数据记录表中的数据
		this.updateMyOperRecords(id, this.tablename);
		return i;
	}

}
