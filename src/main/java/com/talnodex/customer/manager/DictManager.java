/*
 * Reads dictionary entries by parent code into DictInfo lists for two pickers: customer levels and
 * customer types. Levels get a leading "全部" entry and a trailing "未分级" entry, the same labels
 * CustomerManager treats as "no filter" and "blank level". Types are returned exactly as stored.
 */
package com.talnodex.customer.manager;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.customer.dao.DictInfo;
import com.talnodex.exreport.manager.BaseManager;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public class DictManager extends BaseManager{
	private static DictManager sInstance;
	private static final String db_name = "v30_md_ent_dictionary";
	private DbOperator db;
	private Context context;
	
	public DictManager(Context context){
		this.context = context;
		db = DbOperator.getInstance(context);
	}
	
	public ArrayList<DictInfo> getCustLevels(){
		ArrayList<DictInfo> dictInfos = new ArrayList<DictInfo>();
		
		DictInfo info = new DictInfo();
		info.setText("全部");
		info.setCode("全部");
		
		dictInfos.add(info);
		
		//按 parentCode=cust_levels 查询字典表得到客户级别，前后分别加上"全部"和"未分级"。
		Cursor cursor = db.query(db_name,null,"parentCode=?",new String[]{"cust_levels"},null,null,"code desc");
		// Rows come sorted by code, descending. A null or empty cursor leaves only the two fixed
		// entries, so the list always has at least two items.
		if(cursor != null	&& cursor.getCount() >= 1){
			while(cursor.moveToNext()){
				DictInfo dictInfo = new DictInfo();
				dictInfo.setCode(cursor.getString(cursor.getColumnIndex("code")));
				dictInfo.setText(cursor.getString(cursor.getColumnIndex("text")));
				dictInfo.setparentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
				dictInfos.add(dictInfo);
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		// Added after the query rows so it is always last, however many levels exist.
		DictInfo ungradedInfo = new DictInfo();
		
		ungradedInfo.setText("未分级");
		ungradedInfo.setCode("未分级");
		dictInfos.add(ungradedInfo);
		return dictInfos;
	}
	
	
	public ArrayList<DictInfo> getCustTypes(){
		ArrayList<DictInfo> dictInfos = new ArrayList<DictInfo>();
		
		//按 parentCode=cust_type 查询字典表得到客户类型。没有数据的话，返回空列表。
		Cursor cursor = db.query(db_name,null,"parentCode=?",new String[]{"cust_type"},null,null,"code desc");
		// Unlike getCustLevels, no "全部" or "未分级" entries are added around the types.
		if(cursor != null	&& cursor.getCount() >= 1){
			while(cursor.moveToNext()){
				DictInfo dictInfo = new DictInfo();
				dictInfo.setCode(cursor.getString(cursor.getColumnIndex("code")));
				dictInfo.setText(cursor.getString(cursor.getColumnIndex("text")));
				dictInfo.setparentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
				dictInfos.add(dictInfo);
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		return dictInfos;
	}
	

	/**
	 * Hands the dictionary table and the listener to BaseManager.syncWhole for a full-table sync.
	 */
	public void syncReportTypeData(SynchronizedListener result) {
		syncWhole(db_name, result, context);
	}
}
