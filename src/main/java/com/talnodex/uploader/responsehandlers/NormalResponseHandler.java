/*
 * Turns the server's reply to one queued request into local side effects. Both callbacks first
 * count achievement credit. onSuccess then treats a JSON result of -990 as lost network and
 * re-saves the request as offline, or otherwise applies function-specific database updates;
 * onFailure instead removes any matching work plan. Every path that reaches handleOperatorStatus
 * ends by writing status 0 or 1 and a description to the operator records under the request id.
 */
package com.talnodex.uploader.responsehandlers;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.WorkPlanItem;
import com.talnodex.entity.RequestInfo;
import com.talnodex.log.HLog;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.server.WPlanHandler;
import com.talnodex.uploader.AbstractOfflineResponseHandler;
import com.talnodex.userdefined.myachievement.AchievementTools;
import com.talnodex.util.db.DbOperator;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalResponseHandler extends AbstractOfflineResponseHandler {

	private static final String TAG = "NormalResponseHandler";
	private Context mContext;
	private MyOperatorRecordHandler myOperatorHandler = null;
	private WPlanHandler mWPlanHandler = null;

	public NormalResponseHandler(Context context,
			RequestInfo requestInfo) {
		super(context, requestInfo);
		mContext = context;
		myOperatorHandler = new MyOperatorRecordHandler(context);
		mWPlanHandler = new WPlanHandler(context);
	}

	/**
	 * Credit counts only while offline is 0 or the superclass flag mIsTurnToOffline is set: code
	 * 29 adds a client visit from the request data, and 44 adds a new customer. In onSuccess this
	 * runs before a -990 reply sets offline to 1, so that request still counts.
	 */
	private void calculateCredit(RequestInfo requestInfo) {
		if (requestInfo.getOffline() == 0 || mIsTurnToOffline) {
			String function = requestInfo.getFunction();
			if (function.equals("29")) {
				AchievementTools.addClientVisitCount(mContext,
						requestInfo.getRequestData());
			} else if (function.equals("44")) {
				AchievementTools.addNewCustomer(mContext);
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString, RequestInfo requestInfo) {
		calculateCredit(requestInfo);
		JSONObject json;
		try {
			// If the body cannot be parsed, the exception is printed and no operator status is
			// written.
			json = new JSONObject(responseString);
			// 如果断网
			if (json.has("result") && json.getInt("result") == -990) {
				// 提交失败
				if (requestInfo.getOffline() == 0) {
					requestInfo.setOffline(1);
				}
				// 更新数据到不在线的状态
				mRequestDao.saveRequestInfo(requestInfo);
				handleOperatorStatus(requestInfo, null,
						mContext.getString(R.string.network_ungelivable));
			} else {
				// 正常的一个流程
				handleServiceSuccess(requestInfo, json);
				handleOperatorStatus(requestInfo, json, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the function code: install deletes a state file on external storage, 44, 5 and
	 * 6 insert a customer, and a code matching a work plan item updates or deletes that plan. Any
	 * exception, including one from a null code, is logged and swallowed.
	 */
	private void handleServiceSuccess(RequestInfo requestInfo,
			JSONObject response) {
		try {
			String functionType = requestInfo.getFunction();

			if (functionType.equals("install")) {
				File file_del = new File(Environment
						.getExternalStorageDirectory()
						+ "/tsclient/installState");
				file_del.delete();
			} else if (functionType.equals("44") || functionType.equals("5")
					|| functionType.equals("6")) {
				dealWithSuccessCustomer(response, functionType);
			} else if (contains(functionType)) {
				dealWithWorkPlan(requestInfo, response);
			}

		} catch (Exception e) {
			HLog.i(TAG, "handleServiceSuccess exception : "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Copies every key of data into one v30_md_customer row as strings, storing the literal text
	 * null as empty; without a data key nothing is inserted.
	 */
	private void dealWithSuccessCustomer(JSONObject respon, String functionType) {
		try {
			if (respon.has("data")) {
				JSONObject json = respon.getJSONObject("data");
				Iterator<?> it = json.keys();
				ContentValues cv = new ContentValues();
				while (it.hasNext()) {
					String type = (String) it.next();
					String value = json.get(type).toString();
					if ("null".equals(value)) {
						value = "";
					}
					cv.put(type, value);
				}
				long insertSql = DbOperator.getInstance(mContext).insertSql(
						"v30_md_customer", null, cv);
				HLog.i(TAG, "新增界面插入数据库中的id:" + insertSql);
			}

		} catch (Exception e) {

			HLog.i(TAG, "dealWithSuccessCustomer exception : "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Linear scan of the work plan items that returns true on the first item whose new_content
	 * equals the function code, and false for an empty list.
	 */
	private boolean contains(String functionType) {
		boolean isContained = false;
		List<WorkPlanItem> itemList = mWPlanHandler.getWorkPlanItems();
		for (WorkPlanItem item : itemList) {
			if (item.getNew_content().equals(functionType)) {
				isContained = true;
				break;
			}
		}
		return isContained;

	}

	/**
	 * Any result that is present and not 0 deletes the local plan stored under this request id; a
	 * result of 0, or no result key, applies the returned data instead.
	 */
	private void dealWithWorkPlan(RequestInfo requestInfo, JSONObject json) {
		try {
			if (json.has("result") && !json.get("result").toString().equals("0")) {
				mWPlanHandler
						.deleteWorkPlan(String.valueOf(requestInfo.getId()));
			} else {
				dealWithSuccessWorkPlan(json,
						String.valueOf(requestInfo.getId()));
			}
		} catch (JSONException e) {
			HLog.i(TAG, "[NormalRespnse] dealWithWorkPlan json exception : "
					+ e.toString());
		}
	}

	/**
	 * actionType is removed first so it is not written as a column; the other keys update the
	 * v30_bd_workplan row whose records value equals the request id.
	 */
	private void dealWithSuccessWorkPlan(JSONObject json, String records) {
		try {
			if (json.has("data")) {
				JSONObject jsonObj = json.getJSONObject("data");
				if (jsonObj.has("actionType")) {
					jsonObj.remove("actionType");
				}
				Iterator<?> it = jsonObj.keys();
				ContentValues cv = new ContentValues();
				while (it.hasNext()) {
					String type = (String) it.next();
					String value = jsonObj.getString(type);
					cv.put(type, value);
				}
				int i = DbOperator.getInstance(mContext).updateSql(
						"v30_bd_workplan", cv, "records=?",
						new String[] { records });
				System.out.println("" + i);
			}
		} catch (JSONException e) {
			HLog.i(TAG,
					"[NormalRespnse] dealWithSuccessWorkPlan json exception : "
							+ e.toString());
		}
	}

	/**
	 * 描述：是否修改成功 ,执行的方法是在功能请求之后
	 */
	private void handleOperatorStatus(RequestInfo requestInfo, JSONObject json,
			String defaultDesc) {
		try {
			int result;
			// Two families of functions read result in opposite senses. For 33, 53, 54 and 203 the
			// default is 0 and only result 1 counts as success; for the rest the default is 1 and
			// only result 0 does. Success writes status 0, anything else writes 1. Example:
			// function 33 with result 1 writes 0, function 29 with result 1 writes 1, and null
			// JSON or a missing result writes 1 for both families.
			String desc = defaultDesc;
			// 删除或修改列表类型
			if (requestInfo.getFunction().equals("33")
					|| requestInfo.getFunction().equals("53")
					|| requestInfo.getFunction().equals("54")
					|| requestInfo.getFunction().equals("203")) {
				result = 0;
			} else {
				result = 1;
			}
			if (json != null) {
				try {
					if (json.has("result")) {
						result = json.getInt("result");
					}
					if (json.has("desc")) {
						desc = json.getString("desc");
					}
				} catch (JSONException e) {
					HLog.i(TAG,
							"[NormalRespnse] handleOperatorStatus json exception : "
									+ Log.getStackTraceString(e));
				}
			}

			// 删除或修改列表类型需要判断
			if (requestInfo.getFunction().equals("33")
					|| requestInfo.getFunction().equals("53")
					|| requestInfo.getFunction().equals("54")
					|| requestInfo.getFunction().equals("203")) {
				// 成功
				if (result == 1) {
					myOperatorHandler.updateOperRecords(
							String.valueOf(requestInfo.getId()), "0", desc);
				} else {
					myOperatorHandler.updateOperRecords(
							String.valueOf(requestInfo.getId()), "1", desc);
				}

			} else {
				if (result == 0) {
					myOperatorHandler.updateOperRecords(
							String.valueOf(requestInfo.getId()), "0", desc);
				} else {
					myOperatorHandler.updateOperRecords(
							String.valueOf(requestInfo.getId()), "1", desc);
				}
			}

		} catch (Exception e) {
			HLog.i(TAG, "[NormalRespnse] handleOperatorStatus exception : "
					+ e.toString());
		}
	}

	/**
	 * A failure runs the same credit count, drops any work plan tied to this request, and then
	 * records status 1 with the network message.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, RequestInfo requestInfo, Throwable throwable) {
		calculateCredit(requestInfo);
		handlerServiceError(requestInfo, responseString);

		handleOperatorStatus(requestInfo, null,
				mContext.getString(R.string.network_ungelivable));
	}

	/**
	 * 请求失败时删除对应的工作计划
	 */
	private void handlerServiceError(RequestInfo requestInfo, String respon) {
		try {
			if (contains(requestInfo.getFunction())) {
				mWPlanHandler
						.deleteWorkPlan(String.valueOf(requestInfo.getId()));
			}
		} catch (Exception e) {
			HLog.i(TAG, "[NormalRespnse] handlerServiceError exception : "
					+ e.toString());
		}
	}

}
