/*
 * Stores push data as JSON text in app-private files through Tools and reads it back. Each data
 * kind has its own fixed file name. HTTP data is merged: the new records come first, then the
 * entries already cached are added after them. The result overwrites the file. Topic data simply
 * overwrites its file. The readers return null when the file is missing or its JSON cannot be
 * parsed, and default topics come from the bundled asset instead.
 */
package com.ixnofen.push.util;

import android.content.Context;

import com.ixnofen.push.data.DataHttp;
import com.ixnofen.push.data.DataTopics;
import com.ixnofen.push.data.IDataJson;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheTools {
	private final String TAG = "CacheTools";

	public CacheTools() {
		
	}
	
	/**
	 * 将数据与已缓存的数据合并后保存
	 * @param context
	 * @param data
	 */
	public static void saveHttpCache(Context context, DataHttp data) {
		if(data != null){
			String oldCache = Tools.loadFile(context, "Push_cached_http");
			try {
				DataHttp sendDataTotal;
				try {
					// The new data is rebuilt from its own JSON array so the old entries can be
					// added to this copy instead of to the caller's object.
					sendDataTotal = new DataHttp(data.getJsonArr());
				} catch (JSONException e1) {
					e1.printStackTrace();
					return ;
				}
				// A missing (null) or empty cache leaves only the new data to be written.
				if(oldCache == null || "".equals(oldCache)){
				}else{
					DataHttp oldDataTmp = new DataHttp(new JSONArray(oldCache));
					int countOldData = oldDataTmp.getDataStatus().size();
					for(int i = 0; i < countOldData; i++){
						IDataJson dataTmp = oldDataTmp.getDataStatus().get(i);
						// Each cached entry is passed through addData, so the saved array holds
						// the new records followed by the old ones.
						sendDataTotal.addData(dataTmp);
					}
				}
				String sendDataTotalStr = sendDataTotal.getJsonArr().toString();
				// saveFileCover deletes the file before writing, so the merged text replaces the
				// old cache completely.
				Tools.saveFileCover(context, sendDataTotalStr, "Push_cached_http");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ;
		}
	}
	public static DataHttp getHttpCache(Context context){
		DataHttp result;
		String jsonArrStr = Tools.loadFile(context, "Push_cached_http");
		// loadFile gives null when the file cannot be opened. An empty file gives "", which the
		// JSONArray constructor rejects, so this method also returns null.
		if(jsonArrStr == null){
			return null;
		}
		try {
			JSONArray jsonArr = new JSONArray(jsonArrStr);
			result = new DataHttp(jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static void saveTopicsCache(Context context, String[] topicNames, int[] QoSs){
		DataTopics topics;
		try {
			topics = new DataTopics(topicNames, QoSs);
			// The topics are written as JSON text, which getTopicsCache parses back with the
			// DataTopics string constructor.
			String topicBytes = topics.getJson().toString();
			Tools.saveFileCover(context, topicBytes, "Push_cached_topics");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
	public static DataTopics getTopicsCache(Context context){
		DataTopics result;
		String topicCache = Tools.loadFile(context, "Push_cached_topics");
		if(topicCache == null){
			return null;
		}
		try {
			result = new DataTopics(topicCache);
		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	public static DataTopics getTopicsDefault(Context context){
		String topicJsonStr = Tools.getAssetsFile(context, "pushConfigs.txt");
		DataTopics t;
		try {
			t = new DataTopics(topicJsonStr);
		} catch (JSONException e) {
			t = null;
			e.printStackTrace();
		}
		return t;
	}

}
