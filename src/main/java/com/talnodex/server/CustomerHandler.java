/*
 * Serves customer data from the local v30_md_customer table. The code, name, sign-time and paged
 * lookups all map rows through setVO, which also pulls contacts, a dictionary-mapped type and
 * visit statistics from the helper handlers built in the constructor. Most queries return only
 * rows with status '0'. updateCustomerByCode(Customer) toggles the sign state and, when the new
 * state is "0", bumps visit statistics and awards points. queryV40Contacts prefers the JSON stored
 * on the customer row and falls back to the contacts table, while uploadV40Contact sends contacts
 * to the server and logs an operator record once the request is saved.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.CusContacts;
import com.talnodex.dao.Customer;
import com.talnodex.dao.CustomerVisitInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.http.RequestParams;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerHandler extends BaseHandler {

	/**
	 * The helper handlers share this handler's context and supply the per-row contacts, visit
	 * statistics and dictionary values that setVO attaches.
	 */
	private CustomerVisitInfoHandler mVisitInfo = null;
	private CustomerContactsHandler mContacts = null;

	private DictionariesHandler mDicHandler = null;

	public CustomerHandler(Context context) {
		super(context);
		mVisitInfo = new CustomerVisitInfoHandler(context);
		mContacts = new CustomerContactsHandler(context);
		mDicHandler = new DictionariesHandler(context);
	}

	/**
	 * Returns the raw info column of the row with this code, whatever its status, or "" when no
	 * row matches.
	 */
	public String queryCustomeInfo(String code) {
		String info = "";
		Cursor cursor = mDbOperator.query("v30_md_customer", null, "code=?", new String[] { code },null, null, null);
		if (cursor.moveToFirst()) {
			info = cursor.getString(cursor.getColumnIndex("info"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}

	/**
	 * Returns null when no active row has this code.
	 */
	public Customer queryCustome(String code) {
		Customer customer = null;
		Cursor cursor = mDbOperator.query("v30_md_customer", null, "code=? and status='0'", new String[] { code }, null, null, null);
		if (cursor.moveToFirst()) {
			customer = setVO(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return customer;
	}
	
	/**
	 * Builds one placeholder per code, so ["A","B"] gives "(code=? or code=?) and status='0'". A
	 * null or empty list returns null rather than an empty list, and the result order is whatever
	 * the query yields.
	 */
	public List<Customer> queryCustomeList(List<String> codeList){
		List<Customer> cusList=null;
		if(codeList!=null && codeList.size()!=0){
			cusList = new ArrayList<Customer>();
			String[] selectionArgs = new String[codeList.size()];
			String selection = "(";
			for (int i = 0; i < selectionArgs.length; i++) {
				selectionArgs[i]=codeList.get(i);
				if(i==selectionArgs.length-1){
					selection += "code=?";
				}else{
					selection += "code=? or ";
				}
			}
			selection+=")"+" and status='0'";
			Cursor cursor = mDbOperator.query("v30_md_customer", null, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				Customer customer = setVO(cursor);
				cusList.add(customer);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return cusList;
	}
	
	/**
	 * Runs queryCustomeList on a new thread and passes its result, which may be null, to the
	 * listener on that same thread.
	 */
	public void getCustomer(final List<String> codeList){
		new Thread(){
			public void run(){
				List<Customer> list = queryCustomeList(codeList);
				if(mHandlerListener!=null){
					mHandlerListener.onHandlerListener(list);
				}
			};
		}.start();
	}

	/**
	 * Pages hold ten rows and pageNo starts at 1, so pageNo 3 gives offset 20. The limit clause is
	 * appended to the orderBy argument after name_py, and the same pattern fills both the name and
	 * name_py placeholders.
	 */
	public ArrayList<Customer> queryCustomerByName(String name, int pageNo) {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		Cursor cursor = mDbOperator.query(
				"v30_md_customer", null,
				"(name like ? or name_py like ?) and status='0'",
				new String[] { "%" + name + "%", "%" + name + "%" }, null,
				null, " name_py limit 10 offset " + (pageNo - 1) * 10);
		while (cursor.moveToNext()) {
			customers.add(setVO(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return customers;
	}

	/**
	 * Returns active customers whose signTime equals this exact value and whose signType is '0',
	 * sorted by name_py.
	 */
	public List<Customer> queryCustomerBySignTime(String signTime) {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		Cursor cursor = mDbOperator.query("v30_md_customer",
				null,
				"signTime=? and status='0' and signType='0'",
				new String[] { signTime },
				null, null, "name_py");
		while (cursor.moveToNext()) {
			customers.add(setVO(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return customers;
	}

	/**
	 * Uses the same ten-row paging as queryCustomerByName. A pageNo below 1 returns an empty list
	 * without querying.
	 */
	public List<Customer> queryCustomerByPage(int pageNo) {
		List<Customer> customers = new ArrayList<Customer>();
		if (pageNo >= 1) {
			String sql = "select * from " + "v30_md_customer"
					+ " where status='0' order by name_py" + " limit 10 offset "
					+ (pageNo - 1) * 10; 
			Cursor cursor = mDbOperator.query(sql);
			while (cursor.moveToNext()) {
				customers.add(setVO(cursor));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return customers;
	}

	/**
	 * The orderby text goes straight into the ORDER BY clause; null leaves the order to the query.
	 */
	public List<Customer> queryCustomer(String orderby) {
		List<Customer> customers = new ArrayList<Customer>();
		Cursor cursor = mDbOperator.query("v30_md_customer", null, "status='0'", null, null, null, orderby);
		while (cursor.moveToNext()) {
			customers.add(setVO(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return customers;
	}

	/**
	 * Maps the current row without moving the cursor. Besides reading columns, it runs a
	 * dictionary lookup for cust_type and two further queries for contacts and visit info, so each
	 * mapped row costs extra database reads.
	 */
	Customer setVO(Cursor cursor) {
		Customer customer = new Customer();
		customer.setCode(cursor.getString(cursor.getColumnIndex("code")));
		customer.setName(cursor.getString(cursor.getColumnIndex("name")));
		customer.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		customer.setVisitStatus(cursor.getString(cursor.getColumnIndex("signType")));//签到状态
		customer.setTarget(cursor.getString(cursor.getColumnIndex("target")));//目标
		customer.setCoordinate(cursor.getString(cursor.getColumnIndex("coordinate")));//经纬度
		customer.setIcon(cursor.getString(cursor.getColumnIndex("cus_pic")));
		customer.setCusType(mDicHandler.getDictValue(cursor.getString(cursor.getColumnIndex("cust_type"))));
		// The target column fills both target and cusLevels.
		customer.setCusLevels(cursor.getString(cursor.getColumnIndex("target")));
		customer.setRemarks(cursor.getString(cursor.getColumnIndex("description")));
		customer.setContactsList(getCustomerContacts(cursor.getString(cursor.getColumnIndex("code"))));
		customer.setSignTIme(cursor.getString(cursor.getColumnIndex("signTime")));
		customer.setIsLabel(cursor.getString(cursor.getColumnIndex("is_label")));
		customer.setLocDesc(cursor.getString(cursor.getColumnIndex("loc_desc")));
		CustomerVisitInfo info = getCustomerVisitInfo(cursor.getString(cursor.getColumnIndex("code")));
		if(info == null){
			customer.setVisitCount(0);
			customer.setRecentlyVisitTime("");
		}else{
			customer.setVisitCount(info.getVisitCount());
			customer.setRecentlyVisitTime(info.getRecentlyVisitTime());
		}
		return customer;
	}

	private CustomerVisitInfo getCustomerVisitInfo(String code) {
		return mVisitInfo.queryVisitInfoByCode(code);
	}

	public ArrayList<CusContacts> getCustomerContacts(String code) {
		return mContacts.queryVisitInfoByCode(code);
	}

	/**
	 * Returns the first row with this signType regardless of status, or null when none matches.
	 */
	public Customer queryCustomerVisitStatus(String signType) {
		Customer customer = null;
		Cursor cursor = mDbOperator.query("v30_md_customer", null, "signType=?", new String[] { signType }, null, null, null);
		if (cursor.moveToFirst()) {
			customer = setVO(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return customer;
	}
	
	/**
	 * Writes only the columns present in cv to the row with this code; the other columns keep
	 * their values.
	 */
	public void updateCustomerByCode(ContentValues cv,String code){
		mDbOperator.updateSql("v30_md_customer", cv, "code=?", new String[]{code});
	}
	
	public void updateCustomerInfoByCode(String picPath,String desc,String code){
		ContentValues cv = new ContentValues();
		cv.put("cus_pic", picPath);
		cv.put("description", desc);
		updateCustomerByCode(cv,code);
	}
	public void updateJsonContactByCode(String jsonContact,String code){
		ContentValues cv = new ContentValues();
		cv.put("contact_json_content", jsonContact);
		updateCustomerByCode(cv,code);
	}

	/**
	 * Flips signType so that "0" becomes "1" and any other value becomes "0", and sets signTime to
	 * today's value on every call. For example, a customer read with visit status "1" is written
	 * with "0", which triggers the visit bookkeeping below.
	 */
	public void updateCustomerByCode(Customer customer) {
		ContentValues cv = new ContentValues();
		String sginType =  "0".equals(customer.getVisitStatus()) ?"1" : "0";//签到状态
		cv.put("signTime", DeviceTools.getTodayMills());
		cv.put("signType", sginType);
		mDbOperator.updateSql("v30_md_customer", cv, "code=?", new String[]{String.valueOf(customer.getCode())});
		//0未签到   1已签到
		if ("0".equals(sginType)) {
			// queryVisitInfoByCode always returns an object with its exist flag set. The
			// incremented count therefore updates the existing row, or inserts a new row with
			// count 1. Each such call also adds an integral record worth 10 for visiting a
			// customer.
			CustomerVisitInfo info = getCustomerVisitInfo(customer.getCode());
			info.setVisitCount(info.getVisitCount() + 1);
			info.setRecentlyVisitTime(new Date().getTime() + "");
			mVisitInfo.updateVisitInfoByCode(info);
			IntegralHelper.addIntegralRecord(mContext, 10, IntegralRewardEnum.VISITING_CUSTOMER.getCode(), IntegralRewardEnum.VISITING_CUSTOMER.getDesc());
		}
	}

	/**
	 * @param code 客户code
	 * @return jsonarray格式的 联系人数据
	 */
	public JSONArray queryV40Contacts(String code) {
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try {
			cursor = mDbOperator.query("v30_md_customer",
					null,
					"code=? and status='0'",
					new String[] { code },
					null,
					null,
					null);
			// Only the last matching row is read.
			if (cursor != null && cursor.moveToLast()) {
				String jsonContent = cursor.getString(cursor.getColumnIndex("contact_json_content"));
				// A stored value of two characters or fewer, such as "[]", counts as no JSON and
				// leads to the fallback.
				if(jsonContent != null && jsonContent.length() > 2) {
					jsonArray = new JSONArray(jsonContent);
				}
			}
			// The fallback converts contacts from the contacts table with v40Contact. It also runs
			// when the stored JSON parses to an empty array.
			if(jsonArray.length() == 0){
				ArrayList<CusContacts> oldContacts = mContacts.queryVisitInfoByCode(code);
				for(int i = 0;i < oldContacts.size(); i++) {
					CusContacts item = oldContacts.get(i);
					// 姓名或者电话号码为空 的联系人过滤．
					if(item.getContactsName() != null && !item.getContactsName().isEmpty()
							&& item.getContactsTel() != null && !item.getContactsTel().isEmpty()){
						jsonArray.put(mContacts.v40Contact(item));
					}
				}
			}
		} catch (Exception e){
			// Any exception is printed and the array built so far is returned; the finally block
			// closes the cursor either way.
			e.printStackTrace();
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return jsonArray;
	}


	/**
	 * @param v40Arr v40格式的json Array
	 * @param jsonObject 原始的上传数据
	 */
	public void uploadV40Contact(final String code,JSONArray v40Arr , final JSONObject jsonObject){
		// The request envelope is {"type":"contactsUpload","data":{"deviceId", "customerCode",
		// "contactsStr", "contactJsonArrayStr"}}, where contactsStr is always an empty array and
		// the contacts travel in contactJsonArrayStr.
		JSONObject contacts = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			contacts.put("type", "contactsUpload");
			data.put("deviceId", PersistentSharedConfig.getUserId(mContext));
			data.put("customerCode", code);
			data.put("contactsStr", array);
			data.put("contactJsonArrayStr",v40Arr);
			contacts.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole envelope is sent as a single multipart field named uplinkStr.
		RequestParams requestParams = new RequestParams("uplinkStr", contacts.toString());
		requestParams.setUseMultipart(true);
		UploadUtils uploadUtils = new UploadUtils(mContext);
		// The operator record is written only after UploadUtils reports the request saved. It uses
		// the saved request id and the original jsonObject rather than the envelope.
		uploadUtils.setOnSavedListener(new UploadUtils.OnRequestSavedListener() {
			@Override
			public void onRequestSaved(int id, String function, String requestData) {
				dealOperatorRecord(id, jsonObject.toString(),code);
			}
		});
		uploadUtils.asyncUpload(Config.getUplinkUrl(), "29", requestParams);
	}
	/**
	 * 插入本地操作记录
	 */
	private void dealOperatorRecord(long recordsId, String requestData,String code) {
		// The record content is the customer's name followed by fixed text. The name falls back to
		// "" when no active customer has this code or its name is null.
		MyOperatorRecord vo = new MyOperatorRecord();
		Customer mCustomer = this.queryCustome(code);
		String customerName = "";
		if(mCustomer != null){
			customerName = mCustomer.getName();
		}
		if(customerName == null){
			customerName = "";
		}
		vo.setContent(customerName + "增加联系人");
		vo.setRequestData(requestData);
		vo.setCreatetime(String.valueOf(new Date().getTime()));
		vo.setStatus("-1");
		vo.setFunctionType("contacts");

		vo.setRecordsId(String.valueOf(recordsId));
		vo.setType("2");
		operatorHandler.insertOperRecords(vo);
	}
}
