/*
 * Holds one message status report as four strings (device ID, status, code and type) and converts
 * it to and from a JSON object keyed device_id, msg_status, msg_code and msg_type. DataHttp builds
 * these when parsing a response array.
 */
package com.ixnofen.push.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMsgStatus implements IDataJson{

	/**
	 * Parsing errors from jsonToData propagate as JSONException, so a malformed string fails
	 * construction.
	 */
	public DataMsgStatus(String strJson) throws JSONException{
		jsonToData( strJson);
	}
	
	public DataMsgStatus(String deviceId, String msgStatus, String msgCode, String msgType){
		this.deviceId=deviceId;
		this.msgStatus=msgStatus;
		this.msgCode=msgCode;
		this.msgType=msgType;
	}
	
	private final String TAG="DataMsgStatus";
	
	private final String KEY_DEVICE_ID="device_id";
	private final String KEY_MSG_STATUS="msg_status";
	private final String KEY_MSG_CODE="msg_code";
	private final String KEY_MSG_TYPE="msg_type";
	
	private String deviceId="";
	private String msgStatus="";
	private String msgCode="";
	private String msgType="";
	
	private void jsonToData(String strJson) throws JSONException{
		// Null or empty input leaves every field at its initial empty string instead of throwing.
		if(strJson==null || "".equals(strJson)){
			return;
		}
		JSONObject jsonOb=new JSONObject(strJson);
		// getString throws if any of the four keys is absent, so a partial object makes
		// construction fail.
		this.deviceId=jsonOb.getString(KEY_DEVICE_ID);
		this.msgStatus=jsonOb.getString(KEY_MSG_STATUS);
		this.msgCode=jsonOb.getString(KEY_MSG_CODE);
		this.msgType=jsonOb.getString(KEY_MSG_TYPE);
	}
	
	
	@Override
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_DEVICE_ID, deviceId);
		json.put(KEY_MSG_STATUS, msgStatus);
		json.put(KEY_MSG_CODE, msgCode);
		json.put(KEY_MSG_TYPE, msgType);
		return json;
	}


	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
