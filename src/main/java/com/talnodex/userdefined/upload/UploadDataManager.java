/*
 * Gives upload helpers query access to the database from DbOperator.getInstance: it forwards raw
 * SQL with bound parameters and closes that instance on request.
 */
package com.talnodex.userdefined.upload;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.util.db.DbOperator;

public class UploadDataManager {

	public DbOperator datahelper = null;
	
	public UploadDataManager(Context context){
		datahelper = DbOperator.getInstance(context);
	}

	public Cursor queryData(String sql, String[] prm){	
		return datahelper.querySql(sql,prm);
	}
	
	public void close(){
		datahelper.close();
	}
}
