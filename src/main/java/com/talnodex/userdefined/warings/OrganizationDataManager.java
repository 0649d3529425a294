/*
 * Reads organization records from the local v30_md_organization table into Department objects, and
 * looks up codes by device id. Each query method opens a cursor through DbOperator, copies either
 * the first row or every row, and closes the cursor. getUpdateTime asks SyncDbTools for the update
 * time it holds for this table.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.sync.SyncDbTools;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public class OrganizationDataManager {
	private DbOperator db;
	/**
	 * Kept only for creating SyncDbTools in getUpdateTime.
	 */
	private Context context;
	private static final String organization_db_name = "v30_md_organization";

	public OrganizationDataManager(Context context) {
		db = DbOperator.getInstance(context);
		this.context=context;
	}

	public ArrayList<Department> getDepartments() {

		ArrayList<Department> departments = new ArrayList<Department>();
		// Selects every column of every row without an order clause, so the list has no guaranteed
		// order.
		Cursor cursor = db.query(organization_db_name, null, null, null, null, null, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {
				Department department = new Department();
				// Only id, code, deviceId, parentCode, name, isOwner, telphone and isEmployee are
				// filled; level, customerCount and the grey fields keep Department's defaults.
				department.setId(cursor.getInt(cursor.getColumnIndex("id")));
				department.setCode(cursor.getString(cursor.getColumnIndex("code")));
				department.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
				department.setParentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
				department.setName(cursor.getString(cursor.getColumnIndex("name")));
				department.setIsOwner(cursor.getString(cursor.getColumnIndex("isOwner")));
				department.setTelphone(cursor.getString(cursor.getColumnIndex("telphone")));
				department.setIsEmployee(cursor.getString(cursor.getColumnIndex("isEmployee")));
				departments.add(department);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return departments;
	}

	public String getCodeByDeviceId(String deviceId) {
		// Stays at its initial value if no row has this deviceId; when several rows match, the
		// first one's code is returned.
		String code = "";
		Cursor cursor = db.query(organization_db_name, null, "deviceId=?",
				new String[] { deviceId }, null, null, null);
		if (cursor.moveToFirst()) {
			code = cursor.getString(cursor.getColumnIndex("code"));
		}
		cursor.close();
		return code;
	}
	
	/**
	 * 通过机构code 获取 机构实体
	 * @param code
	 */
	public Department getOrganizationByCode(String code){
		Department organization = null;
		Cursor cursor = db.query(organization_db_name, null, "code=?",
				new String[] { code }, null, null, null);
		if (cursor.moveToFirst()) {
			// Unlike getDepartments, id and deviceId are not copied here, so they stay 0 and null;
			// the method returns null when the code is absent.
			organization = new Department();
			organization.setCode(cursor.getString(cursor.getColumnIndex("code")));
			organization.setParentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
			organization.setName(cursor.getString(cursor.getColumnIndex("name")));
			organization.setTelphone(cursor.getString(cursor.getColumnIndex("telphone")));
			organization.setIsEmployee(cursor.getString(cursor.getColumnIndex("isEmployee")));
			organization.setIsOwner(cursor.getString(cursor.getColumnIndex("isOwner")));
		}
		cursor.close();
		return organization;
	}
	
	/**
	 * 机构更新  时间
	 * */
	public String getUpdateTime()
	{
		return new SyncDbTools(context).queryUpdateTime(organization_db_name);
	}
	
}
