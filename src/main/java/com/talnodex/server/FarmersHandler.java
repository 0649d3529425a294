/*
 * Loads customer ("farmer") rows from the local v30_md_customer table and delivers them to a
 * Handler as lists of Farmers. It can first sync that table and the visit-history table with the
 * server. Every query keeps only rows of type cus with status 0, sorted by customerStatus
 * descending and then name_py. setVO turns each row into a Farmers object, resolving dictionary
 * codes to text and counting the customer's visits in the history table. syncFarmers and
 * queryFarmers run on the caller's thread; getFarmer uses a new one.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cytabex.utils.DeviceTool;
import com.talnodex.dao.Farmers;
import com.talnodex.log.HLog;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.List;

public class FarmersHandler{
	public static final int GET_FARMER_DATABASE=0X100010;
	public static final int SYNC_SUCCESS=0X100011;
	public static final int SYNC_ERROR=0X100013;
	
	public static final int SYNC_TIMEOUT=0X100012;
	
	public static final int SYNC_NONET=0X100014;
	
	private static final String TAG = "FarmersHandler";
	private Context context=null;
	private DbOperator db=null;
	
	public static final String TABLE_NAME="v30_md_customer";
	
	public static final String TABLE_NAME_HISTORY="ixnofen_workplan_history";
	
	//v30_md_customer表中type的值:cus
	public static final String TYPE_FARMERS="cus";
	public static final String STATUS="0";
	
	/**
	 * Column names of the customer table; setVO reads id, code, name, benchMarking, fatAmount,
	 * sowAmount and customerStatus.
	 */
	class AgricultureTBColnum {
		public static final String COLNUM_ID="id";
		public static final String COLNUM_CODE="code";
		public static final String COLNUM_TYPE="type";
		public static final String COLNUM_NAME="name";
		public static final String COLNUM_POIID = "poi_id";
		public static final String COLNUM_BENCHMARKING="benchMarking";
		public static final String COLNUM_FATAMOUNT = "fatAmount";
		public static final String COLNUM_ISUNIQUE_SALE = "isUniqueSale";
		public static final String COLNUM_FUNDABILITY = "fundAbility";
		public static final String COLNUM_SOWAMOUNT = "sowAmount";
		public static final String COLNUM_CUSTOMERSTATUS = "customerStatus";
		public static final String COLNUM_AMOUTFARMER = "amountFarmer";
		public static final String COLNUM_NAMEPY = "name_py";

	}
	
	private Handler handler=null;
	
	public FarmersHandler(Context c,Handler handler) {
		this.context=c;
		this.handler=handler;
		db=DbOperator.getInstance(context);
	}

	/**
	 * Whatever the sync's outcome, the message carries the list read from the local table, so the
	 * caller gets rows even on failure or with no network.
	 */
	public void syncFarmers() {
		boolean isNetworkAvailable = com.cytabex.utils.DeviceTool
				.isNetworkAvailable(context);
		if (isNetworkAvailable) {
			AutoSynczation autosync = new AutoSynczation(context);
			//同步客户表和拜访历史表
			String[] tables={TABLE_NAME,TABLE_NAME_HISTORY};
			autosync.initalPart(tables, new SynchronizedListener() {
				
				@Override
				public void syncSuccess() {
					Message msg = handler.obtainMessage();
					msg.what = SYNC_SUCCESS;
					msg.obj = getFarmers();
					handler.sendMessage(msg);
				}
				
				@Override
				public void syncFailure() {
					Message msg = handler.obtainMessage();
					msg.what = SYNC_ERROR;
					msg.obj = getFarmers();
					handler.sendMessage(msg);
				}
			});
		} else {
			Message msg = new Message();
			msg.what = SYNC_NONET;
			msg.obj = getFarmers();
			handler.sendMessage(msg);
		}
	}

	public void getFarmer(){
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = GET_FARMER_DATABASE;
				msg.obj = getFarmers();
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public void queryFarmers(String value) {
		// Escapes LIKE wildcards with / as the escape character. The slash must be doubled first
		// so the slashes added next are not doubled again. Example: 50%_a becomes 50/%/_a.
		value=value.replace("/", "//");
		value=value.replace("_", "/_");
		value=value.replace("%", "/%");
		
		List<Farmers> list = new ArrayList<Farmers>();
		// The value matches as a substring of either the name or its pinyin column.
		Cursor cursor = db.query(TABLE_NAME, null, "status=? and type=? and (name like ? ESCAPE '/' or name_py like ? ESCAPE '/')", 
					new String[]{STATUS,TYPE_FARMERS,"%"+value+"%","%"+value+"%"}, null, null, "customerStatus desc,name_py");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 将Cursor中的数据保存到VO中
				Farmers vo = setVO(cursor);
				list.add(vo);
			}
			cursor.close();
		}
		Message msg = new Message();
		msg.what = GET_FARMER_DATABASE;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	private List<Farmers> getFarmers() {
		List<Farmers> farmers=new ArrayList<Farmers>();
		Cursor cursor = db.query(TABLE_NAME, null, "type=? and status=?",
				new String[]{TYPE_FARMERS,STATUS}, null, null, "customerStatus desc,name_py");
		if(cursor!=null){
			while (cursor.moveToNext()) {
				Farmers vo=setVO(cursor);
				farmers.add(vo);
			}
			cursor.close();
		}
		return farmers;
	}	
	
    /**
     * Returns a list because more than one active row may share a code; no match gives an empty
     * list.
     */
    public List<Farmers> getFarmerByCode(String code){
    	List<Farmers> farmers=new ArrayList<Farmers>();
		Cursor cursor = db.query(TABLE_NAME, null, "code=? and type=? and status=?",
				new String[]{code,TYPE_FARMERS,STATUS}, null, null, "customerStatus desc,name_py");
    	if(cursor!=null){
			while (cursor.moveToNext()) {
				Farmers vo=setVO(cursor);
				farmers.add(vo);
			}
			cursor.close();
		}
    	return farmers;
    }
	
	/**
	 * Maps a dictionary code to its text; an empty code or one not found gives "", and with
	 * several rows the first row's text is used.
	 */
	private String getDictValue(String code){
		if(TextUtils.isEmpty(code)){
			return "";
		}
		
		String text="";
		Cursor cursor = db.query("v30_md_ent_dictionary", null, "code=?", new String[]{code}, null, null, null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				text=cursor.getString(cursor.getColumnIndex("text"));
			}
			cursor.close();
		}
		return text;
	}
	
	/**
	 * Each row costs up to two dictionary lookups and one count query on top of the main query.
	 */
	private Farmers setVO(Cursor cursor){
		Farmers vo=new Farmers();
		vo.setId(cursor.getLong(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_ID)));
		String code=cursor.getString(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_CODE));
		vo.setCode(code);
		vo.setName(cursor.getString(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_NAME)));
		// benchMarking holds a dictionary code; the flag is true only when that code's text is
		// exactly 是.
		vo.setBenchMarking("是".equals(getDictValue(cursor.getString(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_BENCHMARKING)))));
		vo.setFatteningPig(cursor.getString(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_FATAMOUNT)));
		vo.setSow(cursor.getString(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_SOWAMOUNT)));
		//查询拜访记录
		vo.setVisitHistory(String.valueOf(getVisitNumber(code)));
		vo.setCustomerStatus(getDictValue(cursor.getString(cursor.getColumnIndex(AgricultureTBColnum.COLNUM_CUSTOMERSTATUS))));
		return vo;
	}
	
	public int getVisitNumber(String code){
		HLog.i(TAG, "查询历史拜访:"+code);
		// 单引号转义，防止SQL注入
		String safeCode=String.valueOf(code).replace("'", "''");
		String sql="select count(*) from "+TABLE_NAME_HISTORY+" where customer_code='"+safeCode+"'";
		return db.getCounts(sql);
	}
}
