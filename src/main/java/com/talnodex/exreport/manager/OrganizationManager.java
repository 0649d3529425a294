/*
 * Reads organization rows from the synced table v30_md_organization through DbOperator. Lookups by
 * code or by device id use bound selection arguments and take only the first match, while
 * getAllOrganizationInfo loads every row; syncReportTypeData resyncs the table through
 * BaseManager.
 */
package com.talnodex.exreport.manager;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

public class OrganizationManager extends BaseManager {
    private static final String organization_db_name = "v30_md_organization";
    private DbOperator db;
    private Context context;

    public OrganizationManager(Context ctx) {
        context = ctx;
        db = DbOperator.getInstance(ctx);
    }

    /**
     * Returns null when no row has this code; when several rows match, only the first row the
     * cursor returns is used.
     */
    public Organization getOrganizationByCode(String code) {
        Organization organization = null;
        // Passing null for the columns selects all of them, so getColumnIndex can find each named
        // field.
        Cursor cursor = db.query(organization_db_name, null, "code=?", new String[]{code}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                organization = new Organization();

                organization.setCode(cursor.getString(cursor.getColumnIndex("code")));
                organization.setparentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
                organization.setName(cursor.getString(cursor.getColumnIndex("name")));
                organization.setTelphone(cursor.getString(cursor.getColumnIndex("telphone")));
                organization.setIsEmployee(cursor.getString(cursor.getColumnIndex("isEmployee")));

                // This lookup fills isOwner, which getAllOrganizationInfo does not; id,
                // actionType, dept_members, hasChild, fold and level stay unset.
                organization.setIsOwner(cursor.getString(cursor.getColumnIndex("isOwner")));
                organization.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return organization;
    }

    /**
     * Returns the code of the first row with this device id, or an empty string when none matches,
     * so callers should test for "" rather than null.
     */
    public String getCodeByDeviceId(String deviceId) {
        String code = "";
        Cursor cursor = db.query(organization_db_name, null, "deviceId=?", new String[]{deviceId}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                code = cursor.getString(cursor.getColumnIndex("code"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return code;
    }

    /**
     * Returns every row in table order, or an empty list when the table is empty or the query
     * returns null.
     */
    public ArrayList<Organization> getAllOrganizationInfo() {
        ArrayList<Organization> list = new ArrayList<Organization>();
        Cursor cursor = db.query(organization_db_name, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Organization organization = new Organization();

                organization.setCode(cursor.getString(cursor.getColumnIndex("code")));
                organization.setparentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
                organization.setName(cursor.getString(cursor.getColumnIndex("name")));
                organization.setTelphone(cursor.getString(cursor.getColumnIndex("telphone")));
                organization.setIsEmployee(cursor.getString(cursor.getColumnIndex("isEmployee")));
                organization.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
                list.add(organization);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Resyncs the whole organization table, reporting through the given listener.
     */
    public void syncReportTypeData(SynchronizedListener result) {
        syncWhole(organization_db_name, result, context);
    }
}
