package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.EventBusType;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.messages.ApplyBean;
import com.talnodex.messages.ApproveBean;
import com.talnodex.messages.EventBusObject;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.apache.http.Header;

public class ApproveHandler extends BaseHandler {

	private Context mContext;

	public static final int TYPE_MESSAGE_CANCEL = 0;

	private final String GET_MESSAGE = "userExamineReqStr";

	public ApproveHandler(Context context) {
		super(context);
		mContext = context;
	}

	public void uploadApproveFlow(ApplyBean applyBean, ApproveBean approveBean) {
		JSONObject jsonObj = prepareApproveFlowJson(applyBean, approveBean);
		// State must be numeric, or parseInt throws before anything is sent. A state of 0 would
		// make the success path run cancel handling, so approval states must not parse to 0.
		upLoadMessage(jsonObj, Config.getApplyFlowExamineUrl(),
				Integer.parseInt(approveBean.getState()), applyBean,
				approveBean);
	}

	public void uploadApproveCancel(ApplyBean applyBean) {
		JSONObject jsonObj = prepareApplyCancleJson(applyBean);
		upLoadMessage(jsonObj, Config.getApplyCancleExamineUrl(),
				TYPE_MESSAGE_CANCEL, applyBean, null);
	}

	/**
	 * 准备，创建审批流JSON数据
	 */
	private JSONObject prepareApproveFlowJson(ApplyBean applyBean,
			ApproveBean approveBean) {
		JSONObject jsonObj = prepareCommonJson();
		JSONObject originalJson = new JSONObject();
		try {
			originalJson.put("employee_code", approveBean.getEmployee_code()); // 被转交人编号
			originalJson.put("ent_code", approveBean.getEnt_code());// 企业编号
			originalJson.put("code", approveBean.getCode());// 编号
			originalJson.put("examine_code", approveBean.getExamine_code());// 审批编号（申请编号）
			originalJson.put("transfer_examine_code",
					approveBean.getTransfer_examine_code()); // 转交的申请编号
			originalJson.put("state", approveBean.getState());// 同意，拒绝，转交
			originalJson.put("remark", approveBean.getRemark());// 审批意见
			// The key is left out rather than sent empty when there is no name.
			if(!TextUtils.isEmpty( approveBean.getEmployeeName())){
				originalJson.put("employeeName",approveBean.getEmployeeName());
			}
			jsonObj.put("obj", originalJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 保存数据，更新数据库，流程
	 * 
	 * @param approveBean
	 */
	private void saveApproveFlow(ApplyBean applyBean, ApproveBean approveBean) {
		ApplyHandler applyHandler = new ApplyHandler(mContext);
		applyHandler.saveApproveFlowData(applyBean, approveBean);
		if (!TextUtils.isEmpty(approveBean.getTransfer_examine_code())) {
			ContentValues cvs = new ContentValues();
			String flow = applyBean.getFlow();
			if (flow.endsWith(",")) {
				flow = flow.substring(0, flow.length() - 1);
			}
			// flow is a comma-separated list of employee codes. The transferee code goes right
			// after every entry equal to employee_code: with "A,B,C," and B transferring to D, the
			// result is "A,B,D,C". A trailing comma is stripped first, so the result never ends
			// with one.
			String[] strs = flow.split("\\,");

			flow = "";
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].equals(approveBean.getEmployee_code())) {
					strs[i] = strs[i]+","
							+ approveBean.getTransfer_examine_code();
				}
				flow += strs[i] + ",";
			}
			// Drops the comma the loop appended after the last entry. An empty flow stays empty.
			flow = flow.substring(0, flow.length() - 1);
			cvs.put("flow", flow);
			applyHandler.updateApplyData(cvs, "code", applyBean.getCode());
		}
	}

	/**
	 * 保存申请撤销数据
	 * 
	 * @param applyBean
	 */
	private void saveApplyCancelData(ApplyBean applyBean) {
		ApplyHandler applyHandler = new ApplyHandler(mContext);
		ContentValues cv = new ContentValues();
		// -1 in flow_state marks the apply as cancelled; updateon is epoch milliseconds stored as
		// a string.
		cv.put("flow_state", "-1");
		cv.put("updateon", System.currentTimeMillis() + "");
		applyHandler.updateApplyData(cv, "code", applyBean.getCode());
	}

	private JSONObject prepareApplyCancleJson(ApplyBean applyBean) {
		JSONObject jsonObj = prepareCommonJson();
		JSONObject originalJson = new JSONObject();
		try {
			originalJson.put("employee_code", applyBean.getEmployee_code());
			originalJson.put("ent_code", applyBean.getEntCode());
			originalJson.put("examine_code", applyBean.getCode());
			jsonObj.put("obj", originalJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	private JSONObject prepareCommonJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("deviceId", PersistentSharedConfig.getUserId(mContext));
			jsonObj.put("account", PersistentSharedConfig.getUserId(mContext));
			jsonObj.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	private void upLoadMessage(JSONObject upLoadJson, String url,
			final int state, final ApplyBean applyBean,
			final ApproveBean approveBean) {
		final EventBusObject eventBusObj = new EventBusObject();
		if (!DeviceTools.isNetworkAvailable(mContext)) {
			// No request is made and no local data changes without a network; listeners only get
			// this event.
			eventBusObj.setType(EventBusType.TYPE_APPLY_UPLOAD_NO_NET);
			sendEventBusMessage(eventBusObj);
			Log.i("Test", "上传没有网络");
			return;
		}
		final JSONObject json = upLoadJson;
		AsyncHttpClient asyncClient = SOSApplication.getGlobalHttpClient();
		RequestParams params = new RequestParams(GET_MESSAGE, upLoadJson.toString());
		asyncClient.post(mContext, url, params,
				new TalnodexHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							final JSONObject resultJson = new JSONObject(responseString);
							// Local data, the operator record and the 1003 event only happen when
							// result is "1". Any other result, or a body that is not JSON, posts
							// no event at all.
							if (resultJson.has("result")) {
								String result = resultJson.get("result").toString();
								if ("1".equals(result)) {
									if (state == TYPE_MESSAGE_CANCEL) {
										saveApplyCancelData(applyBean);
										dealOperatorRecord(String.valueOf(TYPE_MESSAGE_CANCEL),
												json.toString(), "0",
												applyBean.getCode());
									} else {
										saveApproveFlow(applyBean, approveBean);
										dealOperatorRecord(String.valueOf(state),
												json.toString(), "0",
												approveBean.getCode());
									}
									eventBusObj
											.setType(EventBusType.TYPE_APPLY_UPLOAD_SUCCESS);
									sendEventBusMessage(eventBusObj);
									Log.i("Test", "上传成功");
								} 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						eventBusObj
								.setType(EventBusType.TYPE_APPLY_UPLOAD_FAIL);
						sendEventBusMessage(eventBusObj);
						Log.i("Test", "上传失败");
						
					}
				});
		return;
	}

	private void sendEventBusMessage(EventBusObject eventBusObj) {
		EventBus.getDefault().post(eventBusObj);
	}

	private void dealOperatorRecord(String type, String requestData,
			String status, String recordsId) {
		MyOperatorRecord vo = new MyOperatorRecord();
		String content = "";
		// Type "0" is cancel; 1, -1 and 2 are agree, refuse and transfer. Any other type leaves
		// the brackets empty.
		if ("0".equals(type)) {
			content = "发起审批【撤销】";
		} else {
			if ("1".equals(type)) {
				content = "同意";
			} else if ("-1".equals(type)) {
				content = "拒绝";
			} else if ("2".equals(type)) {
				content = "转交";
			}
			content = "回复审批【" + content + "】";
		}
		vo.setContent(content);
		vo.setRequestData(requestData);
		vo.setCreatetime(String.valueOf(new Date().getTime()));
		vo.setRecordsId(recordsId);
		vo.setStatus("0");
		vo.setType("2");
		// The record is inserted with status "0" and then set to the given status by recordsId, so
		// insert must come first.
		operatorHandler.insertOperRecords(vo);
		operatorHandler.updateOperRecordsById(String.valueOf(recordsId), status);
	}
	
}
