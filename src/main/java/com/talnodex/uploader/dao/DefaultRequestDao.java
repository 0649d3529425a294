/*
 * Persists queued request records (RequestInfo) in an xUtils database whose name comes from
 * Config, marking each with an offline column of 0 or 1. Records are saved, read back by flag,
 * switched to 1 by id or by object, and deleted one at a time or all at once. Each method catches
 * DbException, so callers see a failure only as a false or null result.
 */
package com.talnodex.uploader.dao;

import android.content.Context;

import com.talnodex.config.Config;
import com.talnodex.entity.RequestInfo;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DaoConfigFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DefaultRequestDao implements RequestDao {

	private static final String TAG = "DefaultRequestDao";

	private DbUtils mDbUtils;
	
	public DefaultRequestDao(Context context) {
		DbUtils.DaoConfig config = DaoConfigFactory
				.createDaoConfig(context, Config.getDbHttpRequestName(context));
		mDbUtils = DbUtils.create(config);
	}

	@Override
	public boolean saveRequestInfo(RequestInfo requestInfo) {
		boolean succ = false;
		try {
			succ = mDbUtils.saveBindingId(requestInfo);
		} catch (DbException e) {
			HLog.i(TAG, "save request info exception: " + e.getCause());
		}

		return succ;
	}

	/**
	 * Not declared in RequestDao, so it is only reachable through this concrete type; it returns
	 * the rows whose offline column is 0, or null if the query throws.
	 */
	@SuppressWarnings("unchecked")
	public List<RequestInfo> getRawRequestInfo() {
		List<RequestInfo> requestInfoList = null;

		try {
			requestInfoList = (List<RequestInfo>) mDbUtils
					.findAll(Selector.from(RequestInfo.class).where(
							"offline", "=", "0"));
		} catch (DbException e) {
		}

		return requestInfoList;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<RequestInfo> getOfflineRequestInfo() {
		List<RequestInfo> requestInfoList = null;

		try {

			requestInfoList = (List<RequestInfo>) mDbUtils
					.findAll(Selector.from(RequestInfo.class).where(
							"offline", "=", "1"));

		} catch (DbException e) {
		}

		return requestInfoList;
	}

	/**
	 * Looks the row up first, and returns false both when no row has that id and when the lookup
	 * or update throws; only the offline column is written.
	 */
	@Override
	public boolean updateRequestInfoToOfflineById(int id) {
		boolean succ = false;

		RequestInfo requestInfo;
		try {
			requestInfo = mDbUtils.findById(RequestInfo.class, id);
			if (requestInfo != null) {
				requestInfo.setOffline(1);
				mDbUtils.update(requestInfo, "offline");

				succ = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return succ;
	}

	/**
	 * The flag is set on the passed object before the write, so the object reads offline 1 even
	 * when the update throws and false is returned.
	 */
	@Override
	public boolean updateRequestInfoToOffline(RequestInfo requestInfo) {
		boolean succ = true;

		try {
			requestInfo.setOffline(1);
			HLog.i(TAG, "requestInfo: " + requestInfo);
			mDbUtils.update(requestInfo, "offline");
		} catch (DbException e) {
			e.printStackTrace();
			succ = false;
		}

		return succ;
	}

	@Override
	public boolean deleteRequestInfo(RequestInfo requestInfo) {
		boolean succ = false;
		if (requestInfo != null) {
			try {
				mDbUtils.delete(requestInfo);
				succ = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		return succ;
	}

	/**
	 * A null condition leaves the delete unfiltered, so every RequestInfo row is removed.
	 */
	@Override
	public boolean clearData() {
		boolean succ = false;
		try {
			mDbUtils.delete(RequestInfo.class, null);
			succ = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return succ;
	}

}
