/*
 * Holds a list of IDataJson items and converts it to and from a JSON array in which each element
 * is an object holding one item under the key data_msg_status. Serialising calls each item's
 * getJson, and parsing builds a DataMsgStatus from each element.
 */
package com.ixnofen.push.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHttp {

	public DataHttp(IDataJson dataJson){
		dataJsonList=new ArrayList<IDataJson>();
		dataJsonList.add(dataJson);
	}
	
	/**
	 * The given list is stored by reference, so later addData calls also change the caller's list.
	 */
	public DataHttp(List<IDataJson> dataList){
		this.dataJsonList=dataList;
	}
	
	/**
	 * A null array leaves the list empty rather than failing.
	 */
	public DataHttp(JSONArray jArr) throws JSONException{
		dataJsonList=new ArrayList<IDataJson>();
		JsonArrayToData( jArr);
	}
	
	private final String TAG="DataHttp";
	
	private List<IDataJson> dataJsonList = null;
	
	private final String KEY_DATA_MSG_STATUS = "data_msg_status";
	/**<h1>添加数据到数据结构中</h1> 
	 */
	public void addData(IDataJson dataJson){
		dataJsonList.add(dataJson);
	}
	
	public JSONArray getJsonArr() throws JSONException{
		JSONArray jsonarr=new JSONArray();
		int len=dataJsonList.size();
		for(int i=0; i < len; i++){
			JSONObject json=new JSONObject();
			json.put(KEY_DATA_MSG_STATUS, dataJsonList.get(i).getJson());
			jsonarr.put(json);
		}
		return jsonarr;
	}
	
	public void JsonArrayToData(JSONArray jArr) throws JSONException{
		if(jArr==null){
			return;
		}
		int len=jArr.length();
		for(int i=0; i<len; i++){
			JSONObject json = jArr.getJSONObject(i);
			String strData = "";
			// A missing or null key gives an empty string, which DataMsgStatus treats as no data,
			// leaving all its fields empty.
			if( ! json.isNull(KEY_DATA_MSG_STATUS)){
				strData = json.getString(KEY_DATA_MSG_STATUS);
			}
			dataJsonList.add(new DataMsgStatus(strData));
		}
	}
	public List<IDataJson> getDataStatus() {
		return dataJsonList;
	}
	public void setDataStatus(List<IDataJson> dataStatus) {
		this.dataJsonList = dataStatus;
	}
	
	
}
