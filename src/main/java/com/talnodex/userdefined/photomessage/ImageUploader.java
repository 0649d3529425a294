/*
 * Builds and sends one multipart upload for a stored photo message. When the request is saved, it
 * records the upload as an operator record and forwards a reduced copy to the IM group. upload()
 * reads the message header and its detail rows through InfoDataManager, assembles the JSON and
 * file list, and starts an async upload. UploadUtils later calls onRequestSaved, which relies on
 * paramsData having been set by upload().
 */
package com.talnodex.userdefined.photomessage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.http.RequestParams;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.user.UserInfo;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader implements UploadUtils.OnRequestSavedListener {

	private Context context;
	/**
	 * Row id of the message in the header table, also used as photo_msg_id to find its detail
	 * rows.
	 */
	private long id;
	private String content;
	public  MyOperatorRecordHandler operatorHandler = null;
	private InfoDataManager db;
	/**
	 * Serialized request JSON; written by upload() and read again by dealOperatorRecord() when the
	 * save callback fires.
	 */
	private String paramsData;
	public static final String TAG = "UploadImageThread";

	public ImageUploader(Context ctx, long _id, String content) {
		this.context = ctx;
		this.id = _id;
		this.content = content;
		this.operatorHandler = new MyOperatorRecordHandler(context);
	}

	@SuppressLint("NewApi")
	public void upload() {
		// Stays true only if every detail row has a non-empty category; e.g. three photos where
		// one lacks a category leave it false, and no record is made.
		boolean isRecords = true;
		db = new InfoDataManager(context);
		JSONObject reqJson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONArray filearray = new JSONArray();
		ArrayList<Map<String, Object>> list = db.getMsgDl(id);
		// Filled in the same order as filearray, so the i-th file path matches the i-th JSON
		// entry.
		String[] filenames = new String[list.size()];
		try {
			reqJson.put("type", "photograph");
			dataJson.put("deviceId", PersistentSharedConfig.getUserId(context));
			String code = db.getPhotoCode(id);
			dataJson.put("customer_code", code);
			String name = db.getPhotoName(id);
			dataJson.put("customer_name", name);
			dataJson.put("renderTime", DateTool.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject fileJson = new JSONObject();
					fileJson.put("name", list.get(i).get("picName").toString());
					fileJson.put("category", list.get(i).get("category").toString());
					if(list.get(i).get("category").toString().isEmpty()){
						isRecords = false;
					}
					fileJson.put("categoryName", list.get(i).get("categoryName").toString());
					fileJson.put("description", list.get(i).get("description").toString());
					filearray.put(fileJson);
					filenames[i] = list.get(i).get("picPath").toString();
				}
			}
			dataJson.put("files", filearray);
			reqJson.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so whatever was put before the failure is still sent.
		paramsData = reqJson.toString();
        RequestParams requestParams = new RequestParams("uplinkStr", paramsData);
        requestParams.putFiles(filenames);
        requestParams.setUseMultipart(true);
		final UploadUtils uploadUtils = new UploadUtils(context);
		// Without the listener the upload still runs, but onRequestSaved never fires and no
		// operator record or IM message is produced.
		if (isRecords == true) {
			uploadUtils.setOnSavedListener(this);
		}
		uploadUtils.asyncUpload(Config.getUplinkUrl(), "54", requestParams);
	}
	/**
	 * Saves an operator record with status -1 and function type 54, storing paramsData as its
	 * request data, then sends the trimmed JSON from changeRequestData to the IM group.
	 */
	private void dealOperatorRecord(String content, long recordsId, String requestData) {
		MyOperatorRecord vo = new MyOperatorRecord();
		vo.setContent(content);
		vo.setCreatetime(String.valueOf(new Date().getTime()));
		vo.setStatus("-1");
		vo.setRequestData(paramsData);
		vo.setRecordsId(String.valueOf(recordsId));
		vo.setType("2");
		vo.setFunctionType("54");
		operatorHandler.insertOperRecords(vo);
		IMMessageInfo messageInfo = new IMMessageInfo();
		messageInfo.setDataType("json");
		messageInfo.setFunctionType("54");
		messageInfo.setReqContent(changeRequestData(paramsData));
		operatorHandler.sendInfoToIMGroup(messageInfo);
	}
	/**
	 * Keeps only renderTime, the customer fields and deviceId, plus per file the description, the
	 * category name and a photo path built from the user's enterprise picture path; a
	 * JSONException returns whatever was added so far.
	 */
	private String changeRequestData(String requestData){
		UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(context);
		UserInfo info = dao.getUserInfoByAccount(PersistentSharedConfig.getUserId(context));
		String entPicPath = "";
		// If no user matches the stored id, photo paths are built from an empty base.
		if(info != null){
			entPicPath = info.getEntPicPath();
		}
		JSONObject data = new JSONObject(); 
		try {
			JSONObject dataJson = new JSONObject(requestData).getJSONObject("data");
			data.put("renderTime",dataJson.get("renderTime").toString());
			data.put("customer_name",dataJson.get("customer_name").toString());
			data.put("customer_code",dataJson.get("customer_code").toString());
			data.put("deviceId",dataJson.get("deviceId").toString());
			JSONArray filearray = dataJson.getJSONArray("files");
            JSONArray ReqContent = new JSONArray();
			for(int i = 0;i<filearray.length();i++){
				JSONObject fileJson = filearray.getJSONObject(i);
				JSONObject content = new JSONObject();
				content.put("description", fileJson.get("description"));
				content.put("photoPath", CardDetailView.transformationPhotoPath(entPicPath, fileJson.get("name").toString()));
				content.put("typeName",  fileJson.get("categoryName"));
				ReqContent.put(content);
			}
			data.put("ReqContent",ReqContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}
	@Override
	public void onRequestSaved(int id, String function, String rawRequestData) {
		dealOperatorRecord(this.content, id,rawRequestData);
	}
}
