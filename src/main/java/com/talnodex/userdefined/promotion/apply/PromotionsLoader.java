/*
 * Gives a screen access to promotion applications through PromotionsDataManager. It reads them
 * from the local database and runs a network sync of their table. The sync outcome goes to the
 * caller's Handler as messages whose what is one of the SYNC_DATA codes. The data field holds the
 * last list read.
 */
package com.talnodex.userdefined.promotion.apply;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.log.HLog;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DESC: 促销申请数据读取
 */
public class PromotionsLoader {

	private static final String TAG = "PromotionsLoader";
	private static final String TABLE_NAME = "ixnofen_promotions_tb";
	private Context context;
	private Activity activity;
	private Handler handler = null;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Message codes the caller's Handler switches on; SUCCESS carries the refreshed list in obj,
	 * and the others carry no payload.
	 */
	public static final int SYNC_DATA_SUCCESS = 0x100010;
	public static final int SYNC_DATA_TIMEOUT = 0x100011;
	public static final int SYNC_DATA_ERROR = 0x100012;
	public static final int SYNC_DATA_NONET = 0x100013;
	public static final int SYNC_DATA_FIRST = 0x100014;
	
	public PromotionsLoader(Context ctx, Activity act, Handler handler) {
		this.context = ctx;
		this.activity = act;
		this.handler = handler;
		data = new ArrayList<HashMap<String,Object>>();
	}
	
	/**
	 * DESC: 从本地数据库直接读取促销申请
	 */
	public ArrayList<HashMap<String, Object>> getPromotionsDataByDb(){
		HLog.d(TAG, "getPromotionsData net begin");
		PromotionsDataManager db = new PromotionsDataManager(context);
		data = db.getSalesData();
		
		HLog.d(TAG, "getPromotionsData end size = "+data.size());
		return data;
	}
	
	/**
	 * DESC: 从网络同步促销申请数据
	 */
	public void syncPromotionsData(){
	
		HLog.d(TAG, "getPromotionsData net begin");

		Message msg = new Message();
		boolean isNet = DeviceTools.isNetworkAvailable(context);
		if (isNet) {
			Synchronization sync = new Synchronization(activity);
			// On success the list is reread through the full getSalesData, so old rows are pruned
			// before it is sent; on failure only the error code is sent.
			sync.syncTables(TABLE_NAME, new SynchronizedListener() {
				@Override
				public void syncSuccess() {
					Message msg = new Message();
					msg.what = SYNC_DATA_SUCCESS;
					msg.obj = new PromotionsDataManager(context).getSalesData();
					handler.sendMessage(msg);
				}
				@Override
				public void syncFailure() {
					Message msg = new Message();
					msg.what = SYNC_DATA_ERROR;
					handler.sendMessage(msg);
					
				}
			});
		} else {
			// Without a network no sync is attempted; a statistics call is recorded and NONET is
			// sent at once.
			Statistics.getSync(context, "2");
			msg.what = SYNC_DATA_NONET;
			handler.sendMessage(msg);
		}
		
		// Logs the size of the data field, not of the list delivered through the Handler.
		HLog.d(TAG, "getPromotionsData end size = "+data.size());
	}
	
	/**
	 * DESC: 获得促销申请的所有状态
	 */
	public String[] getProApplyStates(){
		PromotionsDataManager db = new PromotionsDataManager(context);
		return db.getStates();
	}
	
	/**
	 * DESC: 通过选择的状态来分类查询促销申请
	 */
	public ArrayList<HashMap<String, Object>> getPromotionsData(String state){
		HLog.d(TAG, "getOrderData db state = "+state);
		PromotionsDataManager db = new PromotionsDataManager(context);
		// An empty state means all rows, which also prunes old ones; any other value filters by
		// that state without pruning.
		if("".equals(state)){
			data = db.getSalesData();
		}else{
			data = db.getSalesData(state);
		}
		return data;
	}
	
}
