/*
 * Lazily created singleton wrapping the AccountInfo shared preferences. Getters return the stored
 * string, or "" when the key is missing. Setters write through commit, which saves to disk before
 * returning.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号数据保存读取工具类
 */
public class AccoutData {

	private SharedPreferences sp = null;
	
	private static AccoutData instance;

	private AccoutData(Context context) {
		sp = context.getSharedPreferences("AccountInfo",
				Context.MODE_PRIVATE);
	}

	public static AccoutData getInstance(Context context) {
		if(instance == null){
			// Only the context passed on the first call is used, and contexts passed on later
			// calls are ignored.
			instance = new AccoutData(context);
		}
		return instance;
	}

	public String getAccount() {
		return sp.getString("account", "");
	}
	
	/**top_org_name*/
	public void setTopOrgName(String orgName) {
		// commit writes synchronously and blocks the caller until the value is saved.
		sp.edit().putString("topOrgName", orgName).commit();
	}

	public String getTopOrgName() {
		return sp.getString("topOrgName", "");
	}

	/**crm_id */
	public void setCrmId(String crm_id) {
		sp.edit().putString("crm_id", crm_id).commit();
	}

	public String getCrmId() {
		return sp.getString("crm_id", "");
	}
	
	/**primary_position_id*/
	public void setPrimary_position_id(String primary_position_id) {
		sp.edit().putString("primary_position_id", primary_position_id).commit();
	}

	public String getPrimary_position_id() {
		return sp.getString("primary_position_id", "");
	}
}
