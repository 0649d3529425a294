/*
 * Inserts ContentValues rows, through the shared DbOperator instance, into the one table named at
 * construction, and returns insertSql's result.
 */
package com.talnodex.convertible;

import android.content.ContentValues;
import android.content.Context;

import com.talnodex.util.db.DbOperator;

public class UploadXmlDataManager {
	private DbOperator db;
	private String tablename;
	public UploadXmlDataManager(Context context,String table) {
		tablename=table;
		db = DbOperator.getInstance(context);
	}

	public  long insertXMLdata(ContentValues cv) {
	return db.insertSql(tablename, null, cv);
	}

}
