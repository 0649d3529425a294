/*
 * Builds the JSON payload for uploading one database row, and adds a visit code to an existing
 * request body. uploadString gets a helper from the table name and row id, and that helper reads
 * the database through an UploadDataManager. dealVisitRequestData edits a JSON string it is given.
 */
package com.talnodex.userdefined.upload;

import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.userdefined.uphelper.JsonHelperFactory;
import com.talnodex.userdefined.uphelper.UpHelper;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

public class UpLoadControler {
	public static final String TAG = "UpLoadControler";

	public static String uploadString(String tableName,long _id, Context context){

		UpHelper upHelper = JsonHelperFactory.create(tableName,_id);

		UploadDataManager manager = new UploadDataManager(context);
		String json = upHelper.makeJson(manager);
		HLog.i(TAG,"uploadString:"+json);
		return json;
		
	}
	
	/**
	 * Returns requestData unchanged when it cannot be parsed or when its "data" member is not a
	 * JSON object, because getJSONObject then throws into the catch.
	 */
	public static String dealVisitRequestData(String requestData,String contentValue){
		try{
			JSONObject all = new JSONObject(requestData);
			if(all.has("data")){
				JSONObject data = all.getJSONObject("data");
				data.put("visit_code", contentValue);
				all.put("data",data);
			}
			return all.toString();
		}catch(JSONException e){
			e.printStackTrace();
			return requestData;
		}
	}
}
