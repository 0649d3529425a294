/*
 * Persistence contract for queued RequestInfo records: save one, fetch those flagged offline, mark
 * one offline by id or by object, delete one, or clear all.
 */
package com.talnodex.uploader.dao;

import com.talnodex.entity.RequestInfo;

import java.util.List;

public interface RequestDao {
	public boolean saveRequestInfo(RequestInfo requestInfo);
	public List<RequestInfo> getOfflineRequestInfo();
	public boolean updateRequestInfoToOfflineById(int id);
	public boolean updateRequestInfoToOffline(RequestInfo requestInfo);
	public boolean deleteRequestInfo(RequestInfo requestInfo);
	public boolean clearData();
}
