/*
 * Loads and syncs one customer's visit history, details, contacts and related counts, and hands
 * each result to mHandlerListener as a Message whose what code is one of the constants below. The
 * sync and query entry points run on new threads, so the listener is called off the main thread.
 * The history flow first reads a page from the local v30_visitinfo_history table and then posts to
 * the server. ResponseHandler upserts the returned rows by id and rereads the same page. The
 * customerCode field must be set before these calls, because every query and request reads it.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.cytabex.utils.DeviceTool;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.CustomerRelated;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.dao.VisitHisRecords;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.myachievement.AchievementTools;
import com.talnodex.userdefined.order.OrderDataManager;
import com.talnodex.userdefined.promotion.apply.PromotionsDataManager;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.Tools;
import com.talnodex.util.db.ReflexField;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class VisitInfoHistoryHandler extends BaseHandler{

	/**
	 * Message.what codes for the listener: REFRESH is a fresh newest page, LOADMORE an older page
	 * to append, DB the cached first page, NOMORE an empty server page, NONET no network, and
	 * FAILD any failed or rejected request.
	 */
	public static final int SYNC_VISITINFO_FAILD=0x600010;
	public static final int SYNC_VISITINFO_REFRESH=0x600011;
	public static final int SYNC_VISITINFO_NONET=0x600012;
	public static final int SYNC_VISITINFO_NOMORE=0x600013;
	public static final int SYNC_CUSTOME_INFO=0x600014;
	public static final int SYNC_VISITINFO_LOADMORE=0x600015;
	public static final int SYNC_VISITINFO_DB=0x600016;
	public static final int CUSTOMER_LOC_SUCCCESS=0x600018;
	public static final int SYNC_CUSTOME_CONTACTS=0x600017;
	
	/**
	 * Rows per page, used both in the local query's limit and in the server's pageSize parameter,
	 * so one server page fills one local page.
	 */
	public static final int PAGE_SIZE=10;
	private String customerCode;
	private CustomerHandler mCustomerHandler;
	private SyncDbTools syncTools;
	/**
	 * Avatar display options; each record picks one by its login id's identifier modulo 6, so a
	 * given user always gets the same option.
	 */
	private  List<DisplayImageOptions> mOptions;
	
	/**
	 * what code for the CustomerRelated counts built by getRelatedInfo.
	 */
	public static final int GET_RELATED_COUNT=258;
	
	public VisitInfoHistoryHandler(Context context) {
		super(context);
		mCustomerHandler=new CustomerHandler(context);
		syncTools = new SyncDbTools(mContext);
		mOptions=ImageOptionsFactory.getMessageHeadOptions(7);
	}

	public String getCustomerCode() {
		return customerCode;
	}
	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
	
	/**
	 * Reads up to PAGE_SIZE history rows for customerCode, newest id first. With ten rows per
	 * page, the first call returns the ten newest rows; passing the smallest id among them as
	 * preId returns the next ten older ones. An empty list means no local rows remain below preId.
	 */
	public List<VisitHisRecords> queryVisitHistoryByCode(String preId){
		List<VisitHisRecords> reqList = new ArrayList<VisitHisRecords>();
		Cursor cursor;
		// A null preId and an empty preId both mean the first page, which is what
		// queryInfoHistory's "" relies on.
		if(preId!=null&&!TextUtils.isEmpty(preId)){
			cursor=mDbOperator.query("v30_visitinfo_history", null, "customerCode=? and id < ?", new String[]{customerCode,preId},null,
					null, "id desc limit "
							+ PAGE_SIZE + " offset 0");
		}else{
			cursor=mDbOperator.query("v30_visitinfo_history", null, "customerCode=?", new String[]{customerCode},null,
					null, "id desc limit "
							+ PAGE_SIZE + " offset 0");
		}
		while(cursor.moveToNext()){
			VisitHisRecords reqRecords=new VisitHisRecords();
			reqRecords.setId(cursor.getString(cursor.getColumnIndex("id")));
			reqRecords.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
			reqRecords.setCustomerCode(cursor.getString(cursor.getColumnIndex("customerCode")));
			reqRecords.setCreateon(cursor.getString(cursor.getColumnIndex("createon")));
			reqRecords.setReqContent(cursor.getString(cursor.getColumnIndex("reqContent")));
			reqRecords.setEmployeeName(cursor.getString(cursor.getColumnIndex("employeeName")));
			reqRecords.setPreId(cursor.getString(cursor.getColumnIndex("preId")));
			// The deviceId column holds the author's login id, which is used both for the avatar
			// lookup and for choosing the icon option.
			String loginId= cursor.getString(cursor.getColumnIndex("deviceId"));
			reqRecords.setDeviceId(loginId);
			reqRecords.setHeadUrl(getHeadIcon(loginId));
			reqRecords.setiConOption(mOptions.get(ImTools.getIdentifier(loginId)%6));
			reqList.add(reqRecords);
		}
		if(cursor != null){
			cursor.close();
		}
		return reqList;
	}
	
	/*
	 * 获取头像地址
	 */
	private String getHeadIcon(String loginId) {
		// Stays empty when the login id has no stored IM friend, so callers get "" rather than
		// null.
		String headurl="";
		new IMFriend();
		IMFriend.IMFriendDao dao = new IMFriend.IMFriendDao(mContext);
		IMFriend userInfo = dao.getFriendByLoginId(loginId);
		if (userInfo != null) {
			headurl = SplashUtils.getImageUrl(userInfo.getHeadUrl());
		}
		return headurl;
	}
	
	
	
	/**
	 * Downloads the customer's contacts on a worker thread. Without a network nothing is sent and
	 * the listener gets no message. The JSON request travels in the downlinkReqStr form field, and
	 * CusContactsResponseHandler stores the result.
	 */
	public void syncCustomerContacts(){
		new Thread(){
			public void run() {
				
				if (DeviceTool.isNetworkAvailable(mContext)) {
					AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
					JSONObject json = new JSONObject();
					try {
						json.put("type", "v40SyncCuscontacts");
						json.put("deviceId", PersistentSharedConfig
								.getUserId(mContext));
						// No update time is tracked here, because the response handler replaces
						// the customer's whole contact set.
						json.put("lastUpdateTime", "");
						json.put("customerCode", customerCode);
						json.put("isNewContactType", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("downlinkReqStr", json.toString());
					httpClient.post(mContext, Config
							.getDownlinkUrl(),
							params, new CusContactsResponseHandler());
				}
				
			};
		}.start();
	}
	
	/**
	 * Gathers four counts for the customer on a worker thread and sends them together in one
	 * CustomerRelated as GET_RELATED_COUNT.
	 */
	public void getRelatedInfo(){
		new Thread(){

			@Override
			public void run() {
				CustomerRelated related=new CustomerRelated();
				related.setVpSum(getVisitPlanSum());
				related.setContactsSum(getContacts());
				related.setOrderSum(getOrderSum());
				related.setProSum(getProSum());
				Message msg = new Message();
				msg.what = GET_RELATED_COUNT;
				msg.obj =related;
				if(mHandlerListener!=null){
					mHandlerListener.onHandlerListener(msg);
				}
			}
			
		}.start();
	}
	
	private int getVisitPlanSum() {//获取拜访计划总数
		int count = 0;
		long planDate = DeviceTools.getTodayMills();
		Cursor visitPlanCursor;
		// Counts plans whose planDate is later than today's milliseconds value and whose
		// customerCodes text contains the code, using a LIKE substring match.
		visitPlanCursor = mDbOperator.query("v30_visitplan_tb",
				null, "planDate>? "+"and customerCodes like ?", new String[] {String.valueOf(planDate),
						"%" + customerCode + "%" }, null, null, null);

		if (visitPlanCursor != null) {
			count = visitPlanCursor.getCount();
			visitPlanCursor.close();
		}

		return count;
	}
	
	private int getContacts(){
		
		return mCustomerHandler.queryV40Contacts(customerCode).length();
	}
	
	private int getOrderSum() {//获取订单总数
		OrderDataManager  orderManager=new OrderDataManager(mContext);
		return orderManager.getOrderCount(customerCode);
	}
	private int getProSum(){//获取申请总数
		PromotionsDataManager  proManager=new PromotionsDataManager(mContext);
		return proManager.getProCount(customerCode);
	}
	
	/**
	 * Sends the locally stored customer info at once as SYNC_CUSTOME_INFO. If online, it then
	 * requests fresh details, and CusInfoResponseHandler saves them and sends the same code again,
	 * so the listener may get two messages.
	 */
	public void syncCustomerBaseInfo(){
		new Thread(){
			
			public void run() {
				String info = mCustomerHandler.queryCustomeInfo(customerCode);
				Message msg = new Message();
				msg.what = SYNC_CUSTOME_INFO;
				msg.obj = info;
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(msg);
				}

				if (DeviceTool.isNetworkAvailable(mContext)) {
					AsyncHttpClient httpClient = SOSApplication
							.getGlobalHttpClient();
					RequestParams params = new RequestParams();
					params.put("deviceId",
							PersistentSharedConfig.getUserId(mContext));
					params.put("customerCode", customerCode);
					httpClient.post(mContext, Config.getCustomerDetailUrl(),
							params, new CusInfoResponseHandler());
				}
			};
		}.start();
	}

	/**
	 * Runs on the caller's thread. It saves the new coordinate and location text on the local
	 * customer row, marks the row as labelled and records an achievement, then hands the request
	 * to UploadUtils.asyncUpload.
	 */
	public void uploadCustomerCoordinate(VisitCustomer visitCustomer){
		ContentValues cv = new ContentValues();
		cv.put("coordinate", visitCustomer.getCustomer().getCoordinate());
		cv.put("loc_desc", visitCustomer.getCustomer().getLocDesc());
		cv.put("is_label", "1");
		mCustomerHandler.updateCustomerByCode(cv, visitCustomer.getCustomer().getCode());
		AchievementTools.addLocateCustomer(mContext);
		RequestParams requestParams = new RequestParams();
		requestParams.put("deviceId",
		  PersistentSharedConfig.getUserId(mContext));
		requestParams.put("customerCode", visitCustomer.getCustomer().getCode());
		// The two coordinate parts are swapped before upload, so "30.1,120.2" is sent as
		// "120.2,30.1". Anything that does not split into exactly two parts is sent as an empty
		// location.
		String[] location = visitCustomer.getCustomer().getCoordinate().split(",");
		if(location.length == 2){
			requestParams.put("location", location[1] + "," + location[0]);
		}else{
			requestParams.put("location", "");
		}
		requestParams.put("locDesc", visitCustomer.getCustomer().getLocDesc());
		UploadUtils uploadUtils = new UploadUtils(mContext);
		uploadUtils.asyncUpload(Config.getCustomerPoiNew(), "common",
		  requestParams);
	}
	
	/**
	 * Requests one page of history older than preId, or the newest page when preId is empty. The
	 * ResponseHandler keeps preId so it can tell a refresh from a load-more. Without a network
	 * only SYNC_VISITINFO_NONET is sent.
	 */
	public void syncVisitInfoHistory(final String preId){
		new Thread(){
			@Override
			public void run() {
				if (DeviceTool.isNetworkAvailable(mContext)) {
					AsyncHttpClient httpClient = SOSApplication
							.getGlobalHttpClient();
					RequestParams params = new RequestParams();
					params.put("deviceId",
							PersistentSharedConfig.getUserId(mContext));
					params.put("customerCode", customerCode);
					params.put("preId", preId);
					params.put("pageSize", PAGE_SIZE);
					params.put("conFlag", 1);
					httpClient.post(mContext, Config
							.getCustomerVisitUrl(),
							params, new ResponseHandler(preId));
				} else {
					Message msg = new Message();
					msg.what = SYNC_VISITINFO_NONET;
					if (mHandlerListener != null) {
						mHandlerListener.onHandlerListener(msg);
					}
				}
				
			}
		}.start();
		
	}
	
	/**
	 * Shows cached rows first as SYNC_VISITINFO_DB, then asks the server for the newest page;
	 * syncVisitInfoHistory starts a further thread for that request.
	 */
	public void queryInfoHistory(){
		new Thread() {
		
			public void run() {
				Message msg = new Message();
				msg.what = SYNC_VISITINFO_DB;
				msg.obj = queryVisitHistoryByCode("");
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(msg);
				}
				syncVisitInfoHistory("");
			}
		}.start();
	}
	/**
	 * Serves an older page from the database whenever any rows exist below preId. It asks the
	 * server only when the local table has none, so a partly filled local page is not topped up
	 * from the server.
	 */
	public void loadMoreInfoHistory(final String preId){
		new Thread() {
		
			public void run() {
				List<VisitHisRecords>  reqList=queryVisitHistoryByCode(preId);
				if (reqList.size() > 0) {
					Message msg = new Message();
					msg.what = SYNC_VISITINFO_LOADMORE;
					msg.obj = reqList;
					if (mHandlerListener != null) {
						mHandlerListener.onHandlerListener(msg);
					}
				} else {
					syncVisitInfoHistory(preId);
				}
			}
		}.start();
	}
	
	/**
	 * Handles a history page response. On result "0" with data it upserts each row and answers
	 * with the reread local page. An empty data array gives SYNC_VISITINFO_NOMORE, and anything
	 * else, including an empty body or bad JSON, gives SYNC_VISITINFO_FAILD.
	 */
	class ResponseHandler extends TalnodexHttpResponseHandler {
        private String mPreId;
		
		public ResponseHandler(String preId) {
			super();
			this.mPreId = preId;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Message msg = new Message();
			msg.what = SYNC_VISITINFO_FAILD;
			if (mHandlerListener != null) {
				mHandlerListener.onHandlerListener(msg);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Message msg = new Message();
			if ("".equals(responseString)) {
				msg.what = SYNC_VISITINFO_FAILD;
			} else {
				try {
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.get("result").toString().equals("0")) {
						JSONArray jsonarr = jsonobj.getJSONArray("data");
						if (jsonarr.length() > 0) {
							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject json = jsonarr.getJSONObject(i);
								dealContentValue(assembleContentValues(json));
							}
							// A non-empty preId marks a load-more request, so the message code
							// matches what the caller is appending to.
							if(mPreId!=null&&!TextUtils.isEmpty(mPreId)){
								msg.what = SYNC_VISITINFO_LOADMORE;
							}else{
								msg.what = SYNC_VISITINFO_REFRESH;
							}
							// Rereading from the database returns the merged rows with the local
							// query's order and limit, not the raw server page.
							msg.obj=queryVisitHistoryByCode(mPreId);
						} else {
							msg.what = SYNC_VISITINFO_NOMORE;
						}
					} else {
						msg.what = SYNC_VISITINFO_FAILD;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = SYNC_VISITINFO_FAILD;
				}
			}
			if (mHandlerListener != null) {
				mHandlerListener.onHandlerListener(msg);
			}
		}

		 
		/**
		 * Copies every top-level key into ContentValues as a string, so the JSON keys are used
		 * directly as column names of the history table.
		 */
		private ContentValues assembleContentValues(JSONObject json) {
			ContentValues cv = new ContentValues();
			Iterator keys = json.keys();
		 
			String key;

			while (keys.hasNext()) {
				key = (String) keys.next();
				try {

					cv.put(key, json.get(key).toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return cv;
		}

		/**
		 * Upserts by id: a row with the same id is updated, otherwise a new one is inserted. A row
		 * without an id is skipped, so repeated syncs of the same record do not add duplicates.
		 */
		private void dealContentValue(ContentValues cv) {
			Object idValue = cv.get("id");
			String id = idValue == null ? null : idValue.toString();
			if (id != null && !"".equals(id)) {
				Cursor cursor = mDbOperator.query("v30_visitinfo_history",
						null, "id=?",
						new String[] { id }, null, null, null);
				if (cursor.getCount() > 0) {
					mDbOperator.updateSql("v30_visitinfo_history", cv,
							"id=?",
							new String[] { id });
				} else {
					mDbOperator.insertSql("v30_visitinfo_history", null, cv);
				}
				cursor.close();

			}
		}

	}

	/**
	 * Stores the raw customer detail response text and forwards it unchanged to the listener;
	 * failures are only printed.
	 */
	class CusInfoResponseHandler extends TalnodexHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			System.out.println("responseString ============ " + responseString);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			System.out.println("responseString ============ " + responseString);
			Message msg = new Message();
			msg.obj = responseString;
			msg.what = SYNC_CUSTOME_INFO;
			dealContentValue(responseString);
			if (mHandlerListener != null) {
				mHandlerListener.onHandlerListener(msg);
			}
		}

		private void dealContentValue(String responseString) {
			ContentValues cv = new ContentValues();
			// The whole response body is kept unparsed in the info column of the row for the
			// current customerCode.
			cv.put("info", responseString);
			mCustomerHandler.updateCustomerByCode(cv, customerCode);
		}
	}

	/**
	 * Replaces the customer's contacts with the server list. A failure sends nothing. A success
	 * always ends with SYNC_CUSTOME_CONTACTS carrying the local contacts, even when the JSON could
	 * not be parsed.
	 */
	class CusContactsResponseHandler extends TalnodexHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			try {
				JSONObject jsonObj = new JSONObject(responseString);
				if (jsonObj.has("result")) {
					if (jsonObj.get("result").toString().equals("0")) {
						JSONArray jsonarr = jsonObj.getJSONArray("data");
						
						// All rows are converted before anything is deleted, so a JSON error while
						// reading the array leaves the old contacts in place.
						ContentValues[] cvs = new ContentValues[jsonarr.length()];
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject json = jsonarr.getJSONObject(i);
							cvs[i] = assembleContentValues(json);
						}
						// Old contacts for this customer are deleted even when the server list is
						// empty, which leaves the customer with none.
						mDbOperator.deleteSql("v30_md_contacts", "code=?",
								new String[] { customerCode });
						if (jsonarr.length() > 0) {
							dealContentValue(cvs);
						}
						// If contactJsonContent is missing, the JSONException skips this update,
						// but the contact rows above have already been replaced.
						JSONArray jarr = jsonObj
								.getJSONArray("contactJsonContent");
						mCustomerHandler.updateJsonContactByCode(jarr.toString(), customerCode);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj=mCustomerHandler.queryV40Contacts(customerCode);
			msg.what = SYNC_CUSTOME_CONTACTS;
			if (mHandlerListener != null) {
				mHandlerListener.onHandlerListener(msg);
			}
		}
		
		
		/**
		 * Maps each JSON key to a contacts column through ReflexField. Keys with no mapped column
		 * are dropped.
		 */
		private ContentValues assembleContentValues(JSONObject json) {
			ContentValues cv = new ContentValues();
			Iterator keys = json.keys();
			String key;
			String colnum;
			while (keys.hasNext()) {
				key = (String) keys.next();
				try {
					colnum = ReflexField.getInstance().getField("v30_md_contacts", key);
					if (colnum != null) {
						cv.put(colnum, json.get(key).toString());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return cv;
		}

		/**
		 * Each row gets a new id from Tools.unique before insertion, so server rows are stored as
		 * new records after the delete.
		 */
		private void dealContentValue(ContentValues[] cvs) {
			 
			for (ContentValues cv : cvs) {
				cv.put("id",
						Tools.unique(mContext));
				mDbOperator.insertSql("v30_md_contacts", null, cv);
			}

		}
	}
	
}
