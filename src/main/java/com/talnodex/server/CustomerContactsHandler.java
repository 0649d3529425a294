/*
 * Reads and writes customer contact rows in the local v30_md_contacts table. It also converts
 * between a CusContacts object and a JSON contact whose phones are an array of single-entry
 * label-to-number objects. v40Contact and v30Contact are the two directions of that conversion,
 * and CustomerHandler uses the query together with v40Contact to build JSON for customers that
 * have no stored contact JSON.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.dao.CusContacts;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomerContactsHandler extends BaseHandler{

	public CustomerContactsHandler(Context context) {
		super(context);
	}
	
	/**
	 * Returns only rows with status '0' for the given customer code, in the order the query yields
	 * them. An unknown code gives an empty list, never null, and each entry's code is taken from
	 * the argument rather than read from the row.
	 */
	public ArrayList<CusContacts> queryVisitInfoByCode(String code) {
		ArrayList<CusContacts> list = new ArrayList<CusContacts>();
		Cursor cursor = mDbOperator.query("v30_md_contacts", null, "code=? and status='0'",new String[] { code }, null, null, null);
		while (cursor.moveToNext()) {
			CusContacts cusContacts = new CusContacts();
			cusContacts.setCode(code);
			cusContacts.setId(cursor.getString(cursor.getColumnIndex("id")));
			cusContacts.setContactsName(cursor.getString(cursor.getColumnIndex("contactsName")));
			cusContacts.setContactsTel(cursor.getString(cursor.getColumnIndex("contactsTel")));
			list.add(cusContacts);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Generates a fresh id with Tools.unique, stores it with the customer code, name and phone,
	 * and returns the id so the caller can refer to the new row.
	 */
	public String insertContacts(CusContacts cusContacts) {
		ContentValues cv = new ContentValues();
		String id=Tools.unique(mContext);
		cv.put("id", id);
		cv.put("code", cusContacts.getCode());
		cv.put("contactsName", cusContacts.getContactsName());
		cv.put("contactsTel", cusContacts.getContactsTel());
		mDbOperator.insertSql("v30_md_contacts", null, cv);
		return id;
	}

	/**
	 * @param item 将CusContacts 数据转换成contactJsonStr
	 * @return contactJsonStr 字段的json
	 */
	public JSONObject v40Contact(CusContacts item) {
		// Builds {"name": ..., "phone": [{label: tel}]} with exactly one phone entry. A JSON error
		// is printed and the partly filled object is still returned.
		JSONObject jcontact = new JSONObject();
		try {
			jcontact.put("name", item.getContactsName());
			JSONArray jarr = new JSONArray();
			JSONObject jphone = new JSONObject();
			jphone.put("移动电话", item.getContactsTel());
			jarr.put(jphone);
			jcontact.put("phone",jarr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jcontact;
	}

	/**
	 * @param code      客户code
	 * @param item  json数据
	 * @return 将item 生成 CusContacts实例
	 */
	public CusContacts v30Contact(String code, JSONObject item) {
		// Each call assigns a new id. Only the first phone entry and the first key of that entry
		// are read, so for {"name":"A","phone":[{"work":"123"},{"home":"456"}]} the tel becomes
		// "123". On a missing key the exception is printed and the fields set before it are kept.
		CusContacts mContact = new CusContacts();
		try {
			mContact.setId(Tools.unique(mContext));
			mContact.setCode(code);
			mContact.setContactsName(item.getString("name"));
			String phone = "";
			JSONArray jsonArray = item.getJSONArray("phone");
			if(jsonArray != null && jsonArray.length() > 0){
				JSONObject job = jsonArray.getJSONObject(0);
				Iterator it = job.keys();
				String label = (String) it.next();
				phone = job.getString(label);
			}
			mContact.setContactsTel(phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mContact;
	}
}
